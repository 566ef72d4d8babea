package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class MemoryHexEditor extends JTextArea implements CaretListener, MouseListener
{
	/**
	 * Colors for the editor.  These are used for making the
	 * field stand out when it is being edited: in edit mode the
	 * foreground and background colors are swapped.
	 */
	private static Color s_fg = UIManager.getColor("TextArea.foreground");
	private static Color s_bg = UIManager.getColor("TextArea.background");
	private static Color s_caret = UIManager.getColor("TextArea.caretForeground");
	
	
	/**
	 * The view into which this object is embedded.  That object takes a portion
	 * of the logic that otherwise would have been done here.
	 */
	private MemoryHexView m_view;
	
	
	/**
	 * The hex-encoded data as last passed to setData, without the
	 * spaces and newlines used for display.
	 */
	private String m_hexData;
	
	
	/**
	 * The raw bytes that correspond to the data in this viewer/editor
	 */
	private byte[] m_bytes;
	
	
	/**
	 * The display parameters for the editor
	 */
	private int m_bytesPerLine;      // number of bytes shown on one line
	private int m_charsPerLine;      // raw character count on one line
	private int m_groupsPerLine;     // number of groups on one line
	private int m_charsPerGroup;     // number of characters in one group (either a word or bytelen*2)
	
	
	/**
	 * The arrow key direction, which is used to decide the direction
	 * to skip whitespace characters in the caret update listener method.
	 */
	private int m_cursorDirection;
	
	
	/**
	 * A flag to denote whether to notify the view of cursor position changes.
	 * This is used to suppress synching while the text is changed here.
	 */
	private boolean m_cursorNotify;
	
	
	/**
	 * A flag to indicate to the data setter that it should recalculate
	 * the maximum size.  This is set when the bytes per line change
	 * before any data has been set, or when the data fit on one line (that
	 * line has no newline, so its measured length is one short).
	 */
	private boolean m_forceMaxSizeEval;
	
	
	/**
	 * A flag indicating whether the edit mode is currently active, in which
	 * case extra processing gets done on the key codes.
	 */
	private boolean m_editing;
	
	
	
	/**
	 * Constructor for the hex editing component in the memory view.
	 * 
	 * @param view       the containing view
	 */
	public MemoryHexEditor(MemoryHexView view)
	{
		m_view = view;
		// A direction of 1 makes separator skipping move forward unless a backward key sets it to
		// -1.
		m_cursorDirection = 1;
		m_cursorNotify = true;
		
		addCaretListener(this);
		addMouseListener(this);
	}
	
	
	
	/**
	 * Post construction method.  Nothing needs to be done here.
	 */
	public void init(DebugContext context)
	{
	}
	
	
	
	/**
	 * Cleanup method called when this window is no longer needed
	 */
	public void cleanUp()
	{
		super.setText("");
		m_view = null;
		m_hexData = null;
		m_bytes = null;
	}
	
	
	
	/**
	 * Returns the widget being controlled by this object
	 * 
	 * @return JComponent  the actual text area
	 */
	public JComponent getComponent()
	{
		return this;
	}
	
	
	
	/**
	 * Edit mode call wrapper for accessing the editor wrapped by this object
	 * in the view object.
	 * 
	 * @return void
	 * @param isEdit
	 */
	public void setEditMode(boolean isEdit)
	{
		m_editing = isEdit;
		
		if(isEdit)
		{
			// In edit mode the foreground and background are swapped, and the caret uses the
			// normal background color so that it stays visible.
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
	 * Accessor method for the containing view to call to determine
	 * the number of bytes to be rendered on one line.
	 * 
	 * @return int   the number of bytes per line as it was set
	 */
	public int getBytesPerLine()
	{
		return m_bytesPerLine;
	}
	
	
	
	/**
	 * Mutator method for the containing view to call when the number of
	 * bytes per line needs to be reset (compressed or extended lines).
	 * This method first converts the current caret position into an
	 * offset, then sets the new data up, and finally moves the caret
	 * to the correct place in the new data.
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
			// save the cursor's position in terms of bytes
			int offset = cursorToOffset(getCaretPosition());
			
			// change the view and reset the cursor
			setData(m_hexData, m_bytes, bytesPerLine, isEditable());
			// The offset is converted with the new layout, because setData has already updated the
			// line parameters.
			int cursorPos = offsetToCursor(offset);
			
			// move the caret and scroll to it later on the event thread
			new ScrollToThread(cursorPos).start();
		}
	}
	
	
	
	/**
	 * Returns the hex-encoded data as a concatenated string.  This
	 * is independent of how one byte or word is displayed in a line.
	 */
	public String getData()
	{
		StringBuffer sb = new StringBuffer(getText());
		
		for(int ii = 0; ii < sb.length(); ++ii)
		{
			char c = sb.charAt(ii);
			if(c == ' ' || c == '\n')
			{
				// Deleting shifts the next character into index ii, so ii is stepped back to check
				// that index again.
				sb.deleteCharAt(ii--);
			}
		}
		
		return sb.toString();
	}
	
	
	
	/**
	 * Models the data in the list hex-encoded by byte and with the specified
	 * number of bytes per line.
	 * 
	 * @param hexData      the hex string representation of the bytes
	 * @param bytes        the byte data to be displayed
	 * @param bytesPerLine number of bytes to show per line
	 * @param isEditable   flag indicating whether this hex area can be edited
	 */
	public void setData(
	  String hexData,
	  byte[] bytes,
	  int bytesPerLine,
	  boolean isEditable)
	{
		m_hexData = hexData;
		m_bytes = bytes;
		
		// the number of groups per line, where a "group" holds up to four
		// bytes.  If the number of bytes doesn't fill the last group, the
		// left-over bytes are added as their own group.
		m_groupsPerLine = (bytesPerLine % 4) == 0 ? 
		  bytesPerLine / 4 :
		  bytesPerLine / 4 + 1;
		
		// Lines of fewer than four bytes have a single group holding two digits per byte.
		// Otherwise each group is eight digits, with any partial last group padded at the same
		// stride.
		m_charsPerGroup = bytesPerLine >= 4 ? 8 : bytesPerLine * 2;
		
		StringBuffer buffer = new StringBuffer(hexData.length() * 2);
		buffer.append(hexData);
		
		for(int ii = 0, pos = 0; ii < bytes.length; ii += bytesPerLine)
		{
			// add spaces to the current line
			for(int jj = 0; jj < m_groupsPerLine; ++jj)
			{
				// Moves pos past the digits of this group, then inserts the separating space. Each
				// inserted character also advances pos, so later inserts land in the growing
				// buffer. A short last line (e.g. 19 bytes at 16 per line) ends early.
				pos += m_charsPerGroup;
				
				if((jj + 1) < m_groupsPerLine && pos < buffer.length())
				{
					buffer.insert(pos++, ' ');
				}
			}
			
			// add the newline if this isn't the last one
			if((ii + bytesPerLine) < bytes.length)
			{
				// There is no newline after the last line, so the document ends on a hex digit.
				buffer.insert(pos++, '\n');
			}
		}
		
		// save the current eventing state and turn it off so we don't get
		// a lot of false notes as the text is set
		boolean saveState = m_cursorNotify;
		// setText fires caret events while the text is rebuilt; the view is not synced until the
		// final caret position is set.
		m_cursorNotify = false;
		
		setText(buffer.toString());
		setEditable(isEditable);
		
		// restore the previous eventing settings
		m_cursorNotify = saveState;
		
		// recalculate the maximum width of the editing area when the
		// layout has changed
		if(m_forceMaxSizeEval || (m_bytesPerLine != bytesPerLine))
		{
			m_forceMaxSizeEval = bytes.length <= bytesPerLine;
			
			try
			{
				String text = getText(0, getLineEndOffset(0));
				
				// set the maximum size for the area - x only
				Dimension max = getMaximumSize();
				// One extra pixel is added to the width of the first line so that the widest line
				// is not clipped.
				max.width = getFontMetrics(getFont()).stringWidth(text) + 1;
				setMaximumSize(max);
				
				// cache the actual maximum number of chars we can have on a line
				// (plus the newline char at the end).
				m_charsPerLine = text.length();
				// m_bytesPerLine is only updated inside this block; the block runs whenever the
				// value differs, so the field always matches the text that was just built.
				m_bytesPerLine = bytesPerLine;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Called when this widget needs to be manually updated from inside
	 * this class.  The caret is preserved and set back again afterwards
	 */
	public void refresh()
	{
		// setData rebuilds the whole text from m_bytes, so the caret position is saved here and
		// put back afterwards; this assumes the layout (bytes per line) is unchanged, so the same
		// character index still points at the same digit.
		int oldPos = getCaretPosition();
		setData(MemoryHexView.byteArrayToHexString(m_bytes), m_bytes, m_bytesPerLine, isEditable());
		setCaretPosition(oldPos);
	}
	
	
	
	/**
	 * Refreshes a portion of the hex data in the view
	 * 
	 * @param offset - the offset in the underlying byte array to start
	 * @param length - the number of bytes to copy beginning at the offset
	 */
	public void refreshOffset(int offset, int length)
	{
		m_cursorNotify = false;
		int pos = offsetToCursor(offset);
		byte[] bytes = new byte[length];
		System.arraycopy(m_bytes, offset, bytes, 0, length);
		// The replaced range is length*2 characters starting at the byte's first digit, and it
		// contains no separators.
		replaceRange(MemoryHexView.byteArrayToHexString(bytes), pos, pos + (length * 2));
		setCaretPosition(pos + (length * 2));
		// Notification is turned back on unconditionally, rather than restored to its previous
		// value.
		m_cursorNotify = true;
	}
	
	
	
	/**
	 * Removes all data from this widget - called when we have nothing to
	 * show.
	 */
	public void clear()
	{
		setText("");
		getCaret().setVisible(false);
	}
	
	
	
	/**
	 * Selects just the text at the specified position (actually,
	 * it selects one character which represents the actual byte).
	 * 
	 * @param pos  byte index of the highlight position
	 */
	public void highlightPos(int pos)
	{
		pos = offsetToCursor(pos);
		select(pos, pos + 1);
	}
	
	
	
	/**
	 * Returns the byte offset corresponding to the current stream position.
	 * 
	 * @return offset
	 */
	public int getCursorOffset()
	{
		return (getDocument().getLength() == 0) ?
		  0 :
		  cursorToOffset(getCaretPosition());
	}
	
	
	
	/**
	 * Turns the byte offset specified into a character position that
	 * is valid for the current cursor and sets the cursor to that position,
	 * if it lies inside the document.
	 * 
	 * @param offset   the 0-based offset
	 * @param notify   flag indicating whether to notify listeners of the move
	 */
	public void setCursorToOffset(int offset, boolean notify)
	{
		int pos = offsetToCursor(offset);
		
		if(pos < getDocument().getLength())
		{
			m_cursorNotify = notify;
			setCaretPosition(pos);
			m_cursorNotify = true;
		}
	}
	
	
	
	/**
	 * Checks the viewport for the existence of the cursor and does what's
	 * needed to make sure the cursor is somewhere in its visible area.
	 */
	public void ensureCursorInVisibleRect()
	{
		// Only documents over 128 bytes are handled here. The caret is moved to the first visible
		// line instead of scrolling the view to the caret.
		if(m_bytes != null && m_bytes.length > 128)
		{
			try
			{
				// if the cursor isn't in the view, move it to the start
				// of the first visible line
				Rectangle posRect = modelToView(getCaretPosition());
				Rectangle editorRect = getVisibleRect();
				
				if(!editorRect.contains(posRect))
				{
					int pos = getCaretPosition();
					int y = editorRect.y + (getFontMetrics(getFont()).getHeight() / 2);
					pos = viewToModel(new Point(editorRect.x, y));
					setCaretPosition(pos);
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Returns the text on the specified line in the editor.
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
			// The -1 drops the trailing newline; the last line has none.
			int lineLen = getLineEndOffset(line) - (line < getLineCount() - 1 ? 1 : 0) - lineStart;
			if(lineLen > 0)
			{
				retVal = getText(lineStart, lineLen);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Turns a swing character offset into an offset in the stream being
	 * displayed based on this model's parameters.  The following assumptions
	 * are made:
	 *  
	 *  - the logical number of bytes in the line is always an even multiple
	 *    of four, so condensing the line doesn't affect the grouping
	 *  
	 *  - we don't render half bytes
	 *  
	 * @param cPos - the caret position from which a corresponding offset
	 *               is desired
	 * @return a byte offset (0 - number of bytes to display), or -1 on error
	 */
	protected int cursorToOffset(int cPos)
	{
		int cOffset = -1;
		
		try
		{
			// compute the line the caret is on
			int line = getLineOfOffset(cPos);
			
			// compute the offset into the line: a full group takes nine
			// characters (eight hex digits and a space)
			cPos = cPos % m_charsPerLine;
			// A full group is nine characters (eight digits and a space). With 16 bytes per line
			// (36 characters), caret 47 gives line 1, column 11, group 1, digit 2, so the offset
			// is 16 + 4 + 1 = 21.
			int group = cPos / 9;
			cPos = cPos % 9;
			// Two hex digits make up one byte, so both digits of a byte map to the same offset.
			int offsetIntoLine = cPos / 2;
			
			// cOffset now contains the offset into the byte array to display
			cOffset = (line * m_bytesPerLine) + (group * 4) + offsetIntoLine;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return cOffset;
	}
	
	
	
	/**
	 * Turns a swing character offset into a nibble offset into the byte
	 * representing the char at that offset.
	 *  
	 * @param cPos - the caret position from which a corresponding nibble
	 *               is desired
	 * @return 0 for the high nibble, 1 for the low nibble
	 */
	protected int cursorToNibble(int cPos)
	{
		int nibble = 0;
		
		try
		{
			// validates the caret position
			int line = getLineOfOffset(cPos);
			
			// compute the offset into the line: a full group takes nine
			// characters (eight hex digits and a space)
			cPos = cPos % m_charsPerLine;
			int group = cPos / 9;
			cPos = cPos % 9;
			// An even column within the group is the high nibble, and an odd column is the low
			// nibble.
			nibble = cPos % 2;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return nibble;
	}
	
	
	
	/**
	 * Returns the character offset corresponding to the 0-based byte offset
	 * in the stream of bytes being displayed.
	 * 
	 * @return cPos
	 */
	protected int offsetToCursor(int offset)
	{
		// this bit gives me the line
		int line = offset / m_bytesPerLine;
		
		// this bit gives me the offset into the line in bytes
		offset = offset % m_bytesPerLine;
		
		// this bit gives me the offset into the line in characters
		int offsetIntoLine = (offset / 4) * (m_charsPerGroup + 1) + ((offset % 4) * 2);
		
		// cPos now contains the character offset into the JTextArea
		return (line * m_charsPerLine) + offsetIntoLine;
	}
	
	
	
	/**
	 * Scrolls the given caret position into view, keeping the
	 * visible area at the start of the line.
	 */
	protected void ensureVisible(int pos)
	{
		try
		{
			Rectangle edRect = getVisibleRect();
			Rectangle posRect = modelToView(pos);
			
			if(!edRect.contains(posRect))
			{
				// move to the row of the position and set the x
				// position to be the start
				edRect.x = 0;
				edRect.y = posRect.y;
				scrollRectToVisible(edRect);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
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
		return false;
	}
	
	
	
	/**
	 * If any funny stuff needs to be done with a key event, use this.
	 * The key event is passed on to the superclass at the end.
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
						// move backwards, so whitespace is skipped
						// in that direction
						m_cursorDirection = -1;
						setCaretPosition(caretPos - 1);
					}
				}
				
				// The event is consumed so the text area never deletes characters; backspace only
				// moves the caret left.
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
						if(e.getModifiers() == KeyEvent.CTRL_MASK)
						{
							// go to the end of the document
							setCaretPosition(getDocument().getLength() - 2);
						}
						else
						{
							// go to the end of the line
							setCaretPosition(getLineEndOffset(
							  getLineOfOffset(getCaretPosition()))
							  - 2);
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
	 * Swallows backspace and reports letters and digits as handled when
	 * pressed, so that they reach this component's own key handling.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		boolean retVal;
		// VK_BACK_SPACE is the backspace character. Reporting it as handled stops the default
		// binding from deleting text; processKeyEvent moves the caret instead.
		if(e.getKeyChar() == KeyEvent.VK_BACK_SPACE)
		{
			retVal = true;
		}
		else
		{
			retVal = super.processKeyBinding(ks, e, condition, pressed)
			  || (pressed && Character.isLetterOrDigit(e.getKeyChar()));
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Cut is disabled in the hex editor.
	 */
	public void cut()
	{
	}
	
	
	
	/**
	 * Method used by the paste function to set data in the text.  The
	 * pasted hex data overwrites the characters from the caret onwards.
	 */
	public void replaceSelection(String hexStr)
	{
		int caretPos = getCaretPosition();
		
		// don't do anything if there is no text to insert or the caret
		// is past the end of the text
		if(hexStr.length() == 0 || caretPos >= getDocument().getLength())
		{
			return;
		}
		
		// scrub the string for malformed hex data: the result is the
		// cleaned hex string, or null if it is not valid
		String newHexStr = Util.validateHexData(hexStr);
		
		// throw out anything that doesn't validate
		if(newHexStr == null)
		{
			return;
		}
		
		// the number of characters to be written over the current
		// characters to the right of the cursor position
		int strLen = newHexStr.length();
		
		// with a selection, start writing at the end of the selection
		if(hasSelection())
		{
			// When there is a selection, writing starts at the selection end rather than at the
			// caret.
			setCaretPosition(getSelectionEnd());
			caretPos = getCaretPosition();
		}
		
		// A single digit overwrites one nibble in place. Longer strings are copied as whole bytes
		// and the text is rebuilt.
		if(strLen == 1)
		{
			// handle the simple case where we're just replacing one character
			replaceRange(newHexStr, caretPos, caretPos + 1);
			
			// get the byte equivalent and do the replacement in the byte array
			byte b = Byte.parseByte(newHexStr.substring(0, 1), 16);
			int offset = cursorToOffset(caretPos);
			int nibble = cursorToNibble(caretPos);
			
			if(nibble == 0)
			{
				m_bytes[offset] &= 0x0F;     // remove the high nibble
				// b is 0 to 15, so shifting it left by 4 fills only the high nibble that was just
				// cleared.
				m_bytes[offset] |= b << 4;   // shove the new upper one in
			}
			else
			{
				m_bytes[offset] &= 0xF0;     // remove the low nibble
				m_bytes[offset] |= b;       // shove the new lower one in
			}
			
			m_view.hexModified(offset);
		}
		else
		{
			// in this case we're replacing strLen/2 bytes of data at
			// the caretPosition
			
			// get the byte array equivalent
			byte[] b = MemoryHexView.hexStringToByteArray(newHexStr);
			
			int offset = cursorToOffset(caretPos);
			
			// don't write past the end of the displayed data
			if(offset + b.length < m_bytes.length)
			{
				System.arraycopy(b, 0, m_bytes, offset, b.length);
			}
			else
			{
				System.arraycopy(b, 0, m_bytes, offset, m_bytes.length - offset);
			}
			
			refresh();
			m_view.hexModified();
		}
	}
	
	
	
	/**
	 * Overridden so we can use our own font.
	 * 
	 * @return void
	 */
	public void updateUI()
	{
		super.updateUI();
		setFont(SettingsManager.getFixedPitchFont());
	}
	
	
	
	/**
	 * Implements the Caret Listener interface: skips the caret over
	 * spaces and newlines, keeps it inside the data and notifies the
	 * view of the new position.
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
					// need to move the caret to the next non-space character
					String chars = getText(dot, 1);
					
					if(chars.length() > 0)
					{
						char c = chars.charAt(0);
						if(c == ' ' || c == '\n')
						{
							// Steps over a separator in the current arrow direction. The caret
							// move triggers this listener again, so a run of separators is skipped
							// one character at a time.
							setCaretPosition(dot + m_cursorDirection);
						}
					}
				}
				else
				{
					// force cursor to the last byte of the last line
					setCaretPosition(textLen - 2);
				}
				
				// synchronize the view
				if(m_cursorNotify)
				{
					// The offset is computed after any adjustment, so the view receives the final
					// byte position.
					m_view.syncHexCursor(cursorToOffset(getCaretPosition()));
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
	
	
	
	/**
	 * Thread class to help implement scrolling of the new cursor position
	 * into view after the layout changes.  It yields and then hands the
	 * work to the event thread.
	 */
	private class ScrollToThread extends Thread
	{
		private int m_pos;
		
		public ScrollToThread(int pos)
		{
			m_pos = pos;
		}
		
		public void run()
		{
			// The yield lets the pending layout from setData go first. The caret work itself then
			// runs on the event thread via invokeLater.
			Thread.yield();
			SwingUtilities.invokeLater(
			              new ScrollTo(m_pos));
		}
	}
	
	private class ScrollTo implements Runnable
	{
		private int m_pos;
		
		public ScrollTo(int pos)
		{
			m_pos = pos;
		}
		
		public void run()
		{
			MemoryHexEditor.this.setCaretPosition(m_pos);
			MemoryHexEditor.this.ensureVisible(m_pos);
		}
	}
	
}
