/*
 * Reads a pid and the job name, user and number it was translated to, in that wire order. When all
 * three job parts are present, run stores them as the strdbg job settings and runs the strdbg
 * action.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Settings;

import java.io.IOException;

// Represents the packet holding the job id that a pid was translated into
public class TranslatePidPacket extends DebuggerPacket
{
	private int m_pid;
	private String m_jobName;
	private String m_jobUser;
	private String m_jobNum;

	public TranslatePidPacket()
	{
		super(DebuggerPacket.TRANSLATE_PID);
	}

	public void read(CommLink commLink, int packetSize) throws IOException
	{
		m_pid = commLink.readInt();
		m_jobName = commLink.readString();
		m_jobUser = commLink.readString();
		m_jobNum = commLink.readString();
	}

	public void run()
	{
		// If any of the three parts is empty, nothing happens: the settings are left unchanged and
		// no action runs.
		if (m_jobName.length() > 0 && m_jobUser.length() > 0 && m_jobNum.length() > 0)
		{
			Settings userConfig = m_ctxt.getUserConfig();
			// All four settings are written before the action is run.
			userConfig.setBool("strdbgSubmit", false);
			userConfig.setString("strdbgJobName", m_jobName);
			userConfig.setString("strdbgJobUser", m_jobUser);
			userConfig.setString("strdbgJobNum", m_jobNum);
			m_ctxt.getAction("strdbg").run();
		}
	}
}
