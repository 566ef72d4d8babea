/*
 * Clears whichever tab panel is currently active when the menu item or its Ctrl+Shift+C key runs.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 *  Clear the active console.
 */
public class ClearConsoleAction extends Action
{
	//
	// Constructors.
	//

	public ClearConsoleAction()
	{
		super("clrcon", MRI.get("DBG_CLEAR_CONSOLE_MENU"), KeyEvent.VK_C, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		TabPanel panel = m_ctxt.getActivePanel();
		// With no active panel nothing happens; the true argument is passed straight through to
		// the panel's clear.
		if (panel != null) { panel.clear(true); }
	}
}
