package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;

import javax.swing.JComponent;

/**
 * The row header of a SourcePane: shows breakpoints, line numbers or
 * addresses beside each line of the SourceView.  The class is named by
 * the configuration and loaded by the SourcePane.
 */
public interface SourceRowHeader
{
  /**
   * Receives the view it stands beside; the view's init receives this header in turn.
   */
  public void init(DebugContext ctxt, SourceView view);

  public void cleanUp();

  public JComponent getComponent();

  /**
   * Both the view and its header take the same ContextMenu.
   */
  public void lookAndFeelModifications(ContextMenu contextMenu);

  public void settingsChanged(int modifier);

  public void setAccessibleDescription(String sourceName);

  /**
   * The header and the view receive the same source event.
   */
  public void setSourceInfo(SourceViewEvent event);

  public void clearSourceInfo();

  /**
   * Indicates if the line is among the lines the header shows.
   * @param lineNum line number
   * @return true if shown, false if not
   */
  public boolean containsLineNum(int lineNum);

  public void repaint();
}
