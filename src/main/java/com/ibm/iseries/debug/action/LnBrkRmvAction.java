/*
 * Sends a REMOVE line-breakpoint request for the action group's breakpoints. It first announces
 * the request in the status area and enables breakpoints-panel messages, then marks the program
 * environment unsaved.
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
 * Remove breakpoints.
 * Uses the breakpoints stored in the action group.
 */
public class LnBrkRmvAction extends Action
{
    private static final String GIF = "/com/ibm/iseries/debug/dbg003.gif"; //$NON-NLS-1$

    public LnBrkRmvAction()
    {
        // Bound to Shift+F6, the shifted form of the add action's F6 key.
        super("rbrk", MRI.get("DBG_REMOVE_BREAK_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F6, KeyEvent.SHIFT_MASK, false);
    }

    public void run()
    {
        m_ctxt.setMessage(MRI.get("DBG_REQUESTING_BREAK_OPERATION"));
        ((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).enableMessages();

        ActionGroup ag = m_ctxt.getActionGroup();
        LnBrkRequest req;
        // m_brks wins when present; otherwise the single m_brk is sent.
        if( ag.m_brks != null )
            req = new LnBrkRequest(LnBrkRequest.REMOVE, ag.m_brks);
        else
            req = new LnBrkRequest(LnBrkRequest.REMOVE, (BreakpointDescriptor)ag.m_brk);
        // The unsaved flag is set regardless of the request's outcome.
        m_ctxt.sendRequest(req);

        // A breakpoint list change has occured.
        m_ctxt.getPgmEnv().setSaved(false);
    }
}
