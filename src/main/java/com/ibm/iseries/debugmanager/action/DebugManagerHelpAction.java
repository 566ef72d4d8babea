/*
 * Shows the debug manager overview help topic and registers with key code F1 and no modifier. run
 * gets the DebugManager singleton and asks Help.instance(0) to display the "dbgmgroverview" topic
 * with that singleton as owner.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.Help;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.KeyEvent;

/*
 * Action for "Help" menu item.
 */
public class DebugManagerHelpAction
extends Action
{

    public static final String             KEY = "help2"; //$NON-NLS-1$

    public DebugManagerHelpAction() 
    {
        super(KEY, MRI.get("DBG_HELP_MENU"), //$NON-NLS-1$
               KeyEvent.VK_F1, 0, true);
    }

    public void run()
    {
       DebugManager frame = DebugManager.instance();

       Help.instance(0).displayHelp("dbgmgroverview", frame); //$NON-NLS-1$
    }

}
