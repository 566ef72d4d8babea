package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.util.ActionGroup;

/**
 * Defines the action group for the Security preference setup.
 */
public class DebugSecurityActionGroup
extends ActionGroup
{
    /**
     * Null means no certificate context is set.
     */
    public String m_alias = null; // Alias for current certificate

    /**
     * Constructor, using PreferencesSecurityPage.
     *
     * @param securityPage The security page
     */
    public DebugSecurityActionGroup(PreferencesSecurityPage securityPage)
    {
        // Shares the security page's user configuration, and its actions act on that page.
        super(securityPage.getUserConfig());

        // Add the actions
        putAction(new DebugSecurityAddCertificateAction(securityPage));
        putAction(new DebugSecurityRemoveCertificateAction(securityPage));
    }

    /**
     * Set the context to the specified certificate name.
     *
     * @param alias Alias of the current certificate
     */
    public void setCertificateContext(String alias)
    {
        m_alias = alias;
    }

    /**
     * Clear the certificate context.
     */
    public void clearCertificateContext()
    {
        // Resets to null so getCertificate reports no current certificate.
        m_alias = null;
    }

    /**
     * Returns certificate alias
     *
     * @return Certificate alias for current context
     */
    public String getCertificate()
    {
        return m_alias;
    }

}
