package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.util.DebugContext;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * The controls of the memory expression view: the expression whose
 * memory is shown, the number of bytes, the character mode and the
 * bytes per line.  The class is named by the configuration and loaded
 * by MemoryExpPanel.
 */
public interface MemoryExpCtrlView
{
  /**
   * Loaded by class name like MemoryAddrCtrlView, so setup happens here, not in a constructor.
   */
  public void init(DebugContext context, MemoryPane memory);

  public void cleanUp();

  public JComponent getComponent();

  public void enableExpressionControls(boolean enabled);

  // Expression

  public String getExpression();

  public String getViewId();

  public int getLineNum();

  /**
   * Setting and inserting take the same three values; getViewId and getLineNum are the matching
   * getters.
   */
  public void setExpression(String expr, String viewId, int lineNum);

  public void insertExpression(String expr, String viewId, int lineNum);

  public void clearExpressionHistory();

  // Format

  public int getByteCount();

  public void setByteCount(int count);

  public int getCharacterMode();

  public void setCharacterMode(int mode);

  public int getBytesPerLine();

  public void setBytesPerLine(int bpl);

  // Component

  public void addMouseListener(MouseListener listener);

  public void removeMouseListener(MouseListener listener);
}
