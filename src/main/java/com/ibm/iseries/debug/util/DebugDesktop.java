/*
 * Declares the container that holds DebugSource views keyed by view id string: sources are looked
 * up, counted, activated at a line by id or by object, and closed one by one or all together.
 */
package com.ibm.iseries.debug.util;

import javax.swing.JComponent;

/**
 * The area holding the source views of a debugger context, one per view id.
 */
public interface DebugDesktop
{
	public JComponent getComponent();
	public void clear();
	public void cleanUp();
	public boolean sourceExists(String viewId);
	public int getSourceCount();
	public DebugSource getSource(String viewId);
	public DebugSource[] getAllSource();
	public DebugSource getActiveSource();
	public String getActiveViewId();
	public void activateSource(String viewId, int lineNum);
	public void activateSource(DebugSource src, int lineNum);
	public void closeSource(String viewId);
	public void closeAll();
	public void minimizeAll();
	public void setUserPointOfInterest(String viewId, int lineNum, boolean lineSelect, String text);
}
