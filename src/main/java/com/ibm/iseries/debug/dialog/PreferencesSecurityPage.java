package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.util.DebugKeyStore;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.debugmanager.DebugSecurityContextMenu;
import com.ibm.iseries.debugmanager.action.DebugSecurityActionGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 *  Modify Security preferences.
 */
public class PreferencesSecurityPage extends DialogTabPanel
        implements ActionListener, MouseListener {

    private Settings m_userCfg           = null;
    private JList    m_list              = null;
    private HashMap<String, X509Certificate>  m_certs             = null;
    private Vector<String>           m_aliases           = null;
    private DebugSecurityActionGroup m_actionGroup       = null;
    private DebugSecurityContextMenu m_contextMenu       = null;
    private JPanel                   m_panel             = null;
    private JPanel                   m_basePanel         = null;
    private int                      m_tlsSelection      = 0;

    private JRadioButton             m_alwaysSecureRadioButton   = null;
    private JRadioButton             m_nonSecureOnlyRadioButton  = null;

    private static PreferencesSecurityPage   s_instance         = null;


    // security connect setting
    public static final String       SECURITY_CONNECTION_KEY    = "securityConnection";
    public static final int          TLS_USER_SETTING           = -1;
    public static final int          NON_SECURE_ONLY            = 0;
    public static final int          ALWAYS_SECURE              = 1;

    // action identifiers
    private static final String      NON_SECURE_ONLY_ACTION     = "nonSecureOnly";
    private static final String      ALWAYS_SECURE_ACTION       = "alwaysSecure";
    private static final String      RESTORE_DEFAULTS_ACTION    = "restoreDefaults";

    // MRI constants
    private static final String      SECURITY_MRI               = "DBG_SECURITY";
    private static final String      TLS_MRI                    = "DBG_TLS";
    private static final String      ALWAYS_SECURE_MRI          = "DBG_ALWAYS_USE_SECURE";
    private static final String      ALWAYS_SECURE_TOOLTIP_MRI  = "DBG_ALWAYS_USE_SECURE_HELP";
    private static final String      NON_SECURE_ONLY_MRI        = "DBG_ALWAYS_USE_NON_SECURE";
    private static final String      NON_SECURE_ONLY_TOOLTIP_MRI = "DBG_ALWAYS_USE_NON_SECURE_HELP";
    private static final String      RESTORE_DEFAULTS_MRI       = "DBG_RESTORE_DEFAULTS";
    private static final String      MANAGE_CERTS_MRI           = "DBG_MANAGE_CA_CERTS_MENU";


    /**
     * Constructor.
     *
     * @param userCfg the Settings object reference
     */
    public PreferencesSecurityPage(Settings userCfg) {
        super(MRI.get(SECURITY_MRI), SettingsEvent.GENERAL);

        m_userCfg = userCfg;
        m_panel = new JPanel(new BorderLayout());
        m_basePanel = new JPanel();
        m_basePanel.setLayout(new BoxLayout(m_basePanel, BoxLayout.Y_AXIS));
        m_panel.setBorder(getEmptyBorder(5,5,5,5));
        m_panel.add(m_basePanel, BorderLayout.NORTH);

        // load TLS setting into selection variable
        m_tlsSelection = loadSecurityConnection();

        // setup radio button for always secure connections
        String title = MRI.get(ALWAYS_SECURE_MRI);
        m_alwaysSecureRadioButton = new JRadioButton(title);
        m_alwaysSecureRadioButton.setSelected(m_tlsSelection == ALWAYS_SECURE);
        m_alwaysSecureRadioButton.setActionCommand("alwaysSecure");
        m_alwaysSecureRadioButton.addActionListener(this);
        // Text placement follows the component orientation so right-to-left locales align
        // correctly.
        m_alwaysSecureRadioButton.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEADING : SwingConstants.TRAILING);
        m_alwaysSecureRadioButton.setToolTipText(MRI.get(ALWAYS_SECURE_TOOLTIP_MRI));

        // setup radio button for non-secure only connections
        String nonSecureTitle = MRI.get(NON_SECURE_ONLY_MRI);
        m_nonSecureOnlyRadioButton = new JRadioButton(nonSecureTitle);
        m_nonSecureOnlyRadioButton.setSelected(m_tlsSelection == NON_SECURE_ONLY);
        m_nonSecureOnlyRadioButton.setActionCommand("nonSecureOnly");
        m_nonSecureOnlyRadioButton.addActionListener(this);
        m_nonSecureOnlyRadioButton.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEADING : SwingConstants.TRAILING);
        m_nonSecureOnlyRadioButton.setToolTipText(MRI.get(NON_SECURE_ONLY_TOOLTIP_MRI));


        // add buttons to button group panel
        JPanel tlsPanel = new JPanel(new BorderLayout());
        // One column, any number of rows, with 3 pixels between the radio buttons.
        JPanel rbgPanel = new JPanel(new GridLayout(0,1,0,3));

        tlsPanel.setBorder(getTitledBorder(MRI.get(TLS_MRI)));
        tlsPanel.add(rbgPanel, BorderLayout.CENTER);
        rbgPanel.setBorder(getEmptyBorder(0,5,0,5));
        rbgPanel.add(m_alwaysSecureRadioButton);
        rbgPanel.add(m_nonSecureOnlyRadioButton);

        //create a button which restores the default settings
        String restoreDefaulsTxt = MRI.get(RESTORE_DEFAULTS_MRI);
        JButton restoreDefaults = new JButton(restoreDefaulsTxt);
        restoreDefaults.setAlignmentX(Component.CENTER_ALIGNMENT);
        restoreDefaults.setActionCommand(RESTORE_DEFAULTS_ACTION);
        restoreDefaults.addActionListener(this);

        // set-up components for accessibility
        Util.setAccessible(m_alwaysSecureRadioButton, title);
        Util.setAccessible(m_nonSecureOnlyRadioButton, nonSecureTitle);
        Util.setAccessible(restoreDefaults, restoreDefaulsTxt);

        //set-up components for bidirectional functionality
        Util.setOrientation(m_alwaysSecureRadioButton);
        Util.setOrientation(m_nonSecureOnlyRadioButton);
        Util.setOrientation(restoreDefaults);

        JPanel certPanel = new JPanel(new BorderLayout());
        certPanel.setBorder(getTitledBorder(MRI.get(MANAGE_CERTS_MRI)));

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBorder(getEmptyBorder(0,5,0,5));

        // load list of available certificates
        loadCertificateAliases();
        
        // The aliases vector must stay in the same order as the JList model, because selected
        // indexes are looked up in m_aliases.
        m_aliases = new Vector<String>(m_certs.keySet());

        m_list = new JList<String>(m_aliases);
        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane listScroller = new JScrollPane(m_list);
        listScroller.setPreferredSize(new Dimension(200, 250));
        listScroller.setMinimumSize(new Dimension(200, 250));

        // add certificate list to its panel
        listPanel.add(listScroller);

        certPanel.add(listPanel, BorderLayout.CENTER);


        // adjust layout of main panel
        m_basePanel.add(tlsPanel);
        m_basePanel.add(Box.createRigidArea(new Dimension(0,10)));
        m_basePanel.add(certPanel);
        
        m_basePanel.add(restoreDefaults);
        
        m_basePanel.add(Box.createVerticalGlue());


        // construct action group and context menu for the certificate list
        m_actionGroup = new DebugSecurityActionGroup(this);
        m_contextMenu = new DebugSecurityContextMenu(m_actionGroup);

        // Mouse presses are handled, and releases that are popup triggers on their platform.
        m_list.addMouseListener(this);

    }


    private class DummyRenderer extends DefaultListCellRenderer {

      public DummyRenderer() {
      }
    }


    /**
     * Returns a single instance of the PreferencesSecurityPage Class.
     *
     * @param settings the Settings object reference
     * @return returns a reference to the PreferencesSecurityPage instance
     */
    public static PreferencesSecurityPage instance(Settings settings) {
        // Double-checked creation: the page is built once and the first caller's Settings is kept;
        // later arguments are ignored.
        if (s_instance == null) {
            synchronized (PreferencesSecurityPage.class) {
                if (s_instance == null) {
                    s_instance = new PreferencesSecurityPage(settings);
                }
            }
        }
        return s_instance;
    }


    /**
     * Get the Component.
     *
     * @return the Component for the tab page
     */
    public JComponent getComponent()  {
        return(m_panel);
    }


    /**
     * Clean up any references.
     */
    public void cleanUp() {
        // The list, action group and context menu are kept, so calls that use them still work
        // after cleanup, but doOk would fail because the radio buttons are now null.
        m_panel = null;
        m_basePanel = null;
        m_alwaysSecureRadioButton = null;
        m_nonSecureOnlyRadioButton = null;
    }


    /**
     * Handle Apply.
     */
    public boolean doOk() {

        boolean changed = false;
        // Compared against the stored value rather than m_tlsSelection, which is read once at
        // construction and never refreshed, so it goes stale after a change is saved.
        int savedSelection = loadSecurityConnection();
        // Anything other than the non-secure button counts as always-secure, so a state with
        // neither button selected saves ALWAYS_SECURE.
        int selection = m_nonSecureOnlyRadioButton.isSelected() ? NON_SECURE_ONLY : ALWAYS_SECURE;

        if (selection != savedSelection) {
            m_userCfg.setInt(SECURITY_CONNECTION_KEY, selection);
            changed = true;
        }

        return changed;
    }


    /**
     *  Action performed method.
     *
     *  @param event the click event to process
     */
    public void actionPerformed(ActionEvent event)  {

        String  actionCommand = event.getActionCommand();

        if (actionCommand.equals(ALWAYS_SECURE_ACTION) || actionCommand.equals(NON_SECURE_ONLY_ACTION)) {
            // Compared by reference, which works only because the commands come from the shared
            // literal constants; an equal but separately built string would leave both buttons
            // cleared.
            m_alwaysSecureRadioButton.setSelected(actionCommand == ALWAYS_SECURE_ACTION);
            m_nonSecureOnlyRadioButton.setSelected(actionCommand == NON_SECURE_ONLY_ACTION);
        } else if (actionCommand.equals(RESTORE_DEFAULTS_ACTION)) {
            // in the RESTORE_DEFAULT action, TLS will be `off` by default as in initial debugger settings
            m_nonSecureOnlyRadioButton.setSelected(true);
            m_alwaysSecureRadioButton.setSelected(false);
        }

        // commit the dialog changes
        doOk();

    }


    /**
     * Load the TLS settings.
     *
     * @return security connection setting
     */
    private int loadSecurityConnection() {

        int securityConnection = 0;

        // read security connection setting - defaults to "non secure only"
        securityConnection = m_userCfg.getInt(SECURITY_CONNECTION_KEY, NON_SECURE_ONLY);

        // Only 0 and 1 are accepted; any other stored integer, including TLS_USER_SETTING (-1),
        // falls back to NON_SECURE_ONLY.
        switch (securityConnection) {
          case NON_SECURE_ONLY:             // valid settings
          case ALWAYS_SECURE:
            break;

          default:                          // bogus setting - load the default
            securityConnection = NON_SECURE_ONLY;
            break;
        }

        return securityConnection;
    }


    /**
     * Programmatically retrieves security connection setting.
     *
     * @return method selected by user for TLS connection
     */
    public int getSecureConnectionPreference() {
        // Returns the stored value, so radio changes saved by doOk are reflected here.
        return loadSecurityConnection();
    }


    /**
     * Load the certificates of the debugger's key store.
     */
    private void loadCertificateAliases() {
        m_certs = DebugKeyStore.instance().getCertificates();
    }


    /**
     * Regenerate list of certificates.
     */
    public void updateCertificates() {
        loadCertificateAliases();
        
        // update list of certificates
        m_aliases = new Vector<String>(m_certs.keySet());

        m_list.setListData(m_aliases);
    }

    /**
     * Obtain selected certificate.
     *
     * @return the certificate held by the action group
     */
    public String getSelectedCertificate() {
        return m_actionGroup.getCertificate();
    }


    /**
     * Get the Settings.
     *
     * @return the user configuration Settings
     */
    public Settings getUserConfig() {
        return(m_userCfg);
    }

    /**
     * Enable the actions based on the context.
     */
    private void prepareActionContext() {

      int     selectedIndex   = m_list.getSelectedIndex();

      boolean addEnabled = true;
      boolean rmvEnabled = false;

      if (selectedIndex >= 0) {
        rmvEnabled = true;

        // Index came from m_list, so it is valid for m_aliases as long as both were set from the
        // same vector.
        String alias = m_aliases.elementAt(selectedIndex);

        if (alias != null) {
          m_actionGroup.setCertificateContext(alias);
        }
      }

      m_actionGroup.getAction("addcert").setEnabled(addEnabled);
      m_actionGroup.getAction("rmvcert").setEnabled(rmvEnabled);

    }

    /**
     * Enable the actions for an empty context.
     */
    private void clearActionContext() {
      m_actionGroup.getAction("addcert").setEnabled(true);
      m_actionGroup.getAction("rmvcert").setEnabled(false);
    }



    /**
     * Handle a popup menu.
     *
     * @param event the mouse event
     * @return true if it was handled, false otherwise
     */
    private boolean handlePopupMenu(MouseEvent event) {

        boolean handled = false;

        if (event.isPopupTrigger()) {

          Component source = (Component)event.getSource();

          if (source == m_list) {

            int locationToIndex = m_list.locationToIndex(event.getPoint());

            if (locationToIndex >= 0) {

              // Right-clicking an unselected row selects it and sets the action context for this menu.
              if (m_list.isSelectedIndex(locationToIndex) == true) {
                prepareActionContext();
              } else {
                m_list.setSelectedIndex(locationToIndex);
                prepareActionContext();
              }

            } else {
              // Popup over empty space below the last row: only add stays enabled.
              clearActionContext();
            }

          } else {
            // This should never happen.
            clearActionContext();
          }

          m_contextMenu.show(source, event.getX(), event.getY());

          handled = true;

        } else {

          // Non-popup presses refresh the action context from the current selection so the menu
          // actions match it.
          prepareActionContext();

        }

        // Double-click shows the selected certificate; with an empty map the lookup would give
        // null and toString would throw.
        if (event.getClickCount() > 1) {

          if (m_list.getSelectedIndex() >= 0) {
            String alias   = m_aliases.elementAt(m_list.getSelectedIndex());
            X509Certificate certificate = m_certs.get(alias);
            
            // A fresh frame is created only as the message parent and is never shown or disposed.
            JFrame temporary = new JFrame();
            Util.infoMessage(temporary, MRI.get("DBG_CERTIFICATE"), certificate.toString());
          }

        }

        return handled;
    }

    /**
     * Mouse pressed method.
     *
     * @param event the mouse event
     */
    public void mousePressed(MouseEvent event) {
      handlePopupMenu(event);
    }

    /**
     * Mouse released method.
     *
     * @param event the mouse event
     */
    public void mouseReleased(MouseEvent event) {
      if (event.isPopupTrigger()) {
        handlePopupMenu(event);
      }
    }

    /**
     * Mouse clicked method (not used).
     *
     * @param event the mouse event
     */
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Mouse entered method (not used).
     *
     * @param event the mouse event
     */
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Mouse exited method (not used).
     *
     * @param event the mouse event
     */
    public void mouseExited(MouseEvent event) {
    }


}
