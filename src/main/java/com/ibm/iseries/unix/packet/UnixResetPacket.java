/*
 * Resets the debug context when the server reports that the debugged program changed. read takes
 * one reason code; run clears the context for exec, fork and restart, with restart passing 8 to
 * clear instead of 0, and on a delayed attach hands run control from this context to its partner.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class UnixResetPacket extends UnixPacket implements DebugConstants {

    private static final int PGM_EXEC = 1;
    private static final int PGM_FORK = 2;
    private static final int PGM_RESTART = 3;
    private static final int SYNC_DELAYED_ATTACH = 4;

    private int m_reason;

    public UnixResetPacket() {

        super(UnixPacket.RESET);

    }  // UnixResetPacket ctor

    public void read(CommLink commLink, int pktSize) throws IOException {

        m_reason = commLink.readInt();

    }  // read

    public void run() {

        switch (m_reason) {

            case PGM_EXEC:
                // After exec the partner context is kept and this window is brought to the front;
                // fork and restart instead remove the partner, but only when this is the master
                // context.
                m_ctxt.clear(0);
                if (m_ctxt.hasPartnerContext()) {

                    m_ctxt.bringToFront();
                } 

                break;

            case PGM_FORK:
                m_ctxt.clear(0);
                if (m_ctxt.hasPartnerContext() && m_ctxt.isMasterContext()) {

                    m_ctxt.removePartnerContext();

                }

                break;

            case PGM_RESTART:
                m_ctxt.clear(8);
                if (m_ctxt.hasPartnerContext() && m_ctxt.isMasterContext()) {
                    m_ctxt.removePartnerContext();
                }

                break;

            case SYNC_DELAYED_ATTACH:
                // Only a slave context with a partner acts: it blocks its own run action, enables
                // the partner's and retracts the partner's clock. Any other reason code is
                // ignored.
                if (m_ctxt.hasPartnerContext() && m_ctxt.isSlaveContext()) {

                   m_ctxt.allowRunAction(false);
                   m_ctxt.getPartnerContext().allowRunAction(true);
                   m_ctxt.getPartnerContext().retractClock();
                }
                break;

            default:
                break;

        }

    }  // run

}  // UnixResetPacket
