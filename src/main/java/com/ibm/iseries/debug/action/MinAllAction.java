/*
 * Delegates to the desktop to minimize all its windows; the action is registered with key code 0
 * and starts disabled.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
 * Minimize all windows.
 */
public class MinAllAction extends Action
{
    public MinAllAction()
    {
        super("mina", MRI.get("DBG_MINIMIZE_ALL_MENU"), 0, 0, false);
    }
    
    public void run()
    {
        m_ctxt.getDesktop().minimizeAll();
    }
}
