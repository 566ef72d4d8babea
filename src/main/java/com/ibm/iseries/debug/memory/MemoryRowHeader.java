package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.util.DebugContext;

import java.awt.Cursor;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * The row header of a MemoryPane: shows the address of each line of
 * the memory view beside it.  The class is named by the configuration
 * and loaded by the MemoryPane.
 */
public interface MemoryRowHeader
{
  /**
   * Sets the header up with the debugger context before use; cleanUp releases it when the pane
   * goes away.
   */
  public void init(DebugContext context);

  public void cleanUp();

  /**
   * The Swing component the MemoryPane places beside the memory view.
   */
  public JComponent getComponent();

  /**
   * Shows the addresses for the lines of the view.
   * @param addr address of the first byte shown
   * @param byteCount number of bytes shown
   * @param bytesPerLine number of bytes on each line
   */
  public void setAddress(MemoryAddress addr, int byteCount, int bytesPerLine);

  /**
   * Removes the shown addresses, leaving the header empty.
   */
  public void clear();

  public void setEnabled(boolean enabled);

  public void setCursor(Cursor cursor);

  public void addMouseListener(MouseListener listener);

  public void removeMouseListener(MouseListener listener);

  public void addFocusListener(FocusListener listener);

  public void removeFocusListener(FocusListener listener);
}
