/*
 * Closes the debug manager when its menu item runs by calling dispose on the DebugManager
 * singleton. The action passes 0 for both its key code and modifier arguments.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

/*
 * Action for "Close" menu item.
 */
public class DebugManagerCloseAction
extends Action
{

    public static final String             KEY = "close2"; //$NON-NLS-1$

    public DebugManagerCloseAction()
    {
        super(KEY, MRI.get("DBGMGR_CLOSE_MENU"), 0, 0, true); //$NON-NLS-1$
    }

    public void run()
    {
        DebugManager frame = DebugManager.instance();

        frame.dispose();
    }

}
