/*
 * Runs a modal sign-on dialog that collects a system name, user id, password, an optional
 * additional-factor code and a TLS choice, and also builds remember-password controls. Each
 * constructor stores the link and then calls init, which seeds the value fields from its arguments
 * and from the PasswordSecurity singleton, builds the panels and installs a focus listener.
 * Pressing Enter in any text field, or issuing the OK command, reaches doOk through
 * actionPerformed. doOk copies the controls into the value fields and closes the dialog only when
 * system, user and password are all non-empty. Callers read the results through the getters after
 * the dialog closes, and getPassword returns the password only once.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.PasswordSecurity;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * SignonDialog
 * <p>
 * Queries user for a System, User Id and Password.
 *
 */
public class SignonDialog extends Dialog
{
   /**
    * Action commands given to the controls; actionPerformed compares against these to decide
    * between submitting and enabling or disabling the days box.
    */
   private final static String SYSTEM = "sys";
   private final static String USER = "usr";
   private final static String PW = "pw";
   private final static String TOTP = "totp";
   private final static String TLS = "tls";
   private final static String REMEMBER = "rem";

   /**
    * The days box lists 1 to DAYS_MAX, and a day count maps to index count - 1, so 5 days selects
    * index 4.
    */
   private static final int DAYS_MAX = 14;
   private final static int DAYS_DEFAULT = 5;
   /**
    * doOk cuts a longer additional-factor entry down to this many characters.
    */
   private final static int TOTP_MAX = 64;

   private JPanel    m_panel;
   private JPanel    m_basePanel;
   private JTextField    m_systemCtrl;
   private JTextField    m_userCtrl;
   private JPasswordField m_pwCtrl;
   private JTextField    m_totpCtrl;
   private JCheckBox m_tlsCtrl;
   private JCheckBox m_rememberCtrl;
   private JComboBox<String> m_daysCtrl;

   /**
    * These values are copied from the controls only in doOk, and the getters read them rather than
    * the controls, so the getters still work after cleanUp nulls the controls.
    */
   private String m_system;
   private String m_user;
   private String m_pw;
   private String m_totp;
   private boolean m_tls;
   private boolean m_remember;
   private int m_rememberDays = DAYS_DEFAULT;
   private CommLink m_commLink;
   /**
    * init sets this to true before addComponents runs, and addComponents reads it to decide
    * whether to add the additional-factor label and field rows.
    */
   private boolean m_showTOTP = false;

   /**
    * Constructor
    */
   public SignonDialog(JDialog    owner,
                       String     title,
                       String     helpId,
                       String     system,
                       String     user,
                       String     pw,
                       CommLink   link)
   {
      super(owner, title, true, helpId);

      // The link must be stored before init runs, because init reads m_commLink to choose the
      // default TLS state.
      m_commLink = link;
      init(system, user, pw);
   }

   /**
    * Constructor
    */
   public SignonDialog(JFrame    owner,
                       String     title,
                       String     helpId,
                       String     system,
                       String     user,
                       String     pw,
                       CommLink   link)
   {
      super(owner, title, true, helpId);

      m_commLink = link;
      init(system, user, pw);
   }

   /**
    * Init
    */
   private void init(String system, String user, String pw)
   {
      // Initial values are normalised with firstUpper; the getters and the text fields apply lower
      // or upper case again.
      m_system = Util.firstUpper(system);
      m_user = Util.firstUpper(user);
      m_pw = pw;
      m_totp = "";

      // TLS starts unchecked and is turned on only by the checks below.
      m_tls = false;
      // A supplied link's secure preference takes priority; the global preference is used only
      // when no link is given. Only ALWAYS_SECURE selects TLS.
      if (m_commLink != null) // pre-select secure connection, if set
      {
         if (m_commLink.getSecurePreference() == PreferencesSecurityPage.ALWAYS_SECURE)
            m_tls = true;
      }
      else // pre-select secure connection from preference
      {
         if (Util.secureConnectionPreference() == PreferencesSecurityPage.ALWAYS_SECURE)
            m_tls = true;
      }

      m_remember = PasswordSecurity.instance().rememberPassword();
      // addComponents selects index days - 1, so this value is expected to be between 1 and
      // DAYS_MAX.
      m_rememberDays = PasswordSecurity.instance().rememberPasswordDays();
      m_showTOTP = true;

      m_panel = new JPanel(new BorderLayout());
      m_basePanel = new JPanel(new BorderLayout());

      m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
      m_panel.add(m_basePanel, BorderLayout.NORTH);
      // The fields sit at the top and the OK and cancel buttons at the bottom.
      m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH);

