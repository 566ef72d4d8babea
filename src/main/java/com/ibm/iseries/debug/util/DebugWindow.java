package com.ibm.iseries.debug.util;

import javax.swing.JFrame;

/**
 * A top level window that talks to a host: a debugger context or the Debug Manager. Dialogs,
 * the communication link and the host helpers use it for the frame, the target system and user,
 * the wait cursor and sending requests.
 */
public interface DebugWindow
{
	public JFrame getJFrame();
	public int getHelpSetId();
	public String getSystem();
	public double getSystemVersion();
	/**
	 * Tells whether the host supports the option at the given version.
	 */
	public boolean isSupported(int option, double version);
	public String getUser();
	public Settings getUserConfig();
	/**
	 * Each postClock is balanced by a retractClock.
	 */
	public void postClock();
	public void retractClock();
	public Dialog getActiveDialog();
	public void setActiveDialog(Dialog dialog);
	/**
	 * Returns a boolean telling whether the request was sent.
	 */
	public boolean sendRequest(Request request);
}
