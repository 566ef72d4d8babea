/*
 * Declares the source-line view that a SourcePane pairs with a SourceRowHeader: init hands the
 * view its row header, just as SourceRowHeader.init hands the header its view, and both sides take
 * the same SourceViewEvent in setSourceInfo and each has its own clearSourceInfo and cleanUp.
 * Beyond display setup, the contract covers line navigation and scrolling, text search and copy,
 * auto evaluation tooltips and focus.
 */
package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;

import javax.swing.JComponent;

/**
 * The view of a SourcePane that shows the source lines.  The class is
 * named by the configuration and loaded by the SourcePane.
 */
public interface SourceView
{
  public void init(DebugContext ctxt, SourceRowHeader rowHdr);

  public void cleanUp();

  public JComponent getComponent();

  public void lookAndFeelModifications(ContextMenu menu);

  public void settingsChanged(int code);

  public void setAccessibleDescription(String description);

  public void setSourceInfo(SourceViewEvent evt);

  public void clearSourceInfo();

  // Lines

  public int getStartLineNum();

  public int getEndLineNum();

  public int getTotalLineCount();

  public int getCursorLineNum();

  public boolean isLineNumVisible(int lineNum);

  public void scrollToLineNum(int lineNum);

  public void scrollToLineNum(int lineNum, boolean active);

  public void setActiveLineNum(int lineNum);

  public void resetActiveLineNum();

  public void gotoLine(int lineNum);

  // Text

  public String getSelectedText();

  public void copy();

  /**
   * findTextInLine below takes a line number in place of dir but keeps both flags; each returns an
   * int whose meaning the implementing view sets.
   */
  public int findText(String text, int dir, boolean bCaseSensitive, boolean bWrapAround);

  public int findTextInLine(String text, int lineNum, boolean bCaseSensitive, boolean bWrapAround);

  // Auto evaluation

  public boolean getAutoEval();

  public void setAutoEval(boolean bAutoEval);

  public void displayAutoEvalTooltip(String val);

  // Focus

  public boolean hasFocus();

  public void requestFocus();

  public void ignoreFocus(boolean bIgnore);
}
