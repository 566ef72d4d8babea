package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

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
		super("clrcon", MRI.get("DBG_CLEAR_CONSOLE_MENU"), 'C', 3, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// With no active panel, for example when a source view has focus, nothing is cleared.
		TabPanel panel = m_ctxt.getActivePanel();
		if (panel != null) { panel.clear(true); }
	}
}
