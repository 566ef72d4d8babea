/*
 * Shows the user-preferences dialog. run fetches the current user settings once, builds five tab
 * pages from that same Settings object (the keys page also gets the menu bar), and passes the
 * pages with the settings manager to a PreferencesDialog shown over the main frame.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.PreferencesColorsPage;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.dialog.PreferencesFontsPage;
import com.ibm.iseries.debug.dialog.PreferencesGeneralPage;
import com.ibm.iseries.debug.dialog.PreferencesKeysPage;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;

import java.awt.event.KeyEvent;

/**
* This action will display the preferences dialog.
* Brings up the dialog that manipulates the user settings.
**/
public class PreferencesAction extends Action
{
	public PreferencesAction()
   {
		super("prefs", MRI.get("DBG_PREFERENCES_MENU"),
            KeyEvent.VK_P, KeyEvent.CTRL_MASK, true);
	}

	public void run()
   {
      Settings curSettings = m_ctxt.getUserConfig();
      // Each page is built from the same curSettings instance rather than a copy of its own.
      DialogTabPanel[] tabPanels =
      {
         new PreferencesGeneralPage(curSettings),
         new PreferencesColorsPage(curSettings),
         new PreferencesFontsPage(curSettings),
         new PreferencesKeysPage(curSettings, m_ctxt.getMenubar()),
         new PreferencesSecurityPage(curSettings)
      };
      // The dialog is built and displayed in one expression, and no reference to it is kept once
      // display returns.
      new PreferencesDialog(m_ctxt.getJFrame(),
                            (SettingsManager)m_ctxt.getManager("settmgr"),
                            MRI.get("DBG_PREFERENCES_DIALOG_TITLE"),
                            tabPanels).display(m_ctxt);
	}
}
