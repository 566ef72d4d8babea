package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.listener.CursorListener;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * <p>Title: MemoryPane</p>
 *
 * <p>Description: A complex member that "pulls together" the components of
 * a MemoryRowHeader and MemoryView.</p>
 *
 */
public class MemoryPane extends JScrollPane implements CursorListener
{
    /** Debug context */
    private DebugContext m_ctxt;

    /** Memory row header */
    private MemoryRowHeader m_header;

    /** Memory view */
    private MemoryView m_view;

    /** Current bytes per line of display */
    private int m_bytesPerLine;

    /** String representation of current pane text */
    private String m_paneText;

    /** Pixel width of the current pane text */
    private int m_paneTextWidth;

    /**
     * Construct a MemoryPane with the specified character mode.
     * @param ctxt The debug context of this association.
     * @param charMode The initial character mode of the view.
     */
    public MemoryPane(DebugContext ctxt, int charMode)
    {
        m_ctxt = ctxt;

        Settings cfg = m_ctxt.getConfig();
        Settings userCfg = m_ctxt.getUserConfig();

        // The header and view classes come from configuration by name, with the default classes
        // used when no setting is present.
        m_header = (MemoryRowHeader)Util.loadObject(
                                cfg.getString("memRowHeader", "MemoryAddrHeader"));
        m_view = (MemoryView)Util.loadObject(
                                cfg.getString("memView", "MemoryHexView"));

        m_header.init(m_ctxt);
        m_view.init(m_ctxt, charMode);

        // The bytes-per-line value is a user preference and defaults to 16.
        m_bytesPerLine = userCfg.getInt("memBPL", 16);

        setViewportView(m_view.getComponent());
        setRowHeaderView(m_header.getComponent());

        // Registers for cursor changes; cleanUp must unregister, or the manager would keep this
        // pane reachable.
        m_ctxt.getManager("cursormgr").addListener(this);
    }

     /**
      * Force-cleans this class to guarantee release.
      */
     public void cleanUp()
     {
         // Unregisters before the fields are nulled, because that step still needs the context.
         m_ctxt.getManager("cursormgr").removeListener(this);
         m_header.cleanUp();
         m_view.cleanUp();
         m_ctxt = null;
         m_header = null;
         m_view = null;
         m_paneText = null;
     }

    /**
     * Obtain the component used by this pane.
     * @return JComponent, the component used by this class.
     */
    public JComponent getComponent()
    { return this; }

    /**
     * Obtain the memory row header for this pane.
     * @return MemoryRowHeader, the pane's header component.
     */
    public MemoryRowHeader getHeader()
    { return m_header; }

    /**
     * Obtain the memory view for this pane.
     * @return MemoryView, the pane's view component.
     */
    public MemoryView getView()
    { return m_view; }

    /**
     * Clear all memory data from this pane.
     */
    public void clear()
    {
        // Leaving message mode puts the header and view back into the scroll pane before they are
        // cleared.
        if (m_paneText != null) setPaneText(null); // ensure normal status message
        m_header.clear();
        m_view.clear();
    }

    /**
     * Set a message to be displayed when this pane is disabled.
     * @param s The message to display (null if none).
     */
    public void setPaneText(String s)
    {
        // A non-null message replaces the header and view entirely; paint centers the text using
        // the width measured here.
        m_paneText = s;

        if (m_paneText != null)
        {
            Font f = getFont();
            FontMetrics fm = getFontMetrics(f);
            m_paneTextWidth = fm.stringWidth(m_paneText);
            // The components are removed from the scroll pane, not just hidden, so only the
            // message shows.
            setViewportView(null);
            setRowHeaderView(null);
            m_header.clear();
            m_view.clear();
        }
        else
        {
            setViewportView(m_view.getComponent());
            setRowHeaderView(m_header.getComponent());
        }
    }

    /**
     * Affect the suspended state this pane.
     * @param b True to suspend this pane, false otherwise.
     */
    public void setSuspended(boolean b)
    {
        // Resuming passes null, which restores the data components.
        String s = ( b ? MRI.get("DBG_SUSPENDED") : null);
        setPaneText(s);
        requestFocus();
    }

    /**
     * Affect the enabled state of this pane.
     * @param b True to enable this pane; false to disable it.
     */
    public void setEnabled(boolean b)
    {
        m_header.setEnabled(b);
        m_view.setEnabled(b);
    }

