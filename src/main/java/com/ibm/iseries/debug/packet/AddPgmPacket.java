package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
	ADD_PGM=1502
	
	Program information sent from debug host to GUI client.
**/
public class AddPgmPacket extends DebuggerPacket implements DebugConstants {

	private static final int FROM_NOT_SURE = -1;
	private static final int FROM_STRDBG_CMD = 0;
	private static final int FROM_GUI = 1;

	private PgmDescriptor m_descriptors[];
	private int m_initiatedFrom;
	private ISeriesMessage m_msgObj;

	/**
	  * AddPgmPacket constructor 
	  */
	public AddPgmPacket() {
		super(DebuggerPacket.ADD_PGM);
	}

	/**
	  * Release the used objects
	  */
	public void cleanUp() {
		super.cleanUp();
		// Assumes read() has run; if m_descriptors is still null this loop throws.
		for (int i = 0; i < m_descriptors.length; i++) {
			m_descriptors[i] = null;
		}
		m_descriptors = null;
		m_msgObj = null;
	}

	/**
	  * Program information sent from debug host + error messages
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		// Program 'invoked from'
		m_initiatedFrom = network.readInt();

		boolean foundUnix = false;

		// # of programs
		int cnt = network.readInt();
		// A count of zero yields an empty array, and the event still reports no programs.
		m_descriptors = new PgmDescriptor[cnt];
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				m_descriptors[i] = new PgmDescriptor();
				m_descriptors[i].read(network);

				if (m_descriptors[i].isUnix()) {
					foundUnix = true;
				}
			}

			// Sort programs when a UNIX program is present
			if (foundUnix && cnt > 1) {
				ArrayList temp = new ArrayList(cnt);
				for (int i = 0; i < cnt; i++) {
					temp.add(i, m_descriptors[i]);
				}
				Collections.sort(temp);
				for (int i = 0; i < cnt; i++) {
					m_descriptors[i] = (PgmDescriptor) temp.get(i);
				}
			}
		}

		// Error messages
		if (network.readInt() == 1) {
			m_msgObj = new ISeriesMessage();
			m_msgObj.read(network);
		}
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		// An error message replaces the program-added event entirely.
		if (m_msgObj == null) {
			// If no messages, fire a Program Added event
			PgmEvent event = new PgmEvent(this, PgmEvent.PGM_ADDED, m_descriptors, m_initiatedFrom);
			((PgmManager) m_ctxt.getManager("pgmmgr")).fireProgramAddedEvent(event);
			event.cleanUp();

			// Update context
			if (m_initiatedFrom == FROM_GUI) {
				((ContextManager) m_ctxt.getManager("ctxtmgr")).refreshContext(true);
			}

		} else {
			// If there are messages, display them
			displayMessage(m_msgObj);
		}

		// Release asynchronous request
		if (m_initiatedFrom == FROM_GUI) {
			m_ctxt.retractClock();
		}
		
		// Release
		cleanUp();
	}
}
