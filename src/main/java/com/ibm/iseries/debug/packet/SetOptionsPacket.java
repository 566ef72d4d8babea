package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * This packet is sent from the gateway when a set options request has completed.
 */
public class SetOptionsPacket extends DebuggerPacket {
    private int m_options;
    private String m_data;
    /**
     * Protected so subclasses can reach the completion message.
     */
    protected ISeriesMessage m_msgObj;

    /**
     * Constructor
     */
    public SetOptionsPacket() {
        super(DebuggerPacket.SET_OPTIONS);
    }

    /**
     * Cleans up the <code>SetOptionsPacket</code> when it no longer is needed.
     */
    public void cleanUp() {
        super.cleanUp();
        m_data = null;
        m_msgObj = null;
    }

    /**
     * Reads <code>SetOptionsPacket</code> data.
     *
     * @param commLink
     *            CommLink object
     * @param packetLen
     *            the length of the data following the packet header
     */
    public void read(CommLink commLink, int packetLen) throws IOException {
        m_options = commLink.readInt();
        m_data = commLink.readString();

        // Read the indicator for sending the message and
        // receive it if it is there.
        int messageIndicator = commLink.readInt();

        // Only an indicator of exactly 1 means a message follows; otherwise the stream ends after
        // the data string.
        if (messageIndicator == 1) {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(commLink);
        }
    }

    /**
     * Runs <code>SetOptionsPacket</code> logic.
     */
    public void run() {
        // Without a message nothing is shown; options and data are read but not used here.
        if (m_msgObj != null) {
            new ISeriesMessageDialog(m_ctxt, m_msgObj).display(m_ctxt);
        }

        cleanUp();
    }
}
