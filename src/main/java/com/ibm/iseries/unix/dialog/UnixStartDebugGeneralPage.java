package com.ibm.iseries.unix.dialog;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.dialog.TokenEditorDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class UnixStartDebugGeneralPage extends DialogTabPanel
                                   implements ActionListener, FocusListener
{
   // Constants for action commands
   //
   private static final String PGM       = "pgm";
   private static final String PARMS     = "parms";
   private static final String SUBMIT    = "submit";
   private static final String SPECIFY   = "specify";
   private static final String LIBPATH   = "libpath";
   private static final String ENVVARS  = "envvars";
   private static final String CMD       = "cmd";
   private static final String PID       = "pid";
   private static final String RECENT    = "recent";
   private static final String BROWSE    = "browse";
   private static final String EDIT_PARMS  = "editparms";
   private static final String EDIT_LIBPATH = "editlib";
   private static final String EDIT_ENVVAR = "editenv";

   // Key to quickly identify aliases of form '*alias'
   private static final String USER_KEY_FLAG       = "*";
 
   // Text field width (in columns)
   private static final int TEXT_FIELD_WIDTH = 25;

   // Our parent's window (used by the browse process dialog)
   private DebugWindow m_wnd;

   // Dialog's parent tab (used to bring us to front if ENTER occurs on
   // wrong tab)
   //
   private JTabbedPane m_parent;

   // Access to settings manager
   private SettingsManager m_settingsMgr;

   // User config data
   private Settings m_userCfg;
   private Settings m_userAliases;

   // Overall tab panel
   private JPanel m_panel;

   // Box panel to hold the other panels
   private JPanel m_boxPanel;

   // Info panel and further sub-panels
   private JPanel m_infoPanel;
   private JPanel m_methodPanel;
   private JPanel m_pgmPanel;
   private JPanel m_pidPanel;

   // Labels
   private JLabel m_pgmPathLabel;
   private JLabel m_pgmParmsLabel;
   private JLabel m_libPathLabel;
   private JLabel m_envVarsLabel;
   private JLabel m_cmdLabel;
   private JLabel m_pidLabel;

   // Controls
   private JRadioButton m_submitCtrl;
   private JRadioButton m_specifyCtrl;
   private JTextField m_pgmPathCtrl;
   private JTextField m_pgmParmsCtrl;
   private JTextField m_libPathCtrl;
   private JTextField m_envVarsCtrl;
   private JTextField m_cmdCtrl;
   private JTextField m_pidCtrl;
   private JButton m_recentButton;
   private JButton m_browseButton;
   private JButton m_editParmsButton;
   private JButton m_editLibPathButton;
   private JButton m_editEnvButton;

   // Current values
   // NOTE: The strings are fully resolved unless otherwise noted
   //
   private String m_pgmPath;
   private String m_pgmParms;
   private String m_libPath;
   private String m_envVars;
   private String m_cmd;
   private String m_pid;
   private boolean m_submitJob;
   private String m_user;

   // Constructors
   //
   public UnixStartDebugGeneralPage(DebugWindow wndParent,
                                JTabbedPane parent,
                                SettingsManager settingsMgr,
                                String system,
                                String user,
                                String pid)
   {
      super(MRI.get("DBG_GENERAL"), 0);
      addTopComponents(wndParent, parent, settingsMgr, system, user, pid);
   }

   public UnixStartDebugGeneralPage(DebugWindow wndParent,
                                JTabbedPane parent,
                                SettingsManager settingsMgr,
                                String system,
                                String user)
   {
      super(MRI.get("DBG_GENERAL"), 0);
      addTopComponents(wndParent, parent, settingsMgr, system, user, "");
   }

   // Adds top components to overall page
   //
   public void addTopComponents(DebugWindow wndParent,
                                JTabbedPane parent,
                                SettingsManager settingsMgr,
                                String system,
                                String user,
                                String pid)
   {
      // Initialize settings
      m_wnd = wndParent;
      m_parent = parent;
      m_settingsMgr = settingsMgr;

      // Initialize user settings
      //
      m_userCfg = m_settingsMgr.getUserConfig();

      // Initialize user aliases
      //
      m_userAliases = m_settingsMgr.getUserAliases();

      // Initialize from user config
      //
      if(pid.length() > 0)
      {
         // Use given PID and force specified debugger method
         //
         m_pid = pid;
         m_submitJob = false;
         m_pgmPath = "";
         m_pgmParms = "";
         m_libPath = "";
         m_envVars = "";
         m_cmd = "";
      }
      else
      {
         // Use saved PID from config
         //
         m_pid = m_userCfg.getString("strdbgPID", "");

         // NOTE: By default, debug method is to create and debug new job
         //
         m_submitJob = m_userCfg.getBool("strdbgSubmit", true);
         m_pgmPath = m_userCfg.getString("strdbgPgmPath", "");
         m_pgmParms = m_userCfg.getString("strdbgPgmParms", "");
         m_libPath = m_userCfg.getString("strdbgLibPath", "");
         m_envVars = m_userCfg.getString("strdbgEnvVars", "");
         m_cmd = m_userCfg.getString("strdbgCmd", "");
      }

      // Initialize current user profile
      //
      m_user = user;

      // Create top panels
      //
      m_panel = new JPanel(new BorderLayout());
      m_boxPanel = new JPanel();
      m_infoPanel = new JPanel(new BorderLayout());
      m_methodPanel = new JPanel(new GridLayout(0, 1));
      m_pgmPanel = new JPanel(new BorderLayout());
      m_pidPanel = new JPanel(new BorderLayout());

      // Add components to panels
      //
      addComponents(system, user);

      // Add panels to container in tabbed pane
      //
      Dimension gap = new Dimension(0, 10);
      m_boxPanel.setLayout(new BoxLayout(m_boxPanel, BoxLayout.Y_AXIS));
      m_boxPanel.add(m_infoPanel);
      m_boxPanel.add(Box.createRigidArea(gap));
      m_boxPanel.add(m_methodPanel);
      m_boxPanel.add(Box.createRigidArea(gap));
      m_boxPanel.add(m_pgmPanel);
      m_boxPanel.add(Box.createRigidArea(gap));
      m_boxPanel.add(m_pidPanel);
      m_boxPanel.add(Box.createRigidArea(gap));
      m_boxPanel.add(Box.createVerticalGlue());
      m_boxPanel.setBorder(getEmptyBorder(5, 5, 5, 5));
      m_panel.add(m_boxPanel, BorderLayout.NORTH);
   }

   /**
    * Focus goes to the first field of the active method, with its text selected so typing replaces
    * it.
    */
   public void setDefaultFocus()
   {
      // Set focus to appropriate program parm field
      //
      if(m_submitJob)
      {
         m_pgmPathCtrl.requestFocus();
         m_pgmPathCtrl.selectAll();
      }
      else
      {
         m_pidCtrl.requestFocus();
         m_pidCtrl.selectAll();
      }
   }

   /**
    * In attach mode the program path, parms and command are reported as empty, whatever is stored,
    * so callers cannot pick up stale submit values. Library path and environment variables are
    * returned in both modes.
    */
   public String getPgmPath()
   {
      return (m_submitJob ? m_pgmPath : "");
   }

   public String getPgmParms()
   {
      return (m_submitJob ? m_pgmParms : "");
   }

   public String getLibPath()
   {
      // Requested to debug a job - allow libpath
      //
      return m_libPath;
   }

   public String getEnvVars()
   {
      // Requested to debug a job - allow environment variables.
      //
      return m_envVars;
   }

   public String getCommand()
   {
      return (m_submitJob ? m_cmd : "");
   }

   public String getPid()
   {
      return m_pid;
   }

   public boolean getSubmit()
   {
      return m_submitJob;
   }

   // Adds components to panel
   //
   private void addComponents(String system, String user)
   {
      // NOTE: The objects here are needed later on
      //
      ArrayList labels = new ArrayList();

      // Add info panel
      //
      createInfoPanel(system, user, labels);

      // Add method panel
      //
      createMethodPanel(labels);

      // Add program panel
      //
      createPgmPanel(labels);

      // Add process panel
      //
      createPidPanel(labels);

      // Compute overall max label width
      //
      int max = 0;
      // Labels from every panel are padded to the widest preferred width so the text fields in
      // separate bordered panels line up in one column.
      int count = labels.size();
      for(int i = 0; i < count; i++)
      {
         JLabel label = (JLabel) labels.get(i);
         Dimension size = label.getPreferredSize();
         if(size.width > max)
         {
            max = size.width;
         }
      }

      // Set size of all labels to max width
      //
      for(int i = 0; i < count; i++)
      {
         JLabel label = (JLabel) labels.get(i);
         Dimension size = label.getPreferredSize();
         size.width = max;
         label.setPreferredSize(size);
      }

      // Compute overall max button size (so they all look the same!)
      //
      Dimension textFieldSize = m_pgmPathCtrl.getPreferredSize();
      Dimension recentButtonSize = m_recentButton.getPreferredSize();
      Dimension browseButtonSize = m_browseButton.getPreferredSize();
      Dimension editParmsButtonSize = m_editParmsButton.getPreferredSize();
      if(recentButtonSize.width < browseButtonSize.width)
      {
         recentButtonSize.width = browseButtonSize.width;
      }
      if(recentButtonSize.width < editParmsButtonSize.width)
      {
         recentButtonSize.width = editParmsButtonSize.width;
      }

      // Try to make button height same as text field
      //
      if((recentButtonSize.height - textFieldSize.height) < 10)
      {
         recentButtonSize.height = textFieldSize.height;
         browseButtonSize.height = textFieldSize.height;
         editParmsButtonSize.height = textFieldSize.height;
      }

      // Set button sizes to max
      //
      m_recentButton.setPreferredSize(recentButtonSize);  
      m_editLibPathButton.setPreferredSize(recentButtonSize);
      m_editEnvButton.setPreferredSize(recentButtonSize);
      m_editParmsButton.setPreferredSize(recentButtonSize);  
      m_browseButton.setPreferredSize(recentButtonSize);

      // Initially enable/disable appropriate controls
      //
      enablePidControls(!m_submitJob);
      enablePgmControls(m_submitJob);
   }

   // Creates top information panel of dialog tab
   //
   private void createInfoPanel(String system, String user, ArrayList labels)
   {
      // Create labels and values panels
      //
      JPanel labelsPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      JPanel valuesPanel = new JPanel(new GridLayout(0, 1, 0, 3));

      // Create labels
      //
      JLabel systemLabel = Util.getAccessibleLabel(MRI.get("DBG_SYSTEM_LABEL"));
      JLabel userLabel = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
 
      // Create values displayed
      //
      JLabel systemValue = Util.getAccessibleLabel(Util.firstUpper(system));
      JLabel userValue = Util.getAccessibleLabel(Util.firstUpper(user));

      // Add labels and values to panels
      //
      labelsPanel.setBorder(getEmptyBorder(5, 5, 5, 10));
      labelsPanel.add(systemLabel);
      labelsPanel.add(userLabel);

      // Add labels to list
      //
      labels.add(systemLabel);
      labels.add(userLabel);

      valuesPanel.setBorder(getEmptyBorder(5, 10, 5, 10));
      valuesPanel.add(systemValue);
      valuesPanel.add(userValue);

      // Set appropriate accessible names and roles
      Util.setAccessible(systemValue, systemLabel);
      Util.setAccessible(userValue, userLabel);

      // Set orientation of components appropriately
      Util.setOrientation(systemValue, systemLabel);
      Util.setOrientation(userValue, userLabel);

      // Now add sub-panels to info panel
      //
      m_infoPanel.add(labelsPanel, (m_isLtoR ? BorderLayout.WEST :
                                               BorderLayout.EAST));
      m_infoPanel.add(valuesPanel, BorderLayout.CENTER);
   }

   // Creates panel containing radio buttons to specify debugger method
   //
   private void createMethodPanel(ArrayList labels)
   {
      // Create labels
      //
      String submitLabel = MRI.get("DBG_SUBMIT_AND_DEBUG_PROGRAM");
      String specifyLabel = MRI.get("DBG_DEBUG_EXISTING_PROCESS");
  
      // Create radio controls
      //
      m_submitCtrl = new JRadioButton(submitLabel);
      m_submitCtrl.setSelected(m_submitJob);
      m_submitCtrl.setActionCommand(SUBMIT);
      m_submitCtrl.addActionListener(this);
      m_submitCtrl.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEFT :
                                                     SwingConstants.RIGHT);

      m_specifyCtrl = new JRadioButton(specifyLabel);
      m_specifyCtrl.setSelected(!m_submitJob);
      m_specifyCtrl.setActionCommand(SPECIFY);
      m_specifyCtrl.addActionListener(this);
      m_specifyCtrl.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEFT :
                                                      SwingConstants.RIGHT);

      // Add radio button to button group
      //
      ButtonGroup group = new ButtonGroup();
      group.add(m_submitCtrl);
      group.add(m_specifyCtrl);

      // Set appropriate accessible names and roles.
      Util.setAccessible(m_submitCtrl,submitLabel);
      Util.setAccessible(m_specifyCtrl,specifyLabel);

      // Set orientation of components appropriately
      Util.setOrientation(m_submitCtrl);
      Util.setOrientation(m_specifyCtrl);

      // Add components to panel
      //
      m_methodPanel.setBorder(getTitledBorder(MRI.get("DBG_SELECT_METHOD")));
      m_methodPanel.add(m_submitCtrl);
      m_methodPanel.add(m_specifyCtrl);
   }

   // Creates panel for program to debug
   //
   private void createPgmPanel(ArrayList labels)
   {
      // Create labels and values panels
      //
      JPanel labelsPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      JPanel valuesPanel = new JPanel(new GridLayout(0, 1, 0, 3));

      // Create buttons panel
      //
      JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 0, 3));

      // Create labels
      //
      m_pgmPathLabel = Util.getAccessibleLabel(MRI.get("DBG_PROGRAM_LABEL"));
      m_pgmParmsLabel = Util.getAccessibleLabel(
                                            MRI.get("DBG_PARAMETERS_LABEL"));
      m_libPathLabel = Util.getAccessibleLabel(MRI.get("DBG_LIBPATH_LABEL"));
      m_envVarsLabel = Util.getAccessibleLabel(
                                       MRI.get("DBG_ENVIRONMENT_VARIABLES_LABEL"));
      m_cmdLabel = Util.getAccessibleLabel(MRI.get("DBG_INIT_CMD_LABEL"));

      // Add labels to panel
      //
      labelsPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
      labelsPanel.add(m_pgmPathLabel);
      labelsPanel.add(m_pgmParmsLabel);
      labelsPanel.add(m_libPathLabel);
      labelsPanel.add(m_envVarsLabel);
      labelsPanel.add(m_cmdLabel);

      // Add labels to list
      //
      labels.add(m_pgmPathLabel);
      labels.add(m_pgmParmsLabel);
      labels.add(m_libPathLabel);
      labels.add(m_envVarsLabel);
      labels.add(m_cmdLabel);

      // Create value controls
      //
      m_pgmPathCtrl = new JTextField(m_pgmPath, TEXT_FIELD_WIDTH);
      m_pgmPathCtrl.setActionCommand(PGM);
      m_pgmPathCtrl.addActionListener(this);
      m_pgmPathCtrl.addFocusListener(this);
      m_pgmParmsCtrl = new JTextField(m_pgmParms, TEXT_FIELD_WIDTH);
      m_pgmParmsCtrl.setActionCommand(PARMS);
      m_pgmParmsCtrl.addActionListener(this);
      m_pgmParmsCtrl.addFocusListener(this);
      m_libPathCtrl = new JTextField(m_libPath, TEXT_FIELD_WIDTH);
      m_libPathCtrl.setActionCommand(LIBPATH);
      m_libPathCtrl.addActionListener(this);
      m_libPathCtrl.addFocusListener(this);
      m_envVarsCtrl = new JTextField(m_envVars, TEXT_FIELD_WIDTH);
      m_envVarsCtrl.setActionCommand(ENVVARS);
      m_envVarsCtrl.addActionListener(this);
      m_envVarsCtrl.addFocusListener(this);
      m_cmdCtrl = new JTextField(m_cmd, TEXT_FIELD_WIDTH);
      m_cmdCtrl.setActionCommand(CMD);
      m_cmdCtrl.addActionListener(this);
      m_cmdCtrl.addFocusListener(this);

      // Add controls to panel
      //
      valuesPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
      valuesPanel.add(m_pgmPathCtrl);
      valuesPanel.add(m_pgmParmsCtrl);
      valuesPanel.add(m_libPathCtrl);
      valuesPanel.add(m_envVarsCtrl);
      valuesPanel.add(m_cmdCtrl);

      // Create buttons
      //
      // NOTE: Button labels are such that they readily indicate what
      //       they will do (e.g., 'Recent...', etc.)
      //
      Insets margins = new Insets(0, 2, 0, 2);
  
      // Recent button
      //
      String recentLabel = MRI.get("DBG_RECENT_WITH_ELLIPSIS");
      m_recentButton = new JButton(recentLabel);
      m_recentButton.setActionCommand(RECENT);
      m_recentButton.addActionListener(this);
      m_recentButton.setMargin(margins);

      // Disable button if no recent programs to show
      //
      if(m_settingsMgr.getRecentPgms().size() == 0)
      {
         m_recentButton.setEnabled(false);
      }

      // Edit parms button
      //
      String editLabel = MRI.get("DBG_EDIT_WITH_ELLIPSIS");
      m_editParmsButton = new JButton(editLabel);
      m_editParmsButton.setActionCommand(EDIT_PARMS);
      m_editParmsButton.addActionListener(this);
      m_editParmsButton.setMargin(margins);

      // Edit environment variables and libpath button
      //
      m_editLibPathButton = new JButton(editLabel);
      m_editLibPathButton.setActionCommand(EDIT_LIBPATH);
      m_editLibPathButton.addActionListener(this);
      m_editLibPathButton.setMargin(margins);

      m_editEnvButton = new JButton(editLabel);
      m_editEnvButton.setActionCommand(EDIT_ENVVAR);
      m_editEnvButton.addActionListener(this);
      m_editEnvButton.setMargin(margins);

      buttonsPanel.setBorder(getEmptyBorder(5, 0, 10, 10));
      buttonsPanel.add(m_recentButton);
      buttonsPanel.add(m_editParmsButton);
      buttonsPanel.add(m_editLibPathButton);
      buttonsPanel.add(m_editEnvButton);

      // Filler so the buttons line up with the text fields
      buttonsPanel.add(new JLabel(" "));

      // Add sub-panels to main panel
      //
      m_pgmPanel.setBorder(getTitledBorder(MRI.get("DBG_PROGRAM_TO_DEBUG")));
      m_pgmPanel.add(labelsPanel, (m_isLtoR ? BorderLayout.WEST :
                                              BorderLayout.EAST));
      m_pgmPanel.add(valuesPanel, BorderLayout.CENTER);
      m_pgmPanel.add(buttonsPanel, (m_isLtoR ? BorderLayout.EAST :
                                               BorderLayout.WEST));

      // Set appropriate accessible names and roles
      Util.setAccessible(m_pgmPathCtrl,m_pgmPathLabel);
      Util.setAccessible(m_pgmParmsCtrl,m_pgmParmsLabel);
      Util.setAccessible(m_libPathCtrl,m_libPathLabel);
      Util.setAccessible(m_envVarsCtrl,m_envVarsLabel);
      Util.setAccessible(m_cmdCtrl,m_cmdLabel);
      Util.setAccessible(m_recentButton,recentLabel);
      // The library path Edit button gets no accessible name or orientation here, unlike the other
      // two Edit buttons.
      Util.setAccessible(m_editParmsButton,editLabel);
      Util.setAccessible(m_editEnvButton,editLabel);

      // Set orientation of components appropriately
      
      Util.setOrientation(m_pgmPathCtrl,m_pgmPathLabel);
      Util.setOrientation(m_pgmParmsCtrl,m_pgmParmsLabel);
      Util.setOrientation(m_libPathCtrl,m_libPathLabel);
      Util.setOrientation(m_envVarsCtrl,m_envVarsLabel);
      Util.setOrientation(m_cmdCtrl,m_cmdLabel);
      Util.setOrientation(m_recentButton);
      Util.setOrientation(m_editParmsButton);
      Util.setOrientation(m_editEnvButton);
   }


   // Creates panel for process to debug
   //
   private void createPidPanel(ArrayList labels)
   {
      // Create label and value panel
      //
      JPanel labelsPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      JPanel valuesPanel = new JPanel(new GridLayout(0, 1, 0, 3));

      // Create buttons panel
      //
      JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 0, 3));

      // Create labels
      //
      m_pidLabel = Util.getAccessibleLabel(MRI.get("DBG_PROCESS_ID_LABEL"));

      // Add labels to panel
      //
      labelsPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
      labelsPanel.add(m_pidLabel);

      // Add labels to list
      //
      labels.add(m_pidLabel);

      // Create value controls
      //
      m_pidCtrl = new JTextField(m_pid, TEXT_FIELD_WIDTH);
      m_pidCtrl.setActionCommand(PID);
      m_pidCtrl.addActionListener(this);

      // Add controls to panel
      //
      valuesPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
      valuesPanel.add(m_pidCtrl);

      // Create buttons
      //
      // NOTE: Button labels are such that they readily indicate what
      //       they will do (e.g., 'Browse...', etc.)
      //
      Insets margins = new Insets(0, 0, 0, 0);

      // Browse button
      //
      String browseLabel = MRI.get("DBG_BROWSE_WITH_ELLIPSIS");
      m_browseButton = new JButton(browseLabel);
      m_browseButton.setActionCommand(BROWSE);
      m_browseButton.addActionListener(this);
      m_browseButton.setMargin(margins);

      // Add to buttons panel
      //
      buttonsPanel.setBorder(getEmptyBorder(5, 0, 10, 10));
      buttonsPanel.add(m_browseButton);

      // Set appropriate accessible names and roles.
      Util.setAccessible(m_pidCtrl,m_pidLabel);
      Util.setAccessible(m_browseButton,browseLabel);

      // Set orientation of components appropriately
      Util.setOrientation(m_pidCtrl,m_pidLabel);
      Util.setOrientation(m_browseButton);

      // Add sub-panels to main panel
      //
      m_pidPanel.setBorder(getTitledBorder(MRI.get("DBG_PROCESS_TO_DEBUG")));
      m_pidPanel.add(labelsPanel, (m_isLtoR ? BorderLayout.WEST :
                                              BorderLayout.EAST));
      m_pidPanel.add(valuesPanel, BorderLayout.CENTER);
      m_pidPanel.add(buttonsPanel, (m_isLtoR ? BorderLayout.EAST :
                                               BorderLayout.WEST));	
   }

   // Enables/disables process controls
   //
   private void enablePidControls(boolean bEnable)
   {
      m_pidLabel.setEnabled(bEnable);
      m_pidCtrl.setEnabled(bEnable);
      // Making the field non-opaque when disabled lets the panel background show through, so the
      // disabled field looks greyed.
      m_pidCtrl.setOpaque(bEnable);
      m_browseButton.setEnabled(bEnable);
   }

   // Enables/disables program controls
   //
   private void enablePgmControls(boolean bEnable)
   {
      m_pgmPathLabel.setEnabled(bEnable);
      m_pgmPathCtrl.setEnabled(bEnable);
      m_pgmPathCtrl.setOpaque(bEnable);
      m_pgmParmsLabel.setEnabled(bEnable);
      m_pgmParmsCtrl.setEnabled(bEnable);
      m_pgmParmsCtrl.setOpaque(bEnable);
      m_libPathLabel.setEnabled(bEnable);
      m_libPathCtrl.setEnabled(bEnable);
      m_libPathCtrl.setOpaque(bEnable);
      m_envVarsLabel.setEnabled(bEnable);
      m_envVarsCtrl.setEnabled(bEnable);
      m_envVarsCtrl.setOpaque(bEnable);
      m_cmdLabel.setEnabled(bEnable);
      m_cmdCtrl.setEnabled(bEnable);
      m_cmdCtrl.setOpaque(bEnable);
      m_recentButton.setEnabled(bEnable);
      m_editParmsButton.setEnabled(bEnable);
      m_editLibPathButton.setEnabled(bEnable);
      m_editEnvButton.setEnabled(bEnable);
   }

   // Shows dialog and lets user pick recent stored program
   //
   private void doRecent()
   {
      // Get list of recent programs
      //
      ArrayList recentPgms = m_settingsMgr.getRecentPgms();
      int uCount = recentPgms.size();

      // Check for no recent programs to choose from
      //
      if(uCount == 0)
      {
         // Nothing to do - disable button (force reselection)
         //
         m_recentButton.setEnabled(false);
         return;
      }

      // Build list for use in dialog
      //
      String list[] = new String[uCount];
      for(int i = 0; i < uCount; i++)
      {
         PgmDescriptor desc = (PgmDescriptor) recentPgms.get(i);
         list[i] = desc.getPgmPath();
      }
      PickFromListDialog dialog =
         new PickFromListDialog(getDialog(),
                                MRI.get("DBG_RECENT_PGM_DIALOG_TITLE"),
                                MRI.get("DBG_SELECT_PGM_LABEL"),
                                MRI.get("DBG_OK"),
                                null,
                                list,
                                0);
      dialog.setSingleSelect();
      dialog.display();

      // Check for OK
      //
      if(!dialog.wasCanceled())
      {
         // Fill in program name and parms
         //
         PgmDescriptor desc = (PgmDescriptor)
                              recentPgms.get(dialog.getSelectedIndex());
         m_pgmPathCtrl.setText(desc.getPgmPath());

         // NOTE: Pgm descriptor returns parms yet to be resolved
         //
         m_pgmParmsCtrl.setText(desc.getPgmParms());
      }
   }

   // Shows dialog and allows user to edit program parms
   //
   private void doEditParms()
   {
      // Set up and display dialog
      //
      String tokenList = m_pgmParmsCtrl.getText().trim();
      String seps = " '";
      char defSep = ' ';
      String listLabel = MRI.get("DBG_PARAMETERS_LABEL");
      TokenEditorDialog dialog = 
        new TokenEditorDialog(getDialog(),
                              MRI.get("DBG_EDIT_PARMS_DIALOG_TITLE"),
                              listLabel,
                              MRI.get("DBG_ENTER_PARM_LABEL"),
                              tokenList,
                              seps,
                              defSep);
      dialog.display();

      // Check for OK
      //
      if(!dialog.wasCanceled())
      {
         // The member is set at once and also placed in the field; doOk later reads the field, so
         // the field text is what counts.
         m_pgmParms = dialog.getTokenString();
         m_pgmParmsCtrl.setText(m_pgmParms);
      }
   }

   // Shows dialog and allows user to edit library path
   //
   private void doEditLibPath()
   {
      // Set up and display dialog
      //
      String pathList = m_libPathCtrl.getText().trim();
      // Library path entries are split and joined with ':', as in a Unix path list.
      String seps = ":";
      char defSep = ':';
      String listLabel = MRI.get("DBG_LIBPATH_LABEL");
      TokenEditorDialog dialog =
      new TokenEditorDialog(getDialog(),
                            MRI.get("DBG_EDIT_PATH_DIALOG_TITLE"),
                            listLabel,
                            MRI.get("DBG_ENTER_NEW_PATH_LABEL"),
                            pathList,
                            seps,
                            defSep);
      dialog.display();
   
      // Check for OK
      //
      if(!dialog.wasCanceled())
      {
         m_libPath = dialog.getTokenString();
         m_libPathCtrl.setText(m_libPath);
      }
   }

   // Shows dialog and allows user to edit environment variables
   //
   private void doEditEnvVars()
   {
      // Set up and display dialog
      //
      String tokenList = m_envVarsCtrl.getText().trim();
      // Environment variables are split and joined on single blanks, so one value cannot hold a
      // space.
      String seps = " ";
      char defSep = ' ';
      String listLabel = MRI.get("DBG_ENVIRONMENT_VARIABLES_LABEL");
      TokenEditorDialog dialog =
         new TokenEditorDialog(getDialog(),
                               MRI.get("DBG_EDIT_ENVVAR_DIALOG_TITLE"),
                               listLabel,
                               MRI.get("DBG_ENTER_ENVVAR_LABEL"),
                               tokenList,
                               seps,
                               defSep);
      dialog.display();
   
      // Check for OK
      //
      if(!dialog.wasCanceled())
      {
         m_envVars = dialog.getTokenString();
         m_envVarsCtrl.setText(m_envVars);
      }
   }

   // Shows dialog and lets user browse and pick debugger process id
   //
   private void doBrowse()
   {
      // Post clock and show dialog
      postClock(); 
      UnixBrowseProcessDialog dialog = new UnixBrowseProcessDialog(m_wnd, getDialog(),
                                                 m_settingsMgr, m_user);
      dialog.display(m_wnd);

      // Check for selection
      //
      if(!dialog.wasCanceled())
      {
         // Fill in process id
         //
         m_pidCtrl.setText(dialog.getPID());
      }
      retractClock();
   }

   // ----------------------
   // TabbedPanel interfaces

   public JComponent getComponent()
   {
      return m_panel;
   }

   /**
    * Drops references so the page's widgets and settings can be collected once the dialog closes;
    * the page must not be used after this. m_userAliases, m_wnd and m_parent are kept.
    */
   public void cleanUp()
   {
      // Release reference to objects
      m_settingsMgr = null;
      m_userCfg = null;

      // Release panel
      m_panel = null;
      m_boxPanel = null;
      m_infoPanel = null;
      m_methodPanel = null;
      m_pgmPanel = null;
      m_pidPanel = null;

      // Release labels
      m_pgmPathLabel = null;
      m_pgmParmsLabel = null;
      m_libPathLabel = null;
      m_envVarsLabel = null;
      m_cmdLabel = null;
      m_pidLabel = null;

      // Release controls
      m_submitCtrl = null;
      m_specifyCtrl = null;
      m_pgmPathCtrl = null;
      m_pgmParmsCtrl = null;
      m_libPathCtrl = null;
      m_envVarsCtrl = null;
      m_cmdCtrl = null;
      m_pidCtrl = null;
      m_recentButton = null;
      m_browseButton = null;
      m_editParmsButton = null;
      m_editLibPathButton = null;
      m_editEnvButton = null;
   }

   /**
    * Validates and commits the page. Submit mode needs a non-empty program path; attach mode needs
    * a non-empty process id. Only on success are the member values and the user config updated, so
    * a failed OK leaves the earlier values and saved settings untouched. On failure this tab is
    * brought to the front, focus goes to the missing field and the dialog beeps. Returns whether
    * the dialog may close.
    */
   public boolean doOk()
   {
      // Resolve any aliases and save values
      //
      String pgmPath = m_pgmPathCtrl.getText().trim();
      String pgmParms = m_pgmParmsCtrl.getText().trim();
      if(pgmParms.startsWith(USER_KEY_FLAG))
      {
         // Alias lookup: '*foo' looks up key "foo" and falls back to the original '*foo' text when
         // no alias exists, so an unknown alias is saved literally rather than cleared. A lone "*"
         // looks up the empty key.
         pgmParms = m_userAliases.getString(pgmParms.substring(1), pgmParms);
      }
      String libPath = m_libPathCtrl.getText().trim();
      if(libPath.startsWith(USER_KEY_FLAG))
      {
         libPath = m_userAliases.getString(libPath.substring(1), libPath);
      }
      String envVars = m_envVarsCtrl.getText().trim();
      if(envVars.startsWith(USER_KEY_FLAG))
      {
         envVars = m_userAliases.getString(envVars.substring(1), envVars);
      }
      String cmd = m_cmdCtrl.getText().trim();
      if(cmd.startsWith(USER_KEY_FLAG))
      {
         cmd = m_userAliases.getString(cmd.substring(1), cmd);
      }
      String pid = m_pidCtrl.getText().trim();
      boolean submitJob = m_submitCtrl.isSelected();

      boolean isOK = false;
      if(submitJob)
      {
         // In submit mode the saved PID is cleared, so the next time the page opens from config
         // the process field starts empty. The program fields are still saved even when attaching,
         // which keeps them for a later submit.
         if(pgmPath.length() > 0)
         {
            isOK = true;
 
            // Clear unused parameter
            //
            m_pid = "";
         }
      }
      else
      {
         if(pid.length() > 0)
         {
            isOK = true;
  
            // Use given process id
            //
            m_pid = pid;
         }
      }

      if(isOK)
      {
         // Ok to close dialog - save static and user data
         //
         m_pgmPath = pgmPath;
         m_pgmParms = pgmParms;
         m_libPath = libPath;
         m_envVars = envVars;
         m_cmd = cmd;
         m_submitJob = submitJob;

         // Save back to user config
         //
         m_userCfg.setString("strdbgPgmPath", m_pgmPath);
         m_userCfg.setString("strdbgPgmParms", m_pgmParms);
         m_userCfg.setString("strdbgLibPath", m_libPath);
         m_userCfg.setString("strdbgEnvVars", m_envVars);
         m_userCfg.setString("strdbgCmd", m_cmd);
         // m_pid has already been set or cleared in the branch above, so the config gets the value
         // that matches the chosen method.
         m_userCfg.setString("strdbgPID", m_pid);
         m_userCfg.setBool("strdbgSubmit", m_submitJob);
      }
      else
      {
         // Nope - not enough info in certain fields - beep and switch to that tab
         //
         if(submitJob)
         {
            // ENTER in a field on another tab can trigger OK, so the failing tab must be shown
            // before focus is requested, or the focus request lands on a hidden component.
            m_parent.setSelectedComponent(getComponent());
            m_pgmPathCtrl.requestFocus();
            getDialog().getToolkit().beep();
         }
         else
         {
            m_parent.setSelectedComponent(getComponent());
            m_pidCtrl.requestFocus();
            getDialog().getToolkit().beep();
         }
      }

      return isOK;
   }

   // -----------------------------------
   // ActionListener
   public void actionPerformed(ActionEvent ev)
   {
      String command = ev.getActionCommand();
      // ENTER in any text field acts as the dialog's OK button, including the PID field.
      if(command.equals(PGM) ||
         command.equals(PARMS) ||
         command.equals(LIBPATH) ||
         command.equals(ENVVARS) ||
         command.equals(CMD) ||
         command.equals(PID))
      {
         // User has pressed ENTER in one of the text fields - do OK
         //
         getDialog().doOk();
      }
      else if(command.equals(SUBMIT))
      {
         // Enable submit job controls
         //
         m_submitJob = true;
         enablePidControls(!m_submitJob);
         enablePgmControls(m_submitJob);
      }
      else if(command.equals(SPECIFY))
      {
         // Enable specify job controls
         //
         m_submitJob = false;
         enablePidControls(!m_submitJob);
         enablePgmControls(m_submitJob);
      }
      else if(command.equals(RECENT))
      {
         // Show recent programs popup and select
         //
         doRecent();
      }
      else if(command.equals(BROWSE))
      {
         // Browse process
         //
         doBrowse();
      }
      else if(command.equals(EDIT_PARMS))
      {
         // Edit program parms
         //
         doEditParms();
      }
      else if(command.equals(EDIT_LIBPATH))
      {
         // Edit library path
         //
         doEditLibPath();
      }
      else if(command.equals(EDIT_ENVVAR))
      {
         // Edit environment variables
         //
         doEditEnvVars();
      }
   }

   // -------------------------------------
   // FocusListener
   public void focusGained(FocusEvent event)
   {
   }

   /**
    * Expands a '*name' alias in place when a text field loses focus for good, so the user sees the
    * resolved value before pressing OK. Temporary focus loss (such as another window being
    * activated) is ignored. Only the five program fields register this listener, which is why the
    * cast to JTextField holds; the PID field has no focus listener and is never expanded. An alias
    * name not found in the user aliases leaves the text unchanged, star included.
    */
   public void focusLost(FocusEvent event)
   {
      // See if focus has been lost from tab control (e.g., tabbed away)
      //
      if(!event.isTemporary())
      {
         Component source = event.getComponent();
         String text = ((JTextField) source).getText().trim();
         if(text.startsWith(USER_KEY_FLAG))
         {
            text = m_userAliases.getString(text.substring(1), text);
            ((JTextField) source).setText(text);
         }
      }
   }
}
