/*
 * Turns an incoming type code and body into a packet object. inflatePacket creates the
 * Unix-specific subclass for a known code, attaches this inflater's debug context and lets the
 * packet parse itself from the link; any code it does not know goes to the base inflater
 * unchanged, so shared packet types are still handled there.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.packet.DebuggerPacketInflater;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Packet;

import java.io.IOException;

public class UnixPacketInflater extends DebuggerPacketInflater {

    public UnixPacketInflater(DebugContext ctxt) {

        super(ctxt);

    }  // UnixPacketInflater ctor

    public Packet inflatePacket(CommLink commLink, int type, int pktSize) {

        Packet packet = null;

        // Each case only constructs an empty packet; parsing happens below, after the context is
        // attached.
        switch (type) {

            case UnixPacket.LIST_PROCESS:
                packet = new UnixListProcessPacket();
                break;

            case UnixPacket.START_DEBUG:
                packet = new UnixStartDebugPacket();
                break;

            case UnixPacket.STRING_MODE:
                packet = new UnixStringModePacket();
                break;

            case UnixPacket.CONTEXT:
                packet = new UnixContextPacket();
                break;

            case UnixPacket.REMOTE_ATTACH:
                packet = new UnixRemoteAttachPacket();
                break;

            case UnixPacket.RESET:
                packet = new UnixResetPacket();
                break;

            case UnixPacket.DEBUG_OPT:
                packet = new UnixDebugOptionsPacket();
                break;

            case UnixPacket.SOURCE_FILES:
                packet = new UnixSourceFilesPacket();
                break;

            case UnixPacket.RESOLVE_SOURCE:
                packet = new UnixResolveSourcePacket();
                break;

            case UnixPacket.UPDATE_PGM:
                packet = new UnixUpdatePgmPacket();
                break;

            case UnixPacket.SYNC_SOURCE:
                packet = new UnixSyncSourcePacket();
                break;

            case UnixPacket.EXTEND_BRK:
                packet = new UnixExtendBrkPacket();
                break;

            case UnixPacket.RESOLVE_METHOD:
                packet = new UnixResolveMethodPacket();
                break;

            case UnixPacket.METHODS:
                packet = new UnixMethodsPacket();
                break;

            case UnixPacket.RESOLVE_LOADMAP:
                packet = new UnixResolveLoadmapPacket();
                break;

            default:
                break;

        }

        // A null packet here means the code matched no case above, for example any type outside
        // 1524 and 3000 to 3013.
        if (packet != null) {

            try {

                // The context is attached before read so the packet already holds it when run is
                // called later.
                packet.setContext(m_ctxt);

                packet.read(commLink, pktSize);

            }
            catch (IOException ioe) {

                // A read failure is only logged; the packet is still returned, with the fields
                // read before the error and defaults for the rest.
                System.out.println("UnixPacketInflater.inflatePacket  caught exception: "+ioe.toString());

            }
        }
        else {

            // Unknown codes are delegated, and the base result, possibly null, is returned as is.
            packet = super.inflatePacket(commLink, type, pktSize);

        }

        return packet;

    }  // inflatePacket

}  // UnixPacketInflater
