/*
 * Sends an ADD line-breakpoint request for the breakpoints in the action group. It first shows a
 * progress message and enables messages on the breakpoints panel, and afterwards it marks the
 * program environment unsaved.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.request.LnBrkRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Set a breakpoint.
 * Uses the breakpoints stored in the action group.
 */
public class LnBrkAddAction extends Action
{
    private static final String GIF = "/com/ibm/iseries/debug/dbg002.gif"; //$NON-NLS-1$

    public LnBrkAddAction()
    {
        super("abrk", MRI.get("DBG_ADD_BREAK_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F6, 0, false);
    }

    public void run()
    {
        m_ctxt.setMessage(MRI.get("DBG_REQUESTING_BREAK_OPERATION"));
        ((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).enableMessages();

        ActionGroup ag = m_ctxt.getActionGroup();
        LnBrkRequest req;
        // A non-null breakpoint list takes precedence, and the single m_brk is used only when
        // m_brks is null.
        if( ag.m_brks != null )
            req = new LnBrkRequest(LnBrkRequest.ADD, ag.m_brks);
        else
            req = new LnBrkRequest(LnBrkRequest.ADD, (BreakpointDescriptor)ag.m_brk);
        // Once the request is sent, the environment is marked unsaved here whatever the outcome of
        // the request.
        m_ctxt.sendRequest(req);

        // A breakpoint list change has occured.
        m_ctxt.getPgmEnv().setSaved(false);
    }

}
