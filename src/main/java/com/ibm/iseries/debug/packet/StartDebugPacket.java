package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.request.CommandRequest;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;

/**
 *	Represents the packet that was sent from the server in response to starting debug 
 *  either from the debugger or some other command
 */
public class StartDebugPacket extends DebuggerPacket implements DebugConstants
{
	private static final int STRDBG_CMD = 0, GUI = 1;
	private static final String JOB_NOT_FOUND = "CPF3520";

	private String m_pgmLib;
	private String m_pgmName;
	private int m_pgmType;
	private String m_pgmParms;
	private String m_jobId;
	private int m_PID;
	private int m_options;
	private int m_initiatedFrom;
	private boolean m_pgmCanBeEnded;
	private ISeriesMessage m_msgObj;

	public StartDebugPacket()
	{
		super(DebuggerPacket.START_DEBUG);
	}

	public String getPgmLib()
	{
		return m_pgmLib;
	}

	public String getPgmName()
	{
		return m_pgmName;
	}

	public int getPgmType()
	{
		return m_pgmType;
	}

	public String getJobId()
	{
		return m_jobId;
	}

	public int getPID()
	{
		return m_PID;
	}

	public int getDebugOptions()
	{
		return m_options;
	}

	public boolean initiatedFromGUI()
	{
		return m_initiatedFrom == GUI;
	}

	public boolean initiatedFromSTRDBG()
	{
		return m_initiatedFrom == STRDBG_CMD;
	}

	public boolean strdbgFailed()
	{
		return m_msgObj != null;
	}

	public void cleanUp()
	{
		super.cleanUp();
		m_jobId = null;
		m_msgObj = null;
	}

	/**
	 * Fields are read in the exact order the server writes them; PID and options are only present
	 * from system version 5.30002 onward, so on older systems they stay 0 and the stream stays
	 * aligned.
	 */
	public void read(CommLink commLink, int packetSize) throws IOException
	{
		m_pgmLib = commLink.readString();
		m_pgmName = commLink.readString();
		m_pgmType = commLink.readInt();
		m_pgmParms = commLink.readString();
		m_jobId = commLink.readString();
		// Compared as a number, so 5.30002 and any later version read the two extra ints.
		if (commLink.getSystemVersion() >= 5.30002)
		{
			m_PID = commLink.readInt();
			m_options = commLink.readInt();
		}
		m_initiatedFrom = commLink.readInt();
		// Only a value of exactly 1 allows ending the program; any other value leaves the endpgm
		// action disabled.
		m_pgmCanBeEnded = (commLink.readInt() == 1);

		// Capitalize first character of the job id (first part of job id).
		m_jobId = Util.firstUpperJobId(m_jobId);

		// Capitalize first character of the program and library for program types 0 and 1.
		if (m_pgmType == 0 || m_pgmType == 1)
		{
			m_pgmLib = Util.firstUpper(m_pgmLib);
			m_pgmName = Util.firstUpper(m_pgmName);
		}
		// Replace two single quotes with one, if there are any.
		if (m_pgmParms.length() > 0 && m_pgmParms.indexOf("''") >= 0)
		{
			StringBuffer sb = new StringBuffer(m_pgmParms);

			// Deleting at x shifts the next quote into x, and the loop then moves past it, so each
			// doubled quote becomes one: a''b becomes a'b, and '''' becomes ''.
			for (int x = 0; x < sb.length(); x++)
				if (sb.charAt(x) == '\'' && x + 1 < sb.length() && sb.charAt(x + 1) == '\'')
					sb.deleteCharAt(x);

			m_pgmParms = sb.toString();
		}

		// Message Object.
		if (commLink.readInt() == 1)
		{
			m_msgObj = new ISeriesMessage();
			m_msgObj.read(commLink);
		}
	}

