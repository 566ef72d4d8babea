/*
 * Lets the user pick a .cer file and add it to the shared debug key store, then refreshes the
 * security preferences page so its certificate list shows the change.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugKeyStore;
import com.ibm.iseries.debug.util.MRI;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DebugSecurityAddCertificateAction extends Action
{
  public static final String KEY = "addcert";
  private PreferencesSecurityPage m_page = null;
  public DebugSecurityAddCertificateAction(PreferencesSecurityPage page)
  {
    super(KEY, MRI.get("DBG_ADD_CERTS_MENU"), 0, 0, true);
    m_page = page;
  }

  public void run()
  {
    JFileChooser chooser = new JFileChooser();
    String descr = "*.cer";
    String[] filterExt = {"cer"};
    FileNameExtensionFilter filter = new FileNameExtensionFilter(descr, filterExt);
    chooser.setFileFilter(filter);
    int returnedVal = chooser.showOpenDialog(null);
    // Cancel or a dialog error returns a different code, so nothing is added and the page is not
    // refreshed.
    if(returnedVal == JFileChooser.APPROVE_OPTION)
    {
      String fileName = chooser.getSelectedFile().getAbsolutePath();
      DebugKeyStore.instance().addCertificate(fileName);
      // The refresh comes after the add so that the page reads the key store's new contents.
      m_page.updateCertificates();
    }
  }


}
