/*
 * Modal dialog that gathers a program to add for debugging. A type combo chooses how the two
 * fields are read: indexes 0 and 1 use name and library, and index 2 uses package and class name.
 * Optional host and client source path rows appear for index 2 when the context supports them. The
 * constructor seeds values from user settings and calls addComponents. Type changes flow from
 * actionPerformed to validateType and then adjustPath, which relabel the fields, resize the
 * window, and add or remove the path rows, using m_pgmType and m_pathAdded to track the current
 * layout. doOk validates the input, sends an AddPgmRequest, saves the values to settings and the
 * recent list, and disposes the dialog.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.request.AddPgmRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*----------------------------------------------------------------
DIALOG BOX TO GET NEW PROGRAM NAME
----------------------------------------------------------------*/
public class AddPgmDialog extends Dialog implements DebugConstants
{
	// Commands

	private static final String TYPE = "type";
	/**
	 * Each control gets its own action command, and actionPerformed uses it to pick the handler.
	 */
	private static final String OBJ1 = "obj1";
	private static final String OBJ2 = "obj2";
	private static final String RECENT = "recent";
	private static final String CLIENTSRCPATH = "ClientSrcPath";
	private static final String HOSTSRCPATH = "HostSrcPath";

	// Data
	//

	private DebugContext m_ctxt;
	/**
	 * Holds the recently added program list, which the Recent button reads and doOk extends.
	 */
	private SettingsManager m_settingsMgr;

	private JPanel m_panel;
	private JPanel m_basePanel;
	private JPanel m_labelPanel;
	private JPanel m_ctrlPanel;
	private JPanel m_recentPanel;
	private JLabel m_hostSourcePathLabel;
	private JLabel m_clientSourcePathLabel;
	private JComboBox m_typeCtrl;
	private JLabel m_typeLabel;
	private JLabel m_label1;
	private JLabel m_label2;
	/**
	 * What the first two fields hold depends on the type: name and library for 0 and 1, package
	 * and class for 2.
	 */
	private ISeriesObjName m_obj1Ctrl;
	private ISeriesObjName m_obj2Ctrl;
	private ISeriesObjName m_hostSourcePathCtrl;
	private ISeriesObjName m_clientSourcePathCtrl;
	private JButton m_recentButton;

	/**
	 * For types 0 and 1 these hold library and name; for type 2, m_pgmLib holds the package and
	 * m_pgmName the class. They are seeded from settings and rewritten by doOk.
	 */
	private String m_pgmLib;
	private String m_pgmName;
	private String m_hostSourcePath;
	private String m_clientSourcePath;
	/**
	 * Type whose labels and path rows are currently laid out; validateType compares the selected
	 * index with it to decide whether to clear fields and resize.
	 */
	private int m_pgmType;
	/**
	 * True while both path label and control pairs are in the panels, so adjustPath never adds or
	 * removes them twice.
	 */
	private boolean m_pathAdded = false;
	private boolean m_supportPath;

