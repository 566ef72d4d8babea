/*
 * Removes systems from the debug manager after confirmation and registers with key code F11 and
 * the Shift mask. run lists the manager's currently selected systems in a PickFromListDialog.
 * Unless the dialog is canceled, it passes the items still selected there to removeSystems.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.KeyEvent;

/*
 * Action for "Remove system" menu item.
 */
public class DebugManagerRmvSysAction
extends Action
{

    public static final String             KEY     = "rmvsys";//$NON-NLS-1$

    private static final String             GIF = "/com/ibm/iseries/debugmanager/dbg037.gif"; //$NON-NLS-1$

    public DebugManagerRmvSysAction()
    {
        super(KEY,  MRI.get("DBGMGR_REMOVE_SYSTEM_MENU"),  //$NON-NLS-1$
               MRI.getIcon(2, GIF), KeyEvent.VK_F11, KeyEvent.SHIFT_MASK, false);
    }

    public void run()
    {
        // Confirm removal of system
        PickFromListDialog dlg = new PickFromListDialog(DebugManager.instance(),
                                                        MRI.get("DBG_CONFIRM_RMV_DIALOG_TITLE"),  //$NON-NLS-1$
                                                        MRI.get("DBGMGR_SYSTEMS_TO_REMOVE_LABEL"), MRI.get("DBG_REMOVE"),//$NON-NLS-1$ //$NON-NLS-2$
                                                        "dbgmgrrmvsys", DebugManager.instance().getSelectedSystems(), //$NON-NLS-1$
                                                        PickFromListDialog.SELECT_ALL);
        dlg.display(DebugManager.instance());

        // Remove system if dialog was not canceled
        if (!dlg.wasCanceled())
        {
            DebugManager.instance().removeSystems(dlg.getSelectedItems());
        }
    }

}
