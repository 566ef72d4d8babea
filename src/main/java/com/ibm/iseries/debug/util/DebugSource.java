/*
 * Declares one source or disassembly window that a DebugDesktop holds under its view id, which
 * setViewId assigns. Its line, scrolling, search, copy and auto evaluation tooltip methods have
 * the same signatures as those of SourceView, and containsLineNum matches SourceRowHeader, so an
 * implementation can forward these calls to a view and row header pair.
 */
package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.event.SourceViewEvent;

import javax.swing.JComponent;

/**
 * A view showing the source (or disassembly) of one view id.
 */
public interface DebugSource
{
	public void lookAndFeelModifications();
	public void settingsChanged(int type);
	public JComponent getComponent();
	public JComponent getViewComponent();
	public void clear();
	public void cleanUp();
	public String getCompletePath();
	public void setViewId(String viewId);
	public String getViewId();
	public boolean isAssembler();
	public void setSourceCode(SourceViewEvent event);
	public int getCursorLineNum();
	public void setActiveLineNum(int lineNum);
	public void resetActiveLineNum();
	public boolean isFullSource();
	public int getStartLineNum();
	public int getEndLineNum();
	public int getTotalLineCount();
	public boolean containsLineNum(int lineNum);
	public boolean isLineNumVisible(int lineNum);
	public void scrollToLineNum(int lineNum);
	public void scrollToLineNum(int lineNum, boolean active);
	public String getSelectedText();
	public int findText(String text, int direction, boolean caseSensitive, boolean wrapAround);
	public int findTextInLine(String text, int lineNum, boolean caseSensitive, boolean wrapAround);
	public void gotoLine(int lineNum);
	public void copy();
	public void displayAutoEvalTooltip(String message);
	/**
	 * Unlike SourceView, this interface declares no getAutoEval, setAutoEval or ignoreFocus, and
	 * focus is asked for through viewRequestFocus.
	 */
	public void viewRequestFocus();
	public void setActiveSource(boolean active);
}
