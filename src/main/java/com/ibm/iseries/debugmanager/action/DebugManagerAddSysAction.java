/*
 * Adds a system and user to the debug manager after checking that the user can sign on. run shows
 * a SignonDialog with empty starting fields. Unless it is canceled, run reads the system, user,
 * TOTP value and secure-connection preference and tries a Toolbox connection with them. It then
 * registers the user under that system through the DebugManager singleton.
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
 * Action for "Add system" menu item.
 */
public class DebugManagerAddSysAction
extends Action
{

    public static final String             KEY     = "addsys";  //$NON-NLS-1$

    private static final String             GIF = "/com/ibm/iseries/debugmanager/dbg040.gif"; //$NON-NLS-1$

    public DebugManagerAddSysAction()
    {
        super(KEY,  MRI.get("DBGMGR_ADD_SYSTEM_MENU"), 
                MRI.getIcon(2, GIF), KeyEvent.VK_F11, 0, true);
    }

    public void run()
    {
        // Show "add system" dialog
        SignonDialog dlg = new SignonDialog(DebugManager.instance(), 
                                            MRI.get("DBGMGR_ADD_SYSTEM_DIALOG_TITLE"), //$NON-NLS-1$
                                            "dbgmgraddsys", "", "", "", null); //$NON-NLS-4$
        dlg.display(DebugManager.instance());

        // Add system if dialog was not canceled
        if (!dlg.wasCanceled())
        {
            String system = dlg.getSystem();
            String userID = dlg.getUser();
            String totp = dlg.getTOTP();
            int securePref = dlg.getSecurePreference();
            
            // Connect to validate the user can sign on
            try
            {
                // The returned connection is discarded here, so the call only serves as a sign-on
                // check. An AS400SecurityException shows the password error and still falls
                // through to addUserToSystem. An unknown host or any other throwable shows its own
                // error and returns without adding anything.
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
            
            
            // Passes false as the third argument, unlike the add-user action, which passes the
            // dialog's remember-password choice.
            DebugManager.instance().addUserToSystem(dlg.getSystem(),
                                                    dlg.getUser(), false);            
        }
    }

}
