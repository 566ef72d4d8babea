/*
 * Adds another user to the system currently selected in the debug manager. run opens a
 * SignonDialog pre-filled with the action group's m_system and with the system field disabled, so
 * only the user and credentials can be entered. Unless it is canceled, run tries a Toolbox
 * connection with those values. It then records the user and the dialog's remember-password choice
 * through the DebugManager singleton.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.KeyEvent;
import java.net.UnknownHostException;

import javax.swing.JFrame;

/*
 * Action for "Add user" menu item.
 */
public class DebugManagerAddUserAction
extends Action
{

    public static final String             KEY = "addusr"; //$NON-NLS-1$

    private static final String             GIF = "/com/ibm/iseries/debugmanager/dbg038.gif"; //$NON-NLS-1$

    public DebugManagerAddUserAction()
    {
        super(KEY, MRI.get("DBGMGR_ADD_USER_MENU"),  //$NON-NLS-1$
                MRI.getIcon(2, GIF), KeyEvent.VK_F12, 0, false);
    }

    public void run()
    {
        // Show "add user" dialog
        SignonDialog dlg = new SignonDialog(DebugManager.instance(), 
                                            MRI.get("DBGMGR_ADD_USER_DIALOG_TITLE"), //$NON-NLS-1$
                                            "dbgmgraddusr", DebugManager.instance().getActionGroup().m_system, "", "", null); //$NON-NLS-5$
        // Disabled before display, so the new user cannot be tied to a system other than the one
        // selected in the manager.
        dlg.disableSystem();
        dlg.display(DebugManager.instance());

        // Add user if dialog was not canceled
        if (!dlg.wasCanceled())
        {
            String system = dlg.getSystem();
            String userID = dlg.getUser();
            String totp = dlg.getTOTP();
            int securePref = dlg.getSecurePreference();
            
            // Connect to validate the user can sign on
            try
            {
                // Only a sign-on check, and the result is discarded. An AS400SecurityException
                // just shows the password error and continues to addUserToSystem. An unknown host
                // or any other throwable returns early, so no user is recorded.
                Toolbox.instance().getAS400(system, userID, totp, securePref, null);
            }
            catch (AS400SecurityException e)
            {
                Util.showPasswordError(new JFrame());
            }
            catch (UnknownHostException e)
            {
                Util.showUnknownHostError(new JFrame(), system);
                return;
            }
            catch (Throwable e)
            {
               Util.showCommError(new JFrame(), system);
               return;
            }
            
            
            DebugManager.instance().addUserToSystem(dlg.getSystem(),
                                                    dlg.getUser(),
                                                    dlg.rememberPassword());
        }
    }

}
