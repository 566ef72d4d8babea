package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The character column of a MemoryHexView.  Each line shows the bytes of
 * the matching hex line as characters of the current character mode:
 * 
 *  0 - EBCDIC, one byte per character
 *  1 - ASCII, one byte per character
 *  2 - Unicode, two bytes per character
 *  3 - UTF32, four bytes per character
 * 
 * Multi-byte characters are read with the most significant byte first.
 * Bytes that do not make a displayable character are shown as '.'.
 * Typed characters overwrite the bytes under the caret; the view then
 * rebuilds the hex column from the same byte array.
 */
public class MemoryCharEditor extends JTextArea implements CaretListener, MouseListener
{
	/**
	 * Colors for the editor.  In edit mode the foreground and background
	 * colors are swapped, as in the hex editor.
	 */
	private static Color s_fg = UIManager.getColor("TextArea.foreground");
	/**
	 * Read once at class load, so a later look and feel change leaves them unchanged.
	 */
	private static Color s_bg = UIManager.getColor("TextArea.background");
	private static Color s_caret = UIManager.getColor("TextArea.caretForeground");
	
	
	/**
	 * The character of each EBCDIC byte value (CCSID 37).  Used both to show
	 * bytes and to find the byte of a typed character.
	 */
	private static char[] s_ebcdic = buildEbcdicTable();
	
	
	/**
	 * The view into which this object is embedded.
	 */
	private MemoryHexView m_view;
	
	
	/**
	 * The raw bytes shown.  This is the same array the hex editor shows, so
	 * an edit in either column changes the bytes of both.
	 */
	private byte[] m_bytes;
	
	
	/**
	 * The display parameters for the editor
	 */
	private int m_charMode;          // character mode (0 - 3, see above)
	private int m_bytesPerChar;      // number of bytes making one character
	private int m_bytesPerLine;      // number of bytes shown on one line
	/**
	 * For example, 16 bytes per line in Unicode mode give 8 characters, 9 positions counting the
	 * newline.
	 */
	private int m_charsPerLine;      // number of characters on a full line, without the newline
	
	
	/**
	 * The arrow key direction, used to decide which way to skip a newline
	 * in the caret update listener method.
	 */
	private int m_cursorDirection;
	
	
	/**
	 * A flag to denote whether to notify the view of cursor position changes.
	 * This is used to suppress synching while the text is changed here.
	 */
	private boolean m_cursorNotify;
	
	
	/**
	 * A flag to indicate to the data setter that it should recalculate
	 * the maximum size.  This is set when the character mode changes, or
	 * the bytes per line change before any data has been set.
	 */
	private boolean m_forceMaxSizeEval;
	
	
	/**
	 * A flag indicating whether the edit mode is currently active.
	 */
	private boolean m_editing;
	
	
	
	/**
	 * Constructor for the character editing component in the memory view.
	 * 
	 * @param view       the containing view
	 */
	public MemoryCharEditor(MemoryHexView view)
	{
		m_view = view;
		m_bytesPerChar = 1;
		// Forward by default, so a newline met before any arrow key is skipped toward the next
		// line.
		m_cursorDirection = 1;
		m_cursorNotify = true;
		
		addCaretListener(this);
		addMouseListener(this);
	}
	
	
	
	/**
	 * Post construction method: sets the initial character mode.
	 * 
	 * @param context    the debug context
	 * @param charMode   the character mode
	 */
	public void init(DebugContext context, int charMode)
	{
		m_charMode = charMode;
		m_bytesPerChar = getBytesPerChar(charMode);
	}
	
	
	
	/**
	 * Cleanup method called when this window is no longer needed
	 */
	public void cleanUp()
	{
		super.setText("");
		m_view = null;
		m_bytes = null;
	}
	
	
	
