package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.dialog.BreakpointDialog;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

/**
 * Change breakpoint properties.
 * Uses the breakpoint in the action group, or the first of its
 * breakpoint list if there is none.
 */
public class LnBrkChgAction extends Action
{
    public LnBrkChgAction()
    {
        super("brkp", MRI.get("DBG_BREAK_PROPERTIES_MENU"), 117, 3, false);
    }

    public void run()
    {
        BreakpointsPanel bv = (BreakpointsPanel)m_ctxt.getPanel("breakpoints");
        bv.enableMessages();

        ActionGroup ag = m_ctxt.getActionGroup();
        BreakpointDescriptor bd = (BreakpointDescriptor)ag.m_brk;
        // With no single breakpoint the group's list must be present and non-empty, or this fails.
        if( bd == null )
            bd = (BreakpointDescriptor)ag.m_brks.get(0);

        BreakpointDialog dialog = new BreakpointDialog(m_ctxt, MRI.get("DBG_BREAK_DIALOG_TITLE"), bd);
        dialog.display(m_ctxt);

        // The environment is marked unsaved only when the dialog was accepted.
        if (!dialog.wasCanceled())
        {
            // A breakpoint list change has occured.
            m_ctxt.getPgmEnv().setSaved(false);
        }
    }
}
