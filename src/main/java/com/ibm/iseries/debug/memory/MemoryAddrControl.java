package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class MemoryAddrControl extends JComboBox implements DebugConstants {

    private static final int MAX_REMEMBER = 20;  // Maximum number of entries in address history list.

    private static Color s_fg = UIManager.getColor("TextField.foreground");
    private static Color s_bg = UIManager.getColor("TextField.background");
    private static Color s_caret = UIManager.getColor("TextField.caretForeground");

    private MemoryAddress m_addr;
    private Editor m_editor;
    private boolean m_editing;
    private MemoryAddrEditListener m_listener;
    private int m_gap;
    private int m_cursorDirection = 1;
    private boolean m_ignore;
    private boolean m_cancelEnabled = true;
    private boolean m_enterPressed;
    private int m_hackSize = 0;

    public MemoryAddrControl(int a_bitsPerAddress, int a_bitsPerColumn)
    {
        m_editor = new Editor();
        super.setEditor(m_editor);

        super.setEditable(true);
        super.setMaximumRowCount(MAX_REMEMBER);
        super.addActionListener(m_editor);

        // m_gap is the number of hex digits placed before the separator space, which is the
        // address width in nibbles minus the column width in nibbles. For example, 64-bit
        // addresses with 32-bit columns give 16 - 8 = 8, so the display is "00000000 00000000".
        // The gap stays 0 when the column width is not positive or is not smaller than the
        // address.
        if (a_bitsPerColumn > 0 && a_bitsPerAddress > a_bitsPerColumn)
            m_gap = (a_bitsPerAddress/4) - (a_bitsPerColumn/4);

        // Construct an initial address that has the correct number of bits.
        String initAddr = "0000000000000000000000000000000000000000000000000000000000000000";
        // Both widths are taken in whole nibbles, and the zero string limits addresses to 64 bits.
        initAddr = initAddr.substring(0, a_bitsPerAddress/4);
        setAddress(new MemoryAddress(initAddr));
    }

    //----------------------------------------------------------------------
    // Construct a MemoryAddrControl from a MemoryAddress.
    //----------------------------------------------------------------------
    public MemoryAddrControl(MemoryAddress a_addr,
                             int a_bitsPerColumn)
    {
        m_editor = new Editor();
        super.setEditor(m_editor);

        super.setEditable(true);
        super.setMaximumRowCount(MAX_REMEMBER);
        super.addActionListener(m_editor);

        int addrSize = (a_addr.toString().length() * 4);
        if (a_bitsPerColumn > 0
            && addrSize > a_bitsPerColumn)
            m_gap = (addrSize/4) - (a_bitsPerColumn/4);

        setAddress(a_addr);
    }

    public void cleanUp()
    {
        removeActionListener(m_editor);
        m_editor  = null;
        m_listener = null;
    }

    public int getAddressSizeInBits()
    {
        return m_addr.getBitCount();
    }

    public int getAddressSizeInNibbles()
    {
        return m_addr.getNibbleCount();
    }

    public int getAddressSizeInBytes()
    {
        return m_addr.getByteCount();
    }

    /**
     * Retrieve the current address.
     */
    public MemoryAddress getAddress()
    {
        return m_addr;
    }

    public MemoryAddress getEditAddress()
    {
        String addr = unFormatAddress();
        if (addr.length() == 0)
            return getAddress();

        return new MemoryAddress(addr);
    }

    /**
     * Set the edit control to display the specified address.  The address is added to the
     * combo box list only if the list is empty or holds just a zero address.
     */
    public void setAddress(MemoryAddress a_addr)
    {
        String addrStr = formatAddress(a_addr.toString());

        switch(getItemCount()) {
        case 0:
            // Insert the address into the history right away.
            addItem(addrStr);
            break;

        case 1:
            // m_addr is read before it is assigned below. A single zero entry is only a
            // placeholder, so it is replaced by the first real address.
            if (m_addr.isZero()) {
                removeAllItems();
                addItem(addrStr);
            }
            break;
        }
        // Change the current address before updating the control to display the appropriate value.
        m_addr = a_addr;

        selectItem(addrStr);

        // Determine if this JTextField needs a resize
        JTextField tmp = new JTextField(addrStr);
        Dimension size = tmp.getPreferredSize();

        // Add some room so that the whole address is displayed
        int width = size.width + 20;
        // m_hackSize stores the padded width, but this test compares it with the unpadded width,
        // so the preferred size is set again on every call.
        if (size.width != m_hackSize)
        {
           // Set the new width to be big enough for this address
           size.width = width;
           setPreferredSize(size);

           m_hackSize = width;
        }
    }

    /**
     * Insert the specified address into the history list.  The new address is placed in position 0
     * of the history list, thus, it is memorized according to the most recently used paradigm.  If an
     * address that already existed in the history list is inserted into the list, the existing entry
     * is removed from the list in order to keep the entry in the history but advance it to the
     * "most recently used" position.
     *
     * For example, if a list of [1234,5678,9ABC] existed, and the value ABCD was added, the new list
     * would be [ABCD,1234,5678,9ABC].  Next, if 5678 was added, the new list would become [5678,ABCD,1234,9ABC].
     */
    public void insertAddress(MemoryAddress a_addr)
    {
        String addrStr = formatAddress(a_addr.toString());
        // A placeholder zero entry is dropped before the first real address is inserted.
        if (getItemCount() == 1 && m_addr.isZero())
            removeAllItems();

        // Place this address at the top of the list.  If this address already exists in the list,
        // remove it first.  This ensures that up to MAX_REMEMBER unique addresses are kept in the list.
        removeItem(addrStr);
        insertItemAt(addrStr, 0);
        m_addr = a_addr;
        selectItem(addrStr);

        // If the list exceeds the length limitation, remove the oldest item.
        if (getItemCount() > MAX_REMEMBER)
            removeItemAt(MAX_REMEMBER);
    }
    /**
     * Adds the specified address to the end of the history list.  If the list exceeds its length
     * limitation, the first item is removed.
     */
    public void appendAddress(MemoryAddress a_addr)
    {
        String addrStr = formatAddress(a_addr.toString());

        removeItem(addrStr);
        // Appending places the entry at the end as the oldest, so any overflow is trimmed from the
        // front.
        insertItemAt(addrStr, getItemCount());

        if (getItemCount() > MAX_REMEMBER)
            removeItemAt(0);
    }

    /**
     * Clear the address history.
     */
    public void clearAddressHistory()
    {
        // The nibble count is read before the list is cleared, so the new zero address keeps the
        // current width.
        int addrLength = m_addr.getNibbleCount();

        // Completely clear the history, then set the initial address to be a zero address with
        // the correct number of bits.
        removeAllItems();
        setAddress(new MemoryAddress("0000000000000000000000000000000000000000000000000000000000000000".substring(0,addrLength)));
    }

    /**
     * Resets the number of allowable bits in the current address.  The history is cleared and the
     * address is set to a zero address of the new size.
     */
    public void resetAddressSize(int a_bitsPerAddress, int a_bitsPerColumn)
    {
        removeAllItems();

        if (a_bitsPerColumn > 0 && a_bitsPerAddress > a_bitsPerColumn)
            m_gap = (a_bitsPerAddress/4) - (a_bitsPerColumn/4);
        else
            m_gap = 0;

        // Resetting m_hackSize forces setAddress to recompute the preferred width.
        m_hackSize = 0;

        String initAddr = "0000000000000000000000000000000000000000000000000000000000000000";
        initAddr = initAddr.substring(0, a_bitsPerAddress/4);
        setAddress(new MemoryAddress(initAddr));
    }

    /**
     * Format a hex address string by inserting a single space after the first m_gap digits.
     */
    protected String formatAddress(String a_text)
    {
        if (m_gap > 0)
            return a_text.substring(0, m_gap) + " " + a_text.substring(m_gap);

        return a_text;
    }

    /**
     * Removes the separator space from the edit buffer.
     */
    protected String unFormatAddress() {
        String text = m_editor.getText();
        // This assumes the separator is present at position m_gap. Text shorter than m_gap+1
        // characters would throw.
        if (text.length() > 0  && m_gap > 0)
            text = text.substring(0, m_gap) + text.substring(m_gap+1);
        return text;
    }

    public void setEditListener(MemoryAddrEditListener a_listener)
    {
        m_listener = a_listener;
    }

    public void enableCancel(boolean b)
    {
        m_cancelEnabled = b;
    }

    public boolean isEditing()
    {
        return m_editing;
    }

    /**
     * Returns true if the enter key was pressed to trigger acceptEdit().
     */
    public boolean enterWasPressed()
    {
        return m_enterPressed;
    }

    public void initiateEdit()
    {
        if (m_editing)
            return;

        m_editor.setEditColors(m_editing = true);

        if (m_listener != null)
            m_listener.addressEditInitiated(this);
    }

    public void acceptEdit()
    {
        if (!m_editing)
            return;

        // Assigning m_editing inside the call ends the edit before any list change, so the action
        // events raised by those changes see the control as not editing.
        m_editor.setEditColors (m_editing = false);

        String text = unFormatAddress();
        // An empty edit field restores the old address in the display, and listeners are not
        // notified.
        if (text.length() == 0) {
            // Empty string, just set the new address to the old address.
            setAddress(m_addr);
            return;
        }

        // Update the MemoryAddress object.
        m_addr = new MemoryAddress(text);

        // Place the new address at the top of the list.
        text = m_editor.getText();
        removeItem(text);
        insertItemAt(text, 0);
        selectItem(text);

        if (getItemCount() > MAX_REMEMBER)
            removeItemAt(MAX_REMEMBER);

        if (m_listener != null)
            m_listener.addressEditCommitted(this);
    }

    public void cancelEdit()
    {
        // Escape and focus loss do nothing while cancelling is disabled, so the edit stays open.
        if (!m_editing || !m_cancelEnabled)
            return;

        m_editor.setEditColors(m_editing = false);

        // Restore the displayed address.
        setAddress(m_addr);

        if (m_listener != null)
            m_listener.addressEditAborted(this);
    }

    public void addItem(Object a_item)
    {
        m_ignore = true;
        super.addItem(a_item);
        m_ignore = false;
    }

    public void insertItemAt(Object a_item, int a_index)
    {
        m_ignore = true;
        super.insertItemAt(a_item, a_index);
        m_ignore = false;
    }

    public void removeItem(Object a_item)
    {
        m_ignore = true;
        super.removeItem(a_item);
        m_ignore = false;
    }

    public void removeItemAt(int a_index)
    {
        m_ignore = true;
        super.removeItemAt(a_index);
        m_ignore = false;
    }

    public void removeAllItems()
    {
        m_ignore = true;
        super.removeAllItems();
        m_ignore = false;
    }

    public void selectItem(Object a_item)
    {
        // Selecting an item fires an action event, which is suppressed here. The caret is then
        // moved to the first digit.
        m_ignore = true;
        setSelectedItem(a_item);
        m_editor.setCaretPosition(0);
        m_ignore = false;
    }

    public void updateUI() {
        super.updateUI();
        setFont(SettingsManager.getFixedPitchFont());
    }

    // ----------------------------------------------------------------
    // PRIVATE: Edit control
    // ----------------------------------------------------------------
    private class Editor extends JTextField
                                    implements ComboBoxEditor,
                                               ActionListener,
                                               CaretListener {
        public Editor() {
            super();
            addCaretListener(this);
        }

        public Component getEditorComponent()
        {
            return this;
        }

        public void setItem(Object a_item)
        {
            if (a_item != null) {
                setText(a_item.toString());
                setCaretPosition(0);
            }
            else {
                setText("");
            }
        }

        public Object getItem()
        {
            return getText();
        }

        public void selectAll()
        {
            super.selectAll();
            requestFocus();
        }

        public boolean hasSelection() {
            return (getSelectionStart() != getSelectionEnd());
        }

        public void setEditColors(boolean b)
        {
            if (b) {
                // While editing, the foreground and background colours are swapped to show that
                // the address is being edited.
                setBackground(s_fg);
                setForeground(s_bg);
                setCaretColor(s_bg);
            }
            else {
                 setBackground(s_bg);
                 setForeground(s_fg);
                 setCaretColor(s_caret);
            }
        }

        // ------------------------------------------------------------
        // INTERFACE: ActionListener
        // ------------------------------------------------------------

        public void actionPerformed(ActionEvent a_e)
        {
            // Action events raised by programmatic list changes are ignored while m_ignore is set.
            // Any other action event, such as picking an item from the popup, is committed as an
            // edit. m_editing is forced to true so that acceptEdit does not return early.
            if (!m_ignore) {
                // An action event that is not ignored is treated as a completed edit.
                m_editing = true;
                m_enterPressed = false;
                acceptEdit();
            }

            // The ignore flag is set while the combo box list is changed programmatically.
            m_ignore = false;
        }

        // ------------------------------------------------------------
        // INTERFACE: CaretListener
        // ------------------------------------------------------------

        public void caretUpdate(CaretEvent a_e) {
            try {

                int textLength = getDocument().getLength();
                int caretPos = a_e.getDot();

                // Keep the caret off the separator space and off the end of the text
                if (textLength > 0 && !hasSelection()) {
                    if (caretPos < textLength) {
                        String c = getText(caretPos,1);
                        if (c.length() > 0 && c.charAt(0) == ' ')
                            setCaretPosition(caretPos + m_cursorDirection);
                    }
                    else
                        setCaretPosition(0);
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }

        // ---------------------------------------------------------------------
        // STATE: Process keys by jumping over spaces
        // ---------------------------------------------------------------------
        protected void processKeyEvent(KeyEvent a_e)
        {
            boolean keyPressed = (a_e.getID() == KeyEvent.KEY_PRESSED);
            switch (a_e.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_KP_UP:
                if (keyPressed && isPopupVisible()) {
                    // Begin an edit operation, if one was not already started.
                    initiateEdit();

                    // Prevent ActionEvents from being processed by the MemoryAddrControl by setting
                    // the ignore flag.
                    m_ignore = true;
                }
                break;

            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_DOWN:
                if (keyPressed) {
                    if (!isPopupVisible()) {
                        // Make the popup appear.
                        setPopupVisible(true);
                        a_e.consume();
                    }
                    else {
                        // Begin an edit operation, if one was not already started.
                        initiateEdit();

                        // Prevent ActionEvents from being processed by the MemoryAddrControl by setting
                        // the ignore flag.
                        m_ignore = true;
                    }
                }
                break;

            // Cancel changes when escape is pressed
            case KeyEvent.VK_ESCAPE:
                if (keyPressed && !isPopupVisible()) {
                    if (m_editing)
                        cancelEdit();
                    a_e.consume();
                }
                break;

           // Accept changes when enter is pressed
            case KeyEvent.VK_ENTER:
                if (keyPressed) {
                    if (!isPopupVisible()) {
                        if (m_editing) {
                            // This is the only place that we should set this to true.
                            m_enterPressed = true;
                            acceptEdit();
                        }
                        a_e.consume();
                    }
                    else
                        m_ignore = false;
                }
                break;

            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_KP_LEFT:
            case KeyEvent.VK_BACK_SPACE:
                if (keyPressed) {
                    // A leftward move sets the direction to -1, so caretUpdate skips the separator
                    // space toward the start of the text. Backspace only moves the caret left; it
                    // never deletes a digit.
                    m_cursorDirection = -1;

                    int pos = getCaretPosition();
                    // Moving left from position 0 wraps the caret to the last digit. The caret is
                    // never left after the final character.
                    if (pos == 0)
                        setCaretPosition(getDocument().getLength()-1);
                    else
                        setCaretPosition(pos - 1);
                }
                a_e.consume();
                break;

            case KeyEvent.VK_TAB:
                if (keyPressed) {
                    if (!m_cancelEnabled) {
                        // The address may not be canceled, so ignore the action event raised when
                        // focus leaves the control.
                        m_ignore = true;
                    }
                }
                // Falls through to reset the cursor direction.

            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_KP_RIGHT:
            default:
                m_cursorDirection = 1;
                break;

            case KeyEvent.VK_HOME:
                if (keyPressed)
                    setCaretPosition(0);
                a_e.consume();
                break;

            case KeyEvent.VK_END:
                if (keyPressed)
                    setCaretPosition(getDocument().getLength()-1);
                a_e.consume();
                break;

            case KeyEvent.VK_DELETE:
                // Delete is refused with a beep, because removing a digit would change the length
                // of the address.
                if (keyPressed)
                    getToolkit().beep();
                a_e.consume();
                break;
            }

            super.processKeyEvent(a_e);
        }

        // ---------------------------------------------------------------------
        // STATE: Process keyboard bindings
        // ---------------------------------------------------------------------
        protected boolean processKeyBinding(KeyStroke a_ks,
                                    KeyEvent a_e,
                                    int a_condition,
                                    boolean a_pressed)
        {
            char key = a_e.getKeyChar();
            // Backspace is reported as handled so that the default binding does not delete text.
            if (key == '\b')
                return true;

            // Letters and digits count as handled even without a binding, so the combo box does
            // not also act on them. Only hex digits are actually inserted, which replaceSelection
            // enforces.
            return (super.processKeyBinding(a_ks, a_e, a_condition, a_pressed)
                    || (a_pressed && Character.isLetterOrDigit(a_e.getKeyChar())));
        }

        /**
         * Cut is disabled, because removing text would change the length of the address.
         */
        public void cut() {}

        // If a single character is passed through, retain the
        // caret position and insert the character there. However,
        // if there is a range of text highlighted then place the
        // caret position at the end of the selection.
        public void replaceSelection( String a_content) {

            int pos = getCaretPosition();

            // Typing at or past the end of the text is refused, because every edit overwrites an
            // existing digit and never appends one.
            if (a_content.length() == 0 || pos >= getDocument().getLength()) {
                getToolkit().beep();
                return;
            }

            String s = Util.validateHexData(a_content);
            if (s == null)
                return;

            int length = s.length();

            if (length > 1) {
                if (pos + length > getDocument().getLength())
                    s = s.substring(0, getDocument().getLength() - pos);
            }

            // When text is highlighted, the replacement starts at the end of the selection and not
            // at its start.
            if (hasSelection()) {
                setCaretPosition(getSelectionEnd());
                pos = getCaretPosition();
            }

            try {
                // Insert into edit field directly if 1 character is input.
                // The address doesn't need to be cracked
                if (length == 1) {

                    // For one character, the digit under the caret is removed and the new one is
                    // put in its place, so the text length stays the same.
                    getDocument().remove(pos, length);
                    getDocument().insertString(pos, s, null);
                    }
                else {
                    // Crack the current address in case multiple
                    // characters are input (paste or drop).
                    String currentAddr = unFormatAddress();

                    StringBuffer sb = new StringBuffer(currentAddr);
                    // pos counts the separator space in the displayed text, so it is moved back by
                    // one to index the unformatted string. With m_gap 8 and the caret at display
                    // position 10, the unformatted index is 9.
                    if (m_gap > 0 && m_gap < currentAddr.length() && pos > m_gap)
                        pos--;
                    // The pasted text may run past the end of the address; it is cut so the
                    // address never grows. For example, an 8-digit address with pos 6 and 4 pasted
                    // digits keeps only the first 2.
                    if (pos + length > currentAddr.length()) {
                        length = currentAddr.length() - pos;
                        s = s.substring(0, length);
                    }
                    m_ignore = true;
                    sb.replace(pos, pos + length, s);
                    setSelectedItem(formatAddress(sb.toString()));
                    m_ignore = false;
                }
                if (!m_editing)
                    initiateEdit();
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }

        /**
         * Borders assigned by the look and feel are ignored.
         */
        public void setBorder(Border b) {
            // The editor draws no border.
        }
    }
}