	/*----------------------------------------------------------------
	DIALOG
	----------------------------------------------------------------*/
	public AddPgmDialog(DebugContext ctxt, int pgmType)
	{
		// Create the dialog
		//

		super(ctxt.getJFrame(), MRI.get("DBG_ADD_PGM_DIALOG_TITLE"), true, "dbgaddobj");
		m_ctxt = ctxt;
		m_settingsMgr = (SettingsManager) m_ctxt.getManager("settmgr");

		Settings settings = m_ctxt.getUserConfig();

		// An empty string is the default when no earlier entry was saved.
		m_pgmLib = settings.getString("addpgmPgmLib", "");
		m_pgmName = settings.getString("addpgmPgmName", "");
		m_hostSourcePath = settings.getString ("addpgmHostSourcePath", "");
		m_clientSourcePath = settings.getString ("addpgmClientSourcePath", "");

		double version = m_ctxt.getSystemVersion();
		// Source path fields exist only when the system supports ADD_PGM_HOST_SOURCE_PATH; when false, the path
		// labels and controls stay null and every use is guarded by this flag.
		m_supportPath = m_ctxt.isSupported(DebugContext.ADD_PGM_HOST_SOURCE_PATH, version);

		boolean samePgmType = false;
		// Falls back to 1 when the settings have no saved type.
		int pgmTypeFromUserOptions = settings.getInt("addpgmPgmType", 1);

		// Handle pgm type
		// A 'pgmType' >= 0 is used as given. Otherwise the last known program
		// type with which the last new program was added is used.
		//
		if (pgmType >= 0)
		{
			// Figure out if 'pgmType' is the same as the previous program type
			//

			m_pgmType = pgmType;
			// Saved names are prefilled only when this is true. It stays false when pgmType is
			// negative, so in that case the fields start empty even though the saved type is used.
			samePgmType = (m_pgmType == pgmTypeFromUserOptions);
		}
		else
		{
			// Use program type from user settings (last known program type added)
			//

			m_pgmType = pgmTypeFromUserOptions;
		}

		// Create the dialog
		//

		m_panel = new JPanel(new BorderLayout());
		m_labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		m_ctrlPanel = new JPanel(new GridLayout(0, 1, 0, 3));
		m_basePanel = new JPanel(new BorderLayout());
		m_recentPanel = new JPanel(new FlowLayout());

		m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
		m_labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
		m_ctrlPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
		m_recentPanel.setBorder(getEmptyBorder(5, 0, 0, 0));

		// Labels go on the leading side and the Recent button on the trailing side, mirrored for
		// right-to-left layouts.
		m_basePanel.add(m_labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
		m_basePanel.add(m_ctrlPanel, BorderLayout.CENTER);
		m_basePanel.add(m_recentPanel, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);

		m_panel.add(m_basePanel, "North");
		m_panel.add(defaultButtons(MRI.get("DBG_OK")), "South");

		// Add components
		//

		setContentPane(m_panel);
		// Must run after m_pgmType is set, because the labels, the field flags and the path rows
		// all depend on it.
		addComponents(samePgmType);

		addWindowListener(new WndAdapter());	// specify focus control
	}

	private class WndAdapter extends WindowAdapter
	{
		/**
		 * Sets initial focus and selects the text so typing replaces it. For type 2 with a package
		 * already present, focus goes to the class field instead.
		 */
		public void windowOpened(WindowEvent we)
		{
			String obj1 = m_obj1Ctrl.getText();
			m_obj2Ctrl.getText();

			switch (m_typeCtrl.getSelectedIndex())
			{
				case 0 :
				case 1 :
				{
					m_obj1Ctrl.requestFocus();
					m_obj1Ctrl.selectAll();
					break;
				}

				case 2 :
				{
					if (obj1.length() == 0)
					{
						m_obj1Ctrl.requestFocus();
						m_obj1Ctrl.selectAll();
					}
					else
					{
						m_obj2Ctrl.requestFocus();
						m_obj2Ctrl.selectAll();
					}
					break;
				}
			}
		}
	};

	/*----------------------------------------------------------------
	CLEANUP
	----------------------------------------------------------------*/
	public void cleanUp()
	{
		super.cleanUp();
		m_ctxt = null;
		m_settingsMgr = null;
		m_panel = null;
		m_basePanel = null;
		m_labelPanel = null;
		m_ctrlPanel = null;
		m_recentPanel = null;
		m_typeCtrl = null;
		m_typeLabel = null;
		m_label1 = null;
		m_label2 = null;
		m_obj1Ctrl = null;
		m_obj2Ctrl = null;
		m_recentButton = null;
		m_pgmLib = null;
		m_pgmName = null;
		m_hostSourcePathLabel = null;
		m_clientSourcePathLabel = null;
		m_hostSourcePathCtrl = null;
		m_clientSourcePathCtrl = null;
		m_hostSourcePath = null;
		m_clientSourcePath = null;
	}

	/*----------------------------------------------------------------
	ADD COMPONENTS
	----------------------------------------------------------------*/
	private void addComponents(boolean samePgmType)
	{
		listenForEscape(m_panel);

		String label1Text;
		String label2Text;

		// Create labels
		//

		m_typeLabel = Util.getAccessibleLabel(MRI.get("DBG_TYPE_LABEL"));

		// Type 2 relabels the fields as package and class name; every other type uses name and
		// library.
		label1Text = (m_pgmType == 2) ? MRI.get("DBG_PACKAGE_LABEL") : MRI.get("DBG_NAME_LABEL");
		m_label1 = Util.getAccessibleLabel(label1Text);

		label2Text = (m_pgmType == 2) ? MRI.get("DBG_CLASS_NAME_LABEL") : MRI.get("DBG_LIBRARY_LABEL");
		m_label2 = Util.getAccessibleLabel(label2Text);

		m_labelPanel.add(m_typeLabel);
		m_labelPanel.add(m_label1);
		m_labelPanel.add(m_label2);

		if (m_supportPath)
		{
			m_hostSourcePathLabel = Util.getAccessibleLabel(MRI.get("DBG_HOST_SOURCE_PATH_LABEL"));
			m_clientSourcePathLabel = Util.getAccessibleLabel(MRI.get("DBG_CLIENT_SOURCE_PATH_LABEL"));
		}

		// Create controls
		//

		m_typeCtrl = new JComboBox();
		// DummyRenderer overrides nothing, so it behaves like DefaultListCellRenderer.
		m_typeCtrl.setRenderer(new DummyRenderer());
		m_typeCtrl.addItem(MRI.get("DBG_PROGRAM"));
		m_typeCtrl.addItem(MRI.get("DBG_SERVICE_PROGRAM"));
		m_typeCtrl.addItem(MRI.get("DBG_CLASS_FILE"));
		// Item order must match the type numbers 0, 1 and 2 used throughout. The listener is added
		// only after this call, so this selection does not trigger validateType.
		m_typeCtrl.setSelectedIndex(m_pgmType);
		m_typeCtrl.setActionCommand(TYPE);
		m_typeCtrl.addActionListener(this);

		// Passes true except for type 2, the same value validateType later gives setQsysObject.
		m_obj1Ctrl = new ISeriesObjName((m_pgmType != 2));
		m_obj1Ctrl.setActionCommand(OBJ1);
		m_obj1Ctrl.addActionListener(this);

		m_obj2Ctrl = new ISeriesObjName((m_pgmType != 2));
		m_obj2Ctrl.setActionCommand(OBJ2);
		m_obj2Ctrl.addActionListener(this);

		m_ctrlPanel.add(m_typeCtrl);
		m_ctrlPanel.add(m_obj1Ctrl);
		m_ctrlPanel.add(m_obj2Ctrl);

		if (m_supportPath)
		{
			// Created only when paths are supported; otherwise these stay null, and every use
			// checks m_supportPath first.
			m_hostSourcePathCtrl = new ISeriesObjName(false);
			m_hostSourcePathCtrl.setActionCommand(HOSTSRCPATH);
			m_hostSourcePathCtrl.addActionListener(this);

			m_clientSourcePathCtrl = new ISeriesObjName(false);
			m_clientSourcePathCtrl.setActionCommand(CLIENTSRCPATH);
			m_clientSourcePathCtrl.addActionListener(this);
		}

		// Create recent button
		//

		String recentLabel = MRI.get("DBG_RECENT_WITH_ELLIPSIS");
		m_recentButton = new JButton(recentLabel);
		m_recentButton.setActionCommand(RECENT);
		m_recentButton.addActionListener(this);
		m_recentPanel.add(m_recentButton);

		// Adjust button height. Unless the button is at least 10 pixels taller
		// than 'm_typeCtrl', give it the height of 'm_typeCtrl'.

		Dimension typeCtrlSize	  = m_typeCtrl.getPreferredSize();
		Dimension recentBtnSize	  = m_recentButton.getPreferredSize();
		int		  recentBtnHeight = recentBtnSize.height;
		int		  typeCtrlHeight  = typeCtrlSize.height;

		// With a 30-pixel button and a 24-pixel combo, the difference is 6, so the button shrinks
		// to 24. A 36-pixel button (difference 12) keeps its height.
		if (recentBtnHeight - typeCtrlHeight < 10)
		{
			recentBtnSize.height = typeCtrlHeight;
		}

		m_recentButton.setPreferredSize(recentBtnSize);

		// Setup accessibility
		//

		Util.setAccessible(m_typeCtrl, m_typeLabel);
		Util.setAccessible(m_obj1Ctrl, m_label1);
		Util.setAccessible(m_obj2Ctrl, m_label2);
		Util.setAccessible(m_recentButton, recentLabel);

		// Setup orientation
		//

		Util.setOrientation (m_typeCtrl, m_typeLabel);
		Util.setOrientation (m_obj1Ctrl, m_label1);
		Util.setOrientation (m_obj2Ctrl, m_label2);
		Util.setOrientation (m_recentButton);

		// Disable "Recent" button if there are no entries
		//

		if (m_settingsMgr.getRecentlyAddedPgms().size() == 0)
		{
			m_recentButton.setEnabled(false);
		}

		// Adds the path rows now if the starting type is 2.
		adjustPath();

		// Update OBJ1 and OBJ2 if type is same as the one from the user settings file.
		//

		if (samePgmType)
		{
			try
			{
				switch (m_typeCtrl.getSelectedIndex())
				{
					case 0 :
					case 1 :
					{
						m_obj1Ctrl.setText(m_pgmName);
						m_obj2Ctrl.setText(m_pgmLib);
						break;
					}

					case 2 :
					{
						m_obj1Ctrl.setText(m_pgmLib);
						m_obj2Ctrl.setText(m_pgmName);

						if (m_supportPath)
						{
							m_hostSourcePathCtrl.setText(m_hostSourcePath);
							m_clientSourcePathCtrl.setText(m_clientSourcePath);
						}
						break;
					}
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/*----------------------------------------------------------------
	ADJUST PATH
	----------------------------------------------------------------*/
	private void adjustPath()
	{
		// Without support the path controls are null, so nothing may be added or removed.
		if (!m_supportPath)
		{
			return;
		}

		if (m_pgmType == 2)
		{
			if (!m_pathAdded)
			{
				m_labelPanel.add(m_hostSourcePathLabel);
				m_labelPanel.add(m_clientSourcePathLabel);
				m_ctrlPanel.add(m_hostSourcePathCtrl);
				m_ctrlPanel.add(m_clientSourcePathCtrl);

				Util.setAccessible(m_hostSourcePathCtrl, m_hostSourcePathLabel);
				Util.setAccessible(m_clientSourcePathCtrl, m_clientSourcePathLabel);

				Util.setOrientation (m_hostSourcePathCtrl, m_hostSourcePathLabel);
				Util.setOrientation (m_clientSourcePathCtrl, m_clientSourcePathLabel);

				m_pathAdded = true;
			}
		}

		// Types other than 0, 1 and 2 leave the path rows unchanged.
		if (m_pgmType == 0 || m_pgmType == 1)
		{
			if (m_pathAdded)
			{
				m_labelPanel.remove(m_hostSourcePathLabel);
				m_labelPanel.remove(m_clientSourcePathLabel);
				m_ctrlPanel.remove(m_hostSourcePathCtrl);
				m_ctrlPanel.remove(m_clientSourcePathCtrl);

				m_pathAdded = false;
			}
		}
	}

	/*----------------------------------------------------------------
	VALIDATE TYPE
	----------------------------------------------------------------*/
	private void validateType()
	{
		// Reacts to a new combo selection: relabels both fields, switches their flag, and rebuilds
		// the accessible names before any layout change.
		int  selType = m_typeCtrl.getSelectedIndex();
		String label1 = "";
		String label2 = "";

		switch (selType)
		{
			case 0 :
			case 1 :
			{
				label1 = MRI.get("DBG_NAME_LABEL");
				label2 = MRI.get("DBG_LIBRARY_LABEL");

				m_obj1Ctrl.setQsysObject(true);
				m_obj2Ctrl.setQsysObject(true);
				break;
			}

			case 2 :
			{
				label1 = MRI.get("DBG_PACKAGE_LABEL");
				label2 = MRI.get("DBG_CLASS_NAME_LABEL");

				m_obj1Ctrl.setQsysObject(false);
				m_obj2Ctrl.setQsysObject(false);
				break;
			}
		}

		m_label1.setText(label1);
		m_label2.setText(label2);

		// Setup accessibility
		//

		Util.setAccessible(m_typeCtrl, m_typeLabel);
		Util.setAccessible(m_label1, label1);
		Util.setAccessible(m_label2, label2);

		Util.setAccessible(m_obj1Ctrl, m_label1);
		Util.setAccessible(m_obj2Ctrl, m_label2);

		// See if we have to add/remove the path

		if (m_pgmType != selType)
		{
			// Moving between types 0 and 1 keeps the text and size, since both read name and
			// library; crossing into or out of type 2 clears both fields.
			boolean addPath = (m_pgmType != 2 && selType == 2);
			boolean removePath = (m_pgmType == 2 && selType != 2);

			if ((addPath || removePath))
			{
				m_obj1Ctrl.setText("");	// clear out previous text for obj1 and obj2
				m_obj2Ctrl.setText("");	// since their labels change
			}

			// Room for the two path rows; for example, a field 22 pixels high gives 22 * 2 + 5 =
			// 49 pixels added or removed.
			int pathHeight = (m_obj1Ctrl.getSize().height * 2) + 5;

			if (addPath && m_supportPath)
			{
				Dimension size = getSize();
				size.setSize(size.width, size.height + pathHeight);
				setSize(size);
			}

			if (removePath && m_supportPath)
			{
				Dimension size = getSize();
				size.setSize(size.width, size.height - pathHeight);
				setSize(size);
			}

			// Must be updated before adjustPath, which reads m_pgmType to decide which rows to
			// show.
			m_pgmType = selType;
		}

		adjustPath();
	}

	/*----------------------------------------------------------------
	HANDLE OK
	----------------------------------------------------------------*/
	public void doOk()
	{
		String obj1 = m_obj1Ctrl.getText().trim();
		String obj2 = m_obj2Ctrl.getText().trim();
		int selType = m_typeCtrl.getSelectedIndex();

		// Type 2 accepts an empty package, while the class name or library is always required.
		if ((selType == 2 || obj1.length() > 0) && obj2.length() > 0)
		{
			AddPgmRequest request = null;

			m_pgmType = selType;

			switch (m_pgmType)
			{
				case 0 :
				case 1 :
				{
					// The request takes library first, then name, the reverse of the field order.
					request = new AddPgmRequest(obj2, obj1, m_pgmType);

					// firstUpper applies only to the values kept for settings and the recent list;
					// the request gets the trimmed text as typed.
					m_pgmLib = Util.firstUpper(obj2);
					m_pgmName = Util.firstUpper(obj1);
					break;
				}

				case 2 :
				{
					// Without path support, m_hostSourcePath keeps the value read from settings.
					if (m_supportPath)
					{
						m_hostSourcePath = m_hostSourcePathCtrl.getText().trim();
						m_clientSourcePath = m_clientSourcePathCtrl.getText().trim();
					}

					request = new AddPgmRequest(obj1, obj2, m_pgmType, m_hostSourcePath);

					m_pgmLib = obj1;					// Java package name
					m_pgmName = obj2;					// Java class name
					break;
				}
			}

			request.setContext(m_ctxt);

			Settings settings = m_ctxt.getUserConfig();

			settings.setString("addpgmPgmLib",	m_pgmLib);
			settings.setString("addpgmPgmName",	m_pgmName);
			settings.setInt ("addpgmPgmType", m_pgmType);

			if (m_pgmType == 2 && m_supportPath)
			{
				settings.setString("addpgmHostSourcePath", m_hostSourcePath);
				settings.setString("addpgmClientSourcePath", m_clientSourcePath);

				// The client path is registered under the program path built from package and
				// class, and only when it is not empty.
				String pgmPath = PgmDescriptor.getPgmPath(m_pgmLib, m_pgmName, 2);

				if (m_clientSourcePath.length() > 0)
				{
					m_ctxt.addClientSrcPath(pgmPath, m_clientSourcePath);
				}
			}

			m_ctxt.postClock();
			m_ctxt.sendRequest(request);

			PgmDescriptor pgmDesc = new PgmDescriptor(m_pgmLib, m_pgmName, m_pgmType);
			// Records the program so the Recent list offers it next time.
			m_settingsMgr.insertRecentlyAddedPgm(pgmDesc);

			setCanceled(false);

			dispose();
		}
		else
		{
			// On rejected input it beeps and focuses the first empty field, checking the first
			// field before the second.
			if (obj1.length() == 0)
			{
				m_obj1Ctrl.requestFocus();
				getToolkit().beep();
			}
			else if (obj2.length() == 0)
			{
				m_obj2Ctrl.requestFocus();
				getToolkit().beep();
			}
		}
	}

	/*----------------------------------------------------------------
	DO RECENT
	----------------------------------------------------------------*/
	private void doRecent()
	{
		// Shows the recent programs in a single-select list and copies the chosen one into the
		// fields.
		ArrayList recentlyAddedPgms = m_settingsMgr.getRecentlyAddedPgms();
		int len = recentlyAddedPgms.size();

		if (len == 0)
		{
			m_recentButton.setEnabled(false);
			return;
		}

		// Paths keep the list order, so the chosen index maps straight back to its descriptor.
		String[] pgmPaths = new String[len];

		// Create the string of PGM paths

		for (int i = 0; i < len; i++)
		{
			pgmPaths[i] = ((PgmDescriptor) recentlyAddedPgms.get(i)).getPgmPath();
		}

		// Display dialog

		PickFromListDialog dialog = new PickFromListDialog(this, MRI.get("DBG_RECENT_PGM_DIALOG_TITLE"),
				MRI.get("DBG_SELECT_PGM_LABEL"), MRI.get("DBG_OK"),
				null, pgmPaths, 0);
		dialog.setSingleSelect();
		dialog.display(m_ctxt);

		// Update the controls

		if (!dialog.wasCanceled())
		{
			PgmDescriptor pgmDesc = (PgmDescriptor) recentlyAddedPgms.get(dialog.getSelectedIndex());

			int pgmType = pgmDesc.getPgmType();

			if (pgmType != m_pgmType)
			{
				m_pgmType = pgmType;
				// Because m_pgmType was already set, the validateType this triggers finds no
				// change, so it neither clears nor resizes; it still relabels and lets adjustPath
				// add or remove the path rows.
				m_typeCtrl.setSelectedIndex(m_pgmType);	// will trigger event and validate type again
			}

			// Text is set after the type switch so it lands under the matching labels.
			switch (pgmType)
			{
				case 0 :
				case 1 :
				{
					m_obj1Ctrl.setText(pgmDesc.getPgmName());
					m_obj2Ctrl.setText(pgmDesc.getPgmLibrary());
					break;
				}

				case 2 :
				{
					m_obj1Ctrl.setText(pgmDesc.getPgmLibrary());
					m_obj2Ctrl.setText(pgmDesc.getPgmName());
					break;
				}
			}
		}
	}

	/*----------------------------------------------------------------
	ACTION HANDLER
	----------------------------------------------------------------*/
	public void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);

		String cmd = ae.getActionCommand();

		// An action from either field or either path control, or the "doit" command, submits the
		// dialog through doOk.
		if (cmd.equals(OBJ1) || cmd.equals(OBJ2) ||
				cmd.equals("doit") || cmd.equals(CLIENTSRCPATH) ||
				cmd.equals(HOSTSRCPATH))
		{
			doOk();
		}
		else if (cmd.equals(TYPE))
		{
			validateType();
		}
		else if (cmd.equals(RECENT))
		{
			doRecent();
		}
	}

	/*----------------------------------------------------------------
	DUMMY RENDERER
	----------------------------------------------------------------*/
	private class DummyRenderer extends DefaultListCellRenderer
	{
		public DummyRenderer()
		{
		}
	}
}