      setContentPane(m_panel);
      // This must run after m_panel and m_basePanel exist, because it registers Escape on m_panel
      // and fills m_basePanel.
      addComponents();
      addWindowListener(new WndAdapter());
   }

   /**
    * @see Dialog#cleanUp
    */
   public void cleanUp()
   {
      // Only the control references are dropped; the value fields stay so the getters keep
      // working.
      super.cleanUp();

      m_panel = null;
      m_basePanel = null;
      m_systemCtrl = null;
      m_userCtrl = null;
      m_pwCtrl = null;
      m_totpCtrl = null;
      m_rememberCtrl = null;
      m_tlsCtrl = null;
      m_daysCtrl = null;
   }

   /**
    * Disable the System field.
    */
   public void disableSystem()
   {
      // This only works after construction, because the system field is created in init.
      m_systemCtrl.setEnabled(false);
   }

   /**
    * Get System.
    */
   public String getSystem()
   {
      return Util.lower(m_system);
   }

   /**
    * Get User Id.
    */
   public String getUser()
   {
      return Util.upper(m_user);
   }

   /**
    * Get Password.
    */
   public String getPassword()
   {
      // The password is cleared as it is handed out, so a second call returns an empty string.
      String pw = m_pw;
      m_pw = "";
      return pw;
   }

   /**
    * Get Additional Factor
    */
   public String getTOTP()
   {
      return m_totp;
   }

   /**
    * Get Secure preference
    */
   public int getSecurePreference()
   {
      // The checkbox maps to just two preference values: checked gives ALWAYS_SECURE and unchecked
      // gives NON_SECURE_ONLY.
      if (m_tls)
         return PreferencesSecurityPage.ALWAYS_SECURE;
      return PreferencesSecurityPage.NON_SECURE_ONLY;
   }

   /**
    * Get the remember password checkbox state
    */
   public boolean rememberPassword()
   {
      return m_remember;
   }


   /**
    * Get the remember password days
    */
   public int rememberPasswordDays()
   {
      return m_rememberDays;
   }

   private void addComponents()
   {
      listenForEscape(m_panel);

      JPanel     labelPanel,
                 fieldPanel,
                 tlsPanel,
                 rememberPanel;
      JLabel     systemLabel,
                 userLabel,
                 pwLabel,
                 totpLabel,
                 daysLabel;

      // Labels and fields use matching one-column grids with the same gap, so row N of labels
      // lines up with row N of fields; the additional-factor row is added to both grids under the
      // same flag so they stay aligned.
      labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      fieldPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      // Flow alignment follows the text direction, leading edge first.
      tlsPanel = new JPanel(new FlowLayout(m_isLtoR ? FlowLayout.LEFT : FlowLayout.RIGHT));
      rememberPanel = new JPanel(new FlowLayout(m_isLtoR ? FlowLayout.LEFT : FlowLayout.RIGHT));

      labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
      fieldPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
      tlsPanel.setBorder(getEmptyBorder(0, 10, 0, 10));
      rememberPanel.setBorder(getEmptyBorder(0, 10, 0, 10));

      systemLabel = Util.getAccessibleLabel(MRI.get("DBG_SYSTEM_LABEL"));
      userLabel = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
      pwLabel = Util.getAccessibleLabel(MRI.get("DBG_PASSWORD_LABEL"));
      totpLabel = Util.getAccessibleLabel(MRI.get("DBG_ADDITIONAL_FACTOR_LABEL"));
      daysLabel = Util.getAccessibleLabel(MRI.get("DBG_DAYS"));

      labelPanel.add(systemLabel);
      labelPanel.add(userLabel);
      labelPanel.add(pwLabel);

      if (m_showTOTP)
      {
         labelPanel.add(totpLabel);
      }

      // The system name is shown in lower case; 25 columns sets the preferred width of the field
      // column.
      m_systemCtrl = new JTextField(Util.lower(m_system), 25);
      m_systemCtrl.setActionCommand(SYSTEM);
      m_systemCtrl.addActionListener(this);

      m_systemCtrl.setFont(SettingsManager.getFixedPitchFont());

      // The user id is shown in upper case.
      m_userCtrl = new JTextField(Util.upper(m_user));
      m_userCtrl.setActionCommand(USER);
      m_userCtrl.addActionListener(this);

      m_userCtrl.setFont(SettingsManager.getFixedPitchFont());

      // All text fields share this dialog as their listener, so Enter in any of them submits
      // through doOk.
      m_pwCtrl = new JPasswordField(m_pw);
      m_pwCtrl.setActionCommand(PW);
      m_pwCtrl.addActionListener(this);

      m_totpCtrl = new JTextField(m_totp);
      m_totpCtrl.setActionCommand(TOTP);
      m_totpCtrl.addActionListener(this);

      m_totpCtrl.setFont(SettingsManager.getFixedPitchFont());

      fieldPanel.add(m_systemCtrl);
      fieldPanel.add(m_userCtrl);
      fieldPanel.add(m_pwCtrl);
      if (m_showTOTP)
      {
         fieldPanel.add(m_totpCtrl);
      }

      String tlsLabel = MRI.get("DBG_TLS");
      m_tlsCtrl = new JCheckBox(tlsLabel, m_tls);
      m_tlsCtrl.setActionCommand(TLS);
      m_tlsCtrl.addActionListener(this);

      String rememberLabel =MRI.get("DBG_REMEMBER_PASSWORD_LABEL");
      m_rememberCtrl = new JCheckBox(rememberLabel, m_remember);
      m_rememberCtrl.setActionCommand(REMEMBER);
      m_rememberCtrl.addActionListener(this);

      m_daysCtrl = new JComboBox<>();
      m_daysCtrl.setRenderer(new DummyRenderer());

      // This fills the box with the strings "1" to "14".
      for (int i = 1; i <= DAYS_MAX; i++)
      {
         m_daysCtrl.addItem(String.valueOf(i));
      }

      // The days box is enabled only while remember is checked, and actionPerformed keeps it that
      // way when the box is toggled.
      m_daysCtrl.setEnabled(m_remember);
      m_daysCtrl.setSelectedIndex(m_rememberDays - 1);
      m_daysCtrl.setMaximumRowCount(DAYS_MAX);

      Util.setAccessible(m_systemCtrl, systemLabel);
      Util.setAccessible(m_userCtrl, userLabel);
      Util.setAccessible(m_pwCtrl, pwLabel);
      Util.setAccessible(m_totpCtrl, totpLabel);
      Util.setAccessible(m_tlsCtrl, tlsLabel);
      Util.setAccessible(m_daysCtrl, daysLabel);
      Util.setAccessible(m_rememberCtrl, rememberLabel);

      Util.setOrientation(rememberPanel);
      Util.setOrientation(tlsPanel);
      Util.setOrientation(m_systemCtrl, systemLabel);
      Util.setOrientation(m_userCtrl, userLabel);
      Util.setOrientation(m_pwCtrl, pwLabel);
      Util.setOrientation(m_totpCtrl, totpLabel);
      Util.setOrientation(m_tlsCtrl);
      Util.setOrientation(m_daysCtrl, daysLabel);
      Util.setOrientation(m_rememberCtrl);

      rememberPanel.add(m_rememberCtrl);
      rememberPanel.add(m_daysCtrl);
      rememberPanel.add(daysLabel);

      tlsPanel.add(m_tlsCtrl);

      // The label column goes on the leading side, west for left-to-right text and east otherwise.
      m_basePanel.add(labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
      m_basePanel.add(fieldPanel, BorderLayout.CENTER);
      m_basePanel.add(tlsPanel, BorderLayout.SOUTH);
   }

   /**
    * Perform OK button logic.
    */
   public void doOk()
   {
      // The password is read as a char array so the copy can be zeroed once it is turned into
      // m_pw.
      char ca[] = m_pwCtrl.getPassword();

      // Values are copied before the checks, so on failure the dialog stays open and the fields
      // already hold what was typed.
      m_system = m_systemCtrl.getText();
      m_user = m_userCtrl.getText();
      m_pw = new String(ca);
      m_tls = m_tlsCtrl.isSelected();
      m_remember = m_rememberCtrl.isSelected();
      m_rememberDays = m_daysCtrl.getSelectedIndex() + 1;
      m_totp = m_totpCtrl.getText();

      // For example, a 70-character entry keeps only its first 64 characters.
      if (!m_totp.isEmpty() && (m_totp.length() > TOTP_MAX)) // Check the TOTP length is valid
      {
         m_totp = m_totp.substring(0, TOTP_MAX); // Must be max of 64
      }

      for (int i = 0; i < ca.length; i++)
         ca[i] = 0;

      // Only system, user and password are required; an empty additional factor is accepted.
      if ((m_system.length() > 0) &&
          (m_user.length() > 0) &&
          (m_pw.length() > 0))
      {
         PasswordSecurity.instance().remember(m_system, m_user, m_pw, false, 0);
         // Marking the dialog as not canceled before dispose lets the caller tell OK apart from
         // Escape or cancel.
         setCanceled(false);
         dispose();
      }
      else if (m_system.length() == 0)
      {
         // On failure, the first empty field in the order system, user, password gets a beep and
         // the focus, and the dialog stays open.
         getToolkit().beep();
         m_systemCtrl.requestFocus();
      }
      else if (m_user.length() == 0)
      {
         getToolkit().beep();
         m_userCtrl.requestFocus();
      }
      else if (m_pw.length() == 0)
      {
         getToolkit().beep();
         m_pwCtrl.requestFocus();
      }
   }

   /**
    * @see Dialog#actionPerformed
    */
   public void actionPerformed(ActionEvent event)
   {
      // The superclass handles the standard buttons first; the TLS checkbox has no branch here
      // because doOk reads its state directly.
      super.actionPerformed(event);
      String actionCommand = event.getActionCommand();

      if (actionCommand.equals(SYSTEM) || actionCommand.equals(USER) ||
          actionCommand.equals(PW) || actionCommand.equals(TOTP) || actionCommand.equals("doit"))
      {
         doOk();
      }
      else if (actionCommand.equals(REMEMBER))
      {
         m_daysCtrl.setEnabled(m_rememberCtrl.isSelected());
      }
   }

   /**
    * Focus goes to the first field whose initial value was empty, so a pre-filled system and user
    * put the cursor in the password field.
    */
   private class WndAdapter extends WindowAdapter
   {
      public void windowOpened(WindowEvent e)
      {
         // focus the first empty field
         if (m_system.length() == 0)
            m_systemCtrl.requestFocus();
         else if (m_user.length() == 0)
            m_userCtrl.requestFocus();
         else
            m_pwCtrl.requestFocus();
      }
   }

   /**
    * Adds nothing to DefaultListCellRenderer, so the days box draws its items with the default
    * cell rendering.
    */
   private class DummyRenderer extends DefaultListCellRenderer
   {
      public DummyRenderer ()
      {

      }
   }
}
