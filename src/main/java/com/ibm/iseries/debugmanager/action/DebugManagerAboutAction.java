/*
 * Opens the about dialog over the debug manager when its menu item runs. The constructor registers
 * the action under KEY with a localized menu label, and run builds an AboutDebuggerDialog from
 * localized strings and the image resource named by GIF, then displays it with the DebugManager
 * singleton as parent.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

/*
 * Action for "About Debug Manager" menu item.
 */
public class DebugManagerAboutAction
extends Action
{

    public static final String             KEY         = "about2"; //$NON-NLS-1$

    private static final String             GIF        = "/com/ibm/iseries/debugmanager/dbg064.gif"; //$NON-NLS-1$

    public DebugManagerAboutAction()
    {
        super(KEY, MRI.get("DBGMGR_ABOUT_MENU"), 0, 0, true); //$NON-NLS-1$
    }

    public void run()
    {
        AboutDebuggerDialog dlg = new AboutDebuggerDialog(DebugManager.instance(),
                                                          MRI.get("DBG_ABOUT_DEBUG_MANAGER"), //$NON-NLS-1$
                                                          MRI.get("DBGMGR_TITLE_BAR"), 0.0, //$NON-NLS-1$
                                                          MRI.getIcon(2, GIF));
        dlg.display(DebugManager.instance());
    }

}
