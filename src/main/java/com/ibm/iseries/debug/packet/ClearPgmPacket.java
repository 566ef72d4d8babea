package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
	CLEAR_PGM=1519
	
	Remove program information sent from debug host to GUI client.
**/
public class ClearPgmPacket extends DebuggerPacket {

	private PgmDescriptor m_pgm;

	/**
	  * ClearPgmPacket constructor 
	  */
	public ClearPgmPacket() {
		super(DebuggerPacket.CLEAR_PGM);
	}

	/**
	  * Release the used objects.
	  */
	public void cleanUp() {
		super.cleanUp();
		m_pgm = null;
	}
	
	/**
	  * Remove program information sent from debug host.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		// Program
		m_pgm = new PgmDescriptor();
		m_pgm.read(network);
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		BreakpointManager brkmgr = (BreakpointManager) m_ctxt.getManager("brkmgr");

		// List of breakpoints in the program
		ArrayList descriptors = new ArrayList();

		// For each module in the program.
		ModuleDescriptor module;
		// Collects breakpoints from every view of every module into one list, so that a single
		// event covers the whole program.
		int moduleCnt = m_pgm.getModuleCount();
		for (int i = 0; i < moduleCnt; i++) {
			module = m_pgm.getModuleAt(i);

			// For each view in the module.
			String viewId;
			int viewCnt = module.getViewCount();
			for (int v = 0; v < viewCnt; v++) {
				viewId = module.getViewId(v);

				// Get list of breakpoints
				if (brkmgr.hasBreakpoints(viewId)) {
					// Appends into the shared list rather than replacing it.
					brkmgr.getBreakpoints(viewId).getDescriptors(descriptors);
				}
			}
		}

		// Send an event if at least one breakpoint is found
		if (descriptors.size() > 0) {
			BreakpointEvent event = new BreakpointEvent(this, BreakpointEvent.BRK_REMOVED, descriptors);
			brkmgr.fireBreakpointEvent(event);
			event.cleanUp();
		}

		// Release
		cleanUp();
	}
}
