/*
 * Shows a debugger's variables as a Swing tree beside a table, and keeps per-variable view state
 * across reloads of that tree. Subclasses supply the table model, the node factory, the key
 * function and the variable request; every state map is indexed by that key. Context, variable and
 * display-mask events either call requestVariables or set m_notCurrent until the panel is exposed
 * and not suspended. Evaluation results arrive in variablesEvaled, which swaps descriptors into
 * nodes, grows or refreshes child nodes, and then calls restoreTreeState to re-expand remembered
 * paths and reselect a node. Tree collapse and expansion move dereference and bounds state into
 * and out of m_forget, and the selected row decides which actions are enabled.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.event.WatchEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.VariableListener;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * One instance takes context, variable, look-and-feel, tree-selection, tree-expansion and mouse
 * events, and owns the clipboard contents it sets. The four abstract methods must be implemented
 * before the panel works.
 */
public abstract class VariablesPanel extends TabPanel
	implements ContextListener, VariableListener, LAFListener,
			   DebugConstants, TreeSelectionListener, TreeExpansionListener,
			   MouseListener, ClipboardOwner
{
	/**
	 * Classpath resources for the VariableRenderer icons. Each is loaded with MRI.getIcon(0, path)
	 * whenever a renderer is built.
	 */
	protected static final String STRUCT_GIF = "/com/ibm/iseries/debug/dbg024.gif";
	protected static final String ARRAY_GIF = "/com/ibm/iseries/debug/dbg025.gif";
	protected static final String PTR_GIF = "/com/ibm/iseries/debug/dbg046.gif";
	protected static final String CHAR_GIF = "/com/ibm/iseries/debug/dbg049.gif";
	protected static final String STR_GIF = "/com/ibm/iseries/debug/dbg051.gif";
	protected static final String INT_GIF = "/com/ibm/iseries/debug/dbg050.gif";
	protected static final String FLOAT_GIF = "/com/ibm/iseries/debug/dbg048.gif";
	protected static final String SIMPLE_GIF = "/com/ibm/iseries/debug/dbg026.gif";
	protected static final String UNDERSCORE = "_";

	/**
	 * Taken from the context's "varmgr" manager in init. It is null before init and after cleanUp,
	 * so requestEvalVariables cannot run outside that window.
	 */
	protected VariableManager m_varMgr;

	protected TreeTablePane m_pane;
	protected JTree m_tree;
	protected DefaultTreeModel m_treeModel;
	/**
	 * Hidden root whose direct children are the top-level variables. Its user object is a String,
	 * not a VariableDescriptor, so code that reads descriptors must skip it.
	 */
	protected DefaultMutableTreeNode m_root;
	protected JTable m_table;
	protected AbstractTableModel m_tableModel;
	protected ContextMenu m_contextMenu;
	protected VariableRenderer m_varRenderer;
	protected VariableComparator m_varComparator;
	/**
	 * Set when a refresh, mask change or context change arrives while the panel is suspended or
	 * hidden. setExposed then issues the request it missed, and only clear resets the flag.
	 */
	protected boolean m_notCurrent;
	/**
	 * Sent with every evaluation request and returned by getId. contextChanged also uses it so
	 * that only panel 1 follows call-stack changes.
	 */
	protected int m_panelId;
	protected String m_viewId;
	protected int m_lineNum;
	protected int m_procId;
	/**
	 * When true, variablesEvaled rebuilds the child nodes of an evaluated node whose new
	 * descriptor is not equal to the old one, instead of updating the existing children in place.
	 */
	protected boolean m_validate;

	/**
	 * Node that the enabled actions currently apply to. prepareActionContext sets it,
	 * forgetAllAttributes acts on it, and setActivePanel reselects it.
	 */
	protected DefaultMutableTreeNode m_actionNode = null;
	/**
	 * Path to select at the end of the next restoreTreeState call. variablesEvaled sets it when a
	 * node first receives child nodes, and restoreTreeState clears it after use.
	 */
	protected TreePath m_actionPath = null;
	/**
	 * Key to descriptor for every node the tree shows expanded. setVariableDescriptor and
	 * insertVariableNode consult it to restore expansion.
	 */
	protected HashMap m_expanded;
	/**
	 * Key to the latest descriptor of each dereferenced pointer or Java object.
	 * requestEvalVariables re-sends these descriptors for evaluation.
	 */
	protected HashMap m_derefed;
	/**
	 * Key to the latest descriptor of each pointer or array with user-set bounds. For arrays,
	 * insertVariableNode uses the bounds to insert only a range of children.
	 */
	protected HashMap m_bounded;
	/**
	 * Key to descriptor of each dereferenced or bounded node hidden by a collapse.
	 * forgetEvalVariables drops their state, unless a re-expansion removes them from this map
	 * first.
	 */
	protected HashMap m_forget;
	/**
	 * Key to the tree node currently showing that variable. Lookups from evaluation results go
	 * through this map, so a result whose key is absent is ignored.
	 */
	protected HashMap m_nodes;
	/**
	 * Key to the TreePath that restoreTreeState re-expands after a reload.
	 */
	protected HashMap m_paths;

	/**
	 * createTableModel is called from this constructor, so an override runs before the subclass's
	 * own field initializers and constructor body.
	 */
	public VariablesPanel(int panelId, String name, ImageIcon icon)
	{
		super(name, icon);
		m_panelId = panelId;
		m_viewId = "";    // initially unknown
		m_root = new DefaultMutableTreeNode("");    // ignored root node
		m_treeModel = new DefaultTreeModel(m_root);

		// The table is built from the same tree model, so table row N and tree row N show the same
		// variable. Methods below pass table rows straight to m_tree.
		m_tableModel = createTableModel();
		m_pane = new TreeTablePane(MRI.get("DBG_NAME"), m_treeModel, m_tableModel);
		m_tree = m_pane.getTree();
		m_table = m_pane.getTable();
		m_tree.addTreeSelectionListener(this);
		m_tree.addTreeExpansionListener(this);
		m_tree.addMouseListener(this);
		m_table.addMouseListener(this);

		// listen to pane view port and tree/table for the purpose of tracking
		// the active tab panel now that the tree/table is inside a scroll pane
		m_pane.getViewport().addMouseListener(this);
		m_tree.addFocusListener(this);
		m_table.addFocusListener(this);
		m_pane.getViewport().addFocusListener(this);

		Util.setAccessible(m_tree, m_name);
		Util.setAccessible(m_table, m_name);

		m_expanded = new HashMap();
		m_derefed = new HashMap();
		m_bounded = new HashMap();
		m_forget = new HashMap();
		m_nodes = new HashMap();
		m_paths = new HashMap();
		m_varComparator = new VariableComparator();
	}

	/**
	 * Builds a fresh renderer on each call so that a DefaultTreeCellRenderer picks up the colours
	 * of the current look and feel. Called from init and from lookAndFeelChanged.
	 */
	protected void lookAndFeelModifications()
	{
		m_varRenderer = new VariableRenderer();
		m_tree.setCellRenderer(m_varRenderer);
	}

	/**
	 * Empties the tree and disables all actions. With keepAttributes true, the remembered
	 * expansion, dereference and bounds state survive, so the next load restores them; suspend and
	 * program completion use this. m_nodes is emptied in both cases.
	 */
	public void clear(boolean keepAttributes)
	{
		m_notCurrent = false;
		if (!keepAttributes)
			clearAllAttributes();
		m_root.removeAllChildren();
		m_nodes.clear();
		m_treeModel.reload();
		m_tableModel.fireTableDataChanged();
		m_pane.refreshTreeAndTable();
		clearActionContext();
	}

	/**
	 * Gathers copies of every dereferenced and bounded descriptor whose node is still in m_nodes,
	 * and sends them to the variable manager with the panel id and the current display mask. A
	 * pointer is kept only while it is still a valid pointer. A key held in both maps is added
	 * once from each map.
	 */
	protected void requestEvalVariables()
	{
		if (m_derefed.size() > 0 || m_bounded.size() > 0) {
			ArrayList list = new ArrayList(m_derefed.size() + m_bounded.size());

			for (Iterator i = m_derefed.keySet().iterator(); i.hasNext(); ) {
				String key = (String)i.next();
				VariableDescriptor var = (VariableDescriptor)m_derefed.get(key);

				// make sure node wasn't deleted
				boolean foundNode = (m_nodes.get(key) != null);
				if (foundNode) {
					if (var.isPtr()) {
						if (var.isValidPtr())    // make sure ptr still valid
 							list.add(new VariableDescriptor(var));
					}
					else
						list.add(new VariableDescriptor(var));
				}
			}

			for (Iterator i = m_bounded.keySet().iterator(); i.hasNext(); ) {
				String key = (String)i.next();
				VariableDescriptor var = (VariableDescriptor)m_bounded.get(key);

				// make sure node wasn't deleted
				boolean foundNode = (m_nodes.get(key) != null);
				if (foundNode) {
					if (var.isPtr()) {
						if (var.isValidPtr())    // make sure ptr still valid
 							list.add(new VariableDescriptor(var));
					}
					else
						list.add(new VariableDescriptor(var));
				}
			}

			if (list.size() > 0) {
				m_ctxt.postClock();
				// Sorts ancestors before their descendants, and otherwise by the row of the
				// top-level variable they belong to. For example, a dereferenced pointer under
				// top-level row 0 comes before a bounded array under top-level row 2.
				Collections.sort(list, m_varComparator);
				m_varMgr.requestEvals(m_panelId, list, m_ctxt.getVariableDisplayMask());
			}
		}
	}

	// Forget the dereferenced or bounded state for elements that are no
	// longer in the tree.
	protected void forgetEvalVariables()
	{
		// Runs over the nodes queued by tempForgetAttributes when a subtree was collapsed. Each
		// one loses both its dereference and its bounds, and then the queue is emptied.
		if (m_forget.size() > 0) {
			for (Iterator i = m_forget.values().iterator(); i.hasNext(); ) {
				VariableDescriptor var = (VariableDescriptor)i.next();
				String key = key(var);
				forgetDerefed(key);
				forgetBounded(key);
			}

			// forget all elements removed from tree
			m_forget.clear();
		}
	}

	/**
	 * Called once from the constructor; the returned model fills the table columns that copyPanel
	 * also reads.
	 */
	protected abstract AbstractTableModel createTableModel();

	/**
	 * Builds the node for var under parentNode. insertVariableNode attaches and registers the
	 * result, so this method does not need to.
	 */
	protected abstract DefaultMutableTreeNode createTreeNode(DefaultMutableTreeNode parentNode,
														     VariableDescriptor var);

	/**
	 * Must give each variable a stable, distinct string. Every state map and m_nodes use it, so
	 * two variables with the same key share one entry and one node.
	 */
	protected abstract String key(VariableDescriptor var);

	/**
	 * Called on refresh, on exposure after a missed update, on resume, on context changes and
	 * after a modification, to reload the panel's variables.
	 */
	protected abstract void requestVariables();

	/**
	 * The cast fails on m_root, whose user object is a String.
	 */
	protected VariableDescriptor getVariableDescriptor(DefaultMutableTreeNode varNode)
	{
		return (VariableDescriptor)varNode.getUserObject();
	}

	/**
	 * Reads by visible tree row. Returns null for a row that has no path, for example one beyond
	 * the last row.
	 */
	protected VariableDescriptor getVariableDescriptor(int index)
	{
		TreePath path = m_tree.getPathForRow(index);
		if (path == null)
			return null;
		DefaultMutableTreeNode varNode = (DefaultMutableTreeNode)path.getLastPathComponent();
		return (VariableDescriptor)varNode.getUserObject();
	}

	/**
	 * Puts newVar into the node and refreshes any remembered expanded, dereferenced or bounded
	 * entry so it holds the newest descriptor. The old descriptor is returned so the caller can
	 * replace it in the parent's child array.
	 */
	protected VariableDescriptor setVariableDescriptor(DefaultMutableTreeNode varNode,
												       VariableDescriptor newVar)
	{
		String key = key(newVar);
		VariableDescriptor oldVar = getVariableDescriptor(varNode);
		varNode.setUserObject(newVar);

		// Check for previously expanded.
		if (isExpanded(key)) {
			rememberExpanded(key, newVar, null);
		}

		// Check for previously dereferenced.
		if (isDerefed(key)) {
			// rememberDerefed clears newVar's bounds. A key that is both dereferenced and bounded
			// therefore always takes oldVar's bounds in the next step.
			rememberDerefed(key, newVar, false);
		}

		// Check for previously bounded.
		if (isBounded(key)) {
			rememberBounded(key, newVar, false);
			if (newVar.getBounds().length() == 0)    // no bounds set so far
				newVar.setBounds(oldVar.getBounds());
		}

		return oldVar;
	}

	// Mark tree and/or table to reflect updated nodes/leaves.
	// Restore expansion state of previously expanded nodes.
	// Restore selection state of previously selected node.
	protected void restoreTreeState(boolean treeUpdated)
	{
		// With treeUpdated false, only the table is told to repaint. Callers have already reloaded
		// the changed nodes through the model.
		if (treeUpdated)
			m_treeModel.reload();
		m_tableModel.fireTableDataChanged();

		if (m_paths.size() > 0) {
			// The expansion listener is removed so that these programmatic expansions do not run
			// treeExpanded, which would re-remember paths and alter m_forget.
			m_tree.removeTreeExpansionListener(this);
			Collection c = m_paths.values();
			for (Iterator i = c.iterator(); i.hasNext(); ) {
				TreePath path = (TreePath)i.next();
				if (!m_tree.isExpanded(path))
					m_tree.expandPath(path);
			}
			m_tree.addTreeExpansionListener(this);
		}

		// The selection is restored after the expansions so that the row index given to
		// prepareActionContext matches the final layout.
		if (m_actionPath != null) {
			m_tree.setSelectionPath(m_actionPath);
			prepareActionContext(m_tree.getRowForPath(m_actionPath));
			m_actionPath = null;
		}
	}

	// NOTE: Context should be updated only when either the tree
	//       or the table has the focus.

	protected void prepareActionContext(int index)
	{
		// make sure copy and main actions are in sync with last focus
		if (!m_tree.hasFocus() && !m_table.hasFocus())
			return;

		// Decides which variable actions apply to the node at the given tree row; index -1
		// disables them all. Example: a valid pointer with no children yet that was already
		// dereferenced enables dereference, bounds, memory and reset. Table rows are passed here
		// as tree rows, so the two must stay aligned.
		m_ctxt.getActionGroup().clearVarContext();

		boolean dref = false;
		boolean abnds = false;
		boolean reset = false;
		boolean gotomem = false;
		boolean godsm = false;

		if (index >= 0) {
			TreePath path = m_tree.getPathForRow(index);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			VariableDescriptor var = getVariableDescriptor(node);
			String key = key(var);
			m_actionNode = node;

			// Set actions appropriately
			switch (var.getType()) {
			case VariableDescriptor.PTR:    // pointer
				if (var.isValidPtr()) {
					dref = !var.hasChildren();
					abnds = true;
					gotomem = true;
				}
				if (isDerefed(key) || isBounded(key))
					reset = true;
				break;
			case VariableDescriptor.ARRAY:    // array
				gotomem = true;
				abnds = true;
				if (isBounded(key))
					reset = true;
				break;
			case VariableDescriptor.JAVACLASS:    // Java object
				dref = !var.hasChildren();
				abnds = false;
				gotomem = false;
				if (isDerefed(key))
					reset = true;
				break;
			default:
				gotomem = true;
				break;
			}

			m_ctxt.getActionGroup().setVarContext(var);
			godsm = true;
		}

		// Enable/disable each action separately.
		m_ctxt.enableAction("dref", dref);
		m_ctxt.enableAction("abnds", abnds);
		m_ctxt.enableAction("reset", reset);
		m_ctxt.enableAction("gotomem", gotomem);
		// Opening a new memory view is enabled under the same condition as going to memory.
		m_ctxt.enableAction("newmem", gotomem);
		m_ctxt.enableAction("godsm", godsm);
		m_ctxt.enableAction("copy", (index >= 0));
	}

    /**
     * Disables the same seven actions that prepareActionContext sets. Used when the panel becomes
     * inactive and whenever the tree is cleared.
     */
    protected void clearActionContext()
	{
		m_ctxt.enableAction("dref", false);
		m_ctxt.enableAction("abnds", false);
		m_ctxt.enableAction("reset", false);
		m_ctxt.enableAction("gotomem", false);
		m_ctxt.enableAction("newmem", false);
		m_ctxt.enableAction("godsm", false);
		m_ctxt.enableAction("copy", false);
	}

	// pre-download forget for the selected node and its descendants
	// remove all descendants of the selected node in dsm
	public void forgetAllAttributes(VariableDescriptor var)
	{
		// Works on m_actionNode rather than on var's own node. Callers must pass the descriptor of
		// the selected node. var's own m_nodes entry stays because forget is false, while its
		// descendants lose theirs and all their child nodes are removed.
		if (m_actionNode != null) {
			clearAllAttributes(var, false);

			// "Undo" the expansion of the subtree.
			m_actionNode.removeAllChildren();

			m_treeModel.reload(m_actionNode);
			m_tableModel.fireTableDataChanged();
			m_pane.refreshTreeAndTable();

			TreePath path = new TreePath(m_actionNode.getPath());
			// Setting the selection fires valueChanged only when the selection actually changes.
			// prepareActionContext is therefore also called directly on the next line.
			m_tree.setSelectionPath(path);    // trigger selection event
			prepareActionContext(m_tree.getRowForPath(path));
		}
	}

	/**
	 * Resets every map and both action references. clear(false) uses it so that a later load
	 * starts with no remembered state.
	 */
	public void clearAllAttributes()
	{
		m_expanded.clear();
		m_derefed.clear();
		m_bounded.clear();
		m_forget.clear();
		m_nodes.clear();
		m_paths.clear();
		m_actionNode = null;
		m_actionPath = null;
	}

	/**
	 * Recursive: the first call passes forget false so the starting variable stays in m_nodes, and
	 * every descendant call passes true. The descriptor's own child array is emptied after its
	 * children are handled.
	 */
	protected void clearAllAttributes(VariableDescriptor var, boolean forget)
	{
		String key = key(var);

		if (forget)
			m_nodes.remove(key);
		forgetDerefed(key);
		forgetBounded(key);

		if (var.hasChildren()) {
			forgetExpanded(key);
			VariableDescriptor[] children = var.getChildren();
			for (int ii = 0; ii < children.length; ++ii) {
				key(children[ii]);
				clearAllAttributes(children[ii], true);
			}
			var.removeChildren();
		}
	}

	/**
	 * A null path keeps any TreePath already recorded for the key. setVariableDescriptor relies on
	 * this when it only swaps the descriptor.
	 */
	public void rememberExpanded(String key, VariableDescriptor var,
								 TreePath path)
	{
		m_expanded.put(key, var);
		if (path != null)
			m_paths.put(key, path);
	}

	public void forgetExpanded(String key)
	{
		m_expanded.remove(key);
		m_paths.remove(key);
	}

	public boolean isExpanded(String key)
	{
		return (m_expanded.get(key) != null);
	}

	/**
	 * A null key is computed from var. The descriptor's bounds are always cleared here. Passing
	 * forgetBounded true also drops any bounds entry for the key.
	 */
	public void rememberDerefed(String key, VariableDescriptor var, boolean forgetBounded)
	{
		if (key == null)
			key = key(var);

		m_derefed.put(key, var);
		var.setBounds("");
		if (forgetBounded)    // drop binding
			forgetBounded(key);
	}

	public void forgetDerefed(VariableDescriptor var)
	{
		forgetDerefed(key(var));
	}

	public void forgetDerefed(String key)
	{
		m_derefed.remove(key);
	}

	public boolean isDerefed(String key)
	{
		return (m_derefed.get(key) != null);
	}

	/**
	 * Unlike rememberDerefed, this leaves var's bounds string as it is. forgetDerefed true drops
	 * any dereference for the key.
	 */
	public void rememberBounded(String key, VariableDescriptor var, boolean forgetDerefed)
	{
		if (key == null)
			key = key(var);

		m_bounded.put(key, var);
		if (forgetDerefed)    // drop dereference
			forgetDerefed(key);
	}

	public void forgetBounded(VariableDescriptor var)
	{
		forgetBounded(key(var));
	}

	public void forgetBounded(String key)
	{
		m_bounded.remove(key);
	}

	public boolean isBounded(String key)
	{
		return (m_bounded.get(key) != null);
	}

	// Forget all attributes for every descendant of node starting at child.
	protected void tempForgetAttributes(DefaultMutableTreeNode parentNode,
										  VariableDescriptor var, String key)
	{
		// Called on collapse. The collapsed node itself, if dereferenced or bounded for its type,
		// is queued in m_forget, as is every such descendant. Descendants that have children also
		// lose their expansion and path, so a re-expansion does not reopen them.
		if (key == null)
			key = key(var);

		// Add dereferenced/bounded variables to forget table.
		switch (var.getType()) {
		case VariableDescriptor.PTR:    // pointer
			if (isDerefed(key) || isBounded(key))
				m_forget.put(key, var);
			break;
		case VariableDescriptor.ARRAY:    // array
			if (isBounded(key))
				m_forget.put(key, var);
			break;
		case VariableDescriptor.JAVACLASS:    // Java object
			if (isDerefed(key))
				m_forget.put(key, var);
			break;
		default:
			break;    // primitive
		}

		int numChildren = parentNode.getChildCount();
		for (int ii = 0; ii < numChildren; ++ii) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)parentNode.getChildAt(ii);
			VariableDescriptor childVar = getVariableDescriptor(childNode);
			String childKey = key(childVar);

			// leaf nodes will not have expansion path
			if (childVar.hasChildren()) {
				forgetExpanded(childKey);
			}

			tempForgetAttributes(childNode, childVar, childKey);
		}
	}

	// Unforget all attributes for every descendant of node starting at parent.
	protected void tempUnforgetAttributes(TreePath path,
										    VariableDescriptor parentVar, String parentKey)
	{
		if (parentKey == null)
			parentKey = key(parentVar);

		// getExpandedDescendants returns null when path is not expanded. Only nodes that JTree
		// reports as expanded are taken out of m_forget and re-remembered; other queued nodes stay
		// queued.
		Enumeration paths = m_tree.getExpandedDescendants(path);
		if (paths != null) {
			while (paths.hasMoreElements()) {
				TreePath subPath = (TreePath)paths.nextElement();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)subPath.getLastPathComponent();
				VariableDescriptor var = getVariableDescriptor(node);
				String key = key(var);

				// Remove dereferenced/bounded variables from forget table.
				switch (var.getType()) {
				case VariableDescriptor.PTR:
				case VariableDescriptor.ARRAY:
				case VariableDescriptor.JAVACLASS:
					m_forget.remove(key);
					break;
				default:
					break;    // primitive
				}

				rememberExpanded(key, var, subPath);
			}
		}
	}

	// Insert the initial set of nodes/leaves ready for download.
	// Also tracks expansion state.
	// Can handle dereferenced/bounded nodes/leaves.
	protected DefaultMutableTreeNode insertVariableNode(DefaultMutableTreeNode parentNode,
														  VariableDescriptor var, int index, boolean add)
	{
		// The node is registered before it is attached, so lookups by key find it even while its
		// children are still being inserted.
		DefaultMutableTreeNode node = createTreeNode(parentNode, var);
		String key = key(var);
		m_nodes.put(key, node);

		// With add true, the model fires insert events for each node. With add false the node is
		// linked directly, and the caller must reload the parent, as variablesEvaled does.
		if (add)
			m_treeModel.insertNodeInto(node, parentNode, index);
		else
			parentNode.insert(node, index);

		// Verify memory has expanded children before putting up anchor node.
		if ((var.isValidPtr() || ((var.isArray() || var.isJavaClass())
			&& !var.hasChildren())) && (isDerefed(key) || isBounded(key))) {
			// NOTE: since memory can be changed from under us, we must assume
			//       that we have a list of would be children.  We cannot assume
			//       that those leaf children have not changed since last context change.
			VariableDescriptor anchor = null;
			// The dereference entry wins when a key is both dereferenced and bounded. The old
			// descriptor is kept as the anchor, and the map entry is replaced by the newly
			// received var.
			if (isDerefed(key)) {
				anchor = (VariableDescriptor)m_derefed.get(key);
				rememberDerefed(key, var, false);    // replace with latest
			}
			else {
				anchor = (VariableDescriptor)m_bounded.get(key);
				rememberBounded(key, var, false);    // replace with latest
			}
			// This must follow the remember call, because rememberDerefed clears var's bounds; the
			// anchor's bounds are restored here.
			var.setBounds(anchor.getBounds());

			// The anchor node is a "ghost" of the non-existent node that
			// was in the tree.
			if (anchor.hasChildren()) {
				if (isExpanded(key))
					m_paths.put(key, new TreePath(node.getPath()));
				// The node shows the anchor and its remembered children, so the last known
				// expansion stays visible until a new evaluation replaces it.
				node.setUserObject(anchor);
				VariableDescriptor[] children = anchor.getChildren();
				for (int ii = 0; ii < children.length; ++ii) {
					insertVariableNode(node, children[ii], ii, add);
				}
			}

			return node;
		}

		// Not an anchor case: any remembered dereference or bounds entry is pointed at the
		// descriptor just received.
		if (var.isPtr() || var.isArray() || var.isJavaClass()) {
			if (isDerefed(key))
				rememberDerefed(key, var, false);    // replace with latest
			if (isBounded(key))
				rememberBounded(key, var, false);    // replace with latest
		}

		if (var.hasChildren()) {
			VariableDescriptor[] children = var.getChildren();

			// Only already-expanded keys get a path, so restoreTreeState reopens exactly those
			// nodes.
			if (isExpanded(key))
				m_paths.put(key, new TreePath(node.getPath()));

			int lowArrayBnd = 0;
			int highArrayBnd = children.length - 1;
			// Only a bounded array inserts a subrange of its children. Each child is inserted
			// at its position relative to the low bound. The bounds must lie inside
			// 0..children.length-1. For example, bounds 3..5 with 10 children insert at
			// indexes 0..2 of an empty node.
			if (var.isArray() && isBounded(key)) {
				lowArrayBnd = var.getLowBound();
				highArrayBnd = var.getHiBound();
			}

			for (int ii = lowArrayBnd; ii <= highArrayBnd; ++ii) {
				insertVariableNode(node, children[ii], ii - lowArrayBnd, add);
			}
		}

		return node;
	}

	// Update descendants of tree node (elements of Swing variable table).
	// Can handle dereferenced/bounded nodes/leaves.
	protected void updateVariableNode(VariableDescriptor newVar)
	{
		// Only refreshes nodes already in m_nodes. A child whose key has no node is skipped, not
		// inserted. Each replaced descriptor also refreshes its remembered state through
		// setVariableDescriptor.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_nodes.get(key(newVar));
		if (node != null) {
			setVariableDescriptor(node, newVar);

			if (newVar.hasChildren()) {
				VariableDescriptor[] children = newVar.getChildren();
				for (int ii = 0; ii < children.length; ++ii) {
					updateVariableNode(children[ii]);
				}
			}
			else if (!newVar.isValidPtr() && node.getChildCount() > 0) {
				// Was an old anchor, so remove and refresh the node.
				node.removeAllChildren();
				m_treeModel.reload(node);
			}
		}
	}

	/**
	 * If no node is registered under the old key, nothing changes.
	 */
	protected void updateVariableNode(VariableDescriptor newVar, String oldViewId)
	{
		// Builds a temporary descriptor so that key() gives the node's key under oldViewId. The node
		// is then moved in m_nodes to the key of newVar.
		VariableDescriptor oldVar = new VariableDescriptor(oldViewId, newVar.getLineNum(),
			newVar.getName(), newVar.getEvalName(), newVar.getType());
		String oldKey = key(oldVar);
		String newKey = key(newVar);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_nodes.get(oldKey);
		if (node != null) {
			node.setUserObject(newVar);
			m_nodes.remove(oldKey);
			m_nodes.put(newKey, node);
		}
	}

	/**
	 * Registering the tree with the ToolTipManager lets the renderer's tooltips show. This panel
	 * is then subscribed to the context, variable and look-and-feel managers, and these
	 * subscriptions are reversed in cleanUp.
	 */
	public void init(DebugContext ctxt, TabbedPane tabPane)
	{
		super.init(ctxt, tabPane);

		ToolTipManager.sharedInstance().registerComponent(m_tree);
		lookAndFeelModifications();

		m_varMgr = (VariableManager)m_ctxt.getManager("varmgr");
		m_ctxt.getManager("ctxtmgr").addListener(this);
		m_ctxt.getManager("varmgr").addListener(this);
		m_ctxt.getManager("lafmgr").addListener(this);
	}

	/**
	 * After this the panel holds no models, maps or manager. Any later event or call that reads
	 * them fails, so cleanUp must come after all other use. super.cleanUp runs last.
	 */
	public void cleanUp()
	{
		ToolTipManager.sharedInstance().unregisterComponent(m_tree);
		m_pane.cleanUp();

		m_ctxt.getManager("ctxtmgr").removeListener(this);
		m_ctxt.getManager("varmgr").removeListener(this);
		m_ctxt.getManager("lafmgr").removeListener(this);

		// stop tracking active tab panel
		m_tree.removeFocusListener(this);
		m_table.removeFocusListener(this);
		m_pane.getViewport().removeFocusListener(this);

		m_varMgr = null;
		m_pane = null;
		m_tree = null;
		m_treeModel = null;
		m_root = null;
		m_table = null;
		m_tableModel = null;
		m_contextMenu = null;
		m_varRenderer = null;
		m_varComparator = null;
		m_viewId = null;
		m_actionNode = null;
		m_actionPath = null;
		m_expanded = null;
		m_derefed = null;
		m_bounded = null;
		m_forget = null;
		m_nodes = null;
		m_paths = null;

		super.cleanUp();
	}

	public JComponent getComponent()
	{
		return m_pane.getComponent();
	}

	public void setActivePanel(boolean active)
	{
		super.setActivePanel(active);
		if (active) {
			// The tree must have rows and an action node. Selecting it may fire valueChanged, but
			// prepareActionContext is also called directly in case the selection did not change.
			if (m_tree.getRowCount() > 0 && m_actionNode != null) {
				TreePath path = new TreePath(m_actionNode.getPath());
				if (path != null) {
					m_tree.setSelectionPath(path);    // trigger selection event
					prepareActionContext(m_tree.getRowForPath(path));
				}
			}
		}
		else
			clearActionContext();
	}

	public void setExposed(boolean exposed)
	{
		super.setExposed(exposed);
		// Catches up on an update missed while hidden, but only when not suspended.
		if (exposed && m_notCurrent && !isSuspended())
			requestVariables();
	}

	public boolean canDoCopy()
	{
		return (m_table.getSelectedRow() > 0);
	}

	/**
	 * Copies the selected variable's evaluation name, not its value, to the system clipboard, with
	 * this panel as owner. Nothing happens if no tree path is selected.
	 */
	public void copy()
	{
		TreePath path = m_tree.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			VariableDescriptor var = getVariableDescriptor(node);

			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(new StringSelection(var.getEvalName()), this);
		}
	}

	public boolean canDoCopyPanel()
	{
		return true;
	}

	/**
	 * Copies every visible row as aligned plain text. Only expanded parts of the tree are
	 * included, because rows come from the tree row count. Table cells must be String or Boolean;
	 * a Boolean becomes "x" or empty.
	 */
	public void copyPanel()
	{
		final String PAD = "                                                            ";
		int nr = m_tree.getRowCount() + 1;    // extra row for column headers
		int nc = m_tableModel.getColumnCount() + 1;    // extra column for variable name
		// nr is 1 when the tree has no visible rows, so only headers would be copied.
		if (nr == 1)    // nothing to copy yet
			return;
		StringBuffer sb = new StringBuffer(500);
		String[][] table = new String[nr][nc];
		int[] width = new int[nc];

		// Variable column.
		table[0][0] = MRI.get("DBG_NAME");    // column headers
		width[0] = table[0][0].length();

		// Other columns.
		for (int jj = 1; jj < nc; ++jj) {
			table[0][jj] = m_tableModel.getColumnName(jj-1);
			width[jj] = table[0][jj].length();
		}

		for (int ii = 1; ii < nr; ++ii) {
			VariableDescriptor var = getVariableDescriptor(ii-1);
			table[ii][0] = var.getEvalName();
			if (table[ii][0].length() > width[0])
				width[0] = table[ii][0].length();

			for (int jj = 1; jj < nc; ++jj) {
				Object obj = m_tableModel.getValueAt(ii-1, jj-1);
				if (obj instanceof Boolean)
					table[ii][jj] = ((Boolean)obj).booleanValue() ? "x" : "";
				else
					table[ii][jj] = (String)obj;

				if (table[ii][jj].length() > width[jj])
					width[jj] = table[ii][jj].length();
			}
		}

		// NOTE: needs to end with newline char.
		for (int ii = 0; ii < nr; ++ii) {
			for (int jj = 0; jj < nc; ++jj) {
				// Pads each cell to its column's widest entry plus 3 spaces. Example: width 5 and
				// cell "ab" give 5 - 2 + 3 = 6 spaces.
				int wid = width[jj] - table[ii][jj].length() + 3;
				String pad = PAD;
				// The 60-space pad doubles until it is at least as long as the needed padding.
				while (wid > pad.length())
					pad += pad;
				sb.append(table[ii][jj]);
				sb.append(pad.substring(0, wid));
			}
			sb.append('\n');
		}

		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.setContents(new StringSelection(sb.toString()), this);
	}

	public boolean canDoSuspend()
	{
		return true;
	}

	/**
	 * Suspending clears the tree but keeps the remembered attributes, so resuming, which requests
	 * variables at once, restores expansion and bounds.
	 */
	public void setSuspended(boolean suspended)
	{
		super.setSuspended(suspended);
		// clear dsm until current again
		if (suspended)
			clear(true);
		else
			requestVariables();
		// A null text removes the suspended message from the pane.
		m_pane.setPaneText(suspended ? MRI.get("DBG_SUSPENDED") : null);
	}

	public int getId()
	{
		return m_panelId;
	}

	////////////////////////////////////////////////////////////////
	// VariableListener
	////////////////////////////////////////////////////////////////

	public void variablesAvailable(VariableEvent ve)
	{
	}

	/**
	 * Applies each returned descriptor that has a node in the tree, and keeps the parent
	 * descriptor's child array in step. A node with no children yet gets new child nodes, which
	 * become the selection after restoreTreeState. A changed node is rebuilt when m_validate is
	 * set. Otherwise existing children are updated in place.
	 */
	public void variablesEvaled(VariableEvent ve)
	{
		int n = ve.getDescriptorCount();
		for (int ii = 0; ii < n; ++ii) {
			VariableDescriptor var = ve.getDescriptorAt(ii);
			String key = key(var);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_nodes.get(key);
			if (node != null) {
				VariableDescriptor old = setVariableDescriptor(node, var);
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
				// Top-level nodes are skipped because m_root holds no descriptor to update.
				if (parentNode != m_root) {
					VariableDescriptor parentVar = getVariableDescriptor(parentNode);
					parentVar.replaceChild(old, var);
				}

				if (var.hasChildren()) {
					VariableDescriptor[] children = var.getChildren();
					if (node.getChildCount() == 0) {
						m_actionPath = new TreePath(node.getPath());

						// remember for reexpansion
						rememberExpanded(key, var, m_actionPath);

						// add new child nodes
						for (int jj = 0; jj < children.length; ++jj)
							insertVariableNode(node, children[jj], jj, true);

						// Track expanded ptr expansion.
						if (var.isPtr() && children[0].isStruct()) {
							// A pointer whose first child is a struct also marks that child
							// expanded, so restoreTreeState opens it too.
							node = (DefaultMutableTreeNode)node.getChildAt(0);
							TreePath path = new TreePath(node.getPath());
							key = key(children[0]);
							rememberExpanded(key, children[0], path);
						}
					}
					else if (m_validate && !var.equals(old)) {
						// variable changed since last eval request
						node.removeAllChildren();
						for (int jj = 0; jj < children.length; ++jj) {
							insertVariableNode(node, children[jj], jj, false);
						}
						// Children were linked without model events, so this node's subtree is
						// reloaded once here.
						m_treeModel.reload(node);
					}
					else {
						// replace existing child nodes
						for (int jj = 0; jj < children.length; ++jj)
							updateVariableNode(children[jj]);
					}
				}
				else if (node.getChildCount() > 0) {    // remove old child nodes
					// The new descriptor has no children, so the old child nodes are dropped and
					// the subtree reloaded.
					node.removeAllChildren();
					m_treeModel.reload(node);
				}
			}
		}

		// false because all structural changes here went through model inserts or node reloads.
		restoreTreeState(false);
	}

	/**
	 * Requests at once only when running and visible; otherwise it defers through m_notCurrent.
	 */
	public void variablesRefresh(VariableEvent ve)
	{
		if (!isSuspended() && isExposed()) {
			// Create the variable list from the attached
			// collection and request monitoring of them.
			requestVariables();
		}
		else
			m_notCurrent = true;
	}

	/**
	 * Uses only the first descriptor in the event. Whether or not a node was found, all variables
	 * are requested again afterwards.
	 */
	public void variableModified(VariableEvent ve)
	{
		VariableDescriptor var = ve.getDescriptorAt(0);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_nodes.get(key(var));
		if (node != null) {
			setVariableDescriptor(node, var);
			m_tableModel.fireTableDataChanged();

			Object[] args = new Object[1];
			args[0] = var.getEvalName();
			// The status message is built by formatting the evaluation name into the
			// DBG_VAR_MODIFIED_FMT resource.
			String msg = MessageFormat.format(MRI.get("DBG_VAR_MODIFIED_FMT"), args);
			m_ctxt.setMessage(msg);
		}

		requestVariables();
	}

	/**
	 * Same deferral rule as a refresh. The new mask takes effect because requestEvalVariables
	 * reads the mask on each request.
	 */
	public void displayMaskChanged(VariableEvent ve)
	{
		if (!isSuspended() && isExposed()) {
			requestVariables();
		}
		else
			m_notCurrent = true;
	}

	public void monitorCreated(VariableEvent ve)
	{
	}

	public void watchAdded(WatchEvent we)
	{
	}

	public void watchRemoved(WatchEvent we)
	{
	}

	public void watchError(WatchEvent we)
	{
	}

	public void allWatchesRemoved(WatchEvent we)
	{
	}

	////////////////////////////////////////////////////////////////
	// ContextListener
	////////////////////////////////////////////////////////////////

	public void contextChanged(ContextEvent ce)
	{
		// A normal context change updates the view and line for every panel. A call-stack change
		// applies only to panel 1. Program completion clears the tree.
		switch (ce.getType()) {
		case ContextEvent.CONTEXT_CHANGE:
			m_viewId = ce.getViewId();
			m_lineNum = ce.getLineNum();
			if (!isSuspended() && isExposed())
				requestVariables();
			else
				m_notCurrent = true;
			break;
		case ContextEvent.CONTEXT_CALLSTACK:
			// only the panel with id 1 follows this context change
			if (m_panelId == 1) {
				m_viewId = ce.getViewId();
				m_lineNum = ce.getLineNum();
				if (!isSuspended() && isExposed())
					requestVariables();
				else
					m_notCurrent = true;
			}
			break;
		case ContextEvent.PROGRAM_COMPLETED:
			// PROGRAM_COMPLETED clears the tree but keeps the remembered attributes.
			clear(true);
			break;
		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////
	// LAFListener
	////////////////////////////////////////////////////////////////

	public void lookAndFeelChanged(LAFEvent evt)
	{
		// Replaces the renderer so the icons and colours follow the new look and feel.
		lookAndFeelModifications();
	}

	////////////////////////////////////////////////////////////////
	// TreeSelectionListener
	////////////////////////////////////////////////////////////////

	public void valueChanged(TreeSelectionEvent tse)
	{
		// Recomputes the actions for the row of the path carried by the event. A path that is not
		// visible gives row -1, which disables the actions.
		TreePath path = tse.getPath();
		if (path != null)
			prepareActionContext(m_tree.getRowForPath(path));
	}

	////////////////////////////////////////////////////////////////
	// TreeExpansionListener
	////////////////////////////////////////////////////////////////

	public void treeExpanded(TreeExpansionEvent tee)
	{
		// Runs for user expansions only, since restoreTreeState removes this listener while it
		// expands. Remembers this path and pulls still-expanded descendants back out of m_forget.
		TreePath path = tee.getPath();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		VariableDescriptor var = getVariableDescriptor(node);
		String key = key(var);

		rememberExpanded(key, var, path);
		tempUnforgetAttributes(path, var, key);
	}

	/**
	 * Forgets this node's expansion and queues the subtree's dereference and bounds state in
	 * m_forget. That state is dropped only when forgetEvalVariables runs.
	 */
	public void treeCollapsed(TreeExpansionEvent tee)
	{
		TreePath path = tee.getPath();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		VariableDescriptor var = getVariableDescriptor(node);
		String key = key(var);

		forgetExpanded(key);
		tempForgetAttributes(node, var, key);
	}

	////////////////////////////////////////////////////////////////
	// ClipboardOwner
	////////////////////////////////////////////////////////////////

	public void lostOwnership(Clipboard cb, Transferable transfer)
	{
	}

	////////////////////////////////////////////////////////////////
	// MouseListener
	////////////////////////////////////////////////////////////////

	protected boolean handlePopupMenu(MouseEvent e)
	{
		// isPopupTrigger is true on press on some platforms and on release on others, which is why
		// both mousePressed and mouseReleased call this.
		boolean popup = false;
		if (e.isPopupTrigger()) {
			// Clicking an already selected row fires no selection event, so the actions are
			// recomputed directly. A new selection instead goes through the selection listeners.
			JComponent comp = (JComponent)e.getSource();
			if (comp == m_table) {
				int row = m_table.rowAtPoint(e.getPoint());
				if (row >= 0) {
					if (m_table.isRowSelected(row))
						prepareActionContext(row);
					else
						m_table.setRowSelectionInterval(row, row);
				}
			}
			else if (comp == m_tree) {
				int row = m_tree.getRowForLocation(e.getPoint().x, e.getPoint().y);
				if (row >= 0) {
					if (m_tree.isRowSelected(row))
						prepareActionContext(row);
					else
						m_tree.setSelectionRow(row);
				}
			}
			else
				prepareActionContext(-1);
			// m_contextMenu must be non-null when a popup trigger arrives. This class only ever
			// sets it to null, in cleanUp.
			m_contextMenu.show(comp, e.getX(), e.getY());
			popup = true;
		}
		return popup;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Marks this panel as active and requests focus, because prepareActionContext does nothing
	 * unless the tree or table has focus. A press that is not a popup trigger selects the table
	 * row under the point.
	 */
	public void mousePressed(MouseEvent e)
	{
		// track which panel was last selected
		m_ctxt.setActivePanel(this);
		JComponent comp = (JComponent)e.getSource();
		comp.requestFocus();

		if (!handlePopupMenu(e)) {
			int row = m_table.rowAtPoint(e.getPoint());
			if (row >= 0) {
				if (m_table.isRowSelected(row))
					prepareActionContext(row);
				else
					m_table.setRowSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Handles platforms whose popup trigger comes on release.
	 */
	public void mouseReleased(MouseEvent e)
	{
		handlePopupMenu(e);
	}

	////////////////////////////////////////////////////////////////
	// Inner Classes
	////////////////////////////////////////////////////////////////

	protected class VariableComparator implements Comparator
	{
		public VariableComparator()
		{
		}

		/**
		 * Returns -1 when v1's node is an ancestor of v2's, and +1 when it is a descendant.
		 * Otherwise nodes are ordered by their top-level row. Gives 0 when either key has no node,
		 * or when both nodes share a top-level node without being ancestor and descendant.
		 */
		public int compare(Object o1, Object o2)
		{
			VariableDescriptor v1 = (VariableDescriptor)o1;
			VariableDescriptor v2 = (VariableDescriptor)o2;

			int rc = 0;

			DefaultMutableTreeNode n1 = (DefaultMutableTreeNode)m_nodes.get(key(v1));
			DefaultMutableTreeNode n2 = (DefaultMutableTreeNode)m_nodes.get(key(v2));

			if (n1 != null && n2 != null) {
				if (n1.isNodeDescendant(n2))
					rc = -1;
				else if (n1.isNodeAncestor(n2))
					rc = +1;
				else {
					// order by the top-level node each one belongs to
					TreeNode[] path1 = n1.getPath();
					TreeNode[] path2 = n2.getPath();
					// Index 0 of a path is m_root, so index 1 is the top-level variable containing
					// the node.
					int i1 = m_root.getIndex(path1[1]);
					int i2 = m_root.getIndex(path2[1]);
					if (i1 < i2)
						rc = -1;
					else if (i1 > i2)
						rc = +1;
				}
			}

			return (rc);
		}

		public boolean equals(Object o)
		{
			return (o == this);
		}
	}    // end of class VariableComparator


	/**
	 * Chooses an icon by variable type and sets the tooltip to the evaluation name. The icons are
	 * loaded once per renderer, and a new renderer is built on each look-and-feel change.
	 */
	protected class VariableRenderer extends DefaultTreeCellRenderer
	{
		private ImageIcon m_structIcon = null;
		private ImageIcon m_arrayIcon = null;
		private ImageIcon m_ptrIcon = null;
		private ImageIcon m_charIcon = null;
		private ImageIcon m_strIcon = null;
		private ImageIcon m_intIcon = null;
		private ImageIcon m_floatIcon = null;
		private ImageIcon m_simpleIcon = null;

		public VariableRenderer()
		{
			m_structIcon = MRI.getIcon(0, STRUCT_GIF);
			m_arrayIcon = MRI.getIcon(0, ARRAY_GIF);
			m_ptrIcon = MRI.getIcon(0, PTR_GIF);
			m_charIcon = MRI.getIcon(0, CHAR_GIF);
			m_strIcon = MRI.getIcon(0, STR_GIF);
			m_intIcon = MRI.getIcon(0, INT_GIF);
			m_floatIcon = MRI.getIcon(0, FLOAT_GIF);
			m_simpleIcon = MRI.getIcon(0, SIMPLE_GIF);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			DefaultMutableTreeNode varNode = (DefaultMutableTreeNode)value;
			Object obj = varNode.getUserObject();
			// The root's String user object fails this check, so the root keeps the default look.
			if (obj instanceof VariableDescriptor) {
				VariableDescriptor var = (VariableDescriptor)obj;
				switch (var.getType()) {
				case VariableDescriptor.CHAR:
				case VariableDescriptor.CHAR16:
					this.setIcon(m_charIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.CARD16:
				case VariableDescriptor.CARD32:
				case VariableDescriptor.INT16:
				case VariableDescriptor.INT32:
				case VariableDescriptor.PACKED:
				case VariableDescriptor.ZONEDTE:
				case VariableDescriptor.ZONEDTS:
				case VariableDescriptor.ZONEDLE:
				case VariableDescriptor.ZONEDLS:
				case VariableDescriptor.BIND16:
				case VariableDescriptor.BIND32:
				case VariableDescriptor.BIND64:
				case VariableDescriptor.FIXEDL:
				case VariableDescriptor.INT64:
				case VariableDescriptor.SCHAR8:
				case VariableDescriptor.CARD64:
				case VariableDescriptor.CARD8:
					this.setIcon(m_intIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.FLOAT:
				case VariableDescriptor.DOUBLE:
					this.setIcon(m_floatIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.PTR:
				case VariableDescriptor.FCNPTR:
					this.setIcon(m_ptrIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.STRUCT:
					this.setIcon(m_structIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.ARRAY:
					this.setIcon(m_arrayIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.STRING:
					this.setIcon(m_strIcon);
					this.setToolTipText(var.getEvalName());
					break;
				case VariableDescriptor.STRINGF:
				case VariableDescriptor.STRINGU:
				case VariableDescriptor.STRINGA:
					this.setIcon(m_strIcon);
					// STRINGF, STRINGU and STRINGA show a leading asterisk in the tooltip.
					this.setToolTipText("*" + var.getEvalName());
					break;
				// A Java object uses the struct icon only while its descriptor has children, and
				// the simple icon otherwise.
				case VariableDescriptor.JAVACLASS:
					if (var.getChildCount() > 0)
						this.setIcon(m_structIcon);
					else
						this.setIcon(m_simpleIcon);
					this.setToolTipText(var.getEvalName());
					break;
				default:
					this.setIcon(m_simpleIcon);
					this.setToolTipText(var.getEvalName());
					break;
				}
			}

			return (this);
		}
	}    // end of class VariableRenderer
}
