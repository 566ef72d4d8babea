/*
 * Calls copyPanel on the active tab panel; unlike CopyAction it has no fallback to the source
 * view.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 *  Perform a copy panel operation.
 */
public class    CopyPanelAction
	extends     Action
{
	//
	// Constructors.
	//

	public CopyPanelAction()
	{
		super("cpypnl", MRI.get("DBG_COPY_PANEL_MENU"), KeyEvent.VK_P, KeyEvent.SHIFT_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		TabPanel panel = m_ctxt.getActivePanel();
		// Skips quietly when no panel is active or when the panel's canDoCopyPanel returns false.
		if (panel != null && panel.canDoCopyPanel()) { panel.copyPanel(); }
	}
}
