package com.ibm.iseries.unix;

import com.ibm.iseries.debug.PgmEnvironment;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.DebugContext;

import java.io.IOException;

/**
 * Class responsible for clearing out and saving/loading the breakpoints, groups of breakpoints, and monitors for the UNIX debug environment.
 *
 */
public class UnixPgmEnvironment extends PgmEnvironment {


	/**
	 * Creates the PgmEnvironment class
	 */
	public UnixPgmEnvironment(DebugContext ctxt, String extension, String description) {
		super(ctxt,extension,description);
	}

	/**
	 * Takes care of clearing out all breakpoint groups and, unless the
	 * environment is opened automatically, all breakpoints and monitors.
	 */
	protected void clearEnv(boolean autoOpen) {
		// With autoOpen set, breakpoints and monitors are kept and only the groups are
		// cleared; the groups are cleared in both cases.
		BreakpointGroupManager brkGrpMgr = (BreakpointGroupManager) m_ctxt.getManager("brkgrpmgr");
		if (!autoOpen) {
			BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
			MonitorsPanel monMgr = (MonitorsPanel) m_ctxt.getPanel("monitors");

			//remove all breakpoints from system and user view
			brkMgr.removeAll();

			//remove all monitors from system and user view
			monMgr.clear(false);
		}
		brkGrpMgr.clear();
	}
	
	/**
	 * Reads from an environment file and creates the breakpoint
	 * groups and monitors.
	 */
	protected void openEnv(String lib, String name, int type, boolean libChanged) throws IOException {
		BreakpointGroupManager brkGrpMgr = (BreakpointGroupManager) m_ctxt.getManager("brkgrpmgr");
		MonitorsPanel monMgr = (MonitorsPanel) m_ctxt.getPanel("monitors");
		// An empty program and library are passed unless the library changed, so entries are
		// then read without a program filter.
		String pgm = libChanged ? name : ""; 
		String toLib = libChanged ? m_pgmLib : "";

		//read in all breakpoint groups from file.
		brkGrpMgr.openEnvironment(m_envFile,pgm,toLib);

		//read in all the monitors from file.
		monMgr.openEnvironment(m_envFile, pgm, toLib);
	}

	/**
	 * Saves each breakpoint group and monitor to an environment file.
	 */
	protected void saveEnv() throws IOException {
		BreakpointGroupManager brkGrpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
		MonitorsPanel monMgr = (MonitorsPanel)m_ctxt.getPanel("monitors");

		//Save each bpGroup to the env file
		brkGrpMgr.saveEnvironment(m_envFile);
		
		//Save each monitor to the env file
		monMgr.saveEnvironment(m_envFile);
	}

}
