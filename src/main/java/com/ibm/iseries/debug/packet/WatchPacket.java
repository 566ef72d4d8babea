/*
 * Reads the server's reply to a watch add or remove, in this order: action code, watched variable,
 * watch number, address, length, and an optional message. run turns it into one WatchEvent on the
 * variable manager. If a message came back it fires WATCH_ERROR and shows the message; otherwise
 * it fires WATCH_REMOVED or WATCH_ADDED according to the action code. It then clears the packet.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.WatchEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class WatchPacket extends DebuggerPacket implements DebugConstants
{
	/**
	 * These are compared against m_action in run; any other value fires no event.
	 */
	public static final int RMV_WATCH = 0, ADD_WATCH = 1;

	private int m_action;
	private VariableDescriptor m_variable;
	private int m_watchNum;
	private String m_watchAddr;
	private int m_watchLength;
	private ISeriesMessage m_msgObj;

	public WatchPacket()
	{
		super(DebuggerPacket.WATCH);
	}

	public void cleanUp()
	{
		super.cleanUp();
		m_variable = null;
		m_msgObj = null;
		m_watchAddr = null;
	}

	public void read(CommLink commLink, int packetSize) throws IOException
	{
		m_action = commLink.readInt();
		m_variable = new VariableDescriptor();
		m_variable.read(commLink);
		m_watchNum = commLink.readInt();
		m_watchAddr = commLink.readString();
		m_watchLength = commLink.readInt();

		// Message object.
		if (commLink.readInt() == 1)
		{
			m_msgObj = new ISeriesMessage();
			m_msgObj.read(commLink);
		}
	}

	public void run()
	{
		VariableManager varManager = (VariableManager) m_ctxt.getManager("varmgr");

		if (m_msgObj != null)
		{
			// The error event is fired before the message is displayed.
			varManager.fireWatchEvent(new WatchEvent(this, WatchEvent.WATCH_ERROR, 2, m_variable,
					m_watchNum, m_watchAddr, m_watchLength));
			displayMessage(m_msgObj);
		}
		else
		{
			// Action codes other than 0 and 1 fall through without firing an event, but cleanUp
			// still runs.
			switch (m_action)
			{
			case RMV_WATCH:
				varManager.fireWatchEvent(new WatchEvent(this, WatchEvent.WATCH_REMOVED, 2, m_variable,
						m_watchNum, m_watchAddr, m_watchLength));
				break;
			case ADD_WATCH:
				varManager.fireWatchEvent(new WatchEvent(this, WatchEvent.WATCH_ADDED, 2, m_variable,
						m_watchNum, m_watchAddr, m_watchLength));
				break;
			}
		}

		// Nulls the variable, message and address, so the packet keeps no references after run.
		cleanUp();
	}
}
