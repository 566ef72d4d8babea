/*
 * Applies a thread change reported by the engine. read decodes an action code, a thread descriptor
 * and an optional message. run shows any message first, then passes the action and descriptor to
 * the threads panel.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.ThreadDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.panel.ThreadsPanel;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class ModifyThreadPacket extends DebuggerPacket
{

    /**
     * Action codes passed to the threads panel unchanged.
     */
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    public static final int SET_CURRENT = 2;

    private int m_action;
    private ThreadDescriptor m_descriptor;
    private ISeriesMessage m_msgObj;

    public ModifyThreadPacket()
    {
        super(DebuggerPacket.MODIFY_THREAD); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_descriptor = null;
        m_msgObj = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        // The program manager is fetched inside read, so the context must be set before read runs.
        PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");

        m_action = cl.readInt();
        m_descriptor = new ThreadDescriptor();
        m_descriptor.read(cl);

        // Only Unix-type programs get an address, computed from the thread's view id and line
        // number.
        if (PgmDescriptor.isUnixPgm(m_descriptor.getPgmType()))
            m_descriptor.setAddress(pgmMgr.getViewAddress(m_descriptor.getViewId(), m_descriptor.getLineNum()));

        boolean msg = cl.readInt() == 1;
        if (msg)
        {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(cl);
        }
    }

    public void run()
    {
        if (m_msgObj != null)
            displayMessage(m_msgObj);

        ThreadsPanel panel = (ThreadsPanel)m_ctxt.getPanel("threads");
        panel.threadModified(m_action, m_descriptor);

        cleanUp();
    }
}
