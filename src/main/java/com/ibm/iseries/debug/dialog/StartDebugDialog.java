/*
 * Shows a modal Swing dialog that gathers what to debug: a program type, its two name parts, run
 * options and paths, and either a new job to submit or an existing job to attach to. The base
 * constructor reads the user config sections and the system feature flags. The public constructors
 * then seed the fields, either from saved settings or from a "number/user/name" job string, and
 * call addComponents to build the panels and fill the controls. actionPerformed routes button,
 * radio and Enter events. doOk checks the input, copies it into the fields, writes most of it back
 * to the user config and disposes the dialog, after which callers read the getters. The type combo
 * holds the service program item only while an existing job is chosen, so combo indexes and
 * program type codes differ, and indexToPgmType and pgmTypeToIndex convert between them.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The class implements the object-name and job-number listener interfaces so the job fields can
 * hand back rejected input to objNameInsertFailed and jobNumInsertFailed. It implements
 * FocusListener so the text fields can expand "*alias" entries in focusLost.
 */
public class StartDebugDialog extends Dialog
                              implements ISeriesObjNameListener, ISeriesJobNumListener, 
                                         DebugConstants, FocusListener
{
	/**
	 * Action command strings that actionPerformed compares against. SRCPATH is shared by the host
	 * and client source path fields, so Enter in either one is handled the same way.
	 */
	private static final String TYPE = "type";
	private static final String OBJ1 = "obj1";
	private static final String OBJ2 = "obj2";
	private static final String PARMS = "parms";
	private static final String CMD = "cmd";
	private static final String CLASSPATH = "clspath";
	private static final String SRCPATH = "srcpath";
	private static final String SUBMIT = "submit";
	private static final String SPECIFY = "specify";
	private static final String JOB_NAME = "jobname";
	private static final String JOB_USER = "jobuser";
	private static final String JOB_NUM = "jobnum";
	private static final String RECENT = "recent";
	private static final String BROWSE = "browse";
	private static final String HOST_BUTTON = "hostb";
	private static final String CLIENT_BUTTON = "clientb";
	private static final String CLASSPATH_BUTTON = "clspathb";
	private static final String PARMS_BUTTON = "parmsb";
	private static final String ILE_PASE = "ilepase";
	private static final String DEC_KEY = "dcrptkey";
	
	/**
	 * Prefix that marks an entry as an alias key. In doOk and focusLost, "*name" is looked up as
	 * "name" in the user aliases section. If no alias exists, the text is kept as typed because
	 * the lookup's default is the original text.
	 */
	private static final String USER_KEY_FLAG = "*";
	
	/**
	 * Selectors passed to doEditPath to pick which path field, separator and label to use.
	 */
	private static final int HOST_PATH = 0;
	private static final int CLIENT_PATH = 1;
	private static final int CLASS_PATH = 2;

	/**
	 * Column count for the plain text fields.
	 */
	private static final int TEXT_FIELD_WIDTH = 25;
	/**
	 * Both the column count of the key field and the largest number of characters its key listener
	 * lets the user type.
	 */
	private static final int DCRPTKEY_LENGTH = 16;

    private DebugWindow m_wnd;              // parent window
	private SettingsManager m_settingsMgr;  // settings manager
	private Settings m_userCfg;             // user config section
	private Settings m_userAliases;         // user aliases section

    private JPanel m_panel;                 // main panel
    private JPanel m_boxPanel;              // panel for containing major panels
    private JPanel m_infoPanel;             // system and user info panel
    private JPanel m_methodPanel;           // debug method panel
    private JPanel m_pgmPanel;              // program to debug panel
    private JPanel m_jobPanel;              // job to debug panel
    
    /**
     * The selected index is not the program type code: the combo has two or three items depending
     * on the job mode, see indexToPgmType.
     */
    private JComboBox m_typeCtrl;           // program type:  program, service program, class file
    private JLabel m_typeLabel;
    
    private JLabel m_label1;
    private JLabel m_label2;
    private JLabel m_pgmParmsLabel;
    private JLabel m_cmdLabel;
    private JLabel m_ioLabel;           
    private JLabel m_classPathLabel;
	private JLabel m_hostSrcPathLabel;
	private JLabel m_clientSrcPathLabel;
	private JLabel m_jobNameLabel;
	private JLabel m_jobUserLabel;
	private JLabel m_jobNumLabel;
	private JLabel m_iaspDeviceLabel;
	private JTextField m_iaspDeviceCtrl;
    
    private JLabel m_dcrptKeyLabel;
    
    private JRadioButton m_submitCtrl;      // select submitting a new job to debug
    private JRadioButton m_specifyCtrl;     // select debugging an existing job
    private JCheckBox m_IlePaseCtrl;        // select ILE to PASE debug transitions
    
    /**
     * For types 0 and 1, obj1 is the name and obj2 is the library. For type 2 they are the package
     * and the class name, which is why several methods swap them on type.
     */
    private ISeriesObjName m_obj1Ctrl;                // first part of program name  
    private ISeriesObjName m_obj2Ctrl;                // second part of program name
    private JTextField m_pgmParmsCtrl;      // program parms text field
    private JTextField m_cmdCtrl;           // initial command text field
    private JComboBox m_ioCtrl;             // standard I/O method:  spool file or I/O panel
    private JTextField m_classPathCtrl;
	private JTextField m_hostSrcPathCtrl;
	private JTextField m_clientSrcPathCtrl;
	private JPasswordField m_dcrptKeyCtrl;
	private ISeriesObjName m_jobNameCtrl;
	private ISeriesObjName m_jobUserCtrl;
	private ISeriesJobNum m_jobNumCtrl;
	private JButton m_recentButton;
	private JButton m_pgmParmsButton;
    private JButton m_classPathButton;
	private JButton m_hostSrcPathButton;
	private JButton m_clientSrcPathButton;
	private JButton m_browseButton;

    /**
     * These fields first seed the controls. After doOk succeeds they hold the accepted values that
     * the getters return.
     */
    private String m_pgmLib;
    private String m_pgmName;
    /**
     * Type codes 0, 1 and 2 follow the combo's full item order: program, service program, class
     * file.
     */
    private int m_pgmType;
    private String m_pgmParms;
    private String m_cmd;
    private String m_classPath;
	private String m_hostSrcPath;
	private String m_clientSrcPath;
	private String m_jobName;
	private String m_jobUser;
	private String m_jobNum;                            
	/**
	 * Set only by a successful doOk, either to "*SUBMIT" or to "number/user/name". It stays null
	 * until then.
	 */
	private String m_jobId;
	private String m_dcrptKeyId;
	private String m_iaspName;
	/**
	 * true means submit a new job; false means debug an existing one. This flag decides which
	 * control groups are enabled and whether the service program item is in the type combo.
	 */
	private boolean m_submitJob;

	private boolean m_debugIlePase;
	private String m_user;
	private boolean m_redirectIO;
	
	// OS400 system version dependencies
	private boolean  m_cmdSupported;
	private boolean  m_ioSupported;
	private boolean  m_IlePaseSupported;
    private boolean  m_dcrptKeySupported;		
    private boolean m_iaspSupported;
	
	/**
	 * Adds nothing to DefaultListCellRenderer, so the combos render with its default behaviour.
	 */
	private class DummyRenderer extends DefaultListCellRenderer
	{
		public DummyRenderer() {}
	};  
  
    // Listener for initiating appropriate field focus
    private class WndAdapter extends WindowAdapter {
                                                    
        /**
         * Runs when the dialog window opens. The name checks use the current control text, but the
         * job checks use the seeded m_jobName and m_jobUser fields, and the job number branch
         * depends only on whether that control is enabled. A caller of onlyAllowProgramEdit
         * therefore skips that branch.
         */
        public void windowOpened(WindowEvent e) {
						
			String name1 = m_obj1Ctrl.getText();
			String name2 = m_obj2Ctrl.getText();
			
			// if either name is not provided, then focus on 1st or 2nd name fields
			if (name1.length() == 0 || name2.length() == 0)
			{
			  // Switches on the type code rather than the combo index, so case 1 is a service
			  // program even when the combo shows only two items.
			  switch (indexToPgmType(m_typeCtrl.getSelectedIndex()))
			  {
				  case 0:
				  	// focus on component labeled "Name"
				 	m_obj1Ctrl.requestFocus();
				 	m_obj1Ctrl.selectAll();
				  	break;
				  case 1:
				  	// focus on component labeled "Name"
				 	m_obj1Ctrl.requestFocus();
				 	m_obj1Ctrl.selectAll();
				  	break;
				  case 2:
				  	// focus on component labeled "Package"
				  	if (name1.length() == 0)
					{
				 		m_obj1Ctrl.requestFocus();
				 		m_obj1Ctrl.selectAll();
					}
					// focus on component labeled "Class name"
					else
					{
						m_obj2Ctrl.requestFocus();
				 		m_obj2Ctrl.selectAll();
					}
				  	break;
			  }
		    }
		  
		    // if both "Package" or "Name" and "Class name" or "Library" are specified, then:
		    // 1st:  focus on "Job Name" if the job fields are visible and the name is not yet provided
			// 2nd:  focus on "Job User" if the job fields are visible, the job name was provided, and the job user name is not yet provided
			// 3rd:  focus on "Job Number" if the job fields are visible
			// 4th:  focus on "Name" -> "Package" or "Name" -> "Name"
			else
			{
				if (!m_submitJob)
				{
					if (m_jobName.length() == 0)
					{
						m_jobNameCtrl.requestFocus();
						m_jobNameCtrl.selectAll();
					}
					else if (m_jobUser.length() == 0)
					{
						m_jobUserCtrl.requestFocus();
						m_jobUserCtrl.selectAll();
					}
					else if (m_jobNumCtrl.isEnabled())
					{
						m_jobNumCtrl.requestFocus();
						m_jobNumCtrl.selectAll();
					}
					else
					{
						m_obj1Ctrl.requestFocus();
						m_obj1Ctrl.selectAll();
					}
				}
				else
				{
					 m_doItButton.requestFocus();
				}
			}
        }
    }
    
    /**
     * Base constructor shared by both public constructors. Each feature flag asks the parent
     * window whether its system version supports that option. The flags later decide which rows
     * are built, which getters return real values and which settings doOk saves.
     */
    public StartDebugDialog(DebugWindow wnd, SettingsManager settingsMgr, String helpId) {
        super(wnd.getJFrame(), MRI.get("DBG_START_DEBUG_DIALOG_TITLE"), true, helpId);
		m_wnd = wnd;
		m_settingsMgr = settingsMgr;
		m_userCfg = m_settingsMgr.getUserConfig();
		m_userAliases = m_settingsMgr.getUserAliases();
		
		// determine which option are supported
		m_cmdSupported = ((wnd.isSupported(DebugContext.STRDBG_INIT_CMD, wnd.getSystemVersion())));
		m_ioSupported = ((wnd.isSupported(DebugContext.IO_PANEL, wnd.getSystemVersion())));   
 		m_IlePaseSupported = ((wnd.isSupported(DebugContext.STRDBG_ILE_PASE, wnd.getSystemVersion())));
  		m_dcrptKeySupported = ((wnd.isSupported(DebugContext.DCRPT_KEY, wnd.getSystemVersion())));
  		m_iaspSupported = ((wnd.isSupported(DebugContext.IASP_DEVICE, wnd.getSystemVersion())));
    }

    /**
     * Restores the last accepted values from the user config. A negative pgmType means the caller
     * has no preference.
     */
    public StartDebugDialog(DebugWindow wnd, SettingsManager settingsMgr, int pgmType,
                            String system, String user, String helpId)
    {
        this(wnd, settingsMgr, helpId);
		
		// get settings info
		m_pgmLib    = m_userCfg.getString("strdbgPgmLib", "");
		m_pgmName   = m_userCfg.getString("strdbgPgmName", "");
    	m_pgmParms  = m_userCfg.getString("strdbgPgmParms", "");
    	m_cmd       = m_userCfg.getString("strdbgCmd", "");
    	m_classPath = m_userCfg.getString("strdbgClassPath", "");
    	m_hostSrcPath = m_userCfg.getString("strdbgHostSrcPath", "");
		m_clientSrcPath = m_userCfg.getString("strdbgClientSrcPath", "");
  		m_jobName   = m_userCfg.getString("strdbgJobName", "");
  		m_jobUser   = m_userCfg.getString("strdbgJobUser", "");
  		m_jobNum    = m_userCfg.getString("strdbgJobNum", "");
  		m_iaspName   = m_userCfg.getString("striaspName", "");
  		m_submitJob = m_userCfg.getBool("strdbgSubmit", true);
  		m_redirectIO = m_userCfg.getBool("strdbgRedirectIO", false);
        m_debugIlePase = m_userCfg.getBool("strdbgIlePase", false);
        m_user      = user;             
        // The key always starts empty: it is not read from the config here, and doOk never writes
        // it.
        m_dcrptKeyId = "";
 		m_iaspName = ""; 
        
        // determine startup program type
		boolean check = false;
        int savePgmType = m_userCfg.getInt("strdbgPgmType", -1);
        // A type passed in wins. Saved program field values are restored into the controls only when
        // that type equals the saved type, because name/library and package/class swap fields between
        // types.
        if (pgmType >= 0)	// program type is passed in
        {
			m_pgmType = pgmType;
			// Example: pgmType 2 passed with saved type 0 gives check false, so the name fields
			// start empty instead of receiving a library/program pair as a package/class.
			check = (m_pgmType == savePgmType);
        }
		else if (savePgmType >= 0)	// use saved type
		{
        	m_pgmType = savePgmType;
        	check = true;
		}
		else	// use default--program
			m_pgmType = 0;
		
		// Builds the UI, which needs m_pgmType and m_submitJob to be set first because the combo
		// items and labels depend on them.
		addComponents(check, system, user);
    }
    
    /**
     * Starts in existing-job mode with empty program fields and fills the job fields from
     * selectedJob.
     */
    public StartDebugDialog(DebugWindow wnd, SettingsManager settingsMgr, String system, String user, String selectedJob, String helpId)
    {
        this(wnd, settingsMgr, helpId);
		
		// set defaults
		m_pgmLib = "";
		m_pgmName = "";
    	m_pgmType = 0;
    	m_cmd = "";
    	m_classPath = "";
    	m_hostSrcPath = "";
		m_clientSrcPath = "";
  		m_jobName = "";
  		m_jobUser = "";
  		m_jobNum = "";
  		m_dcrptKeyId = "";
  		m_iaspName = "";
  		m_submitJob = false;
		m_redirectIO = false;
        m_user      = user;   
        
        // set job name values from "number/user/name"
		int pos1 = selectedJob.indexOf('/');
        if (pos1 >= 0)
        {
		m_jobNum = selectedJob.substring(0, pos1);
		int pos2 = selectedJob.indexOf('/', pos1 + 1);
			if (pos2 >= 0)
			{
				m_jobUser = selectedJob.substring(pos1 + 1, pos2);
				m_jobName = selectedJob.substring(pos2 + 1);
			} 
        }
        
		// check is true, so the controls get the empty defaults set above.
		addComponents(true, system, user);
    }
    
	/**
	 * Releases the references after the base cleanup. Methods that touch the nulled controls
	 * cannot be used afterwards, but the getters that read only string and flag fields still work.
	 */
	public void cleanUp()
	{
		super.cleanUp();
		m_wnd = null;
		m_settingsMgr = null;
		m_panel = null;
		m_boxPanel = null;
    	m_infoPanel = null;
		m_methodPanel = null;
    	m_pgmPanel = null;
		m_jobPanel = null;
    	m_typeCtrl = null;
    	m_typeLabel = null;
    	m_label1 = null;
    	m_label2 = null;
		m_pgmParmsLabel = null;
    	m_cmdLabel = null;
		m_ioLabel = null;
		m_classPathLabel = null;
		m_hostSrcPathLabel = null;
		m_clientSrcPathLabel = null;
		m_jobNameLabel = null;
		m_jobUserLabel = null;
		m_jobNumLabel = null;
    	m_submitCtrl = null;
    	m_specifyCtrl = null;
    	m_IlePaseCtrl = null;
    	m_obj1Ctrl = null;
    	m_obj2Ctrl = null;
    	m_pgmParmsCtrl = null;
    	m_cmdCtrl = null;
    	m_ioCtrl = null;
		m_classPathCtrl = null;
		m_hostSrcPathCtrl = null;
		m_clientSrcPathCtrl = null;
		m_jobNameCtrl = null;
		m_jobUserCtrl = null;
		m_jobNumCtrl = null;
		m_recentButton = null;
	    m_pgmParmsButton = null;
	    m_classPathButton = null;
		m_hostSrcPathButton = null;
		m_clientSrcPathButton = null;
		m_browseButton = null;
		m_dcrptKeyLabel = null;
		m_dcrptKeyCtrl = null; 
	}
	
	/**
	 * Must be called after construction, since it disables controls that addComponents created. It
	 * locks the job mode and job fields and leaves the program section editable.
	 */
	public void onlyAllowProgramEdit()
	{
		// disable all Job components
        m_submitCtrl.setEnabled(false);
        m_specifyCtrl.setEnabled(false);
		m_jobNameLabel.setEnabled(false);
		m_jobUserLabel.setEnabled(false);
		m_jobNumLabel.setEnabled(false);
		m_jobNameCtrl.setEnabled(false);
		m_jobUserCtrl.setEnabled(false);
		m_jobNumCtrl.setEnabled(false);
		m_browseButton.setEnabled(false);
	}
	
	/**
	 * Order matters here. Every panel must register its labels before the width pass, m_typeCtrl
	 * must exist before button heights are matched, controls are filled only after they exist, and
	 * the enable calls run last so the fill cannot undo them.
	 */
	private void addComponents(boolean check, String system, String user)
	{
		m_panel = new JPanel(new BorderLayout());
        m_boxPanel = new JPanel();
		m_infoPanel = new JPanel(new BorderLayout());
		m_methodPanel = new JPanel(new GridLayout(0, 1));
        m_pgmPanel = new JPanel(new BorderLayout());
		m_jobPanel = new JPanel(new BorderLayout());
		
		m_boxPanel.setLayout(new BoxLayout(m_boxPanel, BoxLayout.Y_AXIS));
		
		// add panel contents
		m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
		listenForEscape(m_panel);
		
		// create labels
		ArrayList labelList = new ArrayList();
		createInfoPanel(system, user, labelList);
		createMethodPanel(labelList);
	    createPgmPanel(labelList);
        createJobPanel(labelList);
		
		// justify labels by pane 
		int numLabels = labelList.size();
		int maxWidth = 0;
		
		for (int i = 0; i < numLabels; i++)
		{
			JLabel label = (JLabel)labelList.get(i);
			Dimension size = label.getPreferredSize();
			
			if (size.width > maxWidth)
				maxWidth = size.width;
				
		}		
		
		for (int n = 0; n < numLabels; n++)
		{
			JLabel label = (JLabel)labelList.get(n);
			Dimension size = label.getPreferredSize();
			size.width = maxWidth;
			label.setPreferredSize(size);
		}
		
		// make all buttons equal size (button size default to "big brother")
		Dimension typeSize = m_typeCtrl.getPreferredSize();
		Dimension recentSize = m_recentButton.getPreferredSize();
		Dimension browseSize = m_browseButton.getPreferredSize();
	    Dimension classPathSize = m_classPathButton.getPreferredSize();
		if (recentSize.width < browseSize.width)
			recentSize.width = browseSize.width;
		if (recentSize.width < classPathSize.width)
			recentSize.width = classPathSize.width;
		if (recentSize.height - typeSize.height < 10)
			recentSize.height = typeSize.height;
		m_recentButton.setPreferredSize(recentSize);
		m_browseButton.setPreferredSize(recentSize);
		m_pgmParmsButton.setPreferredSize(recentSize);
	    m_classPathButton.setPreferredSize(recentSize);
		m_hostSrcPathButton.setPreferredSize(recentSize);
		m_clientSrcPathButton.setPreferredSize(recentSize);
		
	    // set control content
	    if (check)
	    {
			try
			{
				// The index is mapped back to a type code because the combo may lack the service
				// program item.
				switch (indexToPgmType(m_typeCtrl.getSelectedIndex()))
	            {
	                case 0:
	                case 1:
	                m_obj1Ctrl.setText(m_pgmName);
	                m_obj2Ctrl.setText(m_pgmLib);
	                break;
	                
	                case 2:
	                m_obj1Ctrl.setText(m_pgmLib);
	                m_obj2Ctrl.setText(m_pgmName);
	                break;
	            }
	        
	            m_pgmParmsCtrl.setText(m_pgmParms);
	            m_cmdCtrl.setText(m_cmd);
				m_classPathCtrl.setText(m_classPath);
				m_hostSrcPathCtrl.setText(m_hostSrcPath);
				m_clientSrcPathCtrl.setText(m_clientSrcPath);
				m_dcrptKeyCtrl.setText(m_dcrptKeyId);
				m_iaspDeviceCtrl.setText(m_iaspName);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
	    }
	    // the job fields do not depend on the program type
	    m_jobNameCtrl.setText(m_jobName);
	    m_jobUserCtrl.setText(m_jobUser);
	    m_jobNumCtrl.setText(m_jobNum);
	    
	    // enable controls when selected
	    enableJobControls(!m_submitJob);
	    enablePgmControls(m_submitJob);
	    enableClassControls(m_pgmType == 2);
	    
	    // add panels to box layout
	    Dimension space = new Dimension(0, 5);
	    m_boxPanel.add(m_infoPanel);
		m_boxPanel.add(Box.createRigidArea(space));
	    m_boxPanel.add(m_methodPanel);
		m_boxPanel.add(Box.createRigidArea(space));
	    m_boxPanel.add(m_pgmPanel);	
        m_boxPanel.add(Box.createRigidArea(space));
		m_boxPanel.add(m_jobPanel);
		m_boxPanel.add(Box.createVerticalGlue());
		
		// add box layout to content pane
        m_panel.add(m_boxPanel, BorderLayout.NORTH);
		m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH);

        setContentPane(m_panel);
        addWindowListener(new WndAdapter());    // see WndAdapter class
	}

	/**
	 * Builds the read-only system and user rows. Labels go west and values in the centre, mirrored
	 * to east when m_isLtoR is false.
	 */
	private void createInfoPanel(String system, String user, ArrayList labelList)
	{
		JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		JPanel infoPanel = new JPanel(new GridLayout(0, 1, 0, 3));
			
		JLabel systemLabel = Util.getAccessibleLabel(MRI.get("DBG_SYSTEM_LABEL"));
		JLabel userLabel = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
		JLabel systemInfo = Util.getAccessibleLabel(Util.firstUpper(system));
		JLabel userInfo = Util.getAccessibleLabel(Util.firstUpper(user));
		
		labelPanel.setBorder(getEmptyBorder(0, 5, 5, 10));
		labelPanel.add(systemLabel);
		labelPanel.add(userLabel);
		
		labelList.add(systemLabel);
		labelList.add(userLabel);
		
		infoPanel.setBorder(getEmptyBorder(0, 10, 5, 10));
		infoPanel.add(systemInfo);
		infoPanel.add(userInfo);
		
		Util.setAccessible(systemInfo, systemLabel);
		Util.setAccessible(userInfo, userLabel);
        Util.setOrientation(systemInfo, systemLabel);
        Util.setOrientation(userInfo, userLabel);
        
		m_infoPanel.add(labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
		m_infoPanel.add(infoPanel, BorderLayout.CENTER);
	}

	/**
	 * Builds the job mode radio buttons and the ILE/PASE checkbox. The ButtonGroup keeps exactly
	 * one radio selected, and each radio sends its own action command to actionPerformed.
	 */
	private void createMethodPanel(ArrayList labelList)
	{
		String submitText = MRI.get("DBG_SUBMIT_AND_DEBUG");
		String specifyText = MRI.get("DBG_DEBUG_EXISTING");
		String ILEPaseText = MRI.get("DBG2_DEBUG_PASE");
	    m_submitCtrl = new JRadioButton(submitText);
	    m_submitCtrl.setSelected(m_submitJob);
	    m_submitCtrl.setActionCommand(SUBMIT);
	    m_submitCtrl.addActionListener(this);
	    m_submitCtrl.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEFT : SwingConstants.RIGHT);
	    m_specifyCtrl = new JRadioButton(specifyText);
	    m_specifyCtrl.setSelected(!m_submitJob);
	    m_specifyCtrl.setActionCommand(SPECIFY);
	    m_specifyCtrl.addActionListener(this);
	    m_specifyCtrl.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEFT : SwingConstants.RIGHT);
	    ButtonGroup group = new ButtonGroup();
	    group.add(m_submitCtrl);
	    group.add(m_specifyCtrl);
	    
        // ILE to PASE
		m_IlePaseCtrl = new JCheckBox(ILEPaseText, m_debugIlePase);
		m_IlePaseCtrl.setActionCommand(ILE_PASE);
		m_IlePaseCtrl.addActionListener(this);
        m_IlePaseCtrl.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEFT : SwingConstants.RIGHT);
        
	    Util.setAccessible(m_submitCtrl, submitText);
	    Util.setAccessible(m_specifyCtrl, specifyText);
		Util.setAccessible(m_IlePaseCtrl, ILEPaseText);
        Util.setOrientation(m_submitCtrl);
        Util.setOrientation(m_specifyCtrl);
        Util.setOrientation(m_IlePaseCtrl);
	
	    m_methodPanel.setBorder(getTitledBorder(MRI.get("DBG_SELECT_METHOD")));
	    m_methodPanel.add(m_submitCtrl);
	    m_methodPanel.add(m_specifyCtrl);
		
		// ILE to PASE supported
		if (m_IlePaseSupported)
		{
			// The empty label fills one GridLayout row to leave a gap above the checkbox.
			m_methodPanel.add(new JLabel());	// blank spacer row
			m_methodPanel.add(m_IlePaseCtrl);
		}
	}

	/**
	 * Builds three GridLayout columns (labels, controls, buttons) with the same row gap. Rows line
	 * up only if each column gets the same number of cells in the same order, so every optional
	 * row is guarded by the same support flag in all three columns and the button column gets
	 * blank labels. Controls for unsupported options are still created because the enable methods
	 * and doOk touch them.
	 */
	private void createPgmPanel(ArrayList labelList)
	{
        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		JPanel ctrlPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 3));

        m_typeLabel = Util.getAccessibleLabel(MRI.get("DBG_TYPE_LABEL"));
        m_label1 = Util.getAccessibleLabel(m_pgmType == 2 
										   ? MRI.get("DBG_PACKAGE_LABEL")
										   : MRI.get("DBG_NAME_LABEL"));
        m_label2 = Util.getAccessibleLabel(m_pgmType == 2 
										   ? MRI.get("DBG_CLASS_NAME_LABEL")
										   : MRI.get("DBG_LIBRARY_LABEL"));
		m_pgmParmsLabel = Util.getAccessibleLabel(MRI.get("DBG_PARAMETERS_LABEL"));
		m_cmdLabel = Util.getAccessibleLabel(MRI.get("DBG_INIT_CMD_LABEL"));
		m_ioLabel = Util.getAccessibleLabel(MRI.get("DBG_STANDARD_IO_LABEL"));
		 
		m_dcrptKeyLabel = Util.getAccessibleLabel(MRI.get("DBG_DCRPTKEY_LABEL"));
		 
        m_classPathLabel = Util.getAccessibleLabel(MRI.get("DBG_CLASS_PATH_LABEL"));
		m_hostSrcPathLabel = Util.getAccessibleLabel(MRI.get("DBG_HOST_SOURCE_PATH_LABEL"));		
		m_clientSrcPathLabel = Util.getAccessibleLabel(MRI.get("DBG_CLIENT_SOURCE_PATH_LABEL"));
	
	    labelPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
		labelPanel.add(m_typeLabel);
		labelPanel.add(m_label1);
        labelPanel.add(m_label2);
        
		// add iASP label
		m_iaspDeviceLabel = new JLabel(MRI.get("DBG_DISKPOOL_LABEL"));
		if (m_iaspSupported) 
  		{
  			labelPanel.add(m_iaspDeviceLabel);
  		}
  		
		labelPanel.add(m_pgmParmsLabel);
	    if (m_cmdSupported)
	        labelPanel.add(m_cmdLabel); 
	    if (m_ioSupported)
	        labelPanel.add(m_ioLabel);
	    if (m_dcrptKeySupported)
	        labelPanel.add(m_dcrptKeyLabel);
		labelPanel.add(m_classPathLabel);
		labelPanel.add(m_hostSrcPathLabel);
		labelPanel.add(m_clientSrcPathLabel);
	
	    // add to list for alignment purposes
	    labelList.add(m_typeLabel);
	    labelList.add(m_label1);
        labelList.add(m_label2);
	    labelList.add(m_pgmParmsLabel);
	    if (m_cmdSupported)
	        labelList.add(m_cmdLabel); 
	    if (m_ioSupported)
	        labelList.add(m_ioLabel);
	    if (m_dcrptKeySupported)
	        labelList.add(m_dcrptKeyLabel);
		labelList.add(m_classPathLabel);
		labelList.add(m_hostSrcPathLabel);
		labelList.add(m_clientSrcPathLabel);
		labelList.add(m_label1);
		labelList.add(m_label2);
		
		// labels for the alternate texts of label 1 and 2, so widths fit both program types
		JLabel spaceLabel = new JLabel(m_pgmType == 2 ? MRI.get("DBG_NAME_LABEL") : MRI.get("DBG_PACKAGE_LABEL"));
		labelList.add(spaceLabel);
		JLabel spaceLabel2 = new JLabel(m_pgmType == 2 ? MRI.get("DBG_LIBRARY_LABEL") : MRI.get("DBG_CLASS_NAME_LABEL"));
		labelList.add(spaceLabel2);
		
		// The service program item is added only in existing-job mode. The listener is attached
		// after the initial setSelectedIndex, so building the combo does not trigger validateType.
		m_typeCtrl = new JComboBox();
		m_typeCtrl.setRenderer(new DummyRenderer());    // set renderer to avoid full length display
		m_typeCtrl.addItem(MRI.get("DBG_PROGRAM"));
		if (!m_submitJob)
	    	m_typeCtrl.addItem(MRI.get("DBG_SERVICE_PROGRAM"));
	    m_typeCtrl.addItem(MRI.get("DBG_CLASS_FILE"));
		// pgmTypeToIndex can return -1 here, for type 1 in submit mode, which leaves the combo
		// with no selection.
		m_typeCtrl.setSelectedIndex(pgmTypeToIndex(m_pgmType));
		m_typeCtrl.setActionCommand(TYPE);
		m_typeCtrl.addActionListener(this);
        
        // The flag is true for types 0 and 1, the same condition validateType later passes to
        // setQsysObject.
        m_obj1Ctrl = new ISeriesObjName((m_pgmType != 2));
		m_obj1Ctrl.setActionCommand(OBJ1);
		m_obj1Ctrl.addActionListener(this);
		m_obj2Ctrl = new ISeriesObjName((m_pgmType != 2));
		m_obj2Ctrl.setActionCommand(OBJ2);
		m_obj2Ctrl.addActionListener(this);

		m_iaspDeviceCtrl = new JTextField(TEXT_FIELD_WIDTH);
		
		m_pgmParmsCtrl = new JTextField(TEXT_FIELD_WIDTH);
		m_pgmParmsCtrl.setActionCommand(PARMS);
		m_pgmParmsCtrl.addActionListener(this);
		m_pgmParmsCtrl.addFocusListener(this);
		
		m_cmdCtrl = new JTextField(m_cmd, TEXT_FIELD_WIDTH);
		m_cmdCtrl.setActionCommand(CMD);
		m_cmdCtrl.addActionListener(this);
		m_cmdCtrl.addFocusListener(this);
	
	    m_ioCtrl = new JComboBox();
		m_ioCtrl.setRenderer(new DummyRenderer());      // set renderer to avoid full length display
	    m_ioCtrl.addItem(MRI.get("DBG_IO_TO_SPOOL_FILE"));
	    m_ioCtrl.addItem(MRI.get("DBG_IO_TO_IO_PANEL"));
	    // Index 1 means the I/O panel, matching m_redirectIO; doOk reads the choice back as index
	    // == 1.
	    m_ioCtrl.setSelectedIndex(m_redirectIO ? 1 : 0);
	    
	    m_dcrptKeyCtrl = new JPasswordField(DCRPTKEY_LENGTH);
	    m_dcrptKeyCtrl.setActionCommand(DEC_KEY);
		m_dcrptKeyCtrl.addActionListener(this);
		m_dcrptKeyCtrl.addFocusListener(this);	
		// Counts characters already in the document. Example: with 16 characters present, typing
		// 'a' is consumed, but backspace ('\b') still passes so the user can shorten the key.
		m_dcrptKeyCtrl.addKeyListener(new KeyAdapter() {

	   		public void keyTyped(KeyEvent e)
	   		{
	   		 	char ch = e.getKeyChar();
	   		 	
	        	if (ch == '\b')
	        	{
	            	// backspace is always allowed
	        	} else if (m_dcrptKeyCtrl.getDocument().getLength() >= DCRPTKEY_LENGTH)
	                    e.consume();
	    	}
		});		
		            
		m_classPathCtrl = new JTextField(TEXT_FIELD_WIDTH);
	    m_classPathCtrl.setActionCommand(CLASSPATH);
		m_classPathCtrl.addActionListener(this);
        m_classPathCtrl.addFocusListener(this);

		m_hostSrcPathCtrl = new JTextField(TEXT_FIELD_WIDTH);
	    m_hostSrcPathCtrl.setActionCommand(SRCPATH);
		m_hostSrcPathCtrl.addActionListener(this);
        m_hostSrcPathCtrl.addFocusListener(this);
        
		m_clientSrcPathCtrl = new JTextField(TEXT_FIELD_WIDTH);
	    // Uses the same command as the host field, so actionPerformed treats Enter in either
	    // source path field alike.
	    m_clientSrcPathCtrl.setActionCommand(SRCPATH);
		m_clientSrcPathCtrl.addActionListener(this);
        m_clientSrcPathCtrl.addFocusListener(this);
	    
	    ctrlPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
	    ctrlPanel.add(m_typeCtrl);
	    ctrlPanel.add(m_obj1Ctrl);
        ctrlPanel.add(m_obj2Ctrl);
   	    // add iASP control
		if (m_iaspSupported) 
  		{						
  			ctrlPanel.add(m_iaspDeviceCtrl);
  		}	
        ctrlPanel.add(m_pgmParmsCtrl);
	    if (m_cmdSupported)
	        ctrlPanel.add(m_cmdCtrl);
	    if (m_ioSupported)
	        ctrlPanel.add(m_ioCtrl);
  		if (m_dcrptKeySupported)
	        ctrlPanel.add(m_dcrptKeyCtrl);	
	    ctrlPanel.add(m_classPathCtrl);
		ctrlPanel.add(m_hostSrcPathCtrl);
		ctrlPanel.add(m_clientSrcPathCtrl);
		
		// The combo height is the reference height for all buttons in this panel.
		Dimension typeSize = m_typeCtrl.getPreferredSize();
		 
		String recentText = MRI.get("DBG_RECENT_WITH_ELLIPSIS");
        m_recentButton = createButton(recentText, RECENT, typeSize.height);
	    // The button starts disabled when there are no recent programs; doRecent disables it again
	    // if the list is found empty.
	    if (m_settingsMgr.getRecentPgms().size() == 0)
	        m_recentButton.setEnabled(false);
		
		String editText = MRI.get("DBG_EDIT_WITH_ELLIPSIS");
        m_pgmParmsButton = createButton(editText, PARMS_BUTTON, typeSize.height);
	    m_classPathButton = createButton(editText, CLASSPATH_BUTTON, typeSize.height);
		m_hostSrcPathButton = createButton(editText, HOST_BUTTON, typeSize.height);
		m_clientSrcPathButton = createButton(editText, CLIENT_BUTTON, typeSize.height);
		
        buttonPanel.setBorder(getEmptyBorder(5, 0, 10, 10));
        buttonPanel.add(m_recentButton);
		// Two blank cells so the edit button lines up with the parameters row, below the name and
		// library rows.
		buttonPanel.add(new JLabel(" "));
		buttonPanel.add(new JLabel(" "));
        
  		if (m_iaspSupported) 
  		{						
  			buttonPanel.add(new JLabel(" "));
  		}	  
  		buttonPanel.add(m_pgmParmsButton);
	    if (m_cmdSupported)
	        buttonPanel.add(new JLabel(" "));
	    if (m_ioSupported)
	        buttonPanel.add(new JLabel(" "));	
	   	if (m_dcrptKeySupported)
	        buttonPanel.add(new JLabel(" "));	    
	    buttonPanel.add(m_classPathButton);
		buttonPanel.add(m_hostSrcPathButton);
		buttonPanel.add(m_clientSrcPathButton);
		
	    m_pgmPanel.setBorder(getTitledBorder(MRI.get("DBG_PROGRAM_TO_DEBUG")));
        m_pgmPanel.add(labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
	    m_pgmPanel.add(ctrlPanel, BorderLayout.CENTER);
		m_pgmPanel.add(buttonPanel, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);
	    
	    Util.setAccessible(m_typeCtrl, m_typeLabel);
	    Util.setAccessible(m_obj1Ctrl, m_label1);
        Util.setAccessible(m_obj2Ctrl, m_label2);
	    Util.setAccessible(m_pgmParmsCtrl, m_pgmParmsLabel);
	    Util.setAccessible(m_cmdCtrl, m_cmdLabel);
	    Util.setAccessible(m_ioCtrl, m_ioLabel);
		Util.setAccessible(m_classPathCtrl, m_classPathLabel);
		Util.setAccessible(m_hostSrcPathCtrl, m_hostSrcPathLabel);
		Util.setAccessible(m_clientSrcPathCtrl, m_clientSrcPathLabel);
	    Util.setAccessible(m_recentButton, recentText);
        Util.setAccessible(m_pgmParmsButton, editText);
	    Util.setAccessible(m_classPathButton, editText);
		Util.setAccessible(m_hostSrcPathButton, editText);
		Util.setAccessible(m_clientSrcPathButton, editText);
        Util.setOrientation(m_typeCtrl, m_typeLabel);
        Util.setOrientation(m_obj1Ctrl, m_label1);
        Util.setOrientation(m_obj2Ctrl, m_label2);
        Util.setOrientation(m_pgmParmsCtrl, m_pgmParmsLabel);
        Util.setOrientation(m_cmdCtrl, m_cmdLabel);
        Util.setOrientation(m_ioCtrl, m_ioLabel);
	    Util.setOrientation(m_dcrptKeyCtrl, m_dcrptKeyLabel);
        Util.setOrientation(m_classPathCtrl, m_classPathLabel);
		Util.setOrientation(m_hostSrcPathCtrl, m_hostSrcPathLabel);
		Util.setOrientation(m_clientSrcPathCtrl, m_clientSrcPathLabel);
	    Util.setOrientation(m_recentButton);
        Util.setOrientation(m_pgmParmsButton);
	    Util.setOrientation(m_classPathButton);
		Util.setOrientation(m_hostSrcPathButton);
		Util.setOrientation(m_clientSrcPathButton);
	}
	
	/**
	 * Creates an action button wired to this dialog with narrow side margins. Example: a 26-pixel
	 * button next to a 24-pixel combo differs by 2, which is under 10, so it shrinks to 24. A
	 * 40-pixel button keeps its own height.
	 */
	private JButton createButton(String text, String action, int sizeHeight)
	{
		JButton button = new JButton(text);
		button.setActionCommand(action);
        button.addActionListener(this);
        button.setMargin(new Insets(0, 2, 0, 2));
        Dimension buttonSize = button.getPreferredSize();
        if (buttonSize.height - sizeHeight < 10)
        {
        	buttonSize.height = sizeHeight;
        	button.setPreferredSize(buttonSize);
        }
        return button;
	}

	/**
	 * Builds the job name, user and number rows. The controls receive this dialog as their
	 * listener, so rejected input reaches objNameInsertFailed or jobNumInsertFailed. It must run
	 * after createPgmPanel because it reads m_typeCtrl's size.
	 */
	private void createJobPanel(ArrayList labelList)
	{
        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		JPanel ctrlPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		
		m_jobNameLabel = Util.getAccessibleLabel(MRI.get("DBG_JOB_NAME_LABEL"));
		m_jobUserLabel = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
		m_jobNumLabel = Util.getAccessibleLabel(MRI.get("DBG_JOB_NUMBER_LABEL"));
		labelPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
		labelPanel.add(m_jobNameLabel);
		labelPanel.add(m_jobUserLabel);
		labelPanel.add(m_jobNumLabel);
		labelList.add(m_jobNameLabel);
		labelList.add(m_jobUserLabel);
		labelList.add(m_jobNumLabel);

		m_jobNameCtrl = new ISeriesObjName(this);
		m_jobNameCtrl.setActionCommand(JOB_NAME);
		m_jobNameCtrl.addActionListener(this);
		m_jobUserCtrl = new ISeriesObjName(this);
		m_jobUserCtrl.setActionCommand(JOB_USER);
		m_jobUserCtrl.addActionListener(this);
		m_jobNumCtrl = new ISeriesJobNum(this);
		m_jobNumCtrl.setActionCommand(JOB_NUM);
		m_jobNumCtrl.addActionListener(this);
		ctrlPanel.setBorder(getEmptyBorder(5, 5, 10, 10));
		ctrlPanel.add(m_jobNameCtrl);
		ctrlPanel.add(m_jobUserCtrl);
		ctrlPanel.add(m_jobNumCtrl);

		Dimension typeSize = m_typeCtrl.getPreferredSize();
		String browseText = MRI.get("DBG_BROWSE_WITH_ELLIPSIS");
        m_browseButton = createButton(browseText, BROWSE, typeSize.height);
		buttonPanel.setBorder(getEmptyBorder(5, 0, 10, 10));
		buttonPanel.add(m_browseButton);
		// Two blank cells keep the browse column at three rows, matching the label and control
		// columns.
		buttonPanel.add(new JLabel(" "));
		buttonPanel.add(new JLabel(" "));

    	m_jobPanel.setBorder(getTitledBorder(MRI.get("DBG_JOB_TO_DEBUG")));
	    m_jobPanel.add(labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
	    m_jobPanel.add(ctrlPanel, BorderLayout.CENTER);
        m_jobPanel.add(buttonPanel, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);

		Util.setAccessible(m_jobNameCtrl, m_jobNameLabel);
		Util.setAccessible(m_jobUserCtrl, m_jobUserLabel);
		Util.setAccessible(m_jobNumCtrl, m_jobNumLabel);
        Util.setAccessible(m_browseButton, browseText);
		Util.setOrientation(m_jobNameCtrl, m_jobNameLabel);
		Util.setOrientation(m_jobUserCtrl, m_jobUserLabel);
		Util.setOrientation(m_jobNumCtrl, m_jobNumLabel);
        Util.setOrientation(m_browseButton);
	}

	/**
	 * Also toggles opacity so disabled fields stop painting their own background. Then it keeps
	 * the type combo consistent with the mode: existing-job mode re-inserts the service program
	 * item at index 1 if it is missing, and submit mode removes it when all three items are
	 * present.
	 */
	private void enableJobControls(boolean enable)
	{
		m_jobNameLabel.setEnabled(enable);
		m_jobUserLabel.setEnabled(enable);
		m_jobNumLabel.setEnabled(enable);
		m_jobNameCtrl.setEnabled(enable);
		m_jobUserCtrl.setEnabled(enable);
		m_jobNumCtrl.setEnabled(enable);
		m_jobNameCtrl.setOpaque(enable);
		m_jobUserCtrl.setOpaque(enable);
		m_jobNumCtrl.setOpaque(enable);
		m_browseButton.setEnabled(enable);

	    // set program type supported, depending on submit setting
        if (enable)
        {
            if (m_typeCtrl.getItemCount() < 3)	// 3 = Program, Service program, Class file
                m_typeCtrl.insertItemAt(MRI.get("DBG_SERVICE_PROGRAM"), 1);
        } 
	    else if (m_typeCtrl.getItemCount() == 3)
        {
			m_typeCtrl.removeItemAt(1);
        }
	}

	/**
	 * Toggles every run-time option of a submitted job, including the command and I/O rows even
	 * when those rows are not shown. It enables the iASP field without checking the type, so
	 * callers adjust it afterwards for class files.
	 */
	private void enablePgmControls(boolean enable)
	{
		m_pgmParmsLabel.setEnabled(enable);
	    m_pgmParmsCtrl.setEnabled(enable);
	    m_pgmParmsCtrl.setOpaque(enable);
	    // iASP checks
	    m_iaspDeviceLabel.setEnabled(enable);
	    m_iaspDeviceCtrl.setEnabled(enable);
	    m_iaspDeviceCtrl.setOpaque(enable);
	    m_pgmParmsButton.setEnabled(enable);
	    m_cmdLabel.setEnabled(enable);
	    m_cmdCtrl.setEnabled(enable);
	    m_cmdCtrl.setOpaque(enable);
	    m_ioLabel.setEnabled(enable);
	    m_ioCtrl.setEnabled(enable);
	}

	/**
	 * The class path and both source path rows apply only to class files (type 2).
	 */
	private void enableClassControls(boolean enable)
	{
	    m_classPathLabel.setEnabled(enable);
		m_classPathCtrl.setEnabled(enable);
	    m_classPathCtrl.setOpaque(enable);
        m_classPathButton.setEnabled(enable);

	    m_hostSrcPathLabel.setEnabled(enable);
		m_hostSrcPathCtrl.setEnabled(enable);
	    m_hostSrcPathCtrl.setOpaque(enable);
        m_hostSrcPathButton.setEnabled(enable);
        
	    m_clientSrcPathLabel.setEnabled(enable);
		m_clientSrcPathCtrl.setEnabled(enable);
	    m_clientSrcPathCtrl.setOpaque(enable);
        m_clientSrcPathButton.setEnabled(enable);
	}

	/**
	 * Handles a type combo change. Labels and the QSYS-name mode follow the new type every time.
	 * Fields are cleared only when the type code really changes. Example: program to service
	 * program keeps the same labels but clears name, library and parameters because 0 differs from
	 * 1. A change to type 1 leaves the iASP field as it was.
	 */
	private void validateType()
	{
	    int pgmType = indexToPgmType(m_typeCtrl.getSelectedIndex());

	    // update label and settings
	    String labelText1 = "";
	    String labelText2 = "";
	    switch (pgmType)
	    {
			case 0:
			case 1:
			labelText1 = MRI.get("DBG_NAME_LABEL");
			labelText2 = MRI.get("DBG_LIBRARY_LABEL");
			
			// QSYS object names
	        m_obj1Ctrl.setQsysObject(true);
	        m_obj2Ctrl.setQsysObject(true);
	    	break;

			case 2:
			labelText1 = MRI.get("DBG_PACKAGE_LABEL");
			labelText2 = MRI.get("DBG_CLASS_NAME_LABEL");
			
			// no QSYS object names
	        m_obj1Ctrl.setQsysObject(false);
	        m_obj2Ctrl.setQsysObject(false);
	    	break;
	    }
	    m_label1.setText(labelText1);
	    m_label2.setText(labelText2);
		Util.setAccessible(m_label1, labelText1);
		Util.setAccessible(m_label2, labelText2);
	    Util.setAccessible(m_obj1Ctrl, m_label1);
	    Util.setAccessible(m_obj2Ctrl, m_label2);

	    // Clearing here stops a name/library pair from being read as a package/class pair after
	    // the switch.
	    if (m_pgmType != pgmType)
	    {
	        m_pgmType = pgmType;
	        m_obj1Ctrl.setText("");
	        m_obj2Ctrl.setText("");
	        m_pgmParmsCtrl.setText("");

	        enableClassControls(pgmType == 2);
			
			// iASP checks
	        if (m_pgmType == 2) {
	        	m_iaspDeviceLabel.setEnabled(false);
	    		m_iaspDeviceCtrl.setEnabled(false);
	    		m_iaspDeviceCtrl.setOpaque(false);
	    	}
	    	else if (m_pgmType == 0) {
	        	m_iaspDeviceLabel.setEnabled(true);
	    		m_iaspDeviceCtrl.setEnabled(true);
	    		m_iaspDeviceCtrl.setOpaque(true);
	        }
	    }
	}
	
	/**
	 * Runs when the ILE/PASE checkbox is clicked. It only syncs the standard I/O row with the job
	 * mode when that row is supported, and resets the choice to spool file (index 0) when not
	 * submitting.
	 */
	private void validateIlePase()
	{
		// enable if std i/o is supported
		if (m_ioSupported)
		{
			// standard I/O only applies to a submitted job -- otherwise restore default
		    m_ioLabel.setEnabled(m_submitCtrl.isSelected());
		    m_ioCtrl.setEnabled(m_submitCtrl.isSelected());
		    if (!m_submitCtrl.isSelected() && m_ioCtrl.getSelectedIndex() > 0)
		    	m_ioCtrl.setSelectedIndex(0);	
		}
	}

	public String getJobId()
	{
		return m_jobId;
	}

	public String getPgmLibrary()
	{
		return m_pgmLib;
	}

	public String getPgmName()
	{
		return m_pgmName;
	}

	public int getPgmType()
	{
		return m_pgmType;
	}
	
	/**
	 * Parameters apply only to a submitted job, so an existing-job debug returns an empty string
	 * whatever was typed.
	 */
	public String getPgmParms()
	{
	    return m_submitJob ? m_pgmParms : "";
	}

	/**
	 * Empty unless submitting and the system supports an initial command.
	 */
	public String getCommand()
	{
		return m_submitJob && m_cmdSupported ? m_cmd : "";
	}

    public boolean redirectIO()
    {
    	return m_ioSupported ? m_redirectIO : false;
    }
    
    public boolean debugIlePaseTransitions()
    {
    	return m_IlePaseSupported ? m_debugIlePase : false;
    }
	
	public String getClassPath()
	{
		return m_classPath;
	}

	public String getHostSourcePath()
	{
		return m_hostSrcPath;
	}
	
	public String getClientSourcePath()
	{
		return m_clientSrcPath;
	}

    public String getDcrptKey()
    {           
        return m_dcrptKeyId; 
    }
    
    public String getIASPName()
    {           
        return m_iaspName; 
    }    

	/**
	 * Builds a bit set from config flags: 2 for pgmCompletionOff, 4 for varsIncBaseClass, 8 when
	 * the saved redirect-I/O setting is on and the job is being submitted, 0x10 for ILE/PASE
	 * transitions. Example: completion off plus a submitted job with redirect gives 2 | 8 = 10.
	 * Call it after a successful doOk, since bit 8 reads m_jobId and the saved setting that doOk
	 * writes.
	 */
	public int getDebugOptions()
	{
		int dbgOpts = 0;
	
	    // specify to keep session or not
	    if (m_userCfg.getBool("pgmCompletionOff", false))	
	        dbgOpts = dbgOpts | 2;
	
	    // include base class variables optionally
	    if (m_userCfg.getBool("varsIncBaseClass", false))	
	        dbgOpts = dbgOpts | 4;
	
	    if (m_userCfg.getBool("strdbgRedirectIO", false) && m_jobId.equals("*SUBMIT"))
	        dbgOpts = dbgOpts | 8;
	        
	    if (m_IlePaseSupported && m_debugIlePase) 	
	        dbgOpts = dbgOpts | 0x10;         
	    
		return dbgOpts;
	}

	// translate the current controls selection to program type
	private int indexToPgmType(int index)
	{
		int type = -1;
		
		switch (index)
		{
			case 0:
			type = 0;
			break;
			
			case 1:
			// difficult translation here, depending on combo box item count
			type = m_typeCtrl.getItemCount() == 3 ? 1 : 2;
			break;
			
			case 2:
			type = 2;
			break;
		}

		return type;
	}
	
	// translate the program type to a control selection
	private int pgmTypeToIndex(int pgmType)
	{
		int index = -1;
		
		switch (pgmType)
		{
            case 0:
		    {
			index = 0;
		    }
            break;
			
            case 1:
		    {
			index = m_typeCtrl.getItemCount() == 3 ? 1 : -1;
		    }
            break;
			
            case 2:
		    {
			index = m_typeCtrl.getItemCount() == 3 ? 2 : 1;
		    }
            break;
		}
		
		return index;
	}
	
	/**
	 * Reads and trims every control and expands "*alias" entries. It then checks that the fields
	 * required by the job mode are filled. On success it stores the values, saves them and closes
	 * the dialog. On failure it focuses the first missing field and beeps. Example: parameters
	 * "*p1" with alias p1 defined become that alias value, while an undefined "*p1" is kept
	 * unchanged.
	 */
	public void doOk()
	{
        // gather data
        int pgmType = indexToPgmType(m_typeCtrl.getSelectedIndex());
        String obj1 = m_obj1Ctrl.getText().trim();
        String obj2 = m_obj2Ctrl.getText().trim();

        String pgmParms = m_pgmParmsCtrl.getText().trim();
        if (pgmParms.startsWith(USER_KEY_FLAG))
        	 pgmParms = m_userAliases.getString(pgmParms.substring(1), pgmParms);
        
        String cmd = m_cmdCtrl.getText().trim();
        if (cmd.startsWith(USER_KEY_FLAG))
        	 cmd = m_userAliases.getString(cmd.substring(1), cmd);
	
		String classPath = m_classPathCtrl.getText().trim();
        if (classPath.startsWith(USER_KEY_FLAG))
        	 classPath = m_userAliases.getString(classPath.substring(1), classPath);
	
		String hostSrcPath = m_hostSrcPathCtrl.getText().trim();
        if (hostSrcPath.startsWith(USER_KEY_FLAG))
        	 hostSrcPath = m_userAliases.getString(hostSrcPath.substring(1), hostSrcPath);
	
		String clientSrcPath = m_clientSrcPathCtrl.getText().trim();
        if (clientSrcPath.startsWith(USER_KEY_FLAG))
        	 clientSrcPath = m_userAliases.getString(clientSrcPath.substring(1), clientSrcPath);
        
        String jobName = m_jobNameCtrl.getText().trim();
        String jobUser = m_jobUserCtrl.getText().trim();
        String jobNum = m_jobNumCtrl.getText().trim();
        boolean submitJob = m_submitCtrl.isSelected();
        boolean redirectIO = m_ioCtrl.getSelectedIndex() == 1;
        boolean debugIlePase = m_IlePaseCtrl.isSelected();
        boolean success = false;

        if (submitJob)
        {
			// A class file needs only the class name in obj2, since its package may be empty.
			// Programs and service programs need both name and library.
			if ((pgmType == 2 || obj1.length() > 0) && obj2.length() > 0)
			{
				// OK to submit
				success = true;
				m_jobId = "*SUBMIT";
			}
        }
        else
        {
			// Existing-job mode also needs a job name, a user and a job number of exactly 6
			// characters.
			if ((pgmType == 2 || obj1.length() > 0) && obj2.length() > 0
									&& jobName.length() > 0 && jobUser.length() > 0
									&& jobNum.length() == 6)
			{
				// OK to debug job
				success = true;
				// Same "number/user/name" order that the selectedJob constructor and
				// objNameInsertFailed parse. It is built from the trimmed text before
				// Util.firstUpper is applied to the stored fields.
				m_jobId = jobNum + "/" + jobUser + "/" + jobName;
			}
        }

		// all fields complete
        if (success)
        {
			// save information
            switch (pgmType)
            {
                case 0:
                case 1:
                m_pgmLib = obj2;
                m_pgmName = obj1;

                // uppercase nongeneric names
	            m_pgmLib = Util.firstUpper(m_pgmLib);
	            m_pgmName = Util.firstUpper(m_pgmName);
                break;

                // Package and class are stored as library and name. Slashes in the package become
                // dots, so "a/b/c" is saved as "a.b.c".
                case 2:
                m_pgmLib = obj1;
                m_pgmName = obj2;
                // convert any '/' characters to '.' in library name
		        m_pgmLib = m_pgmLib.replace('/', '.');
                break;
            }
            m_pgmType = pgmType;
	        m_pgmParms = pgmParms;
	        m_cmd = cmd;
			m_classPath = classPath;
	        m_hostSrcPath = hostSrcPath;
			m_clientSrcPath = clientSrcPath;
			m_submitJob = submitJob;
			m_redirectIO = redirectIO;
			m_debugIlePase = debugIlePase;
	        m_jobName = Util.firstUpper(jobName);
	        m_jobUser = Util.firstUpper(jobUser);
	        m_jobNum = jobNum;
	        // read the key from the password field
	        char[] dcrptId = m_dcrptKeyCtrl.getPassword();
	        m_dcrptKeyId =new String(dcrptId);
	        m_iaspName = new String(m_iaspDeviceCtrl.getText().trim());
	
	        // save in configuration file
	        m_userCfg.setString("strdbgPgmLib", m_pgmLib);
	        m_userCfg.setString("strdbgPgmName", m_pgmName);
	        m_userCfg.setInt("strdbgPgmType", m_pgmType);
	        m_userCfg.setString("strdbgPgmParms", m_pgmParms);
			m_userCfg.setString("strdbgClassPath", m_classPath);
			m_userCfg.setString("strdbgHostSrcPath", m_hostSrcPath);
			m_userCfg.setString("strdbgClientSrcPath", m_clientSrcPath);
			m_userCfg.setString("strdbgJobName", m_jobName);
			m_userCfg.setString("strdbgJobUser", m_jobUser);
			m_userCfg.setString("strdbgJobNum", m_jobNum);
			m_userCfg.setBool("strdbgSubmit", m_submitJob);
			if (m_cmdSupported)
				m_userCfg.setString("strdbgCmd", m_cmd);
			if (m_ioSupported)
				m_userCfg.setBool("strdbgRedirectIO", m_redirectIO);
	        if (m_IlePaseSupported)
	            m_userCfg.setBool("strdbgIlePase", m_debugIlePase); 	       
	        if (m_iaspSupported)
			    m_userCfg.setString("striaspName", m_iaspName);	

			// set object variable for caller
			setCanceled(false);
            dispose();
        }
        else
        {
            // set focus to corresponding empty field
            if (submitJob)
            {
                if (obj1.length() == 0)
                    m_obj1Ctrl.requestFocus();
                else
                    m_obj2Ctrl.requestFocus();
            }
            else
            {
                if (jobName.length() == 0)
                    m_jobNameCtrl.requestFocus();
                else if (jobUser.length() == 0)
                    m_jobUserCtrl.requestFocus();
                else if (jobNum.length() < 6)
                    m_jobNumCtrl.requestFocus();
                else if (obj1.length() == 0)
                    m_obj1Ctrl.requestFocus();
                else
                    m_obj2Ctrl.requestFocus();
            }
            getToolkit().beep();
        }
	}
	
	/**
	 * Shows the recent programs by path in a single-choice list and loads the chosen one into the
	 * controls. The type is switched before the names are set, because selecting a new combo item
	 * fires the TYPE action, and validateType clears the name and parameter fields on a type
	 * change.
	 */
	private void doRecent()
	{
	    // get recent list and build array of path names for the pick from list dialog
	    ArrayList recentPgms = m_settingsMgr.getRecentPgms();
	    
	    int count = recentPgms.size();
	    if (count == 0)
	    {
	        m_recentButton.setEnabled(false);
	        return;
	    }
	    
	    String[] pgmPaths = new String[count];
	    for (int i = 0; i < count; i++)
	    {
		PgmDescriptor desc = (PgmDescriptor)recentPgms.get(i);
		pgmPaths[i] = desc.getPgmPath();
	    }
	    
	    // prompt for selection
	    PickFromListDialog dialog = new PickFromListDialog(this, MRI.get("DBG_RECENT_PGM_DIALOG_TITLE"), 
											     MRI.get("DBG_SELECT_PGM_LABEL"),
											     MRI.get("DBG_OK"), null, pgmPaths,
											     0);
	    dialog.setSingleSelect();
	    dialog.display();
	
	    // set controls from the selected program
	    if (!dialog.wasCanceled())
	    {
		PgmDescriptor desc = (PgmDescriptor)recentPgms.get(dialog.getSelectedIndex());
		
		int curType = indexToPgmType(m_typeCtrl.getSelectedIndex());
		int newType = desc.getPgmType();
		
		// The current type is compared with the descriptor type; both are program type codes 0–2,
		// not combo indexes.
		if (newType != curType)
		{
		    // service programs can only be debugged in an existing job
		    if (newType == 1 && m_submitJob)
		    {
		        m_submitJob = false;
			m_specifyCtrl.setSelected(true);
		        enableJobControls(!m_submitJob);
		        enablePgmControls(m_submitJob);
		    }
			m_typeCtrl.setSelectedIndex(pgmTypeToIndex(newType));
		}
		
		// update program
		switch (newType)
		{
			case 0:
			case 1:
				m_obj1Ctrl.setText(desc.getPgmName());
				m_obj2Ctrl.setText(desc.getPgmLibrary());
				break;
			
			case 2:
				m_obj1Ctrl.setText(desc.getPgmLibrary());
				m_obj2Ctrl.setText(desc.getPgmName());
				break;
		}
		m_pgmParmsCtrl.setText(desc.getPgmParms());
	    }   
	}
	
	/**
	 * Opens a token editor on the trimmed parameters, with space and single quote as delimiters
	 * and space as the separator. On OK, both the field and m_pgmParms take the edited string;
	 * doOk re-reads the field in any case.
	 */
	private void doEditParms()
	{
		String parms = m_pgmParmsCtrl.getText().trim();
		String delim = " '";
		char sep = ' ';
		String listLabel = MRI.get("DBG_PARAMETERS_LABEL");
		
		// prompt for selection
		TokenEditorDialog dialog = new TokenEditorDialog(this, 
									 MRI.get("DBG_EDIT_PARMS_DIALOG_TITLE"),
									 listLabel, MRI.get("DBG_ENTER_PARM_LABEL"),
									 parms, delim, sep);
		dialog.display();
		
		if (!dialog.wasCanceled())
		{
		    m_pgmParms = dialog.getTokenString();
		    m_pgmParmsCtrl.setText(m_pgmParms);
		}
	}
	
	/**
	 * Opens a token editor on one path field. Host and class paths always use ':' as the
	 * separator. The client path uses the local platform separator from File, which is ';' on
	 * Windows and ':' elsewhere. On OK, the edited string goes into the matching field and its
	 * backing member.
	 */
	public void doEditPath(int pathType)
	{
		// figure out what path to edit
		String path = null;
		String delim = null;
		char sep = ';';
		String listLabel = null;
		
		switch (pathType)
		{
			case HOST_PATH:
			path = m_hostSrcPathCtrl.getText().trim();
			delim = ":";
			sep = ':';
			listLabel = MRI.get("DBG_HOST_SOURCE_PATH_LABEL");
			break;
			
			case CLIENT_PATH:
			path = m_clientSrcPathCtrl.getText().trim();
			delim = File.pathSeparator;
			sep = File.pathSeparatorChar;
			listLabel = MRI.get("DBG_CLIENT_SOURCE_PATH_LABEL");
			break;
			
			case CLASS_PATH:
			path = m_classPathCtrl.getText().trim();
			delim = ":";
			sep = ':';
			listLabel = MRI.get("DBG_CLASS_PATH_LABEL");
			break;
		}
		
		// prompt for selection
		TokenEditorDialog dialog = new TokenEditorDialog(this, 
									     MRI.get("DBG_EDIT_PATH_DIALOG_TITLE"),
									     listLabel, MRI.get("DBG_ENTER_NEW_PATH_LABEL"),
									     path, delim, sep);
		dialog.display();
		
		// set the edited path if not canceled
		if (!dialog.wasCanceled())
		{
			switch (pathType)
			{
				case HOST_PATH:
				m_hostSrcPath = dialog.getTokenString();
				m_hostSrcPathCtrl.setText(m_hostSrcPath);
				break;
			
				case CLIENT_PATH:
				m_clientSrcPath = dialog.getTokenString();
				m_clientSrcPathCtrl.setText(m_clientSrcPath);
				break;
			
				case CLASS_PATH:
				m_classPath = dialog.getTokenString();
				m_classPathCtrl.setText(m_classPath);
				break;
			}
		}
	}
	
	/**
	 * postClock and retractClock wrap the job browse dialog. The job fields change only if the
	 * user did not cancel it.
	 */
	private void doBrowse()
	{
		postClock();
		BrowseJobDialog dialog = new BrowseJobDialog(m_wnd, this, m_settingsMgr, m_user);
		dialog.display(m_wnd);
		
		// update job name if changed
		if (!dialog.wasCanceled())
		{
			m_jobNameCtrl.setText(dialog.getJobName());
			m_jobUserCtrl.setText(dialog.getJobUser());
			m_jobNumCtrl.setText(dialog.getJobNumber());
		}
		retractClock();
	}

	/**
	 * The base class handles the event first. Enter in any entry field, including the key field,
	 * and the "doit" command all run doOk. Other commands go to their handler, and a command
	 * matching none of them does nothing here.
	 */
	public void actionPerformed(ActionEvent event)
	{
		super.actionPerformed(event);
		
		String command = event.getActionCommand();
		
		// Enter in an entry field and the doit command perform OK
		if (!command.equals(OBJ1) && !command.equals(OBJ2) 
				&& !command.equals(PARMS) && !command.equals(CMD)
				&& !command.equals(CLASSPATH)
				&& !command.equals(SRCPATH)
				&& !command.equals(JOB_NAME) 
				&& !command.equals(JOB_USER)
				&& !command.equals(JOB_NUM)
				&& !command.equals("doit")
				&& !command.equals(DEC_KEY))		
		{
			if (command.equals(TYPE))
		    	validateType();
			else if (command.equals(SUBMIT))
			{
				// enablePgmControls has just enabled the iASP row, so a class file disables it
				// again. A program re-enables it explicitly.
				m_submitJob = true;
		        enableJobControls(!m_submitJob);
		        enablePgmControls(m_submitJob);
		        // iASP checks
		        if (m_pgmType == 2) {
		        	m_iaspDeviceLabel.setEnabled(false);
		    		m_iaspDeviceCtrl.setEnabled(false);
		    		m_iaspDeviceCtrl.setOpaque(false);
		    	}
		    	else if (m_pgmType == 0) {
		        	m_iaspDeviceLabel.setEnabled(true);
		    		m_iaspDeviceCtrl.setEnabled(true);
		    		m_iaspDeviceCtrl.setOpaque(true);
		        }
			}
			else if (command.equals(SPECIFY))
			{
				m_submitJob = false;
		        enableJobControls(!m_submitJob);
		        enablePgmControls(m_submitJob);
			}
			// ILE to PASE
			else if (command.equals(ILE_PASE))			          
				validateIlePase();
			else if (command.equals(RECENT))
		    	doRecent();
			else if (command.equals(BROWSE))
				doBrowse();
			else if (command.equals(PARMS_BUTTON))
		    	doEditParms();
			else if (command.equals(CLASSPATH_BUTTON))
		    	doEditPath(CLASS_PATH);
			else if (command.equals(HOST_BUTTON))
		    	doEditPath(HOST_PATH);
			else if (command.equals(CLIENT_BUTTON))
		    	doEditPath(CLIENT_PATH);
		}
        else
            doOk();
	}
	
	/**
	 * Called with text a job field rejected. Input that starts with a digit and has the form
	 * "number/user/name" is spread across the three job fields; anything else beeps, and offset is
	 * not used. Example: "123456/USR/JOB" gives number "123456", user "USR" and name "JOB".
	 * "12//JOB" beeps because the user part is empty.
	 */
	public void objNameInsertFailed(int offset, String text)
	{
		// parse format:  jobnum/user/name
		if (text.length() > 0 && Character.isDigit(text.charAt(0)))
		{
			int pos1 = text.indexOf('/');
			if (pos1 > 0)
			{
				String num = text.substring(0, pos1++);
				int pos2 = text.indexOf('/', pos1);
				if (pos2 > pos1)
				{
					String user = Util.firstUpper(text.substring(pos1, pos2++));
					String name = Util.firstUpper(text.substring(pos2));
					m_jobNameCtrl.setText(name);
					m_jobUserCtrl.setText(user);
					m_jobNumCtrl.setText(num);
				}
				else
					getToolkit().beep();
			}
			else
				getToolkit().beep();
		}
		else
			getToolkit().beep();
	}
	
	/**
	 * Rejected job-number text gets the same "number/user/name" parsing.
	 */
	public void jobNumInsertFailed(int offset, String text)
	{
		objNameInsertFailed(offset, text);
	}
	
    /** Does nothing on focusGained events  */
    public void focusGained(FocusEvent e) {  }

    /**
     * Listens only on JTextField controls (the key field is a JPasswordField, which extends
     * JTextField), so the cast holds. Temporary focus loss, such as switching windows, is ignored,
     * so an alias is expanded only when focus really leaves the field.
     */
    public void focusLost(FocusEvent e)
    {
		if (e.isTemporary())
			return;
		
	    // replace a "*alias" entry with its user alias value
	    Component comp = e.getComponent();
        String text = ((JTextField)comp).getText().trim();
        
        if (text.startsWith(USER_KEY_FLAG))
        	 ((JTextField)comp).setText(m_userAliases.getString(text.substring(1), text));
    }  
}