	/**
	 * Sets the edit mode colors.
	 * 
	 * @param isEdit  true in edit mode, false otherwise
	 */
	public void setEditMode(boolean isEdit)
	{
		m_editing = isEdit;
		
		if(isEdit)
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
	 * Returns the current character mode.
	 * 
	 * @return int   the character mode
	 */
	public int getCharacterMode()
	{
		return m_charMode;
	}
	
	
	
	/**
	 * Changes the character mode and rebuilds the text, keeping the caret
	 * on the same byte.
	 * 
	 * @param mode   the new character mode
	 */
	public void setCharacterMode(int mode)
	{
		// the offset is taken with the old layout
		int offset = getCursorOffset();
		
		m_charMode = mode;
		m_bytesPerChar = getBytesPerChar(mode);
		// the width of a line changes with the number of characters on it
		m_forceMaxSizeEval = true;
		
		if(m_bytes != null)
		{
			// setData builds with the new m_bytesPerChar, and the flag makes it measure the line
			// width again.
			setData(m_bytes, m_bytesPerLine, isEditable());
			setCursorToOffset(offset, false);
		}
	}
	
	
	
	/**
	 * Changes the number of bytes per line and rebuilds the text, keeping
	 * the caret on the same byte.
	 * 
	 * @param bytesPerLine   the new number of bytes to display per line
	 */
	public void setBytesPerLine(int bytesPerLine)
	{
		if(m_bytes == null)
		{
			m_bytesPerLine = bytesPerLine;
			m_forceMaxSizeEval = true;
		}
		else
		{
			int offset = getCursorOffset();
			setData(m_bytes, bytesPerLine, isEditable());
			setCursorToOffset(offset, false);
		}
	}
	
	
	
	/**
	 * Shows the bytes as characters, with the specified number of bytes
	 * per line.  Bytes at the end of a line that do not fill a whole
	 * character are not shown.
	 * 
	 * @param bytes        the byte data to be displayed
	 * @param bytesPerLine number of bytes to show per line
	 * @param isEditable   flag indicating whether this area can be edited
	 */
	public void setData(byte[] bytes, int bytesPerLine, boolean isEditable)
	{
		m_bytes = bytes;
		
		StringBuffer buffer = new StringBuffer(bytes.length + (bytes.length / 4));
		
		for(int ii = 0; ii < bytes.length; ii += bytesPerLine)
		{
			int lineEnd = Math.min(ii + bytesPerLine, bytes.length);
			
			// Stops before a partial character; for example 10 bytes per line in UTF32 mode show 2
			// characters and drop 2 bytes.
			for(int jj = ii; (jj + m_bytesPerChar) <= lineEnd; jj += m_bytesPerChar)
			{
				buffer.append(toChar(bytes, jj));
			}
			
			// add the newline if a line with a whole character follows
			if((ii + bytesPerLine + m_bytesPerChar) <= bytes.length)
			{
				// No trailing newline is left: 18 bytes at 16 per line in UTF32 mode give one
				// line.
				buffer.append('\n');
			}
		}
		
		// turn off the eventing while the text is set
		boolean saveState = m_cursorNotify;
		m_cursorNotify = false;
		
		setText(buffer.toString());
		setEditable(isEditable);
		
		m_cursorNotify = saveState;
		
		// Decided before m_bytesPerLine is overwritten, since the test needs the old value.
		boolean newLayout = m_forceMaxSizeEval || (m_bytesPerLine != bytesPerLine);
		
		// Updated after setText, whose caret events are not forwarded to the view.
		m_bytesPerLine = bytesPerLine;
		m_charsPerLine = bytesPerLine / m_bytesPerChar;
		
		// recalculate the maximum width of the editing area when the
		// layout has changed
		if(newLayout)
		{
			m_forceMaxSizeEval = false;
			
			try
			{
				// Only the first line is measured; the fixed-pitch font makes full lines equal
				// width, and min allows data shorter than a line.
				String text = getText(0, Math.min(m_charsPerLine, getDocument().getLength()));
				
				// set the maximum size for the area - x only
				Dimension max = getMaximumSize();
				max.width = getFontMetrics(getFont()).stringWidth(text) + 1;
				setMaximumSize(max);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Rebuilds the whole text from the bytes, for changes made in the hex
	 * editor.  The caret is preserved.
	 */
	public void refresh()
	{
		// Keeps the caret position, not the byte offset, so it assumes an unchanged layout;
		// m_bytes must already be set.
		int oldPos = getCaretPosition();
		setData(m_bytes, m_bytesPerLine, isEditable());
		setCaretPosition(oldPos);
	}
	
	
	
	/**
	 * Rebuilds the character that holds the byte at the specified offset,
	 * for a change made in the hex editor.  The caret is preserved.
	 * 
	 * @param offset - the offset of the changed byte
	 */
	public void refreshOffset(int offset)
	{
		int line = offset / m_bytesPerLine;
		int col = (offset % m_bytesPerLine) / m_bytesPerChar;
		int start = (line * m_bytesPerLine) + (col * m_bytesPerChar);
		
		// a byte after the last whole character of a line is not shown
		if((col < m_charsPerLine) && ((start + m_bytesPerChar) <= m_bytes.length))
		{
			int pos = offsetToCursor(start);
			int oldPos = getCaretPosition();
			
			// Off so this change from the hex editor is not echoed back as a caret move.
			m_cursorNotify = false;
			replaceRange(String.valueOf(toChar(m_bytes, start)), pos, pos + 1);
			setCaretPosition(oldPos);
			m_cursorNotify = true;
		}
	}
	
	
	
	/**
	 * Removes all data from this widget - called when we have nothing to
	 * show.
	 */
	public void clear()
	{
		setText("");
		getCaret().setVisible(false);
		// no bytes are kept, so a later mode or line change shows nothing
		m_bytes = null;
	}
	
	
	
	/**
	 * Returns the text on the specified line in the editor, without the
	 * newline.
	 * 
	 * @param line  the line to fetch from the view
	 * @return String
	 */
	public String getLine(int line)
	{
		String retVal = "";
		
		try
		{
			int lineStart = getLineStartOffset(line);
			// The end offset includes the newline on every line but the last, hence the trim
			// below.
			retVal = getText(lineStart, getLineEndOffset(line) - lineStart);
			
			if(retVal.endsWith("\n"))
			{
				retVal = retVal.substring(0, retVal.length() - 1);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Turns the byte offset into a character position and sets the caret
	 * there, if it lies inside the document.
	 * 
	 * @param offset   the 0-based byte offset
	 * @param notify   flag indicating whether to notify the view of the move
	 */
	public void setCursorToOffset(int offset, boolean notify)
	{
		if(getDocument().getLength() > 0)
		{
			int pos = offsetToCursor(offset);
			
			// Offsets beyond the shown characters are ignored and the caret stays where it was.
			if(pos < getDocument().getLength())
			{
				m_cursorNotify = notify;
				setCaretPosition(pos);
				m_cursorNotify = true;
			}
		}
	}
	
	
	
	/**
	 * Returns the byte offset of the character at the caret.
	 * 
	 * @return offset
	 */
	protected int getCursorOffset()
	{
		return (getDocument().getLength() == 0) ?
		  0 :
		  cursorToOffset(getCaretPosition());
	}
	
	
	
	/**
	 * Turns a character position into the offset of the first byte of that
	 * character.  Each full line holds m_charsPerLine characters and a
	 * newline.
	 * 
	 * @param cPos - the caret position
	 * @return a byte offset
	 */
	protected int cursorToOffset(int cPos)
	{
		int line = cPos / (m_charsPerLine + 1);
		int col = cPos % (m_charsPerLine + 1);
		
		return (line * m_bytesPerLine) + (col * m_bytesPerChar);
	}
	
	
	
	/**
	 * Returns the position of the character that holds the byte at the
	 * 0-based offset.
	 * 
	 * @return cPos
	 */
	protected int offsetToCursor(int offset)
	{
		int line = offset / m_bytesPerLine;
		int col = (offset % m_bytesPerLine) / m_bytesPerChar;
		
		// Any byte inside a character maps to that character: offset 23 in the same layout also
		// gives position 12.
		return (line * (m_charsPerLine + 1)) + col;
	}
	
	
	
	/**
	 * Returns the number of bytes making one character in a character mode.
	 */
	protected static int getBytesPerChar(int mode)
	{
		switch(mode)
		{
			case 2 :
				return 2;
			case 3 :
				return 4;
			default :
				return 1;
		}
	}
	
	
	
	/**
	 * Returns the character shown for the bytes of one character starting
	 * at the offset, or '.' if they make no displayable character.
	 */
	protected char toChar(byte[] bytes, int offset)
	{
		int value = 0;
		
		for(int ii = 0; ii < m_bytesPerChar; ++ii)
		{
			// Bytes are joined most significant first; 0x00 0x41 in Unicode mode give 0x0041, 'A'.
			value = (value << 8) | (bytes[offset + ii] & 0xFF);
		}
		
		char c;
		
		switch(m_charMode)
		{
			case 0 :
				// In mode 0 value is a single byte, so it always indexes the 256-entry table.
				c = s_ebcdic[value];
				break;
			
			case 1 :
				c = (value < 0x80) ? (char)value : '.';
				break;
			
			// Modes 2 and 3. In UTF32 a first byte of 0x80 or more makes value negative, which the
			// range check turns into '.'.
			default :
				// UTF32 values above the 16-bit range are not shown
				c = (value >= 0 && value <= 0xFFFF) ? (char)value : '.';
				break;
		}
		
		// control characters, unassigned values and surrogate halves
		// cannot be shown on their own
		if(Character.isISOControl(c) || !Character.isDefined(c) || Character.isSurrogate(c))
		{
			c = '.';
		}
		
		return c;
	}
	
	
	
	/**
	 * Returns the bytes of a character in the current character mode, or
	 * null if the character has none.
	 */
	protected byte[] toBytes(char c)
	{
		if(Character.isISOControl(c) || Character.isSurrogate(c))
		{
			return null;
		}
		
		int value = -1;
		
		switch(m_charMode)
		{
			case 0 :
				// Linear search; if a character appears under two byte values, the lower one is
				// written.
				for(int ii = 0; ii < s_ebcdic.length; ++ii)
				{
					if(s_ebcdic[ii] == c)
					{
						value = ii;
						break;
					}
				}
				break;
			
			case 1 :
				if(c < 0x80)
				{
					value = c;
				}
				break;
			
			default :
				// Every char fits in two bytes; in UTF32 mode the two leading bytes come out zero.
				value = c;
				break;
		}
		
		if(value < 0)
		{
			return null;
		}
		
		// most significant byte first
		byte[] bytes = new byte[m_bytesPerChar];
		
		// For example, 'A' (0x41) in UTF32 mode becomes 00 00 00 41.
		for(int ii = m_bytesPerChar - 1; ii >= 0; --ii)
		{
			bytes[ii] = (byte)value;
			value >>= 8;
		}
		
		return bytes;
	}
	
	
	
	/**
	 * Builds the EBCDIC character table.
	 */
	private static char[] buildEbcdicTable()
	{
		char[] table = new char[256];
		byte[] bytes = new byte[256];
		
		for(int ii = 0; ii < bytes.length; ++ii)
		{
			bytes[ii] = (byte)ii;
		}
		
		try
		{
			// Each byte value is decoded alone, giving exactly one char per byte.
			new String(bytes, "Cp037").getChars(0, table.length, table, 0);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return table;
	}
	
	
	
	/**
	 * Determines if there is a select region in the current
	 * components text.
	 * 
	 * @return boolean
	 */
	protected boolean hasSelection()
	{
		return (getSelectionStart() != getSelectionEnd());
	}
	
	
	
	/**
	 * Focus traversal override.
	 * 
	 * @return boolean
	 */
	public boolean isManagingFocus()
	{
		// Returning false leaves Tab and Shift+Tab to move focus instead of being typed.
		return false;
	}
	
	
	
	/**
	 * Handles the keys that do not enter characters.  The key event is
	 * passed on to the superclass at the end.
	 * 
	 * @param e   an incoming key event from the user
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		boolean isPressed = (e.getID() == KeyEvent.KEY_PRESSED);
		int keyCode = e.getKeyCode();
		
		switch(keyCode)
		{
			case KeyEvent.VK_BACK_SPACE :
				if(isPressed)
				{
					int caretPos = getCaretPosition();
					if(caretPos > 0)
					{
						// move backwards, so a newline is skipped
						// in that direction
						m_cursorDirection = -1;
						setCaretPosition(caretPos - 1);
					}
				}
				
				// backspace only moves the caret, it never deletes
				e.consume();
				break;
			
			case KeyEvent.VK_ENTER :
				if(isPressed && m_editing)
				{
					m_view.signalAcceptEdit();
				}
				e.consume();
				break;
			
			case KeyEvent.VK_ESCAPE :
				if(isPressed && m_editing)
				{
					m_view.signalCancelEdit();
				}
				e.consume();
				break;
			
			case KeyEvent.VK_END :
				if(isPressed)
				{
					try
					{
						// Exact match: Ctrl alone jumps to the document end; Ctrl with Shift takes
						// the line branch.
						if(e.getModifiers() == KeyEvent.CTRL_MASK)
						{
							// go to the last character of the document
							setCaretPosition(getDocument().getLength() - 1);
						}
						else
						{
							// go to the last character of the line
							int line = getLineOfOffset(getCaretPosition());
							// A line holds m_charsPerLine characters before its newline; the min
							// keeps a short last line in range.
							int pos = getLineStartOffset(line) + m_charsPerLine - 1;
							setCaretPosition(Math.min(pos, getDocument().getLength() - 1));
						}
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
				e.consume();
				break;
			
			case KeyEvent.VK_UP :
			case KeyEvent.VK_LEFT :
			case KeyEvent.VK_KP_UP :
			case KeyEvent.VK_KP_LEFT :
				// Not consumed: the superclass still moves the caret, and caretUpdate uses the
				// direction to step over a newline.
				m_cursorDirection = -1;
				break;
			
			case KeyEvent.VK_DELETE :
				if(isPressed)
				{
					getToolkit().beep();
				}
				e.consume();    // so they don't change the text
				break;
			
			default :
				m_cursorDirection = 1;
				break;
		}
		
		// pass it on to the superclass (JTextArea)
		super.processKeyEvent(e);
	}
	
	
	
	/**
	 * Swallows backspace and reports printable characters as handled when
	 * pressed, so that they reach this component's own key handling.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		boolean retVal;
		char c = e.getKeyChar();
		
		// Typed backspace is claimed here so no binding deletes text.
		if(c == KeyEvent.VK_BACK_SPACE)
		{
			retVal = true;
		}
		else
		{
			retVal = super.processKeyBinding(ks, e, condition, pressed)
			  || (pressed && c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c));
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Cut is disabled in the character editor.
	 */
	public void cut()
	{
	}
	
	
	
	/**
	 * Used by typing and paste to set data in the text.  The characters
	 * overwrite the characters from the caret onwards, and their bytes
	 * overwrite the bytes shown there.  Line breaks in pasted text are
	 * left out.  Text holding a character that has no bytes in the
	 * current mode is refused.
	 */
	public void replaceSelection(String content)
	{
		int caretPos = getCaretPosition();
		
		// don't do anything if there is no text to insert or the caret
		// is past the end of the text
		if(content.length() == 0 || caretPos >= getDocument().getLength())
		{
			return;
		}
		
		// convert the characters to bytes
		byte[] newBytes = new byte[content.length() * m_bytesPerChar];
		int length = 0;
		
		for(int ii = 0; ii < content.length(); ++ii)
		{
			char c = content.charAt(ii);
			
			if(c == '\n' || c == '\r')
			{
				continue;
			}
			
			byte[] b = toBytes(c);
			
			if(b == null)
			{
				getToolkit().beep();
				// One unmappable character refuses the whole text; nothing has been written yet.
				return;
			}
			
			System.arraycopy(b, 0, newBytes, length, m_bytesPerChar);
			length += m_bytesPerChar;
		}
		
		if(length == 0)
		{
			return;
		}
		
		// with a selection, start writing at the end of the selection
		if(hasSelection())
		{
			// Moving the caret clears the selection, so the selected characters themselves are not
			// overwritten.
			setCaretPosition(getSelectionEnd());
			caretPos = getCaretPosition();
		}
		
		int offset = cursorToOffset(caretPos);
		
		if(length == m_bytesPerChar)
		{
			// one character: replace it in place and let the view
			// update just its bytes in the hex editor
			System.arraycopy(newBytes, 0, m_bytes, offset, m_bytesPerChar);
			// Shown from m_bytes, not the typed char, so the text matches what the bytes decode
			// to.
			replaceRange(String.valueOf(toChar(m_bytes, offset)), caretPos, caretPos + 1);
			
			m_view.charModified(offset, m_bytesPerChar);
		}
		else
		{
			// don't write past the end of the displayed data
			if(offset + length > m_bytes.length)
			{
				// For example, 8 bytes at offset 60 of 64 keep only the first 4.
				length = m_bytes.length - offset;
			}
			System.arraycopy(newBytes, 0, m_bytes, offset, length);
			
			refresh();
			m_view.charsModified();
		}
	}
	
	
	
	/**
	 * Overridden so we can use our own font.
	 */
	public void updateUI()
	{
		super.updateUI();
		setFont(SettingsManager.getFixedPitchFont());
	}
	
	
	
	/**
	 * Implements the Caret Listener interface: skips the caret over
	 * newlines, keeps it inside the data and notifies the view of the
	 * new position.
	 */
	public void caretUpdate(CaretEvent evt)
	{
		try
		{
			int textLen = getDocument().getLength();
			int dot = evt.getDot();
			
			// if there is a selection, don't do anything
			if(textLen > 0 && hasSelection() == false)
			{
				if(dot < textLen)
				{
					// the caret can't rest on a newline
					if(getText(dot, 1).charAt(0) == '\n')
					{
						// Steps over the newline the way the arrow was going; setCaretPosition
						// fires this listener again for the new spot.
						setCaretPosition(dot + m_cursorDirection);
					}
				}
				else
				{
					// force cursor to the last character
					setCaretPosition(textLen - 1);
				}
				
				// synchronize the view
				if(m_cursorNotify)
				{
					m_view.syncCharCursor(cursorToOffset(getCaretPosition()));
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Event handlers that set the caret position where the user clicks
	 * the mouse when the event is a popup trigger.
	 */
	public void mousePressed(MouseEvent e)
	{
		// Both press and release check the trigger, as platforms differ on which one carries it.
		if(e.isPopupTrigger())
		{
			Point p = e.getPoint();
			int pos = viewToModel(p);
			
			if(pos >= 0)
			{
				setCaretPosition(pos);
			}
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if(e.isPopupTrigger())
		{
			Point p = e.getPoint();
			int pos = viewToModel(p);
			
			if(pos >= 0)
			{
				setCaretPosition(pos);
			}
		}
	}
	
}
