package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.BreakpointGroupDialog;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Create a new breakpoint group.
 */
public class NewBrkGrpAction extends Action
{
    public static final String GIF = "/com/ibm/iseries/debug/dbg043.gif"; //$NON-NLS-1$

    public NewBrkGrpAction()
    {
        super("ngrp", MRI.get("DBG_NEW_GROUP_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F8, KeyEvent.CTRL_MASK, false);
    }
    
    public void run()
    {
        // Starts with an empty name and no color, so the dialog supplies both.
        BreakpointGroupDialog dialog = new BreakpointGroupDialog(m_ctxt, MRI.get("DBG_NEW_GROUP_DIALOG_TITLE"), "dbgnewgrp", "", null, true); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.display(m_ctxt);
        if( !dialog.wasCanceled() )
        {
            // Add the new breakpoint group and render it as 
            // enabled by default.
            BreakpointGroupManager bmgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
            // The new group is always added as enabled.
            bmgr.addGroup(dialog.getName(), dialog.getColor(), true);

            // A breakpoint list change has occured.
            m_ctxt.getPgmEnv().setSaved(false);
        }
    }
}
