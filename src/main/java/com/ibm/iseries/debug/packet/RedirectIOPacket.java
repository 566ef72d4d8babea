package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.panel.IOPanel;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * This packet is sent from the gateway to inform the debugger to redirect its IO to the port.
 */
public class RedirectIOPacket extends DebuggerPacket {
    /**
     * Port and ccsid stay -1 and keys stay null until read() fills them.
     */
    private int m_port;
    private int m_ccsid;
    private boolean m_secure;
    private byte[] m_keys;

    /**
     * Constructor
     */
    public RedirectIOPacket() {
        super(DebuggerPacket.REDIRECT_IO);
        m_port = -1;
        m_ccsid = -1;
        m_secure = false;
        m_keys = null;
    }

    /**
     * Reads <code>RedirectIOPacket</code> data.
     *
     * DS: +0 PORT (Integer(4), Input) Port number that should be used to redirect the IO to. +4 ccsid (Integer(4),
     * Input) ccsid for the data, followed by the session key if the link is secured.
     *
     * @param commLink
     *            CommLink object
     * @param packetLen
     *            the length of the data following the packet header
     */
    public void read(CommLink commLink, int packetLen) throws IOException {
        m_port = commLink.readInt();
        m_ccsid = commLink.readInt();
        // Whether a key follows is decided by the link's own secured state, not by a field in the
        // packet, so both sides must agree on it.
        m_secure = commLink.isSecured();

        if (m_secure) {
            m_keys = commLink.readBytes();
        }
    }

    /**
     * Runs <code>RedirectIOPacket</code> logic.
     */
    public void run() {
        // Without an "io" panel the redirect is ignored.
        IOPanel panel = (IOPanel)m_ctxt.getPanel("io");
        if (panel != null) {
            panel.redirectIO(m_port, m_ccsid, m_secure, m_keys);
        }
    }
}
