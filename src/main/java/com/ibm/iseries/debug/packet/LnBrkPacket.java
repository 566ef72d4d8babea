/*
 * Decodes a line-breakpoint change reported by the debug engine and applies it to the client. read
 * takes an action code, a counted list of breakpoint descriptors and an optional message from the
 * link. run resolves each descriptor's address, fires one breakpoint event to the breakpoint
 * manager, reports any message, and may scroll the active source view. run ends by releasing the
 * event and the packet.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.Toolbox;

import java.io.IOException;

public class LnBrkPacket extends DebuggerPacket
{

    /**
     * Action codes read into m_action. Only ADDED gets extra handling in run; the others go
     * straight into the event.
     */
    public static final int ADDED = 1;
    public static final int REMOVED = 2;
    public static final int ENABLED = 3;
    public static final int DISABLED = 4;

    private int m_action;
    private BreakpointDescriptor[] m_descriptors;
    private ISeriesMessage m_msgObj;

    public LnBrkPacket()
    {
        super(DebuggerPacket.LINE_BREAK); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        for (int i=0; i<m_descriptors.length; i++)
            m_descriptors[i] = null;
        m_descriptors = null;
        m_msgObj = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        // The read order must match what the engine writes: action, descriptor count, descriptors,
        // message flag, then the message.
        m_action = cl.readInt();
        int n = cl.readInt();
        m_descriptors = new BreakpointDescriptor[n];
        for (int i=0; i<n; i++)
        {
            BreakpointDescriptor desc = new BreakpointDescriptor();
            desc.read(cl);

            // descriptors without a group go into the current group
            if (desc.getGroupId() == -1)
            {
                // The manager lookup happens inside read, so the packet's context must already be
                // set when read is called.
                BreakpointGroupManager bgMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
                desc.setGroupId(bgMgr.getCurrentGroupId());
            }

            m_descriptors[i] = desc;
        }

        // A flag value of 1 means a message follows; any other value leaves m_msgObj null.
        boolean msg = cl.readInt() == 1;
        if (msg)
        {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(cl);
        }
    }

    public void run()
    {
        BreakpointEvent event = new BreakpointEvent(this, m_action, m_descriptors);

        PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
        BreakpointManager bMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");

        // Captured before the event is fired, so the dialog decision below reflects the state
        // before this change.
        boolean brksPending = bMgr.hasPendingBreakpoints();
        int n = m_descriptors.length;
        // Each address is derived from the descriptor's view id and line number, and is set before
        // the event is fired.
        for (int i=0; i<n; i++)
            m_descriptors[i].setAddress(pgmMgr.getViewAddress(m_descriptors[i].getViewId(), m_descriptors[i].getLineNum()));

        bMgr.fireBreakpointEvent(event);

        if (m_msgObj != null)
        {
            String msgText = Toolbox.instance().getMsgText(m_ctxt, m_msgObj);
            m_ctxt.setMessage(msgText);
            // The status line always gets the text, but the popup dialog is shown only when no
            // breakpoints were pending.
            if (!brksPending)
            {
                ISeriesMessageDialog dialog = new ISeriesMessageDialog(m_ctxt, m_msgObj);
                dialog.display(m_ctxt);
            }
        }

        // a single added breakpoint scrolls the active source view to its line
        if (m_action == ADDED && m_descriptors.length == 1 && m_ctxt.getActivePanel() == null)
        {
            String viewId = m_descriptors[0].getViewId();
            int lineNum = m_descriptors[0].getLineNum();

            DebugSource srcView = m_ctxt.getActiveSource();
            if (srcView != null && srcView.getViewId().equals(viewId))
            {
                // A view that holds the full source or the line can scroll itself. Otherwise the
                // source manager is asked to scroll that view to the line.
                if (srcView.isFullSource() || srcView.containsLineNum(lineNum))
                {
                    if (!srcView.isLineNumVisible(lineNum))
                        srcView.scrollToLineNum(lineNum, false);
                }
                else
                {
                    SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
                    srcMgr.requestSourceViewScroll(viewId, lineNum);
                }
            }
        }

        // cleanUp nulls the descriptor array, so nothing may use it after this point.
        event.cleanUp();
        cleanUp();
    }
}
