/*
 * Handles the engine's reply to creating or refreshing variable monitors. read decodes an action,
 * a variable mask, a counted list of descriptors and an optional message. run treats a message as
 * failure: it shows the message and, for a failed create, reselects the first variable and reruns
 * the new-monitor action. Without a message, run fires a monitor-created or variables-available
 * event through the variable manager, and exposes the monitors panel on a create.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

public class MonitorsPacket extends DebuggerPacket implements DebugConstants
{

    /**
     * Action codes: CREATE for a new monitor, UPDATE for refreshed values.
     */
    public static final int CREATE = 0;
    public static final int UPDATE = 1;

    private int m_action;
    private int m_varMask;
    private ArrayList m_descriptors;
    private ISeriesMessage m_msgObj;

    public MonitorsPacket()
    {
        super(DebuggerPacket.MONITORS); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_descriptors = null;
        m_msgObj = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        m_action = cl.readInt();
        m_varMask = cl.readInt();

        int n = cl.readInt();
        m_descriptors = new ArrayList(n);

        for (int i=0; i<n; i++)
        {
            VariableDescriptor desc = new VariableDescriptor();
            desc.read(cl);
            m_descriptors.add(desc);
        }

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
        {
            displayMessage(m_msgObj);

            // a failed create reopens the new monitor action for the variable
            if (m_action == CREATE && m_descriptors.size() > 0)
            {
                // The first descriptor's view, line and evaluation name become a valid selection,
                // so the "newmon" action opens for that same variable.
                VariableDescriptor desc = (VariableDescriptor)m_descriptors.get(0);
                m_ctxt.getActionGroup().setSelectionContext(desc.getViewId(),
                    desc.getLineNum(), desc.getEvalName(), ActionGroup.SELECTION_VALID);
                m_ctxt.getAction("newmon").run();
            }
        }
        else
        {
            VariableEvent event = null;

            // An action code other than CREATE or UPDATE leaves event null.
            switch (m_action)
            {
                case CREATE:
                    if (m_descriptors.size() > 0)
                    {
                        event = new VariableEvent(this, VariableEvent.MONITOR_CREATED,
                            2, m_descriptors, 0);

                        // The monitors panel is exposed only when at least one descriptor came
                        // back.
                        MonitorsPanel panel = (MonitorsPanel)m_ctxt.getPanel("monitors");
                        panel.expose();
                    }
                    break;

                case UPDATE:
                    event = new VariableEvent(this, VariableEvent.VARIABLES_AVAILABLE,
                        2, m_descriptors, 0);
                    break;
            }

            VariableManager vMgr = (VariableManager)m_ctxt.getManager("varmgr");
            vMgr.fireVariableEvent(event);
        }

        cleanUp();
    }
}
