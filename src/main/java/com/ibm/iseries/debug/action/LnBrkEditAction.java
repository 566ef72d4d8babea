/*
 * Opens the breakpoint edit dialog on one or more breakpoints from the action group, after
 * enabling messages on the breakpoints panel. The program environment is marked unsaved unless the
 * dialog was canceled.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.BreakpointEditDialog;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * Edit breakpoints.
 * Uses the breakpoints stored in the action group.
 */
public class LnBrkEditAction extends Action
{
    public LnBrkEditAction()
    {
        super("editbrk", MRI.get("DBG_EDIT_BREAK_MENU"), KeyEvent.VK_F6, KeyEvent.CTRL_MASK, false);
    }

    public void run()
    {
        BreakpointsPanel bv = (BreakpointsPanel)m_ctxt.getPanel("breakpoints");
        bv.enableMessages();

        // Collect one or more breakpoints for the dialog.
        ActionGroup ag = m_ctxt.getActionGroup();
        ArrayList bl = null;
        // A lone m_brk is wrapped in a one-element list so the dialog always receives a list; if
        // both fields are null, that list holds a single null.
        if( ag.m_brks == null )
        {
            bl = new ArrayList(1);
            bl.add(ag.m_brk);
        }
        else
        {
            bl = ag.m_brks;
        }

        BreakpointEditDialog dialog = new BreakpointEditDialog(m_ctxt, MRI.get("DBG_EDIT_BREAK_DIALOG_TITLE"), bl);
        dialog.display(m_ctxt);

        if (!dialog.wasCanceled())
        {
            // A breakpoint list change has occured.
            m_ctxt.getPgmEnv().setSaved(false);
        }
    }
}
