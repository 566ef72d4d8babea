/*
 * Builds the key-bindings tab of a preferences dialog, where the user views and reassigns keyboard
 * shortcuts for menu actions. The constructor walks the menubar into a tree of ActionTreeNode
 * objects. A one-column table beside the tree shows the key stroke of each visible row. Selecting
 * a leaf loads its stroke into the modifier checkboxes and key field; Confirm or Enter validates
 * the new stroke and records it only in the node, and Restore resets every node to its default.
 * Actions and user settings change only in doOk, which copies the pending node state out. Two
 * maps, action to node and stroke text to node, are kept in step so that conflicting strokes can
 * be detected.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.panel.TreeTablePane;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PreferencesKeysPage extends DialogTabPanel
	implements ActionListener, TreeSelectionListener
{
	// action commands
	private static final String KEY = "key";
	private static final String CONFIRM = "confirm";
	private static final String RESTORE = "restore";

	private Settings m_userCfg;

	private JPanel m_panel;
	private JPanel m_botPanel;
	private TreeTablePane m_pane;
	private JTree m_tree;
	private DefaultTreeModel m_treeModel;
	private ActionTreeNode m_root;
	private JTable m_table;
	private AbstractTableModel m_tableModel;

	private JCheckBox m_ctrl;
	private JCheckBox m_shift;
	private JCheckBox m_alt;
	private JTextField m_key;
	private JLabel m_keyLabel;
	private JButton m_confirm;
	private JButton m_restore;

	/**
	 * Maps each Action to its leaf node; doOk and doRestore iterate its values.
	 */
	private HashMap m_actionToNode;
	/**
	 * Maps a key stroke string to the leaf that currently owns it; used to reject a stroke already
	 * bound to another action.
	 */
	private HashMap m_strokeToNode;

	// indicates whether changes were made in preferences
	private boolean m_modified;
	// indicates whether changes must always be written because the Restore
	// button was used
	private boolean m_restored;

	/**
	 * m_botPanel must exist before createSequenceArea fills it, and the listener and renderer are
	 * attached before populateTree so the first tree reload already uses them.
	 */
	public PreferencesKeysPage(Settings userCfg, Menubar menubar)
	{
		super(MRI.get("DBG_KEY_BINDINGS"), SettingsEvent.KEYS);

		m_userCfg = userCfg;
		m_actionToNode = new HashMap();
		m_strokeToNode = new HashMap();

		m_panel = new JPanel(new BorderLayout());
		m_botPanel = new JPanel(new BorderLayout());

		// tree and table setup
		m_root = new ActionTreeNode("");
		m_treeModel = new DefaultTreeModel(m_root);
		// TblModel asks m_tree for its row count, and m_tree is only assigned after the pane is
		// built, so the model must cope with a null tree.
		m_tableModel = new TblModel();

		m_pane = new TreeTablePane(MRI.get("DBG_MENU"), m_treeModel, m_tableModel);
		m_tree = m_pane.getTree();
		m_table = m_pane.getTable();

		m_pane.getComponent().setPreferredSize(new Dimension(375, 200));

		m_tree.addTreeSelectionListener(this);
		m_tree.setCellRenderer(new ActionRenderer());

		// Get Actions from Menubar and put them in the tree
		populateTree(menubar);

		createSequenceArea();

		m_panel.add(m_pane.getComponent(), BorderLayout.CENTER);
		m_panel.add(m_botPanel, BorderLayout.SOUTH);
	}

	// Interface methods from DialogTabPanel

	/**
	 * Retrieves the top-level Component in this tab of the dialog.
	 */
	public JComponent getComponent()
	{
		return m_panel;
	}

	/**
	 * Prepares this class for garbage collection. Can be called when disposing
	 * of the Dialog in which this panel is shown.
	 */
	public void cleanUp()
	{
		m_pane.cleanUp();

		m_actionToNode.clear();
		m_strokeToNode.clear();

		m_userCfg = null;

		m_panel = null;
		m_botPanel = null;
		m_pane = null;
		m_root = null;
		m_tree = null;
		m_treeModel = null;
		m_table = null;
		m_tableModel = null;

		m_ctrl = null;
		m_shift = null;
		m_alt = null;
		m_key = null;
		m_keyLabel = null;
		m_confirm = null;
		m_restore = null;

		m_actionToNode = null;
		m_strokeToNode = null;
	}

	/**
	 * Handles the Ok button.
	 */
	public boolean doOk()
	{
		// Nothing is written unless a confirm, removal or restore happened; the return value tells
		// the caller whether settings changed.
		if (m_modified)
		{
			Iterator nodes = m_actionToNode.values().iterator();
			ActionTreeNode node;
			while (nodes.hasNext())
			{
				node = (ActionTreeNode)nodes.next();

				// Skip unmodified nodes except if Restore was used
				if (!m_restored && !node.m_removed && node.m_sequence == null)
				{
					// Nodes with a null m_sequence and no removal are untouched, unless Restore
					// reset them all to defaults.
					continue;
				}

				// Changed Action key strokes
				node.m_action.setKeyStroke(node.m_keyStroke);

				// A restored node has a null m_sequence, so when the action reports its stroke as
				// the default, its "Key" override entry is dropped instead of stored.
				if (node.m_removed || node.m_action.isDefaultKeyStroke())
				{
					// Deleted custom key stroke or restored default (removal)
					m_userCfg.remove(node.m_action.getKey() + "Key");
				}
				else if (node.m_sequence != null)
				{
					// Added new custom key stroke
					m_userCfg.setString(node.m_action.getKey() + "Key", node.m_sequence);
				}
			}
		}

		return m_modified;
	}

	// Key stroke methods

	private void doConfirm()
	{
		// Assumes a selection exists; the controls that lead here are only enabled while a leaf
		// with an action is selected.
		TreePath path = m_tree.getSelectionPath();
		ActionTreeNode node = (ActionTreeNode)path.getLastPathComponent();

		// Key names are uppercased so that input such as "f5" becomes "F5", the form
		// KeyStroke.getKeyStroke expects.
		String key = m_key.getText().trim().toUpperCase();
		if (key.length() == 0)
		{
			// An empty key field with an existing stroke means a removal, done only after the user
			// says yes; an empty field with no stroke just beeps.
			if (node.m_keyStroke != null)
			{
				int choice = Util.confirm(getDialog(),
						MRI.get("DBG_ATTENTION"),
						MRI.get("DBG_REMOVE_KEYSTROKE"));
				if (choice == JOptionPane.YES_OPTION)
				{
					m_strokeToNode.remove(Action.getKeyStrokeString(node.m_keyStroke));
					node.m_removed = true;
					node.m_keyStroke = null;
					node.m_sequence = null;
					m_modified = true;

					m_pane.refreshTreeAndTable();
				}
			}
			else
			{
				m_key.requestFocus();
				m_key.getToolkit().beep();
			}
			return;
		}

		// Modifiers are prefixed in text form, so Ctrl and Shift checked with key "S" give "ctrl
		// shift S".
		String modifiers = "";
		if (m_ctrl.isSelected())
		{
			modifiers += "ctrl ";
		}
		if (m_shift.isSelected())
		{
			modifiers += "shift ";
		}
		if (m_alt.isSelected())
		{
			modifiers += "alt ";
		}

		String keyStroke = modifiers + key;
		try
		{
			// An unparsable string returns null, and any exception it throws is caught below; both
			// cases show the same error message.
			KeyStroke ks = KeyStroke.getKeyStroke(keyStroke);
			if (ks != null)
			{
				String stroke = Action.getKeyStrokeString(ks);

				ActionTreeNode strokeNode = (ActionTreeNode)m_strokeToNode.get(stroke);
				// A stroke owned by the same node is allowed, so confirming a leaf's current
				// stroke again is not reported as a conflict.
				if (strokeNode != null && strokeNode != node)
				{
					String msg = MessageFormat.format(MRI.get("DBG_KEYSTROKE_IN_USE_FMT"), new Object[] { stroke, strokeNode.m_action.getName() });
					Util.errorMessage(m_dialog, MRI.get("DBG_ERROR"), msg);
					return;
				}

				m_modified = true;

				// The node's old stroke is unmapped before the new one is added, so the map holds
				// at most one stroke per node.
				m_strokeToNode.remove(Action.getKeyStrokeString(node.m_keyStroke));
				m_strokeToNode.put(stroke, node);

				node.m_keyStroke = ks;
				// The raw text, such as "ctrl shift S", is what doOk stores in the settings.
				node.m_sequence = keyStroke; // save sequence for writing later
				m_pane.refreshTreeAndTable();
			}
			else
			{
				String msg = MessageFormat.format(MRI.get("DBG_KEYSTROKE_ERROR_FMT"), new Object[] { key });
				Util.errorMessage(m_dialog, MRI.get("DBG_ERROR"), msg);
			}
		}
		catch (Throwable t)
		{
			String msg = MessageFormat.format(MRI.get("DBG_KEYSTROKE_ERROR_FMT"), new Object[] { key });
			Util.errorMessage(m_dialog, MRI.get("DBG_ERROR"), msg);
		}
	}

	private void doRestore()
	{
		// Setting m_restored makes doOk revisit every node, not only the ones given new sequences.
		m_modified = m_restored = true;
		// The stroke map is rebuilt from defaults alone; actions without a default stroke get no
		// entry.
		m_strokeToNode.clear();
		Iterator nodes = m_actionToNode.values().iterator();
		ActionTreeNode node;
		while (nodes.hasNext())
		{
			node = (ActionTreeNode)nodes.next();
			node.m_keyStroke = node.m_action.getDefaultKeyStroke();
			if (node.m_keyStroke != null)
			{
				m_strokeToNode.put(Action.getKeyStrokeString(node.m_keyStroke), node);
			}
			node.m_sequence = null;
			node.m_removed = false;
		}

		m_pane.refreshTreeAndTable();
	}

	private void populateTree(Menubar menubar)
	{
		// Each top-level menu becomes a child of the root at its menu index.
		int menuCount = menubar.getMenuCount();
		for (int i = 0; i < menuCount; i++)
		{
			JMenu menu = menubar.getMenu(i);
			populateTreeNode(m_root, menu, i);
		}

		// Get tree and table to recalculate for contents
		m_treeModel.reload();
		// The pane is told to recalculate after the model is filled, so its rows match the new
		// tree.
		m_tableModel.fireTableDataChanged();
		m_pane.refreshTreeAndTable();
	}

	/**
	 * Recurses through submenus. position counts only inserted children, so skipped items leave no
	 * gaps; DefaultMutableTreeNode.insert throws if the index exceeds the child count.
	 */
	private void populateTreeNode(ActionTreeNode parent, JMenu menu, int startAt)
	{
		ActionTreeNode submenu = new ActionTreeNode(menu.getText());
		parent.insert(submenu, startAt);

		JMenuItem item;
		int itemCount = menu.getItemCount();
		int position = 0;
		for (int i = 0; i < itemCount; i++)
		{
			item = menu.getItem(i);

			if (item instanceof JMenu)
			{
				// Skip SubMenus that can't have key strokes assigned
				if (item instanceof SubMenu && !((SubMenu)item).canCustomizeKeyStrokes())
				{
					continue;
				}

				populateTreeNode(submenu, (JMenu)item, position++);
			}
			else if (item instanceof JMenuItem)
			{
				// Any action set on a menu item is cast to the debugger's Action type; items
				// without one are left out of the tree.
				Action action = (Action)item.getAction();
				if (action != null)
				{
					ActionTreeNode leaf = new ActionTreeNode(action);
					submenu.insert(leaf, position++);

					String stroke = action.getKeyStrokeString();
					m_actionToNode.put(action, leaf);
					// Only actions that already have a stroke are entered in m_strokeToNode.
					if (stroke.length() > 0)
					{
						m_strokeToNode.put(stroke, leaf);
					}
				}
			}
		}
	}

	private void createSequenceArea()
	{
		JPanel sequence = new JPanel(new BorderLayout());

		JPanel modifiersP = new JPanel(new BorderLayout());
		// m_isLtoR comes from the base class and flips the alignment for right-to-left layouts.
		JPanel modifiers = new JPanel(new FlowLayout(m_isLtoR ? FlowLayout.RIGHT : FlowLayout.LEFT, 3, 0));
		m_ctrl = new JCheckBox("Ctrl", false); // no translation
		m_shift = new JCheckBox("Shift", false); // no translation
		m_alt = new JCheckBox("Alt", false); // no translation
		modifiers.add(m_ctrl);
		modifiers.add(m_shift);
		modifiers.add(m_alt);
		modifiersP.add(modifiers, BorderLayout.NORTH);

		JPanel p = new JPanel(new BorderLayout());
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 6));
		JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 6));
		labels.setBorder(getEmptyBorder(0, 0, 10, 10));
		buttons.setBorder(getEmptyBorder(0, 10, 10, 10));
		p.add(labels, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
		p.add(buttons, BorderLayout.CENTER);

		m_keyLabel = Util.getAccessibleLabel(MRI.get("DBG_KEY_LABEL"));
		labels.add(m_keyLabel);
		// An empty label gives the label column two grid rows, matching the key field and the
		// Confirm button.
		labels.add(new JLabel());

		m_key = new JTextField();
		m_key.setActionCommand(KEY);
		m_key.addActionListener(this);

		m_confirm = new JButton(MRI.get("DBG_CONFIRM"));
		m_confirm.setActionCommand(CONFIRM);
		m_confirm.addActionListener(this);
		buttons.add(m_key);
		buttons.add(m_confirm);

		JPanel restore = new JPanel();
		m_restore = new JButton(MRI.get("DBG_RESTORE_DEFAULTS"));
		m_restore.setActionCommand(RESTORE);
		m_restore.addActionListener(this);
		restore.setBorder(getEmptyBorder(10, 0, 0, 0));
		restore.add(m_restore);

		Util.setAccessible(m_ctrl, "Ctrl"); // no translation
		Util.setAccessible(m_shift, "Shift"); // no translation
		Util.setAccessible(m_alt, "Alt"); // no translation
		Util.setAccessible(m_key, m_keyLabel);
		Util.setAccessible(m_confirm, m_confirm.getText());
		Util.setAccessible(m_restore, m_restore.getText());

		Util.setOrientation(modifiers);
		Util.setOrientation(m_ctrl);
		Util.setOrientation(m_shift);
		Util.setOrientation(m_alt);
		Util.setOrientation(m_key, m_keyLabel);
		Util.setOrientation(m_confirm);
		Util.setOrientation(m_restore);

		sequence.setBorder(getTitledBorder(MRI.get("DBG_KEY_SEQUENCE")));
		sequence.add(modifiersP, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
		sequence.add(p, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);
		m_botPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
		m_botPanel.add(sequence, BorderLayout.NORTH);
		m_botPanel.add(restore, BorderLayout.SOUTH);

		// Controls start disabled until a leaf with an action is selected.
		enableControls(false, 0);
	}

	private Action getAction(TreePath path)
	{
		return ((ActionTreeNode)path.getLastPathComponent()).m_action;
	}

	private Action getAction(int row)
	{
		// Maps a visible tree row to its action; a row with no path yields null.
		TreePath path = m_tree.getPathForRow(row);
		if (path == null)
		{
			return null;
		}
		return getAction(path);
	}

	private KeyStroke getKeyStroke(TreePath path)
	{
		return ((ActionTreeNode)path.getLastPathComponent()).m_keyStroke;
	}

	private KeyStroke getKeyStroke(int row)
	{
		// Used by the table model, so table row n shows the stroke of visible tree row n.
		TreePath path = m_tree.getPathForRow(row);
		if (path == null)
		{
			return null;
		}
		return getKeyStroke(path);
	}

	private void enableControls(boolean enabled, int modifiers)
	{
		// set default button checkbox states
		m_ctrl.setSelected((modifiers & InputEvent.CTRL_MASK) != 0);
		// modifiers is a KeyStroke modifier mask; CTRL_MASK | SHIFT_MASK, for example, checks Ctrl
		// and Shift and clears Alt.
		m_shift.setSelected((modifiers & InputEvent.SHIFT_MASK) != 0);
		m_alt.setSelected((modifiers & InputEvent.ALT_MASK) != 0);

		m_ctrl.setEnabled(enabled);
		m_shift.setEnabled(enabled);
		m_alt.setEnabled(enabled);
		m_keyLabel.setEnabled(enabled);
		m_key.setEnabled(enabled);
		m_key.setOpaque(enabled);
		m_confirm.setEnabled(enabled);
	}

	// Interface methods for TreeSelectionListener

	public void valueChanged(TreeSelectionEvent e)
	{
		// Only selections that add a path are handled; a pure deselection leaves the controls as
		// they are.
		if (e.isAddedPath())
		{
			// Menu folder nodes carry no action, so selecting one disables editing and clears the
			// key field.
			if (getAction(m_tree.getSelectionPath()) != null)
			{
				KeyStroke keystroke = getKeyStroke(m_tree.getSelectionPath());
				int modifiers = 0;
				if (keystroke != null)
				{
					modifiers = keystroke.getModifiers();
					// Only the key name goes into the text field; the modifiers appear as
					// checkboxes, and confirming rebuilds the full stroke from both.
					m_key.setText(KeyEvent.getKeyText(keystroke.getKeyCode()));
				}
				else
				{
					m_key.setText("");
				}

				enableControls(true, modifiers);
			}
			else
			{
				enableControls(false, 0);
				m_key.setText("");
			}
		}
	}

	// Interface methods for ActionListener

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Pressing Enter in the key field fires KEY and is handled exactly like the Confirm
		// button.
		if (cmd.equals(CONFIRM) || cmd.equals(KEY))
		{
			doConfirm();
		}
		else if (cmd.equals(RESTORE))
		{
			doRestore();
		}
	}

	/**
	 * Folder nodes hold a menu title and a null m_action; leaf nodes hold the Action as their user
	 * object plus the pending stroke state.
	 */
	private class ActionTreeNode extends DefaultMutableTreeNode
	{
		private Action m_action;
		private KeyStroke m_keyStroke;
		/**
		 * Non-null only after a confirm; it marks the node as changed for doOk.
		 */
		private String m_sequence;

		// set when the user removed the key stroke of this action
		private boolean m_removed;

		public ActionTreeNode(String name)
		{
			super(name);
		}

		public ActionTreeNode(Action action)
		{
			super(action);

			m_action = action;
			// A leaf starts with the action's current stroke, which may be a user override rather
			// than the default.
			m_keyStroke = action.getKeyStroke();
		}
	}

	private class ActionRenderer extends DefaultTreeCellRenderer
	{
		public ActionRenderer()
		{
			super();
		}

		/**
		 * Leaves whose action has an icon show it instead of the standard leaf icon; folders keep
		 * the default icons.
		 */
		public Component getTreeCellRendererComponent(JTree tree,
				Object value,
				boolean sel,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row,
					hasFocus);

			if (value instanceof ActionTreeNode)
			{
				ActionTreeNode node = (ActionTreeNode)value;
				if (node.m_action != null)
				{
					ImageIcon icon = node.m_action.getIcon();
					if (icon != null)
					{
						setIcon(icon);
					}
				}
			}

			return this;
		}
	}

	private class TblModel extends AbstractTableModel
	{
		private final int COL_COUNT = 1;

		public TblModel()
		{
			super();
		}

		public int getColumnCount()
		{
			return COL_COUNT;
		}

		public int getRowCount()
		{
			// One row per visible tree row, so expanding or collapsing folders changes the row
			// count; it is 0 while the tree is not yet assigned.
			return (m_tree != null ? m_tree.getRowCount() : 0);
		}

		public String getColumnName(int col)
		{
			return MRI.get("DBG_KEY_SEQUENCE");
		}

		public Object getValueAt(int row, int col)
		{
			// A row whose node has no stroke, or any folder row, shows an empty cell.
			KeyStroke stroke = PreferencesKeysPage.this.getKeyStroke(row);
			if (stroke != null)
			{
				return Action.getKeyStrokeString(stroke);
			}
			return "";
		}

		public Class getColumnClass(int col)
		{
			return String.class;
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}
}
