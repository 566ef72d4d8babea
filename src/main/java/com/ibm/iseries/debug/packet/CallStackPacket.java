package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.CallStackDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.panel.CallStackPanel;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
	CALL_STACK=1509
	
	Call stack information sent from debug host to GUI client.
**/
public class CallStackPacket extends DebuggerPacket {

	private CallStackDescriptor m_descriptors[];

	/**
	  * CallStackPacket constructor 
	  */
	public CallStackPacket() {
		super(DebuggerPacket.CALL_STACK);
	}

	/**
	  * Release the used objects.
	  */
	public void cleanUp() {
		super.cleanUp();
		m_descriptors = null;
	}

	/**
	  * Call stack information sent from debug host.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		final PgmManager pgmgr = (PgmManager) m_ctxt.getManager("pgmmgr");

		// Call stack entries
		int cnt = network.readInt();
		// The array is sized from the host count before reading, so entries fill in stream order.
		m_descriptors = new CallStackDescriptor[cnt];
		for (int i = 0; i < cnt; i++) {
			CallStackDescriptor descriptor = new CallStackDescriptor();
			// Read
			descriptor.read(network);

			// Set address
			if (PgmDescriptor.isUnixPgm(descriptor.getPgmType())) {
				// For UNIX programs the address is looked up from the view and line through the
				// program manager at read time.
				descriptor.setAddress(pgmgr.getViewAddress(descriptor.getViewId(), descriptor.getLineNum()));
			}

			// Add
			m_descriptors[i] = descriptor;
		}
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		CallStackPanel panel = (CallStackPanel) m_ctxt.getPanel("callStack");

		// Set call stack
		panel.setCallStack(m_descriptors);

		// Release
		cleanUp();
	}
}
