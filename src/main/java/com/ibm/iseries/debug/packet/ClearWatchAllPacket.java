package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.event.WatchEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
	CLEAR_WATCH_ALL=1520
	
	Clear all watch information sent from debug host to GUI client.
**/
public class ClearWatchAllPacket extends DebuggerPacket {

	/**
	  * ClearWatchAllPacket constructor 
	  */
	public ClearWatchAllPacket() {
		// This packet carries no payload; the event alone tells listeners to drop all watches.
		super(DebuggerPacket.CLEAR_WATCH_ALL);
	}

	/**
	  * No data is read for this packet.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
	}

	/**
	  * Commit this packet.
	  */
	public void run() {

		// Fire a Clear Watch event
		WatchEvent event = new WatchEvent(this, WatchEvent.CLEAR_ALL_WATCHES);
		((VariableManager) m_ctxt.getManager("varmgr")).fireWatchEvent(event);
	}
}
