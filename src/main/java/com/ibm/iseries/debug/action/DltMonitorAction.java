package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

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
		super("dltmon", MRI.get("DBG_DELETE_MONITOR_MENU"), 'M', 1, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// Does nothing unless a monitor variable is selected.
		if (m_ctxt.getActionGroup().m_var == null) { return; }

		MonitorsPanel panel = (MonitorsPanel)m_ctxt.getPanel("monitors");
		panel.deleteMonitor();
		m_ctxt.getPgmEnv().setSaved(false);
	}
}
