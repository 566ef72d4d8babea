package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * MemoryHexView
 */
public class MemoryHexView extends JPanel 
  implements MemoryView, ClipboardOwner
{
  // Used by subcomponents
  private MemoryHexEditor m_hexEditor = new MemoryHexEditor(this);
  private MemoryCharEditor m_charEditor = new MemoryCharEditor(this);
  private MemoryTagEditor m_tagEditor = new MemoryTagEditor(this);
  
  private CharBorder m_left = new CharBorder("   <");
  private CharBorder m_right = new CharBorder(">");

  // Data being edited
  private MemoryAddress m_addr;
  private String m_hexData;     // Contents always in ASCII format
  private String m_tags;        // Tag contents
  private int m_byteCount;      // Number of bytes being edited
  private int m_bytesPerLine;   // Number of bytes per view line
  
  // Edit mode state
  private MemoryEditListener m_listener; // Edit listener
  private boolean m_editing;             // Edit status
  private boolean m_tagsReadOnly;             
 

  /**
	 * Constructor
	 */
	public MemoryHexView()
	{
    super();
    // Children are laid out left to right in add order: hex, tags, "<", chars, ">". copyAll builds
    // each line in the same order.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(m_hexEditor);
    add(m_tagEditor);
    add(m_left);
    add(m_charEditor);
    add(m_right);
    
    // A new view starts read-only. Editing is enabled later through setEditable or setHexData.
    setEditable(false);
	}
  
  /**
   * Returns the MemoryHexView JComponent.
   * @return component
   */
  public JComponent getComponent() { return this; }

  /**
   * Returns the MemoryHexEditor JComponent.
   * @return component
   */
  public JComponent getHexComponent() { return m_hexEditor; }

  /**
   * Returns the MemoryCharEditor JComponent.
   * @return component
   */
  public JComponent getCharComponent() { return m_charEditor; }

  /**
   * Returns the MemoryTagEditor JComponent.
   * @return component
   */
  public JComponent getTagComponent() { return m_tagEditor; }

  /**
   * Initialises resources used by this view.
   * @param context debug context
   * @param charMode character mode to use for character display
   */
  public void init(DebugContext context, int charMode)
  {
    // The user's bytes-per-line setting, defaulting to 16. setHexData later clamps it to the data
    // length.
    m_bytesPerLine = context.getUserConfig().getInt("memBPL", 16);
    m_hexEditor.init(context);
    m_charEditor.init(context, charMode);
  }  

  /**
   * Cleans up resources used by this view.
   */
  public void cleanUp()
  {
    // After cleanUp every child reference is null, so the view can no longer be used. Only the
    // listener, cursor and font overrides check for null.
    m_hexEditor.cleanUp();
    m_charEditor.cleanUp();
    m_tagEditor.cleanUp();
    m_left.cleanUp();
    m_right.cleanUp();
    
    m_hexEditor = null;
    m_charEditor = null;
    m_tagEditor = null;
    m_left = null;
    m_right = null;
    m_addr = null;
    m_hexData = null;
    m_tags = null;
  }
  
  /**
   * Search forwards for a character string.
   * @param text string to search for (case-insensitive)
   * @return true if found, false if not found
   */
  public boolean find(String text) {
	  // The hex search compares against upper-case digits, and the character search upper-cases
	  // each line, so the match is case-insensitive.
	  text = text.toUpperCase();
	  int offset = m_hexEditor.getCursorOffset();
    	
	  // A negative cursor offset means no cursor, so the search starts at the first byte.
	  if (offset < 0) {
		  offset = 0;
	  }
    
	  // Make sure cursor displays at the correct location
	  syncCharCursor(offset);
    	
	  if (m_hexData != null) {
		  // First try searching the hex data
		  int index = m_hexData.indexOf(text, offset*2);
		  while ((index > -1) && ((index % 2) != 0) && ((text.length() % 2) == 0))
			  index = m_hexData.indexOf(text, index + 1);

		  // The hex string has two digits per byte, so halving maps a digit index back to a byte
		  // offset. Example: a match at digit 36 selects byte 18.
		  if (index > -1) {
			  syncCharCursor(index/2);
			  highlightPos(index/2);
			  return true;
		  }

		  // Now try searching line-by-line
		  int lines = m_byteCount / m_bytesPerLine;
		  // This is integer division, so a trailing partial line is not searched by the
		  // line-by-line pass.
		  int curLine = offset / m_bytesPerLine;

		  while (curLine < lines) {
			  String thisChars = m_charEditor.getLine(curLine);
			  int len = thisChars.length();
			  
			  // Handle a boundary search
			  if ((curLine+1) < lines) {
				  // The next line is appended so a string that spans a line break can still match.
				  String nextChars = m_charEditor.getLine(curLine + 1);
				  thisChars += nextChars;
			  }

			  index = thisChars.toUpperCase().indexOf(text);
				// Only a match that starts within the current line is taken. A match starting in
				// the appended line is found on the next pass.
				if ((index > -1) && (index < len)) {
					// Converts a line-relative index to a byte offset. Example: at 16 bytes per
					// line, index 5 on line 2 gives byte 37.
					index += (curLine*m_bytesPerLine);
					syncCharCursor(index);
					highlightPos(index);
					return true;
				}
				
				++curLine;
				index += m_bytesPerLine;
			}
		}
		
		return false;
	}  
      
  /**
   * Indicates if the editor is editable.
   * @return true if editable, false if not
   */
  public boolean isEditable() {
	  // The view counts as editable if any one of the three editors is.
	  return (m_hexEditor.isEditable() || m_charEditor.isEditable() || m_tagEditor.isEditable());
  }

  /**
   * Set whether the tags are read-only (property)
   */
  public void setTagsReadOnly(boolean tagsReadOnly) {
	  m_tagsReadOnly = tagsReadOnly;
  }

  
  /**
   * Indicates if the editor is in edit mode.
   * @return true if yes, false if no
   */
  public boolean isEditing() { return m_editing; }

  /**
   * Exits edit mode, accepting all edits.
   */
  public void acceptEdit()
  { 
    // The edited contents become the new baseline, which cancelEdit restores from.
    m_editing = false;
    m_hexData = m_hexEditor.getData();
    m_tags = m_tagEditor.getTags();

    m_hexEditor.setEditMode(false);
    m_charEditor.setEditMode(false);
    m_tagEditor.setEditMode(false);

    // Focus goes back to the hex editor only if none of the editors already has it.
    if (!m_hexEditor.hasFocus() && !m_charEditor.hasFocus() && !m_tagEditor.hasFocus())
      m_hexEditor.requestFocus();
  }

  /**
   * Exits edit mode, cancelling all edits.
   */
  public void cancelEdit() 
  {
    // m_hexData and m_tags still hold the last accepted values, so reloading them discards the
    // edits. The reload always passes editable as true.
    m_editing = false;

      // Restore original data
    setHexData(m_addr, m_hexData, m_tags, m_bytesPerLine, true);

    m_hexEditor.setEditMode(false);
    m_charEditor.setEditMode(false);
    m_tagEditor.setEditMode(false);

    if (!m_hexEditor.hasFocus() && !m_charEditor.hasFocus() && !m_tagEditor.hasFocus())
      m_hexEditor.requestFocus();
  }

  // --------------------------------------------------------------------------
  // Accessors
  // --------------------------------------------------------------------------

  /**
   * Get the address of the memory displayed.
   * @return Address of the memory displayed (offset = 0)
   */
  public MemoryAddress getAddress() { return m_addr; }
  
  /**
   * Get the address of the currently selected memory.
   * @return Address of the currently selected memory
   */
  public MemoryAddress getAddressAtCursor() 
    { return m_addr.add(m_hexEditor.getCursorOffset()); }
    
  /**
   * Get the number of bytes displayed.
   * @return number of bytes displayed.
   */
  public int getByteCount() { return m_byteCount; }

  /**
   * Returns the hex data values of all displayed memory.
   * @return hex data values
   */
  public String getHexData() { return m_hexData; }

  /**
   * Returns the hex digits of the bytes starting at the cursor position.
   * @param length number of bytes requested
   * @return hex digits
   */
  public String getHexDataAtCursor(int length) {
	  int start = m_hexEditor.getCursorOffset();
	  // Two hex digits per byte. Example: cursor 4, length 3 returns digits 8 to 13.
	  return m_hexData.substring(start*2, start*2 + length*2);
  }
  
  /**
   * Returns the tags value for all displayed memory.
   * @return tags value
   */
  public String getTags() { return m_tags; }

  /**
   * Returns the current character translation mode.
   * @return char mode
   */
  public int getCharacterMode() { return m_charEditor.getCharacterMode(); }

  /**
   * Returns the number of bytes displayed per line.
   * @return bytes per line
   */
  public int getBytesPerLine() { return m_bytesPerLine; }

  /**
   * Sets the character translation mode.
   * @param mode translation mode
   * @param reflow refresh the displayed data after the change
   */
  public void setCharacterMode(int mode, boolean reflow) 
  {
    // A mode change is applied only when reflow is true. Otherwise the call does nothing.
    if ((m_charEditor.getCharacterMode() != mode) && reflow) {
      // Make sure the current cursor does not move after all reflows
      m_hexEditor.ensureCursorInVisibleRect();
      m_charEditor.setCharacterMode(mode);
    }
  }

  /**
   * Sets the number of bytes displayed per line.  The number of
   * bytes must not be greater than the number of bytes currently
   * being displayed.
   * (Only the hex and char views can be reflowed.  For tag view,
   * the current char settings are always used, and are refreshed
   * if required.)
   * @param length number of bytes per line
   * @param reflow refresh the displayed data after the change
   */
  public void setBytesPerLine(int length, boolean reflow) 
  {
    if (m_bytesPerLine != length) {
      // Bytes per line is clamped to the byte count, so 32 requested with 20 bytes loaded gives
      // 20.
      m_bytesPerLine = (length <= m_byteCount) ? length : m_byteCount;

      // With no data loaded, only the stored value changes and nothing is redrawn.
      if (reflow && (m_byteCount > 0)) {
        // Make sure the current cursor does not move after all reflows
        m_hexEditor.ensureCursorInVisibleRect();
        m_hexEditor.setBytesPerLine(m_bytesPerLine); 
        m_charEditor.setBytesPerLine(m_bytesPerLine); 
       
        if ((m_tags != null) && (m_tags.length() > 0)) {
          // Tags are shown only at 16 bytes per line. Any other width clears the tag editor but
          // keeps m_tags.
          if (m_bytesPerLine == 16)
            m_tagEditor.setTags(m_tags, m_tagEditor.isEditable());
          else
            m_tagEditor.clear();
        }
        
        // Rebuild borders
        int lines = (m_byteCount % m_bytesPerLine == 0) ? (m_byteCount / m_bytesPerLine)
                      : (m_byteCount / m_bytesPerLine) + 1;
        // The border line count is rounded up so a partial last line gets a border. Example: 40
        // bytes at 16 per line gives 3 lines.
        m_left.setBorder(lines);
        m_right.setBorder(lines);
      }
    } // if new BPL
  }

  /**
   * Sets the view data.  Initialises state only, does not exit edit mode.
   * @param addr address of 1st memory value in view
   * @param data hex values to display (ASCII)
   * @param tags tags to display (ASCII)
   * @param bpl number of bytes per line in view
   * @param editable if true, data can be edited; if false, not editable
   */
  public void setHexData(MemoryAddress addr, String data, 
    String tags, int bpl, boolean editable) 
  {
    // The data is stored as given. The editors receive it below without a change to edit mode.
    m_addr = addr;
    m_hexData = data;
    m_tags = tags;

    // Make sure the current cursor does not move after all reflows
    m_hexEditor.ensureCursorInVisibleRect();

    // Convert data to a byte array
    byte[] bytes = hexStringToByteArray(m_hexData);

    // The cursor offset is captured before the editors are reloaded and restored afterward, so the
    // reload does not move it.
    int dot = m_hexEditor.getCursorOffset();
    
    // The line can never be wider than the data. Example: 8 bytes with bpl 16 gives bpl 8.
    if (bpl > bytes.length)	// Make sure bpl is not greater than the number of bytes
    	bpl = bytes.length;
    
    // Tags are shown only at 16 bytes per line. They stay read-only when m_tagsReadOnly is set,
    // even if the data is editable.
    if ((bpl == 16) && (m_tags != null) && (tags.length() > 0))
      m_tagEditor.setTags(tags, editable && !m_tagsReadOnly);
    else
      m_tagEditor.clear();
      
    m_hexEditor.setData(m_hexData, bytes, bpl, editable);    
    m_charEditor.setData(bytes, bpl, editable);    

    // Borders are rebuilt only when the size or the width changes.
    if ((m_byteCount != bytes.length)
      || (m_bytesPerLine != bpl))
    { // Rebuild/reset borders
      m_byteCount = bytes.length;
      m_bytesPerLine = bpl;
      int lines = (m_byteCount % m_bytesPerLine == 0) ? (m_byteCount / m_bytesPerLine)
                    : (m_byteCount / m_bytesPerLine) + 1;
      m_left.setBorder(lines);
      m_right.setBorder(lines);
    }
    
    m_hexEditor.setCursorToOffset(dot, true);
    highlightPos(dot);
  }
  
  /**
   * Highlights the byte at the specified cursor offset.
   * @param pos byte offset.
   */
  public void highlightPos(int pos) {
	  m_hexEditor.highlightPos(pos);
  }
  
  /**
   * Merge new data into the current view
   * @param addr address of new data
   * @param data new hex data
   * @param tags new tags
   */
  public void mergeHexData(MemoryAddress addr, String data, String tags) 
  {
    // Replaces the overlapping part of the current hex and tag strings with the new data, keeps
    // everything else, and reloads the view.
    StringBuffer hex = new StringBuffer(m_hexData);
    StringBuffer t = new StringBuffer(m_tags);
    // compareTo is expected to return exactly -1, 0 or 1. Any other value leaves the full-range
    // defaults in place.
    int compare = m_addr.compareTo(addr);
    // mln is the number of new bytes, at two hex digits per byte.
    int mln = (data.length() / 2);
    int start = 0;
    int hstart, hstop, tstart, tstop, offset;
    
    hstart = 0;
    hstop = m_hexData.length();
    tstart = 0;
    tstop = m_tags.length();
    // len starts as the number of current bytes from the merge start to the end of the view.
    int len = m_byteCount;

    switch (compare) 
    {
      // The current chunk starts lower, so the new data lands at an offset into it. Tags are one
      // character per 16 bytes. Example: offset 32 gives hex start 64 and tag start 2.
      case -1: // New data starts inside current chunk
        offset = addr.difference(m_addr);
        hstart = offset * 2;
        tstart = offset / 16;
        len -= offset;
        break;
      case 0: // New data starts at the same address as current chunk
        break;
      case 1: // New data before current chunk
        // The new data starts lower, so its leading bytes outside the view are dropped. Example:
        // start 4 drops 8 hex digits.
        start = m_addr.difference(addr);
        data = data.substring(start*2);
        mln = data.length() / 2;

        if (tags.length() > 0)
          tags = tags.substring(start/16);
        break;
    }

    // The new data ends early, so only the matching span of the current data is replaced.
    if (len > mln) { // New data ends inside current chunk
      hstop = hstart + (mln * 2);
      tstop = tstart + (mln/16);
    }
    else if (len < mln) { // New data extends beyond current chunk
      // The new data runs past the view and is cut to the remaining length, so the view size never
      // changes.
      data = data.substring(0, len*2);

      if (tags.length() > 0)
        tags = tags.substring(0, len/16);
    }

    hex.replace(hstart, hstop, data);

    // Empty new tags leave the existing tags untouched.
    if (tags.length() > 0)
      t.replace(tstart, tstop, tags);

    // Now reload the view
    setHexData(m_addr, hex.toString(), t.toString(), m_bytesPerLine, isEditable());      
  }

  /**
   * Clears the view data, cancelling any edit in progress.
   */
  public void clear()
  {
    // Any edit in progress is cancelled first, so the cancel restores the old data before it is
    // dropped.
    if (isEditing())
      cancelEdit();
      
    m_hexData = null;
    m_tags = null;
    m_byteCount = 0;

    m_hexEditor.clear();
    m_charEditor.clear();
    m_tagEditor.clear();
    
    m_left.clearBorder();
    m_right.clearBorder();
    
    setEditable(false);
  }

  /**
   * Sets the edit listener.
   * @param ml listener
   */
  public void setEditListener(MemoryEditListener ml) { m_listener = ml; }

  /**
   * Adds a listener for mouse events.
   * Also adds this listener to all MemoryView components.
   * @param listener mouse listener
   */
  public void addMouseListener(MouseListener listener)
  {
    // The listener is also added to each child, because clicks on a child do not reach this
    // panel's listeners. The null checks cover calls made after cleanUp.
    super.addMouseListener(listener);
    
    if (m_hexEditor != null) m_hexEditor.addMouseListener(listener);
    if (m_charEditor != null) m_charEditor.addMouseListener(listener);
    if (m_tagEditor != null) m_tagEditor.addMouseListener(listener);
    if (m_left != null) m_left.addMouseListener(listener);
    if (m_right != null) m_right.addMouseListener(listener);
  }

  /**
   * Remove a listener for mouse events.
   * Also removes this listener from all MemoryView components.
   * @param listener mouse listener
   */
  public void removeMouseListener(MouseListener listener)
  {
    super.removeMouseListener(listener);
    
    if (m_hexEditor != null) m_hexEditor.removeMouseListener(listener);
    if (m_charEditor != null) m_charEditor.removeMouseListener(listener);
    if (m_tagEditor != null) m_tagEditor.removeMouseListener(listener);
    if (m_left != null) m_left.removeMouseListener(listener);
    if (m_right != null) m_right.removeMouseListener(listener);
  }

  /**
   * Adds a listener for focus events.
   * Also adds this listener to all MemoryView components.
   * @param listener focus listener
   */
  public void addFocusListener(FocusListener listener)
  {
    // The listener is also added to each editor, because focus goes to the editors, not the panel.
    super.addFocusListener(listener);
    
    if (m_hexEditor != null) m_hexEditor.addFocusListener(listener);
    if (m_charEditor != null) m_charEditor.addFocusListener(listener);
    if (m_tagEditor != null) m_tagEditor.addFocusListener(listener);
  }

  /**
   * Remove a listener for focus events.
   * Also removes this listener from all MemoryView components.
   * @param listener focus listener
   */
  public void removeFocusListener(FocusListener listener)
  {
    super.removeFocusListener(listener);
    
    if (m_hexEditor != null) m_hexEditor.removeFocusListener(listener);
    if (m_charEditor != null) m_charEditor.removeFocusListener(listener);
    if (m_tagEditor != null) m_tagEditor.removeFocusListener(listener);
  }

  /**
   * Converts a string of ASCII hex digits to a byte array.
   * Even number of digits in the input is assumed.
   * The hex digit order is the same as the byte order converted. 
   * @param data hex values
   * @return corresponding byte array
   */
  public static byte[] hexStringToByteArray(String data)
  {
    int len = data.length();
    
    byte[] bytes = new byte[len/2];   
    // An odd trailing digit is ignored, because only complete pairs are converted.
    int stop = len / 2;
    
    for (int i = 0; i < stop; ++i) {
      int chkIdx = 2 * i;
      
      String val1 = data.substring(chkIdx, chkIdx + 1);
      String val2 = data.substring(chkIdx + 1, chkIdx + 2);

      // Each digit parses to 0 to 15, which fits in a byte. The first digit is the high nibble.
      // Example: "3F" gives 0x3F.
      bytes[i] = (byte)((Byte.parseByte(val1, 16) << 4) | Byte.parseByte(val2, 16));
    }

    return bytes;
  }

  /**
   * Converts a byte array to a string of ASCII hex digits.
   * The hex digit order is the same as the byte order converted. 
   * @param bytes binary values
   * @return hex values
   */
  public static String byteArrayToHexString(byte[] bytes)
  {
    int len = bytes.length * 2;
    int chkIdx = 0;
    char[] hex = new char[len];
    
    for (int i = 0 ; i < bytes.length ; i++) {
      // The mask is applied before the shift, so a negative byte does not sign-extend. Example:
      // 0xA5 gives 'A' then '5'.
      hex[chkIdx++] = nibbleChar((bytes[i] & 0xf0) >> 4);
      hex[chkIdx++] = nibbleChar(bytes[i] & 0x0f);
    } 

    return new String(hex);
  }

  /**
   * Converts a numeric value based on a nibble (0-15) to its equivalent
   * character value in a hex digit (0-F).
   * @param nybble (0-15) to convert to hex
   * @return corresponding hex character
   */
  public static char nibbleChar(int nybble)
  {
    // A value outside 0 to 15 returns a space.
    char ch = ' ';
    switch (nybble) {
      case 0: ch = '0'; break;
      case 1: ch = '1'; break;
      case 2: ch = '2'; break;
      case 3: ch = '3'; break;
      case 4: ch = '4'; break;
      case 5: ch = '5'; break;
      case 6: ch = '6'; break;
      case 7: ch = '7'; break;
      case 8: ch = '8'; break;
      case 9: ch = '9'; break;
      case 10: ch = 'A'; break;
      case 11: ch = 'B'; break;
      case 12: ch = 'C'; break;
      case 13: ch = 'D'; break;
      case 14: ch = 'E'; break;
      case 15: ch = 'F'; break;
    }
    
    return ch;
  }
 
  /**
   * Signals that an edit should be initiated.  Called if the user attempts
   * modifications to the hex display.
   */
  public void signalInitiateEdit()
  {
    // Only the first modification enters edit mode and notifies the listener. Later ones do
    // nothing.
    if (!m_editing) {
      m_editing = true;
      m_hexEditor.setEditMode(true);
      m_charEditor.setEditMode(true);
      m_tagEditor.setEditMode(true);

      if (m_listener != null) m_listener.memoryEditInitiated();
    }
  }

  /**
   * Signals that the update should be committed to the 
   * remote system(s).
   */
  public void signalAcceptEdit()
  {
    // The view only notifies here. The listener is expected to call acceptEdit to leave edit mode.
    if (m_editing && m_listener != null) m_listener.memoryEditCommitted();
  }

  /**
   * Signals that the edits should be discarded.
   */
  public void signalCancelEdit()
  {
    if (m_editing && m_listener != null) m_listener.memoryEditAborted();
  }

  /**
   * Synchronizes the char and tag cursors to the hex editor cursor.
   * For updates made in the hex editor.
   * @param offset offset of cursor within hex data
   */
  public void syncHexCursor(int offset) {
	  m_charEditor.setCursorToOffset(offset, false);
	  // The tag cursor moves only when tags are present.
	  if (m_tags.length() > 0)
	      m_tagEditor.setCursorToOffset(offset, false);
  }

  /**
   * Rebuilds the character editor contents.
   * For updates made in the hex editor.
   */
  public void hexModified()
  {
    m_charEditor.refresh();
    signalInitiateEdit();
  }

  /**
   * Rebuilds only the character editor equivalent to the value at
   * a specified offset in the hex editor.
   * @param offset offset in hex view
   */
  public void hexModified(int offset)
  {
    m_charEditor.refreshOffset(offset);
    signalInitiateEdit();
  }
  
  /**
   * Synchronizes the hex and tag cursors to the char editor cursor.
   * For updates made in the char editor.
   * @param offset offset of cursor within hex data
   */
  public void syncCharCursor(int offset) {
	  m_hexEditor.setCursorToOffset(offset, false);
	  if ((m_tags != null) && (m_tags.length() > 0))
		  m_tagEditor.setCursorToOffset(offset, false);
  }

  /**
   * Rebuilds the hex editor contents.
   * For updates made in the char editor.
   */
  public void charsModified()
  {
    m_hexEditor.refresh();
    signalInitiateEdit();
  }

  /**
   * Rebuilds only the hex editor equivalent to the values at
   * a specified offset in the char editor.
   * @param offset offset in char view
   * @param length number of chars modified
   */
  public void charModified(int offset, int length)
  {
    m_hexEditor.refreshOffset(offset, length);
    signalInitiateEdit();
  }

  /**
   * Synchronizes the char and hex cursors to the tag editor cursor.
   * For updates made in the tag editor.
   * @param offset offset of cursor within hex data
   */
  public void syncTagCursor(int offset) {
	  m_hexEditor.setCursorToOffset(offset, false);
	  m_charEditor.setCursorToOffset(offset, false);
  }

  /**
   * Starts edit mode after a change in the tag editor.
   */
  public void tagsModified()
  {
    signalInitiateEdit();
  }

  /** 
   * Copies the contents of the memory view to the clipboard.
   */
  public void copyAll()
  { 
    // Don't allow if no memory available 
    if (m_byteCount == 0) return;
    
    StringBuffer buf = new StringBuffer(500);
    // Only complete lines are copied. A trailing partial line is left out.
    int lines = m_byteCount / m_bytesPerLine;
    int addrOffs = 0;
    
    for (int z = 0; z < lines; ++z) {
      // Each line starts with the address of its first byte, which advances by bytes per line.
      buf.append(m_addr.add(addrOffs).toString());
      buf.append("   ");
      buf.append(m_hexEditor.getLine(z));

      if (m_tags.length() > 0)
        buf.append(m_tagEditor.getLine(z));

      buf.append(m_left.getBorderString());
      buf.append(m_charEditor.getLine(z));
      buf.append(m_right.getBorderString());

      buf.append('\n');
      addrOffs += m_bytesPerLine;
    }
    
    Toolkit kit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = kit.getSystemClipboard();
    // The view passes itself as owner, and lostOwnership ignores the loss.
    clipboard.setContents(new StringSelection(buf.toString()), this);
  }

  // --------------------------------------------------------------------------
  // Implementation of JComponent methods
  // --------------------------------------------------------------------------

  public void setEnabled(boolean enabled) {
    m_hexEditor.setEnabled(enabled);
    m_charEditor.setEnabled(enabled);
    m_tagEditor.setEnabled(enabled);
  }

  /**
   * This applies to the three editors only. The borders stay read-only.
   */
  public void setEditable(boolean editable) {
    m_hexEditor.setEditable(editable);
    m_charEditor.setEditable(editable);
    m_tagEditor.setEditable(editable);
  }

  /**
   * The null checks allow this to run after cleanUp has nulled the children, or before the fields
   * are set.
   */
  public void setCursor(Cursor cursor) {
    super.setCursor(cursor);
    if (m_hexEditor != null) m_hexEditor.setCursor(cursor);
    if (m_charEditor != null) m_charEditor.setCursor(cursor);
    if (m_tagEditor != null) m_tagEditor.setCursor(cursor);
    if (m_left != null) m_left.setCursor(cursor);
    if (m_right != null) m_right.setCursor(cursor);
  }

  public void setFont(Font font) {
    super.setFont(font);
    if (m_hexEditor != null) m_hexEditor.setFont(font);
    if (m_charEditor != null) m_charEditor.setFont(font);
    if (m_tagEditor != null) m_tagEditor.setFont(font);
    if (m_left != null) m_left.setFont(font);
    if (m_right != null) m_right.setFont(font);
  }

  public void updateUI() {
    super.updateUI();
    
    // Uses the text-area background so the panel matches the editors.
    setBackground(UIManager.getColor("TextArea.background"));
  }

  // --------------------------------------------------------------------------
  // Implementation of ClipboardOwner methods
  // --------------------------------------------------------------------------

  public void lostOwnership(Clipboard c, Transferable t) { /* Do nothing */ }

  // --------------------------------------------------------------------------
  // Inner classes
  // --------------------------------------------------------------------------

  /**
   * CharBorder represents one of the borders between the main editors in a
   * MemoryHexView.  It is used to display beginning/end characters on lines.
   */
  private class CharBorder extends JTextArea
  {
    private String m_value = null;
    
    /**
     * Constructs a CharBorder with a specified contents value.
     * @param val value to display
     */
    public CharBorder(String val)
    {
      super();
      
      m_value = val;
      // The maximum width is fixed to the text's width, so BoxLayout does not stretch the border.
      // This uses the font present at construction.
      FontMetrics metrics = getFontMetrics(getFont());
      Dimension dim = getMaximumSize();
      dim.width = metrics.stringWidth(m_value);
      setMaximumSize(dim);
      setEditable(false);
      getCaret().setVisible(false);
    }
  
    /** Clean up resources used by this component. */
    public void cleanUp() 
    {
      m_value = null;
      setText("");
    }
    
    /**
     * Sets the border to the correct size for the specified number of lines.
     * @param lines number of lines to prepare border for
     */
    public void setBorder(int lines)
    {
      // One copy of the text is written per line, with a newline between lines and none after the
      // last.
      StringBuffer value = new StringBuffer(lines * (m_value.length() + 1));
      
      for (int z = 0; z < lines; ++z) {
        value.append(m_value);
        if ((z + 1) < lines)
          value.append('\n');
      }

      setText(value.toString());
    }

    /**
     * Returns the string that occurs between the memory views.
     * @return string between views
     */
    public String getBorderString() { return m_value; }
        
    /**
     * Clears the border.
     */
    public void clearBorder() { setText(""); }

    // ----------------------------------------------------------------------
    // Implementation of JTextArea methods
    // ----------------------------------------------------------------------
  
    public void updateUI() {
      super.updateUI();
    
      // A fixed-pitch font keeps the border rows aligned with the editor rows.
      setFont(SettingsManager.getFixedPitchFont());
    }
  
    /**
     * Borders never take focus, so keyboard traversal skips from editor to editor.
     */
    public boolean isManagingFocus() { return false; }
    public boolean isFocusTraversable() { return false; }
  
    /**
     * Drag events are swallowed so the border text cannot be selected.
     */
    protected void processMouseMotionEvent(MouseEvent event) { /* Do nothing */ }
  
    protected void processMouseEvent(MouseEvent event) {
      // Only popup triggers reach the default handling, so context menus still work but clicks
      // place no caret.
      if (event.isPopupTrigger())
        super.processMouseEvent(event);
    }

  }
}
