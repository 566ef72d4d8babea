/*
 * Opens the preferences dialog for the debug manager and registers with key code P and the Ctrl
 * mask. run builds two tab pages, one for keys and one for security, both backed by the manager's
 * user configuration. It shows them in a PreferencesDialog that also receives the manager's
 * settings manager.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.dialog.PreferencesKeysPage;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.Event;
import java.awt.event.KeyEvent;

/*
 * Action for "Preferences" menu item.
 */
public class DebugManagerPreferencesAction
extends Action
{

    public static final String             KEY = "prefs2"; //$NON-NLS-1$

    public DebugManagerPreferencesAction()
    {
        super(KEY, MRI.get("DBG_PREFERENCES_MENU"),  //$NON-NLS-1$
              KeyEvent.VK_P, Event.CTRL_MASK, true);
    }

    public void run()
    {
        DebugManager parent = DebugManager.instance();
        Settings userConfig = parent.getUserConfig();
        // The array order is the order in which the pages are handed to the dialog. The keys page
        // is the only one that also gets the manager's menu bar besides the configuration.
        DialogTabPanel[] pages = new DialogTabPanel[] {
            new PreferencesKeysPage(userConfig, parent.getMenubar()),
                new PreferencesSecurityPage(userConfig)
        };

        PreferencesDialog dlg = new PreferencesDialog(parent,
                                                      parent.getSettingsManager(),
                                                      MRI.get("DBG_PREFERENCES_DIALOG_TITLE"), //$NON-NLS-1$
                                                      pages);
        dlg.display(parent);
    }

}
