/*
 * Removes every monitor from the monitors panel once the user confirms, then marks the program
 * environment unsaved so the change is tracked.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 *  Delete all monitors.
 *
 */
public class DltAllMonitorsAction extends Action
{
	//
	// Constructors.
	//

	public DltAllMonitorsAction()
	{
		super("dltamon", MRI.get("DBG_DELETE_ALL_MONITORS_MENU"), KeyEvent.VK_M, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		int answer = Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_DELETE_ALL_MONITORS_TITLE"), MRI.get("DBG_DELETE_ALL_MONITORS_WARNING"));
		// Any answer other than OK_OPTION leaves the monitors and the saved flag unchanged.
		if (answer == JOptionPane.OK_OPTION)
		{
			MonitorsPanel panel = (MonitorsPanel)m_ctxt.getPanel("monitors");
			panel.deleteAllMonitors();
			m_ctxt.getPgmEnv().setSaved(false);
		}
	}
}
