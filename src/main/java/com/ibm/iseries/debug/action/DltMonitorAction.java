/*
 * Deletes a monitor through the monitors panel and marks the program environment unsaved, but only
 * when the action group holds a variable.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Delete monitor.
 */
public class DltMonitorAction extends Action
{
	//
	// Constructors.
	//

	public DltMonitorAction()
	{
		super("dltmon", MRI.get("DBG_DELETE_MONITOR_MENU"), KeyEvent.VK_M, KeyEvent.SHIFT_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		if (m_ctxt.getActionGroup().m_var == null) { return; }

		MonitorsPanel panel = (MonitorsPanel)m_ctxt.getPanel("monitors");
		// deleteMonitor takes no argument, so the panel itself decides which monitor is removed.
		panel.deleteMonitor();
		m_ctxt.getPgmEnv().setSaved(false);
	}
}
