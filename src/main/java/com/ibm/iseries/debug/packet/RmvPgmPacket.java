package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.request.RmvPgmRequest;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * This packet is sent from the gateway when a remove program request has completed successfully.
 */
public class RmvPgmPacket extends DebuggerPacket {
    private PgmDescriptor[] m_descriptors;
    private ISeriesMessage m_msgObj;

    /**
     * Constructor
     */
    public RmvPgmPacket() {
        super(DebuggerPacket.RMV_PGM);
    }

    /**
     * Cleans up the <code>RmvPgmPacket</code> when it no longer is needed.
     */
    public void cleanUp() {
        super.cleanUp();
        // Assumes read() ran; m_descriptors is null otherwise and this loop would throw.
        for (int i = 0; i < m_descriptors.length; i++) {
            m_descriptors[i] = null;
        }
        m_descriptors = null;
        m_msgObj = null;
    }

    /**
     * Reads <code>RmvPgmPacket</code> data.
     *
     * @param commLink
     *            CommLink object
     * @param packetLen
     *            the length of the data following the packet header
     */
    public void read(CommLink commLink, int packetLen) throws IOException {
        // Read the number of program descriptors in this packet.
        int count = commLink.readInt();

        // A count of zero gives an empty array and a removal event with no programs.
        m_descriptors = new PgmDescriptor[count];

        for (int i = 0; i < count; i++) {
            // Read a program descriptor.
            m_descriptors[i] = new PgmDescriptor();
            m_descriptors[i].read(commLink);
        }

        // Read the indicator for sending the message and
        // receive it if it is there.
        int messageIndicator = commLink.readInt();

        if (messageIndicator == 1) {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(commLink);
        }
    }

    /**
     * Runs <code>RmvPgmPacket</code> logic.
     */
    public void run() {
        if (m_msgObj == null) {

            // Create a program event to indicate that one or more
            // programs have been removed. Give it and the associated
            // program descriptors to the program manager.
            PgmEvent pgmEvent = new PgmEvent(this, PgmEvent.PGM_REMOVED, m_descriptors);
            PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
            pgmMgr.fireProgramRemovedEvent(pgmEvent);

            // Clean up the program event.
            pgmEvent.cleanUp();

            // Refresh the context if a remove program request is pending.
            if (RmvPgmRequest.isPending()) {

                // Refresh the context.
                ((ContextManager)m_ctxt.getManager("ctxtmgr")).refreshContext(true);
            }
        }
        else {
            // Display the message.
            displayMessage(m_msgObj);
        }

        cleanUp();
    }
}
