package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

/**
 * <p>Title: MemoryOffsetControl</p>
 *
 * <p>Description: A simple text control used for managing the
 * memory row header's offset.</p>
 *
 */
public class MemoryOffsetControl extends JTextField implements DebugConstants,
                                                               CaretListener
{
    /** Zero characters used to left-pad hex offsets */
    private static final String ZEROS =
                       "0000000000000000000000000000000000000000000000000000000000000000";

    /** Foreground color */
    private static Color s_fg = UIManager.getColor("TextField.foreground");

    /** Background data area color */
    private static Color s_bg = UIManager.getColor("TextField.background");

    /** Caret color */
    private static Color s_caret = UIManager.getColor("TextField.caretForeground");

    /** Current text of the offset control */
    private String m_offset;

    /** Indicator to track edit mode for this control */
    private boolean m_editing;

    /** Listener for handling offset edit events */
    private MemoryOffsetEditListener m_listener;


    /**
     * Construct a MemoryOffsetControl with the specified bit depth.
     * @param bits The number of bits this offset will maintain.
     */
    public MemoryOffsetControl(int bits)
    {
        // Each hex digit holds four bits, so a 32-bit offset gets 8 digits; the extra column
        // leaves room for the caret after the last digit.
        super(bits / 4 + 1); // + 1 for the cursor!
        // The starting offset is all zeros at the full digit width, and this length fixes the
        // width every later setOffset pads or clips to.
        String offset = ZEROS.substring(0, bits / 4);
        setOffset(offset);
        addCaretListener(this);
    }

     /**
      * Force-cleans this class to guarantee release.
      */
     public void cleanUp()
     {
         m_offset = null;
         m_listener = null;
     }

    /**
     * Obtain the size of the offset in bits.
     * @return offsetSize The size of this offset in bits.
     */
    public int getOffsetSizeInBits()
    { return m_offset.length() * 4; }

    /**
     * Obtain the offset as an integer.
     * @return offset The offset as an int.
     */
    public int getOffset()
    { return (int) Long.parseLong(m_offset, 16); }

    /**
     * Obtain the offset as a hex string.
     * @return offset The offset as a hex string.
     */
    public String getHexOffset()
    { return m_offset; }

    /**
     * Set the offset to the specified value.
     * @param offset The offset as an int.
     */
    public void setOffset(int offset)
    {
        // Negative values are folded to -1, which prints as all F digits (eight for an int) and is
        // then clipped to the control's width.
        if (offset < 0) offset = -1;

        String s = Integer.toHexString(offset).toUpperCase();
        int len = s.length();
        int currsize = m_offset.length();

        // The result always has exactly the current width: 0x1A in a 16-bit control pads to
        // "001A", and 0x12345 clips to "2345".
        if (len < currsize)
        // pad left
            s = ZEROS.substring(0, m_offset.length() - s.length()) + s;
        else if (len > currsize)
        // clip left
            s = s.substring(len - currsize);

        // The string overload pads again if needed and stores the value both as the committed
        // offset and as the shown text.
        setOffset(s);
    }

    /**
     * Set the offset to the specified hex string value.
     * @param offset The offset as a hex string.
     */
    public void setOffset(String offset)
    {
        // note: offset should never be null
        if (m_offset != null && offset.length() < m_offset.length())
           offset = ZEROS.substring(0, m_offset.length()
                                            - offset.length()) + offset;
        // On the first call from the constructor m_offset is still null, so no padding happens and
        // the given string sets the width.
        m_offset = offset;
        setText(m_offset);
    }

    /**
     * Set the offset control's edit listener.
     * @param listener The memory edit listener for this control.
     */
    public void setEditListener(MemoryOffsetEditListener listener)
    { m_listener = listener; }

    /**
     * Is this offset control in edit mode?
     * @return boolean, <i>true</i> if in edit mode, <i>false</i> otherwise.
     */
    public boolean isEditing() { return m_editing; }

    /**
     * Set the colors of the text field based on its edit state.
     * @param edit <i>true</i> if edit mode, <i>false</i> otherwise.
     */
    protected void setEditColors(boolean edit)
    {
        if (edit)
        {
            setBackground(s_fg);
            setForeground(s_bg);
            setCaretColor(s_bg);
        }
        else
        {
            setBackground(s_bg);
            setForeground(s_fg);
            setCaretColor(s_caret);
        }
    }

    /**
     * Initiate an offset edit event.
     */
    public void initiateEdit()
    {
        if (!m_editing)
        {
            m_editing = true;
            setEditColors(true);
            if (m_listener != null) m_listener.offsetEditInitiated(this);
        }
    }

    /**
     * Accept the offset editing event.
     */
    public void acceptEdit()
    {
        if (m_editing)
        {
            m_editing = false;
            setEditColors(false);
            // The edited text becomes the committed offset only here; cancelEdit restores the last
            // value stored.
            m_offset = getText();
            if (m_listener != null) m_listener.offsetEditCommitted(this);
        }
    }

    /**
     * Cancel any current offset editing procedure.
     */
    public void cancelEdit()
    {
        if (m_editing)
        {
            m_editing = false;
            setEditColors(false);
            setText(m_offset);
            if (m_listener != null) m_listener.offsetEditAborted(this);
        }
    }

    /**
     * @see javax.swing.event.CaretListener#caretUpdate
     * Called when the caret position is updated.
     */
    public void caretUpdate(CaretEvent e)
    {
        try
        {
            Document doc = getDocument();
            int max = doc.getLength();
            int pos = e.getDot();
            // The caret may never rest past the last digit; reaching the end wraps it to the first
            // digit, so typing always overwrites a digit.
            if (max > 0 && !hasSelection() && pos >= max) setCaretPosition(0);
        }
        catch (Throwable t) { t.printStackTrace(); }
    }

    /**
     * @see javax.swing.JComponent#updateUI
     */
    public void updateUI()
    {
        super.updateUI();
        setFont(SettingsManager.getFixedPitchFont());
    }

    /**
     * Do we currently have selected text?
     * @return boolean, <i>true</i> if there is a text selection, <i>false</i> otherwise.
     */
    protected boolean hasSelection()
    { return (getSelectionStart() != getSelectionEnd()); }

    /**
     * @see java.awt.Component#processKeyEvent
     */
    protected void processKeyEvent(KeyEvent e)
    {
        int id = e.getID();
        boolean pressed = (id == KeyEvent.KEY_PRESSED);

        switch (e.getKeyCode())
        {
            case KeyEvent.VK_KP_LEFT:
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_LEFT:
            {
                if (pressed)
                {
                    int pos = getCaretPosition();
                    // Left and backspace only move the caret, wrapping from the first digit to the
                    // last, so nothing is ever deleted and the width stays fixed.
                    if (pos == 0) setCaretPosition(getDocument().getLength() - 1);
                    else setCaretPosition(pos - 1);
                }
                e.consume();
                break;
            }
            case KeyEvent.VK_ENTER:
            {
                if (pressed)
                {
                    if (m_editing) acceptEdit();
                }
                e.consume();
                break;
            }
            case KeyEvent.VK_ESCAPE:
            {
                if (pressed)
                {
                    if (m_editing) cancelEdit();
                }
                e.consume();
                break;
            }
            case KeyEvent.VK_HOME:
            {
                if (pressed) setCaretPosition(0);
                e.consume();
                break;
            }
            case KeyEvent.VK_DELETE:
            {
                // Delete is refused outright, because removing a digit would shorten the offset.
                if (pressed) getToolkit().beep();
                e.consume();
                break;
            }
            case KeyEvent.VK_END:
            {
                if (pressed) setCaretPosition(getDocument().getLength() - 1);
                e.consume();
                break;
            }
        }

        // Consumed events still go through the superclass, which is expected to skip them because
        // they are already consumed.
        super.processKeyEvent(e);
    }

   /**
    * @see javax.swing.JComponent#processKeyBinding
    */
    protected boolean processKeyBinding(KeyStroke ks,
                                        KeyEvent e,
                                        int condition,
                                        boolean pressed)
    {
        // backspace is handled by processKeyEvent
        if (e.getKeyChar() == '\b') return true;

        // Hex digit keys count as handled even when no binding matched, so they are not passed to
        // any outer key bindings.
        boolean b = super.processKeyBinding(ks, e, condition, pressed);

        boolean ok = Character.digit(e.getKeyChar(), 16) >= 0;

        return b || (pressed && ok);
    }


    /// Operation Overrides ///

    /**
     * Method is not supported as we do not support cut events.
     * @see javax.swing.text.JTextComponent#cut
     */
    public void cut() { /* Not Supported */ }


    /**
     * @see javax.swing.text.JTextComponent#replaceSelection
     */
    public void replaceSelection(String content)
    {
        int pos = getCaretPosition();
        // Insertion at or past the end would lengthen the offset, so it is rejected with a beep.
        if (content.length() == 0 || pos >= getDocument().getLength())
        {
            // invalid insertion position or no text to insert
            getToolkit().beep();
            return;
        }

        // Non-hex input is dropped silently; only validated hex text reaches the document.
        content = Util.validateHexData(content);
        if (content == null) return; // invalid hex data!

        int len = content.length();
        int max = getDocument().getLength();
        // A multi-character paste is trimmed so it never runs past the end: pasting 6 digits at
        // position 6 of 8 keeps only 2.
        if (len > 1)
        {
            // paste event!
            if (pos + len > max)
            {
                // size is too large from this position; trim
                content = content.substring(0, max - pos);
            }
        }
        // With a selection, writing begins at the selection end, not at its start.
        if (hasSelection())
        {
            // replace the selected data
            setCaretPosition(getSelectionEnd());
            pos = getCaretPosition();
        }

        try
        {
            // A single key overwrites one digit by removing it and then inserting at the same
            // spot, so the length is unchanged.
            if (len == 1)
            {
                // single key replace
                getDocument().remove(pos, len);
                getDocument().insertString(pos, content, null);
            }
            else
            {
                // ensure there are no partial bytes
                String s = getText();
                StringBuffer sb = new StringBuffer(s);
                // This check repeats the trim in case the position moved to the selection end
                // after the first trim.
                if (pos + len > s.length())
                {
                    len = s.length() - pos;
                    content = content.substring(0,len);
                }
                sb.replace(pos, pos + len, content);
                setText(sb.toString());
            }
            // The first change made by typing or pasting switches the control into edit mode and
            // notifies the listener.
            if (!m_editing) initiateEdit();
        }
        catch (Throwable t) { t.printStackTrace(); }
    }
}
