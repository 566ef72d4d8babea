/*
 * Removes users from the system currently selected in the debug manager and registers with key
 * code F12 and the Shift mask. run reads the action group's m_system, formats a localized
 * confirmation message around that system name and lists that system's users in a
 * PickFromListDialog. Unless it is canceled, the chosen users go to removeUsersFromSystem.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;

/*
 * Action for "Remove user" menu item.
 */
public class DebugManagerRmvUserAction
extends Action
{

    public static final String             KEY = "rmvusr";  //$NON-NLS-1$

    private static final String             GIF = "/com/ibm/iseries/debugmanager/dbg039.gif";  //$NON-NLS-1$

    public DebugManagerRmvUserAction() 
    {
        super(KEY, MRI.get("DBGMGR_REMOVE_USER_MENU"),  //$NON-NLS-1$
               MRI.getIcon(2, GIF), KeyEvent.VK_F12, KeyEvent.SHIFT_MASK, false);
    }

    public void run()
    {
        String system = DebugManager.instance().getActionGroup().m_system;

        // Confirm removal of users
        Object[] arguments = { system };
        // MessageFormat puts the system name in place of {0} in the localized pattern; for
        // example, system "SYSA" with a pattern like "Remove users from {0}" gives "Remove users
        // from SYSA".
        String rmvMsg = MessageFormat.format(MRI.get("DBGMGR_REMOVE_USER_FMT"), arguments); //$NON-NLS-1$
        String[] items = DebugManager.instance().getUsers(system);

        // Unlike the remove-system action, this passes 0 rather than SELECT_ALL as the last
        // argument.
        PickFromListDialog dlg = new PickFromListDialog(DebugManager.instance(),
                                                        MRI.get("DBG_CONFIRM_RMV_DIALOG_TITLE"), //$NON-NLS-1$
                                                        rmvMsg, MRI.get("DBG_REMOVE"), //$NON-NLS-1$
                                                        "dbgmgrrmvusr", items, 0); //$NON-NLS-1$
        dlg.display(DebugManager.instance());

        // Remove users if dialog was not canceled
        if (!dlg.wasCanceled())
        {
            DebugManager.instance().removeUsersFromSystem(system,
                                                          dlg.getSelectedItems());
        }
    }

}
