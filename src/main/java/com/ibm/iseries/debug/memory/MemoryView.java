package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.util.DebugContext;

import java.awt.Cursor;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * The view of a MemoryPane that shows, and lets the user edit, the
 * memory data.  The class is named by the configuration and loaded by
 * the MemoryPane.
 */
public interface MemoryView
{
  /**
   * charMode is the starting character mode, the value getCharacterMode later returns.
   */
  public void init(DebugContext context, int charMode);

  public void cleanUp();

  public JComponent getComponent();

  /**
   * Returns the component that shows the hex values.
   * @return component
   */
  public JComponent getHexComponent();

  public void clear();

  /**
   * Returns whether the text was found.
   */
  public boolean find(String text);

  public void copyAll();

  public void highlightPos(int pos);

  // Edit state

  public boolean isEditable();

  public void setEditable(boolean editable);

  public void setTagsReadOnly(boolean tagsReadOnly);

  public boolean isEditing();

  /**
   * These end an edit in progress: acceptEdit keeps it, cancelEdit drops it.
   */
  public void acceptEdit();

  public void cancelEdit();

  public void setEditListener(MemoryEditListener listener);

  // Data

  public MemoryAddress getAddress();

  public MemoryAddress getAddressAtCursor();

  public int getByteCount();

  public String getHexData();

  public String getHexDataAtCursor(int length);

  public String getTags();

  /**
   * bpl is the number of bytes on each line; editable sets whether the user may change the data.
   */
  public void setHexData(MemoryAddress addr, String data, String tags, int bpl, boolean editable);

  /**
   * Takes the same address, data and tags as setHexData but without the line width or edit flag.
   */
  public void mergeHexData(MemoryAddress addr, String data, String tags);

  // Format

  public int getCharacterMode();

  public void setCharacterMode(int mode, boolean reflow);

  /**
   * length is the number of bytes on each line.
   */
  public void setBytesPerLine(int length, boolean reflow);

  // Component

  public void setEnabled(boolean enabled);

  public void setCursor(Cursor cursor);

  public void addMouseListener(MouseListener listener);

  public void removeMouseListener(MouseListener listener);

  public void addFocusListener(FocusListener listener);

  public void removeFocusListener(FocusListener listener);
}
