package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for entering a TOTP for
 * Multi-Factor Authentication.
 */
public class AdditionalFactorDialog
               extends Dialog
{
  private static final String TOTP = "totp";

  private JPanel       m_panel;
  private JPanel       m_basePanel;
  private JTextField   m_totpCtrl;
  private String       m_system;
  private String       m_user;
  private String       m_totp;


  /**
   * Constructor.
   * @param  parent      Parent frame.
   * @param  systemName  System name of the iSeries server.
   * @param  userName    User name on the iSeries server.
   */
  public AdditionalFactorDialog(JFrame   parent,
                                String   systemName,
                                String   userName,
                                CommLink link)
  {
    // The dialog is modal, so the caller blocks until dispose is called from doOk or the dialog is
    // cancelled.
    super(parent, MRI.get("DBG_MFA"), true, null);
    init(systemName, userName);
  }


  /**
   * Initializes the dialog.
   */
  private void init(String systemName, String userName)
  {
    // The system name is stored in lowercase and the user in uppercase. The labels built later
    // uppercase both for display.
    m_system = Util.lower(systemName);
    m_user   = Util.upper(userName);
    // Starts empty so the field opens blank and getTOTP returns "" rather than null if the dialog
    // is cancelled.
    m_totp   = "";

    m_panel    = new JPanel(new BorderLayout());
    m_basePanel   = new JPanel(new BorderLayout());

    m_panel.setBorder(getEmptyBorder(0, 15, 15, 15));
    m_panel.add(m_basePanel, BorderLayout.NORTH);
    m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH);
    setContentPane(m_panel);

    addComponents();

    addWindowListener(new WndAdapter());
  }


  /**
   * Releases resources.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_panel       = null;
    m_basePanel   = null;
    m_totpCtrl    = null;
  }

 /**
  * Query method used to obtain the TOTP.
  * @return    The TOTP entered by the user.
  */
  public String getTOTP()
  {
    return m_totp;
  }

  /**
   * Add the components for the dialog.
   */
  private void addComponents()
  {
    // Listen for the escape key
    listenForEscape(m_panel);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(getEmptyBorder(20, 10, 0, 10));

    JLabel systemLbl    = Util.getAccessibleLabel(Util.upper(m_system));
    JLabel userLbl      = Util.getAccessibleLabel(Util.upper(m_user));
    JLabel totpLbl      = Util.getAccessibleLabel(Util.
                                       firstUpper(MRI.get("DBG_TOTP")));

    // Make the fixed pitch label font for system and user
    systemLbl.setFont(SettingsManager.getFixedPitchFont());
    userLbl.setFont(SettingsManager.getFixedPitchFont());

    // Add the system and user to the panel
    panel.add(new JLabel(MRI.get("DBGMGR_SYSTEM")));
    panel.add(systemLbl);
    panel.add(new JLabel(" "));
    panel.add(new JLabel(MRI.get("DBG_USER")));
    panel.add(userLbl);
    panel.add(new JLabel(" "));
    panel.add(totpLbl);

    // Create the totp field
    m_totpCtrl = new JTextField(m_totp, 6);
    m_totpCtrl.setActionCommand(TOTP);
    m_totpCtrl.addActionListener(this);
    
    // Letter spacing of 0.25 and size 25 make each digit of the code large and easy to tell apart.
    // The fixed pitch base font keeps every character the same width.
    Map<TextAttribute, Object> map = new HashMap<>();
    map.put(TextAttribute.TRACKING, .25);
    map.put(TextAttribute.SIZE, 25);
    m_totpCtrl.setFont(SettingsManager.getFixedPitchFont().deriveFont(map));
    // The empty border adds 5 pixels above and below inside the existing border so the larger font
    // is not clipped.
    m_totpCtrl.setBorder(BorderFactory.createCompoundBorder(m_totpCtrl.getBorder(),
        BorderFactory.createEmptyBorder(5, 0, 5, 0)));
    panel.add(m_totpCtrl);
    Util.setAccessible(m_totpCtrl, totpLbl);

    Util.setOrientation(systemLbl);
    Util.setOrientation(userLbl);
    Util.setOrientation(m_totpCtrl, totpLbl);

    // The panel is anchored to the leading edge: west for left-to-right locales and east
    // otherwise.
    m_basePanel.add(panel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
  }


  /**
   * Invoked when the OK button is clicked.
   */
  public void doOk()
  {
    // Only an empty entry is rejected here. Any non-empty text is accepted, including spaces or
    // letters, and the field's width of 6 columns does not limit how many characters can be typed.
    m_totp = m_totpCtrl.getText();

    if (m_totp.length() > 0)
    {
      setCanceled(false);
      dispose();
    }
    else
    {
      // Beep for a missing TOTP.
      getToolkit().beep();
      m_totpCtrl.requestFocus();
    }
  }

  /**
   * ActionListener method.  Listens for action events.
   */
  public void actionPerformed(ActionEvent event)
  {
    super.actionPerformed(event);

    String command = event.getActionCommand();

    // Enter in the TOTP field and the default OK action ("doit") both go through doOk, so
    // validation is the same either way.
    if (command.equals(TOTP) || command.equals("doit"))
    {
      doOk();
    }
  }

 /**
  * Helper class for custom rendering.
  * Empty.
  */
  private class DummyRenderer
                extends DefaultListCellRenderer
  {
    /**
     * Constructor.
     */
    public DummyRenderer()
     { // Do nothing
     }
  }

  /**
   * Inner class window adapter.
   */
  private class WndAdapter
                extends WindowAdapter
  {
    /**
     * The user has opened the dialog.
     * @param  event  Window event.
     */
    public void windowOpened(WindowEvent event)
    {
      // Focus is requested once the window is open, because a request made before the dialog is
      // shown may not take effect.
      m_totpCtrl.requestFocus();
    }
  }
}