    /**
     * Affect whether the data portion of this pane is editable or not.
     * @param b True to make the data portion editable; false to make it read-only.
     */
    public void setEditable(boolean b)
    { m_view.setEditable(b); }

    /**
     * Affect whether the tag area of this pane is read-only or not.
     * @param b True to make the tag area read-only; false otherwise.
     */
    public void setTagsReadOnly(boolean b)
    { m_view.setTagsReadOnly(b); }

    /**
     * Is the data portion of this pane editable?
     * @return True if data is editable; false otherwise.
     */
    public boolean isEditable()
    { return m_view.isEditable(); }

    /**
     * Is the data portion of this pane currently in edit mode?
     * @return True if data is in edit mode; false otherwise.
     */
    public boolean isEditing()
    { return m_view.isEditing(); }

    /**
     *  Accept any data edit events.
     */
    public void acceptEdit()
    { m_view.acceptEdit(); }

    /**
     *  Cancel any currently active data edit event.
     */
    public void cancelEdit()
    {m_view.cancelEdit(); }

    /**
     * Find the parameterized string.
     * @param text The text to find.
     * @return True if the text was found.
     */
    public boolean find(String text)
    { return m_view.find(text); }

    /**
     * Obtain the address of the currently viewed memory.
     * @return MemoryAddress, the base address of the current memory contents or
     *                        null if unavailable.
     */
    public MemoryAddress getAddress()
    { return m_view.getAddress(); }

    /**
     * Obtain the address under the cursor.
     * @return MemoryAddress, the address of the memory, relative to the current
     *                        location of the cursor.
     */
    public MemoryAddress getAddressAtCursor()
    { return m_view.getAddressAtCursor(); }

    /**
     * Obtain all data for this component as hex data.
     * @return String, the complete hex data for this component or null if unavailable.
     */
    public String getHexData()
    { return m_view.getHexData(); }

    /**
     * Obtain the hex data under the cursor.
     * @param bytes The number of bytes to retrieve.
     * @return String, the hex data, relative to the current location of the cursor.
     */
    public String getHexDataAtCursor(int bytes)
    { return m_view.getHexDataAtCursor(bytes); }

    /**
     * Obtain all tags for this component.
     * @return String, the tags for this view or null if unavailable.
     */
    public String getTags()
    { return m_view.getTags(); }

    /**
     * Obtain the current byte display count.
     * @return int, the current number of bytes displayed by this view.
     */
    public int getByteCount()
    { return m_view.getByteCount(); }

    /**
     * Obtain the char<->byte rendering mode of this pane.
     * @return int, one of BYTES_TO_CHARS, CHARS_TO_BYTES or BYTES_VALUE constants.
     */
    public int getCharacterMode()
    { return m_view.getCharacterMode(); }

    /**
     * Obtain the number of bytes per line that this pane displays.
     * @return int, the bytes per line in this view.
     */
    public int getBytesPerLine()
    { return m_bytesPerLine; }

    /**
     * Affect the character mode of this pane.
     * @param mode One of BYTES_TO_CHARS, CHARS_TO_BYTES or BYTES_VALUE constants.
     */
    public void setCharacterMode(int mode, boolean reflow)
    {
        if (m_view.getCharacterMode() != mode)
            m_view.setCharacterMode(mode, reflow);
    }

    /**
     * Affect the number of bytes to be displayed per line.
     * @param bytesPerLine The number of bytes to display per line.
     */
    public void setBytesPerLine(int bytesPerLine, boolean reflow)
    {
        if (m_bytesPerLine != bytesPerLine)
        {
            // The header is reformatted for the new line width only when reflow is set and
            // data is already shown.
            if (reflow && m_view.getByteCount() > 0) // formatting only!
                m_header.setAddress(m_view.getAddress(), m_view.getByteCount(),
                                    bytesPerLine);
            m_view.setBytesPerLine(bytesPerLine, reflow);
            // The field is updated after the view, so the header and view both saw the old value
            // while being reformatted.
            m_bytesPerLine = bytesPerLine;
        }
    }

