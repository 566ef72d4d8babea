/*
 * Clears the debug manager's messages through the DebugManager singleton when the menu item runs.
 * The constructor registers the action with key code F3, no modifier and a localized label.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.KeyEvent;

/*
 * Action for "Clear messages" menu item.
 */
public class DebugManagerClearMsgsAction
extends Action
{

    public static final String KEY   = "clear"; //$NON-NLS-1$

    public DebugManagerClearMsgsAction()      
    {
        super(KEY, MRI.get("DBGMGR_CLEAR_MESSAGES_MENU"),  //$NON-NLS-1$
               KeyEvent.VK_F3, 0, true);
    }

    public void run()
    {
        DebugManager.instance().clearMessages();
    }

}
