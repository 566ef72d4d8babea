/*
 * Removes every breakpoint of every breakpoint group in one REMOVE request. Unless prompting was
 * turned off with setPrompt, the user must first confirm. Descriptors from all groups of the group
 * manager are then gathered into one list and sent, and the program environment is marked unsaved.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.request.LnBrkRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * Remove all saved breakpoints.
 */
public class LnBrkRmvAllAction extends Action
{
    private static final String GIF = "/com/ibm/iseries/debug/dbg006.gif"; //$NON-NLS-1$

    /**
     * True by default, so run asks for confirmation unless setPrompt(false) was called beforehand.
     */
    private boolean m_prompt = true;
    
    public LnBrkRmvAllAction()
    {
        super("rabrk", MRI.get("DBG_REMOVE_ALL_BREAK_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F6, KeyEvent.ALT_MASK, false);
    }
    
    public void setPrompt(boolean prompt)
    {
        m_prompt = prompt;
    }
    
    public void run()
    {
        // Confirm this operation.
        int response = Util.YES;
        // Without a prompt the response stays YES, so the removal goes ahead without asking.
        if( m_prompt )
        {
            response = Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_REMOVE_ALL_BREAK_TITLE"), MRI.get("DBG_REMOVE_ALL_BREAK_WARNING"));
        }

        if( response == Util.YES )
        {
            // Go through the 'manager' and find all breakpoint descriptors.
            BreakpointGroupManager bmgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");

            ArrayList all = new ArrayList();
            ArrayList list = bmgr.getGroups();
            // Each group is handed the shared list all to add its descriptors to; with no groups,
            // the request is still sent with an empty list.
            for( int i=0, c=list.size(); i<c; ++i )
            {
                ((BreakpointGroup)list.get(i)).getDescriptors(all);
            }
            
            m_ctxt.setMessage(MRI.get("DBG_REQUESTING_BREAK_OPERATION"));
            ((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).enableMessages();

            // Send the remove request for all breakpoints.
            LnBrkRequest req = new LnBrkRequest(LnBrkRequest.REMOVE, all);
            m_ctxt.sendRequest(req);

            // A breakpoint list change has occured.
            m_ctxt.getPgmEnv().setSaved(false);

            // Now free up old list.
            all.clear();
        }
    }
}
