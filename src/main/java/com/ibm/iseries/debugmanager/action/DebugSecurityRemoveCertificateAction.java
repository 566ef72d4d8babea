/*
 * Removes the certificate currently selected on the security preferences page from the shared
 * debug key store, then refreshes that page.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugKeyStore;
import com.ibm.iseries.debug.util.MRI;

public class DebugSecurityRemoveCertificateAction extends Action
{
  public static final String KEY = "rmvcert";
  private PreferencesSecurityPage m_page = null;
  public DebugSecurityRemoveCertificateAction(PreferencesSecurityPage page)
  {
    super(KEY, MRI.get("DBG_REMOVE_CERTS_MENU"), 0, 0, true);
    m_page = page;
  }

  public void run()
  {
    String cert = m_page.getSelectedCertificate();
    // With no selection the page returns null, and the action does nothing, not even a refresh.
    if(cert != null)
    {
      DebugKeyStore.instance().removeCertificate(cert);
      m_page.updateCertificates();
    }  
  }


}