	public void run()
	{
		// Context based actions/settings.
		m_ctxt.retractClock();
		m_ctxt.clearMessage();

		// Program based actions/settings.
		m_ctxt.setProgramInfo(this);

		if (m_msgObj != null)
		{
			// On failure the debug actions are restored so the user can change system or start
			// again, and a partner context is detached: a master drops its partner, a slave is
			// removed from the frame.
			displayMessage(m_msgObj, 2);
			
			// Enable/disable actions.
			m_ctxt.enableAction("chgsys", true);
			m_ctxt.enableAction("strdbg", true);
			m_ctxt.enableAction("strpdbg", false);

			// Enable/disable menubar.
			m_ctxt.getMenubar().enablePgmMenu(true);

			// Remove context if attached.
			if (m_ctxt.hasPartnerContext())
			{
				if (m_ctxt.isMasterContext())
				{
					m_ctxt.removePartnerContext();
				}
				else if (m_ctxt.isSlaveContext())
				{
					m_ctxt.getDebugFrame().removeDebugContext(m_ctxt);
				}
			}
		}
		else
		{
			m_ctxt.allowRunAction(true);
			m_ctxt.getActionGroup().setPgmRunning(false);

			// Enable/disable actions.
			m_ctxt.enableAction("chgsys", false);
			m_ctxt.enableAction("strdbg", false);
			// Ending debug is offered only to a master context whose debug was started from the
			// GUI.
			m_ctxt.enableAction("enddbg", initiatedFromGUI() && m_ctxt.isMasterContext());

			if (m_pgmCanBeEnded)
				m_ctxt.enableAction("endpgm", true);
			else
				m_ctxt.enableAction("endpgm", false);

			m_ctxt.enableAction("addpgm", true);
			m_ctxt.enableAction("ngrp", true);
			m_ctxt.enableAction("oenv", true);
			m_ctxt.enableAction("senv", true);
			m_ctxt.enableAction("senvas", true);

			// Some actions were enabled above, force update of menubar.
			m_ctxt.getMenubar().enableEnvMenu(true);
			m_ctxt.getMenubar().enablePgmMenu(false);

			// Supported actions/commands by server.
			m_ctxt.supportAction("pause", initiatedFromGUI());

			// Tell the server whether variables should include base classes.
			if (initiatedFromSTRDBG() && m_ctxt.isSupported(DebugContext.INC_BASE_CLASSES, m_ctxt.getSystemVersion()))
			{
				String expBaseClsCmd;
				if (m_ctxt.getUserConfig().getBool("varsIncBaseClass", false))
					expBaseClsCmd = "__EXPBASECLSON_";
				else
					expBaseClsCmd = "__EXPBASECLSOFF";
				CommandRequest expBaseClsCmdRequest = new CommandRequest("0", 1,
						expBaseClsCmd);
				m_ctxt.sendRequest(expBaseClsCmdRequest);
			}

			if (initiatedFromGUI())
			{
				// Insert into recently used program list.
				((SettingsManager) m_ctxt.getManager("settmgr")).insertRecentPgm(new PgmDescriptor(
						m_pgmLib, m_pgmName, m_pgmType, m_pgmParms));

				// Debug was initiated from gui, check request to stop at program start.
				if ((m_options & 0x10) != 0)
					if (m_ctxt.isSupported(DebugContext.STRDBG_ILE_PASE, m_ctxt.getSystemVersion()))
						m_ctxt.getAction("strpdbg").run();
			}

			// Enable strpdbg action if the system supports it.
			m_ctxt.enableAction("strpdbg", ! m_ctxt.hasPartnerContext()
					&& m_ctxt.isSupported(DebugContext.STRDBG_ILE_PASE, m_ctxt.getSystemVersion()));

			// Check to see if in a active partner step.  If in one then waiting for program
			// to start, trigger step event.
			if (m_ctxt.hasPartnerContext() && m_ctxt.isSlaveContext())
			{
				Object[] args = {m_ctxt.getPgmPath()};
				String strStartedMsg = MessageFormat.format(MRI.get("DBG_PGM_STRDBG_FMT"), args);
				m_ctxt.getPartnerContext().setMessage(strStartedMsg);
				((ContextManager) m_ctxt.getManager("ctxtmgr")).initializePartnerStep();
			}
		}
	}
}
