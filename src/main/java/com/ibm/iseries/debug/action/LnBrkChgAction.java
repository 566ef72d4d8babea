package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.dialog.BreakpointDialog;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Change breakpoint properties.
 * Uses the breakpoint in the action group, or the first of its
 * breakpoint list if there is none.
 */
public class LnBrkChgAction extends Action
{
    public LnBrkChgAction()
    {
        super("brkp", MRI.get("DBG_BREAK_PROPERTIES_MENU"), KeyEvent.VK_F6, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, false);
    }

    public void run()
    {
        BreakpointsPanel bv = (BreakpointsPanel)m_ctxt.getPanel("breakpoints");
        bv.enableMessages();

        ActionGroup ag = m_ctxt.getActionGroup();
        BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
        BreakpointDescriptor bd = (BreakpointDescriptor)ag.m_brk;
        // With no single breakpoint the group's list must be present and non-empty, or this fails.
        if( bd == null )
            bd = (BreakpointDescriptor)ag.m_brks.get(0);
        // After an add the context still holds the line's template (state 0): use the breakpoint set there
        else if( bd.getState() == BreakpointDescriptor.REMOVED && brkMgr.getBreakpoints(bd.getViewId()).breakpointExists(bd.getLineNum()) )
            bd = brkMgr.getBreakpoints(bd.getViewId()).getDescriptor(bd.getLineNum());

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