    /**
     * Affect the memory displayed by this pane.
     * @param address The starting base address for this data.
     * @param hexData a String of hex characters representing this data.
     * @param tags String of tags representing this data.
     * @param editable True if the data can be edited, false otherwise.
     */
    public void setHexData(MemoryAddress address, String hexData,
                           String tags, boolean editable)
    {
        // New data always ends any message mode before it is applied.
        if (m_paneText != null) setPaneText(null); // restore status message

        // Two hex characters make one byte; "0A1B" gives a byte count of 2.
        int byteCount = (hexData != null ? hexData.length() / 2 : 0);

        if (hexData != null)
        {
            // update header
            m_header.setAddress(address, byteCount, m_bytesPerLine);
            // update data
            m_view.setHexData(address, hexData, tags, m_bytesPerLine, editable);
        }
        else
        {
            // clear header and data
            m_header.clear();
            m_view.clear();
        }
    }

    /**
     * Merge the parameterized data into the current contents of this pane.
     * @param address The starting base address for this data.
     * @param hexData a String of hex characters representing this data.
     * @param tags String of tags representing this data.
     */
    public void mergeHexData(MemoryAddress address, String hexData, String tags)
    { m_view.mergeHexData(address, hexData, tags); }

    /**
     * Highlight the data at the parameterized position.
     * @param pos The position of the data to highlight.
     */
    public void highlightPos(int pos)
    { m_view.highlightPos(pos); }

    /**
     * Set the edit listener for this memory pane.
     * @param l The memory edit listener that this pane should use.
     */
    public void setEditListener(MemoryEditListener l)
    { m_view.setEditListener(l); }

    /**
     * Copy all contents of the current pane to the clipboard.
     */
    public void copyAll()
    { m_view.copyAll(); }

    /**
     * Add a mouse listener for this pane.
     * @param l The listener to add.
     */
    public void addMouseListener(MouseListener l)
    {
        super.addMouseListener(l);
        // The null checks cover calls made during JScrollPane construction, before the fields are
        // set, and calls after cleanUp.
        if (m_header != null) m_header.addMouseListener(l);
        if (m_view != null) m_view.addMouseListener(l);
    }

    /**
     * Remove a mouse listener from this pane.
     * @param l The listener to remove.
     */
    public void removeMouseListener(MouseListener l)
    {
        super.removeMouseListener(l);
        if (m_header != null) m_header.removeMouseListener(l);
        if (m_view != null) m_view.removeMouseListener(l);
    }

    /**
     * Add a focus listener for this pane.
     * @param l The listener to add.
     */
    public void addFocusListener(FocusListener l)
    {
        super.addFocusListener(l);
        if (m_header != null) m_header.addFocusListener(l);
        if (m_view != null) m_view.addFocusListener(l);
    }

    /**
     * Remove a focus listener from this pane.
     * @param l The listener to remove.
     */
    public void removeFocusListener(FocusListener l)
    {
        super.removeFocusListener(l);
        if (m_header != null) m_header.removeFocusListener(l);
        if (m_view != null) m_view.removeFocusListener(l);
    }

    /**
     * @see javax.swing.JComponent#updateUI
     */
    public void updateUI()
    {
        super.updateUI();
        setBackground(UIManager.getColor("TextArea.background"));
    }

    /**
     * @see java.awt.Component#paint
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        if (m_paneText != null)
        {
            int w = getWidth();
            int h = getHeight();
            // Centered horizontally from the width measured in setPaneText; y is the baseline, so
            // the text sits slightly above the middle.
            int x = (w - m_paneTextWidth) / 2;
            int y = h / 2;

            // Match background of original color
            Color c = g.getColor();
            // Fills with the view's background so the message looks like it is drawn on the data
            // area.
            g.setColor(m_view.getComponent().getBackground());
            g.fillRect(0, 0, w, h);
            g.setColor(c);

            g.drawString(m_paneText, x, y);
        }
    }

    /**
     * Called when the cursor should be changed to the specified type.
     * @param type The type of cursor to change to.
     */
    public void postCursor(int type)
    {
        Cursor c;

        // Only DEFAULT and CLOCK are handled; any other value leaves the cursor as it is.
        switch (type)
        {
            case CursorManager.DEFAULT: // normal cursor
            {
                c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                setCursor(c);
                m_view.setCursor(c);
                m_header.setCursor(c);
                m_view.setCursor(c);
                break;
            }
            case CursorManager.CLOCK: // busy cursor
            {
                c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                setCursor(c);
                m_header.setCursor(c);
                m_view.setCursor(c);
                break;
            }
        }
    }
}
