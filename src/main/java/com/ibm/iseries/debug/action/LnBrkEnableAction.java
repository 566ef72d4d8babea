package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.request.LnBrkRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Enable a breakpoint.
 * Uses the breakpoints stored in the action group.
 */
public class LnBrkEnableAction extends Action
{
    private static final String GIF = "/com/ibm/iseries/debug/dbg004.gif"; //$NON-NLS-1$

    public LnBrkEnableAction()
    {
        super("ebrk", MRI.get("DBG_ENABLE_BREAK_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F7, 0, false);
    }

    public void run()
    {
        m_ctxt.setMessage(MRI.get("DBG_REQUESTING_BREAK_OPERATION"));
        ((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).enableMessages();

        // Send the request with one or more breakpoints to the session.
        ActionGroup ag = m_ctxt.getActionGroup();
        LnBrkRequest req;
        // A list, when present, wins over the single breakpoint in the group.
        if( ag.m_brks != null )
             req = new LnBrkRequest(LnBrkRequest.ENABLE, ag.m_brks);
         else
            req = new LnBrkRequest(LnBrkRequest.ENABLE, (BreakpointDescriptor)ag.m_brk);
        // Operation code 3 is sent; the panel reports the outcome through its messages.
        m_ctxt.sendRequest(req);

        // A breakpoint list change has occured.
        m_ctxt.getPgmEnv().setSaved(false);
    }

}
