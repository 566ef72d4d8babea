/*
 * Reads the local variables for a view, line and procedure, sorts them, and hands them to the
 * variable manager as one variables-available event. read must run before run, which clears and
 * drops the list when done.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class LocalsPacket extends DebuggerPacket implements DebugConstants
{

    private String m_viewId;
    private int m_lineNum;
    private int m_procId;
    private int m_varMask;
    private ArrayList m_descriptors;

    public LocalsPacket()
    {
        super(DebuggerPacket.LOCALS); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_descriptors.clear();
        m_descriptors = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        // The reads must follow the stream order: view id, line, variable mask, procedure id,
        // count, then each descriptor.
        m_viewId = cl.readString();
        m_lineNum = cl.readInt();
        m_varMask = cl.readInt();
        m_procId = cl.readInt();

        int n = cl.readInt();
        m_descriptors = new ArrayList(n);

        for (int i=0; i<n; i++)
        {
            VariableDescriptor desc = new VariableDescriptor();
            desc.read(cl);
            m_descriptors.add(desc);
        }

        // Sorting uses the descriptors' natural order, so VariableDescriptor must be comparable. A
        // count of 0 leaves an empty list.
        Collections.sort(m_descriptors);
    }

    public void run()
    {
        VariableEvent event = new VariableEvent(this, VariableEvent.VARIABLES_AVAILABLE,
            1, m_descriptors, m_procId);

        VariableManager vMgr = (VariableManager)m_ctxt.getManager("varmgr");
        vMgr.fireVariableEvent(event);

        cleanUp();
    }
}
