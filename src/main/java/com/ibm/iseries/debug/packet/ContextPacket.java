package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
	CONTEXT=1506
	
	Context message sent from debug host to GUI client.
**/
public class ContextPacket extends DebuggerPacket implements DebugConstants {

	private String m_viewId;
	private int m_lineNum;
	private int m_mask;
	private int m_watchNum;
	/**
	 * -1 stays when the host omits the program type or is too old to send it.
	 */
	private int m_pgmType = -1;
	private String m_pgmName;
	private String m_moduleName;
	private ISeriesMessage m_msgObj;

	/**
	  * ContextPacket constructor 
	  */
	public ContextPacket() {
		super(DebuggerPacket.CONTEXT);
	}

	/**
	  * Release the used objects.
	  */
	public void cleanUp() {
		super.cleanUp();
		m_viewId = null;
	}

	/**
	  * Context message sent from debug host.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		// View ID
		m_viewId = network.readString();

		// Current line number
		m_lineNum = network.readInt();

		// Mask
		m_mask = network.readInt();

		// Current watch number
		m_watchNum = network.readInt();

		// Program details are only sent by newer host releases
		if (m_ctxt.getSystemVersion() >= 7.10001) {
			// Program type
			if (network.readInt() == 1) {
				m_pgmType = network.readInt();
			}
	
			// Program name
			if (network.readInt() == 1) {
				m_pgmName = network.readString();
			}
	
			// Module name
			if (network.readInt() == 1) {
				m_moduleName = network.readString();
			}
		}

		// Error message
		if (network.readInt() == 1) {
			m_msgObj = new ISeriesMessage();
			m_msgObj.read(network);
		}
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		// Do not notify manager if already closed
		if (!m_ctxt.isClosed()) {

			// Stop animation
			m_ctxt.stopAnimation();

			// Fire a Context event
			ContextEvent event = new ContextEvent(this, m_pgmType, m_pgmName, m_moduleName, m_viewId, m_lineNum, m_mask, m_watchNum, m_msgObj);
			((ContextManager) m_ctxt.getManager("ctxtmgr")).fireContextEvent(event);
			// Released after firing, so listeners must not keep the event.
			event.cleanUp();
		}

		// Release
		cleanUp();
	}
}
