/*
 * Reports the result of changing a variable's value. read decodes a panel id, a variable mask, one
 * descriptor and an optional message. run shows any message, then fires a variable-modified event
 * for that panel through the variable manager, whether or not a message was shown.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class ModifyVarPacket extends DebuggerPacket implements DebugConstants
{
    private int m_panelId;
    private int m_varMask;
    private VariableDescriptor m_descriptor;
    private ISeriesMessage m_msgObj;

    public ModifyVarPacket()
    {
        super(DebuggerPacket.MODIFY_VAR); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_descriptor = null;
        m_msgObj = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        m_panelId = cl.readInt();
        // The mask must be read to keep the stream aligned, although run does not pass it on.
        m_varMask = cl.readInt();

        m_descriptor = new VariableDescriptor();
        m_descriptor.read(cl);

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

        VariableEvent event = new VariableEvent(this, VariableEvent.VARIABLE_MODIFIED,
            m_panelId, m_descriptor);

        VariableManager vMgr = (VariableManager)m_ctxt.getManager("varmgr");

        vMgr.fireVariableEvent(event);

        cleanUp();
    }
}
