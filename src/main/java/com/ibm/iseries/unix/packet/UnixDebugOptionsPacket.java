package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;

import java.io.IOException;

/**
 * Applies debug options echoed back by the server; a message object means the update failed and
 * nothing else is done.
 */
public class UnixDebugOptionsPacket extends UnixPacket implements DebugConstants {

    private String m_srcPath;
    private int m_multiProc;
    private int m_options;
    private ISeriesMessage m_msgObj;

    public UnixDebugOptionsPacket() {

        super(UnixPacket.DEBUG_OPT);

    }  // UnixDebugOptionsPacket ctor

    public void read(CommLink commLink, int pktSize) throws IOException {

        m_srcPath = commLink.readString();
        m_multiProc = commLink.readInt();
        m_options = commLink.readInt();

        // A value of 1 indicates that a message object follows.
        if (commLink.readInt() == 1)
        {
           m_msgObj = new ISeriesMessage();
           m_msgObj.read(commLink);
        }

    }  // read

    public void run() {

        if (m_msgObj == null) {

            m_ctxt.setMessage(MRI.get("DBG_DEBUG_OPTIONS_UPDATED"));

            // Handle ILE programs.

            if ((m_options & 0x400) != 0) {

                if (!m_ctxt.hasPartnerContext() &&
                    m_ctxt.isSupported(DebugContext.STRDBG_ILE_PASE, m_ctxt.getSystemVersion())) {

                    // Launch the ILE debugger.

                    String[] args = new String[] {"-s", m_ctxt.getSystem(),
                            "-u", m_ctxt.getUser(),
                            "-pid", m_ctxt.getJobId()
                            };
                    // The new ILE context attaches to the same job by passing its id as -pid.
                    DebugContext dbgCtxt = new IleDebugContext(m_ctxt.getDebugFrame(), args);
                    m_ctxt.getDebugFrame().appendDebugContext(dbgCtxt, true);
                    // init runs after appendDebugContext, so the context is already registered
                    // with the frame when it starts.
                    dbgCtxt.init();

                }  // partner ctxt needed

            }
            else {

                // If a partner context exists, and the packet was received
                // on the master context, then close the partner context.

                if (m_ctxt.hasPartnerContext() && m_ctxt.isMasterContext()) {

                    m_ctxt.removePartnerContext();

                }

            }

        }  // error

    }  // run

}  // UnixDebugOptionsPacket
