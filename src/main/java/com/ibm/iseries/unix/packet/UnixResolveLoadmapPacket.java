/*
 * Acknowledges that a load map was resolved; the packet has no body, so read consumes nothing, and
 * run retracts the clock, posts a success message and releases the packet.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;

import java.io.IOException;

public class UnixResolveLoadmapPacket extends UnixPacket {

    public UnixResolveLoadmapPacket() {

        super(UnixPacket.RESOLVE_LOADMAP);

    }  // UnixResolveLoadmapPacket ctor

    public void cleanUp() {

        super.cleanUp();

    }  // cleanUp

    public void read(CommLink commLink, int pktSize) throws IOException {

    }  // read

    public void run() {

        // Stop the clock.

        m_ctxt.retractClock();

        m_ctxt.setMessage(MRI.get("DBG_LOADMAP_RESOLVED_SUCCESSFULLY"));

        cleanUp();

    }  // run

}  // UnixResolveLoadmapPacket
