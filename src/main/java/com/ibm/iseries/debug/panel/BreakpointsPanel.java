/*
 * Shows the debugger's breakpoints as a four-level Swing tree (root, group, program, then either
 * breakpoint descriptors directly or module nodes holding descriptors) and keeps it in step with
 * breakpoint and group manager events. Group and breakpoint events insert, rename, prune or update
 * nodes, using the managers' sort orders to place children. Tree selection is turned into an
 * action context (selected descriptors and group names) that drives the enabled actions, the
 * context menu, the delete key, double-click navigation and copy. Drag and drop moves the selected
 * descriptors between groups, with drag origin state recorded when the gesture starts and read by
 * validateDrop and drop.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.BreakpointIcon;
import com.ibm.iseries.debug.BreakpointSwatchIcon;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.event.BreakpointGroupEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.BreakpointGroupListener;
import com.ibm.iseries.debug.listener.BreakpointListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The breakpoints panel displays breakpoints entered into the debugger by modules.
 */
public class BreakpointsPanel extends TabPanel
	implements BreakpointListener,
			   BreakpointGroupListener,
			   LAFListener,
			   DebugConstants,
			   MouseListener,
			   ActionListener,
			   TreeSelectionListener,
			   DragSourceListener,
			   DropTargetListener,
			   DragGestureListener,
			   ClipboardOwner
{
	/**
	 * The unique key for this panel.
	 */
	public static final String KEY = "breakpoints";

	/**
	 * Icon resource path for the panel's tab, passed to MRI.getIcon in the constructor.
	 */
	private static final String GIF = "/com/ibm/iseries/debug/dbg017.gif";

	/**
	 * Depth of each node kind below the root; depth 3 holds a module for module programs or a
	 * descriptor for class programs, so MODULE_LEVEL and CLASS_DESC_LEVEL share a value and
	 * isModulePath/isClassDescriptorPath also test the user object type.
	 */
	private static final int ROOT_LEVEL        = 0;
	private static final int GROUP_LEVEL       = 1;
	private static final int PGM_LEVEL         = 2;
	private static final int MODULE_LEVEL      = 3;
	private static final int CLASS_DESC_LEVEL  = 3;
	private static final int DESC_LEVEL        = 4;

	/**
	 * A TreePath includes the root, so a node at level n has n + 1 path components; for example a
	 * module path counts 4 and a module breakpoint path counts 5.
	 */
	private static final int ROOT_COUNT        = ROOT_LEVEL + 1;
	private static final int GROUP_COUNT       = GROUP_LEVEL + 1;
	private static final int PGM_COUNT         = PGM_LEVEL + 1;
	private static final int MODULE_COUNT      = MODULE_LEVEL + 1;
	private static final int CLASS_DESC_COUNT  = CLASS_DESC_LEVEL + 1;
	private static final int DESC_COUNT        = DESC_LEVEL + 1;

	/**
	 * Action command bound to the Delete key in the constructor and matched in actionPerformed.
	 */
	private static final String DELETE = "delete"; // delete key

	private JScrollPane                  m_scrollPane;
	/**
	 * The root's label is a message string, not a group; RootRenderer recognizes it by identity
	 * with m_root.
	 */
	private DefaultMutableTreeNode       m_root         = new DefaultMutableTreeNode(MRI.get("DBG_BREAKPOINT_GROUPS"));
	private JTree                        m_tree;
	private DefaultTreeModel             m_treeModel;
	private TreeSelectionModel           m_treeSelect;
	/**
	 * Descriptors gathered from the current selection by prepareActionContext; drop moves this
	 * same list, so the dragged set is whatever the selection produced.
	 */
	private ArrayList /*of BreakpointDescriptor*/ m_descriptors;
	/**
	 * Names of the selected groups, handed to the action group as the delete-group context.
	 */
	private ArrayList /*of group names*/ m_groups;

	/**
	 * Maps a group name to its tree node so events can find the node without walking the tree;
	 * renameGroupNode re-keys entries when a group is renamed.
	 */
	private HashMap m_groupNodes = new HashMap();

	private RootRenderer    m_rootRenderer;
	private GroupRenderer   m_groupRenderer;
	private ProgramRenderer m_pgmRenderer;
	private ModuleRenderer  m_moduleRenderer;
	private BreakRenderer   m_breakRenderer;

	private ContextMenu     m_contextMenu;
    private DragSource      m_dragSource;
    private DropTarget      m_dropTarget;
	/**
	 * Drag origin recorded by dragGestureRecognized; validateDrop compares the target with these,
	 * and drop clears them after a move.
	 */
	private TreePath        m_dragPath;
	private BreakpointGroup m_dragGroup;
    private BreakpointGroup.Program m_dragPgm;
    private BreakpointGroup.Module  m_dragModule;
	/**
	 * Set when a context menu is shown so that the drag gesture recognized right after the popup
	 * click is swallowed once.
	 */
	private boolean m_ignoreDrag;
	/**
	 * When true, setSingularMessage and setPluralMessage return without touching the message bar.
	 */
	private boolean m_disableMsgs;
	private BreakpointGroupManager m_brkgrpMgr;

	/**
	 * Constructs a new breakpoints panel.
	 */
	public BreakpointsPanel()
	{
		// Tab title from the message key and the icon at GIF.
		super(MRI.get("DBG_BREAKPOINTS"), MRI.getIcon(0, GIF));

		m_descriptors = new ArrayList();
		m_groups      = new ArrayList();

		m_tree = new JTree();
		m_treeModel = new DefaultTreeModel(m_root);
		// The selection model is kept so prepareActionContext can read all selected paths, not
		// only the first.
		m_treeSelect = m_tree.getSelectionModel();

		m_tree.setModel(m_treeModel);
		m_tree.addMouseListener(this);
		m_tree.addTreeSelectionListener(this);
		// WHEN_IN_FOCUSED_WINDOW fires even when another component in the window has focus;
		// actionPerformed therefore checks that the tree itself has focus.
		m_tree.registerKeyboardAction(this, DELETE,
									  KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
		                              JComponent.WHEN_IN_FOCUSED_WINDOW);

		m_scrollPane = new JScrollPane(m_tree);
		// The tree and the scroll pane's viewport both report focus to the panel; cleanUp removes
		// these two listeners.
		m_tree.addFocusListener(this);
		m_scrollPane.getViewport().addFocusListener(this);

		Util.setAccessible(m_tree, m_name);
		Util.setOrientation(m_scrollPane);
		Util.setOrientation(m_tree);

		// Drag and drop support
		m_dropTarget = new DropTarget(m_tree, this);
		// Only ACTION_MOVE gestures start a drag, matching dragOver, which accepts only move
		// drops.
		m_dragSource = new DragSource();
		m_dragSource.createDefaultDragGestureRecognizer(m_tree, DnDConstants.ACTION_MOVE, this);
	}

	/**
	 * Builds the renderers and the context menu; it runs from init and again on every
	 * look-and-feel change, so the renderers pick up the current tree font metrics for their icon
	 * sizes.
	 */
	private void lookAndFeelModifications()
	{
		if (LAFManager.instance().getLookAndFeel().equals("javax.swing.plaf.metal.MetalLookAndFeel"))
		{
			// This must happen BEFORE the renderers are constructed.
			m_tree.putClientProperty("JTree.lineStyle", "Angled");
		}

		// GroupRenderer and BreakRenderer read m_tree's font metrics in their constructors, which
		// is why these are rebuilt here rather than once.
		m_rootRenderer   = new RootRenderer();
		m_groupRenderer  = new GroupRenderer();
		m_pgmRenderer    = new ProgramRenderer();
		m_moduleRenderer = new ModuleRenderer();
		m_breakRenderer  = new BreakRenderer();

		m_tree.setCellRenderer(m_rootRenderer);

		// The context menu class name comes from the configuration key "brkContextMenu" and is
		// instantiated reflectively, then bound to the panel's action group.
		m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig().getString("brkContextMenu", null));
		m_contextMenu.init(getActionGroup());
	}

	/**
	 * Disable messages from being set on the message bar.
	 */
	public void disableMessages()
	{
		m_disableMsgs = true;
	}

	/**
	 * Enable messages to be set on the message bar.
	 */
	public void enableMessages()
	{
		m_disableMsgs = false;
	}

	/**
	 * Indicates whether the messages are disabled.
	 * @return true if messages are disabled, false otherwise.
	 */
	public boolean messagesDisabled()
	{
		return m_disableMsgs;
	}

	/**
	 * Selects the desired breakpoint.
	 * @param desc the breakpoint.
	 */
	public void selectBreakpoint(BreakpointDescriptor desc)
	{
		// Find the group node
		BreakpointGroup group = m_brkgrpMgr.getGroup(desc.getGroupId());
		// A group missing from the manager or from m_groupNodes leaves the selection unchanged.
		DefaultMutableTreeNode gnode = (group != null) ? (DefaultMutableTreeNode)m_groupNodes.get(group.getGroupName())
		                                               : null;
		if (gnode == null) { return; }
		
		// Find the program node
		BreakpointGroup.Program pgm = group.getProgram(desc.getViewId());
		// The program node is found via the group's program for the descriptor's view id;
		// getPgmNode returns null when the node is not in the tree, which ends the search.
		DefaultMutableTreeNode pnode = getPgmNode(gnode, group, pgm.getPgmPath());
		if (pnode == null) { return; }
		
		// Find the breakpoint node
		DefaultMutableTreeNode bnode = null;

		// Is it a class program?
		if (pgm.getPgmType() == 2)
		{
			// For class programs the descriptor's position among the program node's children comes
			// from its line number; an index outside the current child range means the node is not
			// displayed and nothing is selected.
			int index = pgm.descriptorIndex(desc.getLineNum());
			if ((index < 0) || (index >= pnode.getChildCount())) { return; }
			bnode = (DefaultMutableTreeNode)pnode.getChildAt(index);
		}
		
		// Is it a module program?
		else
		{
			// Module programs add one level: find the module node, then index into it by the
			// descriptor's sort order.
			BreakpointGroup.Module module = pgm.getModule(desc.getViewId());
			DefaultMutableTreeNode mnode = getModuleNode(pnode, pgm, module.getModuleName());
			if (mnode == null) { return; }

			int sortId = module.descriptorSortOrder(desc);
			if ((sortId < 0) || (sortId >= mnode.getChildCount())) { return; }
			bnode = (DefaultMutableTreeNode)mnode.getChildAt(sortId);
		}

		// Select it
		if (bnode != null)
		{
			// setSelectionPath replaces any existing selection, and the resulting selection event
			// rebuilds the action context through valueChanged.
			TreePath path = new TreePath(bnode.getPath());
			m_tree.setSelectionPath(path);
		}
	}

	/**
	 * Returns the user object of the deepest node in the path, for example the descriptor for a
	 * breakpoint row.
	 */
	private Object getUserObject(TreePath path)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return node.getUserObject();
	}

	/**
	 * Returns the user object at a given depth of the path, or null when the path is shorter; for
	 * a group path (count 2) asking for PGM_LEVEL gives null, which validateDrop and
	 * dragGestureRecognized rely on.
	 */
	private Object getUserObject(TreePath path, int level)
	{
		if ((path.getPathCount() - 1) < level)
		{
			return null;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getPathComponent(level);
		return node.getUserObject();
	}

	/**
	 * Path-kind tests compare only the path length, except the depth-3 and depth-4 tests below,
	 * which also check the user object type.
	 */
	private boolean isRootPath(TreePath path)
	{
		return (path.getPathCount() == ROOT_COUNT);
	}

	private boolean isGroupPath(TreePath path)
	{
		return (path.getPathCount() == GROUP_COUNT);
	}

	private boolean isPgmPath(TreePath path)
	{
		return (path.getPathCount() == PGM_COUNT);
	}

	/**
	 * Depth 3 is a module only when its user object is a Module; a class program's breakpoint at
	 * the same depth is told apart by isClassDescriptorPath.
	 */
	private boolean isModulePath(TreePath path)
	{
		boolean isModulePath = false;
		if ((path.getPathCount() == MODULE_COUNT) &&
			(getUserObject(path) instanceof BreakpointGroup.Module))
		{
			isModulePath = true;
		}
		return isModulePath;
	}

	private boolean isClassDescriptorPath(TreePath path)
	{
		boolean isClassDescriptorPath = false;
		if ((path.getPathCount() == CLASS_DESC_COUNT) &&
			(getUserObject(path) instanceof BreakpointDescriptor))
		{
			isClassDescriptorPath = true;
		}
		return isClassDescriptorPath;
	}

	/**
	 * True only for breakpoints under a module node (path count 5); class program breakpoints sit
	 * one level higher.
	 */
	private boolean isDescriptorPath(TreePath path)
	{
		boolean isDescPath = false;
		if ((path.getPathCount() == DESC_COUNT) &&
			(getUserObject(path) instanceof BreakpointDescriptor))
		{
			isDescPath = true;
		}
		return isDescPath;
	}

	/**
	 * Finds a group's child node for a program path. When the node count equals the group's
	 * program count the tree is taken to be in sync, so the child at the program's sort order is
	 * used and its label checked against the path. Otherwise, for example 2 children for a group
	 * reporting 3 programs, the children are scanned by label.
	 */
	private DefaultMutableTreeNode getPgmNode(DefaultMutableTreeNode parent,
	                                          BreakpointGroup group,
	                                          String pgmPath)
	{
		DefaultMutableTreeNode pgmNode = null;

		DefaultMutableTreeNode node;
		int childCount = parent.getChildCount();

		// Program is in the tree
		if (childCount == group.getProgramCount())
		{
			// A negative sort order means the group has no such program, and null is returned.
			int sortOrder = group.programSortOrder(pgmPath);
			if (sortOrder >= 0)
			{
				pgmNode = (DefaultMutableTreeNode)parent.getChildAt(sortOrder);

				// The label check guards against the positional lookup landing on a different
				// program when the counts match but the contents differ.
				if (pgmPath.equals(pgmNode.toString()) == false)
				{
					pgmNode = null;
				}
			}
		}

		// Program was removed from an earlier remove event
		else
		{
			// Search for it 
			for (int i=0; i<childCount; ++i)
			{
				node = (DefaultMutableTreeNode)parent.getChildAt(i);
				if (pgmPath.equals(node.toString()))
				{
					pgmNode = node;
					break;
				}
			}
		}

		return pgmNode;
	}

	/**
	 * Same lookup as getPgmNode one level down: positional by module sort order when the child
	 * count equals the program's module count, otherwise a linear scan comparing module names with
	 * node labels.
	 */
	private DefaultMutableTreeNode getModuleNode(DefaultMutableTreeNode parent,
	                                             BreakpointGroup.Program pgm,
	                                             String moduleName)
	{
		DefaultMutableTreeNode moduleNode = null;

		DefaultMutableTreeNode node;
		int childCount = parent.getChildCount();

		// Node is in the tree
		if (childCount == pgm.getModuleCount())
		{
			int sortOrder = pgm.moduleSortOrder(moduleName);
			if (sortOrder >= 0)
			{
				moduleNode = (DefaultMutableTreeNode)parent.getChildAt(sortOrder);

				if (moduleName.equals(moduleNode.toString()) == false)
				{
					moduleNode = null;
				}
			}
		}

		// Node was removed from an earlier remove event
		else
		{
			// Search for it 
			for (int i=0; i<childCount; ++i)
			{
				node = (DefaultMutableTreeNode)parent.getChildAt(i);
				if (moduleName.equals(node.toString()))
				{
					moduleNode = node;
					break;
				}
			}
		}

		return moduleNode;
	}

	/**
	 * Adjust actions based on the tree paths passed in.
	 */
	private void prepareActionContext(TreePath[] paths)
	{
		// Only act when this panel is the active one (a press on the tree makes it so before the focus comes)
        if (isActivePanel() == false) { return; }

		// Clear the delete group and line breakpoint contexts
		m_ctxt.getActionGroup().clearDltGroupContext();
		m_ctxt.getActionGroup().clearLnBrkContext();
		// Both lists are emptied before rebuilding, so an empty selection leaves no stale
		// descriptors or group names behind.
		m_descriptors.clear();
		m_groups.clear();

		// With nothing selected the breakpoint actions get their default state and copy is
		// disabled; the delete-group and line-breakpoint contexts stay cleared.
		if ((paths == null) || (paths.length == 0))
		{
			// No selection
	        m_ctxt.updateBreakpointActions();
			m_ctxt.enableAction("copy", false);
			return;
		}

		// groupCount counts selected group rows; deleteMayEnabled stays true only while every path
		// seen so far is a group. Selecting one group and one breakpoint gives groupCount 1 and
		// deleteMayEnabled false.
		int groupCount = 0;
		boolean deleteMayEnabled = true;
		TreePath path;
		for (int i=0; i<paths.length; ++i)
		{
			path = paths[i];
			
			if (isRootPath(path) == true)
			{
				// Root selected, use all breakpoints
				m_descriptors = ((BreakpointManager)m_ctxt.getManager("brkmgr")).getAllBreakpoints();
				// The root stands for every breakpoint, so the manager's full list replaces
				// m_descriptors and the loop stops; group names already gathered stay in m_groups.
				break;
			}

			if (isGroupPath(path) == true)
			{
				BreakpointGroup group = (BreakpointGroup)getUserObject(path);
				// Groups, programs and modules append their descriptors into the shared list, so
				// overlapping selections, such as a group and one of its programs, can add the
				// same descriptor more than once.
				group.getDescriptors(m_descriptors);
				m_groups.add(group.getGroupName());
				++groupCount;
			}
			else if (isPgmPath(path) == true)
			{
				BreakpointGroup.Program pgm = (BreakpointGroup.Program)getUserObject(path);
				pgm.getDescriptors(m_descriptors);
				deleteMayEnabled = false;
			}
			else if (isModulePath(path) == true)
			{
				BreakpointGroup.Module module = (BreakpointGroup.Module)getUserObject(path);
				module.getDescriptors(m_descriptors);
				deleteMayEnabled = false;
			}
			else if ((isDescriptorPath(path) == true) || (isClassDescriptorPath(path) == true))
			{
				BreakpointDescriptor desc = (BreakpointDescriptor)getUserObject(path);
				m_descriptors.add(desc);
				deleteMayEnabled = false;
			}
		}

		// Update the actions
        m_ctxt.updateBreakpointActions(deleteMayEnabled, groupCount, m_descriptors);
		// The action group receives the same lists kept in the fields, so later changes to
		// m_descriptors or m_groups are seen by the actions.
		m_ctxt.getActionGroup().setDltGroupContext(m_groups);
		m_ctxt.getActionGroup().setLnBrkContext(m_descriptors);

        // Enable/disable the copy action
		m_ctxt.enableAction("copy", paths.length > 0);
	}

	/**
	 * Used when the panel stops being active: resets the breakpoint actions and disables copy,
	 * without touching the stored lists.
	 */
	private void clearActionContext()
	{
        m_ctxt.updateBreakpointActions();
		m_ctxt.enableAction("copy", false);
	}

	/**
	 * lookAndFeelModifications reads the context's configuration, so it runs only after
	 * super.init; the panel then listens to the breakpoint, group and look-and-feel managers.
	 */
	public void init(DebugContext ctxt, TabbedPane parent)
	{
		super.init(ctxt, parent);

		lookAndFeelModifications();

		m_ctxt.getManager("brkmgr").addListener(this);
		m_ctxt.getManager("brkgrpmgr").addListener(this);
		m_ctxt.getManager("lafmgr").addListener(this);

		// Events from the group manager read m_brkgrpMgr, which is assigned here after the
		// listeners are registered.
		m_brkgrpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
	}
	
	/**
	 * Listeners are removed before the fields are nulled, since events arriving afterwards would
	 * dereference the released tree and maps.
	 */
	public void cleanUp()
	{
		m_ctxt.getManager("brkmgr").removeListener(this);
		m_ctxt.getManager("brkgrpmgr").removeListener(this);
		m_ctxt.getManager("lafmgr").removeListener(this);

		m_tree.removeFocusListener(this);
		m_scrollPane.getViewport().removeFocusListener(this);

		m_scrollPane = null;
		m_root = null;
		m_tree = null;
		m_treeModel = null;
		m_treeSelect = null;
		m_descriptors = null;
		m_groups = null;
		m_groupNodes = null;
		m_rootRenderer = null;
		m_groupRenderer = null;
		m_moduleRenderer = null;
		m_breakRenderer = null;
		m_contextMenu = null;
		m_dragSource = null;
		m_dropTarget = null;
		m_dragPath = null;
		m_dragGroup = null;
		m_dragPgm = null;
		m_dragModule = null;
		m_brkgrpMgr = null;

		super.cleanUp();
	}

	public String getHelpId()
	{
		return "dbgbrkpts_p";
	}

	public String getKey()
	{
		return KEY;
	}

	public JComponent getComponent()
	{
		return m_scrollPane;
	}

	/**
	 * Becoming active rebuilds the action context from the current selection; becoming inactive
	 * resets the actions so other panels control them.
	 */
	public void setActivePanel(boolean isActive)
	{
		super.setActivePanel(isActive);

		if (isActive == true)
		{
			prepareActionContext(m_treeSelect.getSelectionPaths());
		}
		else
		{
			clearActionContext();
		}
	}

	/**
	 * Copy is possible whenever at least one row is selected.
	 */
	public boolean canDoCopy()
	{
		return m_tree.getSelectionPath() != null;
	}

	public void copy()
	{
		// Only the first selected node is copied.
		TreePath path = m_tree.getSelectionPath();

		if (path != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

			// The node's label, as given by its user object's toString, goes to the system
			// clipboard with the panel as owner.
			Toolkit.getDefaultToolkit().getSystemClipboard()
				       .setContents(new StringSelection(node.toString()),
				                    this);
		}
	}

	/**
	 * Keeps group nodes under the root in step with the group manager: restored groups are
	 * appended in manager order, cleared groups empty the tree, and single adds, removes and
	 * renames go through the helpers below.
	 */
	public void breakpointGroupChanged(BreakpointGroupEvent event)
	{
		switch (event.getType())
		{
		case BreakpointGroupEvent.BRK_GROUPS_RESTORED:
		{
			// Add nodes for all groups
			ArrayList groups = m_brkgrpMgr.getGroups();

			// Each restored group's node is inserted at its index in the manager's list and
			// registered by name in m_groupNodes.
			for (int i=0, iSize=groups.size(); i<iSize; ++i)
			{
				BreakpointGroup group = (BreakpointGroup)groups.get(i);
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
				m_groupNodes.put(group.getGroupName(), node);
				m_treeModel.insertNodeInto(node, m_root, i);
			}
			// Row 0 is the root, so this shows the group level.
			m_tree.expandRow(0);
		}
		break;

		case BreakpointGroupEvent.BRK_GROUPS_CLEARED:
		// m_groupNodes is cleared here, so no entries for the removed groups stay in the map.
		m_groupNodes.clear();
		// Removing the children directly bypasses model events, so reload is needed for the tree
		// to redraw.
		m_root.removeAllChildren();
		m_treeModel.reload();
		break;

		case BreakpointGroupEvent.BRK_GROUP_ADDED:
		// insertGroupNode ignores a name that already has a node, so a repeated add does not
		// duplicate the row.
		insertGroupNode(event.getGroup());
		break;

		case BreakpointGroupEvent.BRK_GROUP_REMOVED:
		removeGroupNode(event.getGroup().getGroupName());
		break;

		case BreakpointGroupEvent.BRK_GROUP_CHANGED:
		// Only the map key changes on a rename; the node keeps the same group object, whose
		// toString gives the new label.
		renameGroupNode(event.getPrevName(), event.getGroup());
		
		// Repaint the visible part of the tree
		m_tree.repaint(m_tree.getVisibleRect());
		break;
		}
	}

	/**
	 * Inserts a node for a new group at the manager's sort order for its name, unless m_groupNodes
	 * already has that name.
	 */
	private void insertGroupNode(BreakpointGroup newGroup)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_groupNodes.get(newGroup.getGroupName());

		if (node == null)
		{
			node = new DefaultMutableTreeNode(newGroup);
			m_groupNodes.put(newGroup.getGroupName(), node);
			m_treeModel.insertNodeInto(node, m_root, m_brkgrpMgr.sortOrder(newGroup.getGroupName()));
		}
	}

	/**
	 * Removes a group's node from the model, detaches its subtree and drops the map entry; an
	 * unknown name is ignored.
	 */
	private void removeGroupNode(String groupName)
	{
		DefaultMutableTreeNode gnode = (DefaultMutableTreeNode)m_groupNodes.get(groupName);

		// Remove the group node and its children
		if (gnode != null)
		{
			// The model removal fires the event the tree needs; removeAllChildren afterwards only
			// detaches the orphaned subtree.
			m_treeModel.removeNodeFromParent(gnode);
			gnode.removeAllChildren();
			m_groupNodes.remove(groupName);
		}
	}

	/**
	 * Re-keys the group's node when its name changed; nodeChanged makes the tree measure and draw
	 * the new label.
	 */
	private void renameGroupNode(String prevName, BreakpointGroup group)
	{
		if (prevName.equals(group.getGroupName()) == false)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_groupNodes.get(prevName);

			if (node != null)
			{
				m_groupNodes.remove(prevName);
				m_groupNodes.put(group.getGroupName(), node);
				
				m_treeModel.nodeChanged(node);
			}
		}
	}

	/**
	 * Applies each descriptor of a breakpoint event to the tree. Adds create any missing program,
	 * module and breakpoint nodes; enable and disable refresh or create the breakpoint node and
	 * select it; removes delete the breakpoint node and prune empty program or module nodes. Only
	 * the last descriptor triggers a message, singular for a one-descriptor event and plural
	 * otherwise.
	 */
	public void breakpointChanged(BreakpointEvent event)
	{
		BreakpointGroup group = null;
		DefaultMutableTreeNode gnode = null;

		// Cache of the last group looked up; consecutive descriptors from the same group reuse
		// group and gnode instead of asking the manager again.
		int prevGroupId = -1;
		BreakpointDescriptor desc;

		int count = event.getCount();

		// Clearing first lets the added and changed nodes become the new selection, which the
		// insert helpers build with addSelectionPath.
		if (count > 0)
		{
			// Always clear the selection on modification
			m_tree.clearSelection();
		}

		for (int i=0; i<count; ++i)
		{
			desc = event.getDescriptorAt(i);
			
			if (desc.getGroupId() != prevGroupId)
			{
				prevGroupId = desc.getGroupId();
				group = m_brkgrpMgr.getGroup(prevGroupId);
				gnode = (group != null) ? (DefaultMutableTreeNode)m_groupNodes.get(group.getGroupName())
                                        : null;
			}

			switch (event.getType())
			{
			case BreakpointEvent.BRK_ADDED: // added
			case BreakpointEvent.BRK_ADDED_TO_GROUP:
			{
				// Add events read the program from the group, so the descriptor's group is
				// expected to be present in the manager and the map.
				BreakpointGroup.Program pgm = group.getProgram(desc.getViewId());
				DefaultMutableTreeNode pnode = getPgmNode(gnode, group, pgm.getPgmPath());
				if (pnode == null)
				{
					// insertPgmNode places the new program node by sort order and returns it, so
					// the breakpoint can be added below it right away.
					pnode = insertPgmNode(gnode, group, pgm);
				}

				// Type 2 programs hold breakpoints directly; types 0, 1, 10, 11 and 12 hold them
				// under module nodes; any other type adds no breakpoint node.
				switch (pgm.getPgmType())
				{
				case 2: // class program
				{
					insertClassDescriptorNode(pnode, pgm, desc);
				}
				break;

				case 0:
				case 1:
				case 10:
				case 11:
				case 12:
				{
					BreakpointGroup.Module module = pgm.getModule(desc.getViewId());
					DefaultMutableTreeNode mnode = getModuleNode(pnode, pgm, module.getModuleName());

					if (mnode == null)
					{
						insertModuleNode(pnode, pgm, module, desc);
					}
					else
					{
						insertDescriptorNode(mnode, module, desc);
					}
				}
				break;
				}

				// Display the appropriate message
				if (i == (count - 1))
				{
					// The message is deferred to the last descriptor so a batch shows one message
					// rather than one per breakpoint.
					if (count == 1)
					{
						setSingularMessage(event, desc);
					}
					else
					{
						setPluralMessage(event);
					}
				}
			}
			break;

			case BreakpointEvent.BRK_ENABLED: // enabled
			case BreakpointEvent.BRK_DISABLED: // disabled
			{
				DefaultMutableTreeNode node = null;
				// Missing program or module nodes are created so the changed breakpoint can always
				// be shown and selected.
				BreakpointGroup.Program pgm = group.getProgram(desc.getViewId());
				DefaultMutableTreeNode pnode = getPgmNode(gnode, group, pgm.getPgmPath());

				if (pnode == null)
				{
					pnode = insertPgmNode(gnode, group, pgm);
				}

				switch (pgm.getPgmType())
				{
				case 2: // class program
				{
					// A descriptor index inside the child range is taken as the existing node;
					// anything else inserts a new breakpoint node.
					int childId = pgm.descriptorIndex(desc.getLineNum());
					
					if ((childId >= 0) && (childId < pnode.getChildCount()))
					{
						node = (DefaultMutableTreeNode)pnode.getChildAt(childId);
					}
					else
					{
						node = insertClassDescriptorNode(pnode, pgm, desc);
					}
				}
				break;

				case 0:
				case 1:
				case 10:
				case 11:
				case 12:
				{
					BreakpointGroup.Module module = pgm.getModule(desc.getViewId());
					DefaultMutableTreeNode mnode = getModuleNode(pnode, pgm, module.getModuleName());

					// When the module node has to be created, insertModuleNode adds the descriptor
					// as its only child at index 0, which is the node picked here.
					int childId = module.descriptorSortOrder(desc);

					if (mnode == null)
					{
						node = (DefaultMutableTreeNode)insertModuleNode(pnode, pgm, module, desc).getChildAt(0);
					}
					else if ((childId >= 0) && (childId < mnode.getChildCount()))
					{
						node = (DefaultMutableTreeNode)mnode.getChildAt(childId);
					}
					else
					{
						node = insertDescriptorNode(mnode, module, desc);
					}
				}
				break;
				}
	
				if (node != null)
				{
					// The row shows and acts on the breakpoint as changed (state, condition, thread).
					node.setUserObject(desc);
					// Replacing the user object lets the renderer show the new enabled state;
					// reload(node) makes the tree redraw that row.
					TreePath path = new TreePath(node.getPath());
					m_tree.addSelectionPath(path);
					m_treeModel.reload(node);
				}

				// Display the appropriate message
				if (i == (count - 1))
				{
					if (count == 1)
					{
						setSingularMessage(event, desc);
					}
					else
					{
						setPluralMessage(event);
					}
				}
			}
			break;

			case BreakpointEvent.BRK_REMOVED: // removed
			case BreakpointEvent.BRK_REMOVED_FROM_GROUP:
			{
				// Display the appropriate message
				if (i == (count - 1))
				{
					if (count == 1)
					{
						setSingularMessage(event, desc);
					}
					else
					{
						setPluralMessage(event);
					}
				}

				// The message is shown before these checks, so a removal still reports even when
				// the tree has no node for the group, program or module.
				if (gnode == null) { continue; }

				// Find the program node
				PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
				// The program path and module name come from the program manager by view id,
				// because the group may no longer hold the program once its last breakpoint is
				// removed.
				DefaultMutableTreeNode pnode = getPgmNode(gnode, group, pgmMgr.getPgmPath(desc.getViewId()));
				if (pnode == null) { continue; }
	
				// Check if the program is no longer in the group
				BreakpointGroup.Program pgm = group.getProgram(desc.getViewId());
				// A null program means the group dropped it, so the whole program node and its
				// subtree go.
				if (pgm == null)
				{
					// Prune the tree
					m_treeModel.removeNodeFromParent(pnode);
					pnode.removeAllChildren();
					continue;
				}

				switch (pgm.getPgmType())
				{
				case 2: // class program
				{
					// Find the descriptor node
					int childId = pgm.descriptorIndex(desc.getLineNum()) * -1 - 1;
					
					// The index is converted by negating and subtracting one, so -1 maps to child
					// 0 and -3 to child 2; a result past the last child removes nothing.
					if (childId < pnode.getChildCount())
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)pnode.getChildAt(childId);
						m_treeModel.removeNodeFromParent(node);
					}
				}
				break;

				case 0:
				case 1:
				case 10:
				case 11:
				case 12:
				{
					// Find the module node
					DefaultMutableTreeNode mnode = getModuleNode(pnode, pgm, pgmMgr.getModuleName(desc.getViewId()));
					// A module node that is not in the tree leaves nothing to remove for this
					// descriptor.
					if (mnode == null) { continue; }
	
					// Check if the module is no longer in the program
					BreakpointGroup.Module module = pgm.getModule(desc.getViewId());
					if (module == null)
					{
						// Prune the tree
						m_treeModel.removeNodeFromParent(mnode);
						mnode.removeAllChildren();
						continue;
					}

					// Find the descriptor node
					int childId = module.descriptorSortOrder(desc) * -1 - 1;
					
					// Same conversion as for class programs: a sort order of -4 gives child 3 of
					// the module node.
					if (childId < mnode.getChildCount())
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)mnode.getChildAt(childId);
						m_treeModel.removeNodeFromParent(node);
					}
				}
				break;
				}
			}
			break;
			}
		}
	}

	/**
	 * Picks a batch message for add, remove, enable or disable; other event types, such as moves
	 * into or out of a group, leave msg null and show nothing.
	 */
	private void setPluralMessage(BreakpointEvent event)
	{
		if (m_disableMsgs) { return; }

		String msg = null;

		switch (event.getType())
		{
		case BreakpointEvent.BRK_ADDED:
		{
			msg = MRI.get("DBG_BREAKS_ADDED");
		}
		break;

		case BreakpointEvent.BRK_REMOVED:
		{
			msg = MRI.get("DBG_BREAKS_REMOVED");
		}
		break;

		case BreakpointEvent.BRK_ENABLED:
		{
			msg = MRI.get("DBG_BREAKS_ENABLED");
		}
		break;

		case BreakpointEvent.BRK_DISABLED:
		{
			msg = MRI.get("DBG_BREAKS_DISABLED");
		}
		break;
		}

		if (msg != null)
		{
			m_ctxt.setMessage(msg);
		}
	}

	/**
	 * Builds a one-breakpoint message; only the four basic event types produce one.
	 */
	private void setSingularMessage(BreakpointEvent event, BreakpointDescriptor desc)
	{
		if (m_disableMsgs) { return; }

		String msg = null;

		// For remove, enable and disable the wording is chosen in this order: an address gives the
		// assembler form, then condition with thread, condition alone, thread alone, and finally
		// the plain line number form.
		switch (event.getType())
		{
		case BreakpointEvent.BRK_ADDED:
		{
			// Without an address the message names the line number, with one it names the address;
			// the condition and thread are not shown for adds.
			String addr = desc.getAddress();
			
			if (addr == null)
			{
				Object[] args = { new Integer(desc.getLineNum()) };
				msg = MessageFormat.format(MRI.get("DBG_BREAK_ADDED_FMT"), args);
			}
			else
			{
				Object[] args = { addr };
				msg = MessageFormat.format(MRI.get("DBG_ASM_BREAK_ADDED_FMT"), args);
			}
		}
		break;

		case BreakpointEvent.BRK_REMOVED:
		{
			String cond = desc.getCondition();
			String tname = desc.getThreadId();
			String addr = desc.getAddress();

			// The condition and thread id are read with length(), so these branches expect empty
			// strings rather than null when unset.
			if (addr != null)
			{
				Object[] args = { addr };
				msg = MessageFormat.format(MRI.get("DBG_ASM_BREAK_REMOVED_FMT"), args);
			}
			else if (cond.length() > 0)
			{
				if (tname.length() > 0)
				{
					Object[] args = { new Integer(desc.getLineNum()), cond, tname };
					msg = MessageFormat.format(MRI.get("DBG_COND_TBREAK_REMOVED_FMT"), args);
				}
				else
				{
					Object[] args = { new Integer(desc.getLineNum()), cond };
					msg = MessageFormat.format(MRI.get("DBG_COND_BREAK_REMOVED_FMT"), args);
				}
			}
			else if (tname.length() > 0)
			{
				Object[] args = { new Integer(desc.getLineNum()), tname };
				msg = MessageFormat.format(MRI.get("DBG_TBREAK_REMOVED_FMT"), args);
			}
			else
			{
				Object[] args = { new Integer(desc.getLineNum()) };
				msg = MessageFormat.format(MRI.get("DBG_BREAK_REMOVED_FMT"), args);
			}
		}
		break;

		case BreakpointEvent.BRK_ENABLED:
		{
			String cond = desc.getCondition();
			String tname = desc.getThreadId();
			String addr = desc.getAddress();

			if (addr != null)
			{
				Object[] args = { addr };
				msg = MessageFormat.format(MRI.get("DBG_ASM_BREAK_ENABLED_FMT"), args);
			}
			else if (cond.length() > 0)
			{
				if (tname.length() > 0)
				{
					Object[] args = { new Integer(desc.getLineNum()), cond, tname };
					msg = MessageFormat.format(MRI.get("DBG_COND_TBREAK_ENABLED_FMT"), args);
				}
				else
				{
					Object[] args = { new Integer(desc.getLineNum()), cond };
					msg = MessageFormat.format(MRI.get("DBG_COND_BREAK_ENABLED_FMT"), args);
				}
			}
			else if (tname.length() > 0)
			{
				Object[] args = { new Integer(desc.getLineNum()), tname };
				msg = MessageFormat.format(MRI.get("DBG_TBREAK_ENABLED_FMT"), args);
			}
			else
			{
				Object[] args = { new Integer(desc.getLineNum()) };
				msg = MessageFormat.format(MRI.get("DBG_BREAK_ENABLED_FMT"), args);
			}
		}
		break;

		case BreakpointEvent.BRK_DISABLED:
		{
			String cond = desc.getCondition();
			String tname = desc.getThreadId();
			String addr = desc.getAddress();

			if (addr != null)
			{
				Object[] args = { addr };
				msg = MessageFormat.format(MRI.get("DBG_ASM_BREAK_DISABLED_FMT"), args);
			}
			else if (cond.length() > 0)
			{
				if (tname.length() > 0)
				{
					Object[] args = { new Integer(desc.getLineNum()), cond, tname };
					msg = MessageFormat.format(MRI.get("DBG_COND_TBREAK_DISABLED_FMT"), args);
				}
				else
				{
					Object[] args = { new Integer(desc.getLineNum()), cond };
					msg = MessageFormat.format(MRI.get("DBG_COND_BREAK_DISABLED_FMT"), args);
				}
			}
			else if (tname.length() > 0)
			{
				Object[] args = { new Integer(desc.getLineNum()), tname };
				msg = MessageFormat.format(MRI.get("DBG_TBREAK_DISABLED_FMT"), args);
			}
			else
			{
				Object[] args = { new Integer(desc.getLineNum()) };
				msg = MessageFormat.format(MRI.get("DBG_BREAK_DISABLED_FMT"), args);
			}
		}
		break;
		}

		if (msg != null)
		{
			m_ctxt.setMessage(msg);
		}
	}

	/**
	 * Scrolls the tree only when the row is partly outside the viewport, moving the visible
	 * rectangle so the row's top becomes the view's top. With a view at y 100 of height 200 and a
	 * row at y 320, the view moves to start at 320.
	 */
	private void ensureVisible(TreePath path)
	{
		Rectangle visRect = m_tree.getVisibleRect();
		Rectangle pathRect = m_tree.getPathBounds(path);

		// Adjust the visible region so that this line is visible
		if ((pathRect.y < visRect.y) ||
			(pathRect.y + pathRect.height> visRect.y + visRect.height))
		{
			visRect.y = pathRect.y;
			m_tree.scrollRectToVisible(visRect);
		}
	}

	/**
	 * Inserts a program node under a group and returns it. With no children it goes first; when
	 * exactly this program is missing it uses the group's sort order; otherwise it scans backwards
	 * comparing labels.
	 */
	private DefaultMutableTreeNode insertPgmNode(DefaultMutableTreeNode gnode,
												 BreakpointGroup group,
												 BreakpointGroup.Program pgm)
	{
		DefaultMutableTreeNode pnode = new DefaultMutableTreeNode(pgm);

		// The middle case expects every other program to be present, so the group's sort order is
		// also this node's index.
		int cnt = gnode.getChildCount();
		if (cnt == 0)
		{
			// Add to front
			m_treeModel.insertNodeInto(pnode, gnode, 0);
		}
		else if (cnt == group.getProgramCount() - 1)
		{
			// Only this program is missing, use its sort order
			int dstIdx = group.programSortOrder(pgm.getPgmPath());
			m_treeModel.insertNodeInto(pnode, gnode, dstIdx);
		}
		else
		{
			// Search backwards for the insertion point
			String pstr = pnode.toString();
			int i;
			// Backward scan: with children A, C and E and a new D, E compares greater, C compares
			// less, so D goes in at index 2; ties land after the equal label.
			for (i=cnt-1; i>=0; --i)
			{
				if (pstr.compareTo(((DefaultMutableTreeNode)gnode.getChildAt(i)).toString()) >= 0)
				{
					m_treeModel.insertNodeInto(pnode, gnode, i + 1);
					break;
				}
			}

			// Sorts before every existing program, insert at the front
			if (i < 0)
			{
				m_treeModel.insertNodeInto(pnode, gnode, 0);
			}
		}

		return pnode;
	}

	/**
	 * Inserts a module node by the same rules as insertPgmNode, then adds the descriptor as its
	 * first child, expands and scrolls to the module, and selects the new breakpoint.
	 */
	private DefaultMutableTreeNode insertModuleNode(DefaultMutableTreeNode pnode,
													BreakpointGroup.Program pgm,
													BreakpointGroup.Module module,
													BreakpointDescriptor desc)
	{
		DefaultMutableTreeNode mnode = new DefaultMutableTreeNode(module);

		int cnt = pnode.getChildCount();
		if (cnt == 0)
		{
			// Add to front
			m_treeModel.insertNodeInto(mnode, pnode, 0);
		}
		else if (cnt == pgm.getModuleCount() - 1)
		{
			// Only this module is missing, use its sort order
			int dstIdx = pgm.moduleSortOrder(module.getModuleName());
			m_treeModel.insertNodeInto(mnode, pnode, dstIdx);
		}
		else
		{
			// Search backwards for the insertion point
			String mstr = mnode.toString();
			int i;
			for (i=cnt-1; i>=0; --i)
			{
				if (mstr.compareTo(((DefaultMutableTreeNode)pnode.getChildAt(i)).toString()) >= 0)
				{
					m_treeModel.insertNodeInto(mnode, pnode, i + 1);
					break;
				}
			}

			// Sorts before every existing module, insert at the front
			if (i < 0)
			{
				m_treeModel.insertNodeInto(mnode, pnode, 0);
			}
		}

		// A new module node always starts with exactly this one breakpoint, at index 0.
		DefaultMutableTreeNode bpnode = new DefaultMutableTreeNode(desc);
		m_treeModel.insertNodeInto(bpnode, mnode, 0);
		
		// Expanding the module makes the new breakpoint row visible before it is added to the
		// selection.
		TreePath path = new TreePath(mnode.getPath());
		m_tree.expandPath(path);
		ensureVisible(path);

		path = new TreePath(bpnode.getPath());
		m_tree.addSelectionPath(path);

		return mnode;
	}

	/**
	 * Inserts or refreshes a breakpoint under a module node and adds it to the selection. The
	 * module's sort order gives the position; if the node already there has the same line number
	 * it is updated in place, otherwise a new node is inserted at that position.
	 */
	private DefaultMutableTreeNode insertDescriptorNode(DefaultMutableTreeNode mnode,
													    BreakpointGroup.Module module,
													    BreakpointDescriptor desc)
	{
		// Check to see if node is already in the tree
		DefaultMutableTreeNode node = null;

		// A sort order past the end skips the existing-node check and goes straight to insertion.
		int sortOrder = module.descriptorSortOrder(desc);
		if (sortOrder < mnode.getChildCount())
		{
			node = (DefaultMutableTreeNode)mnode.getChildAt(sortOrder);
			// Matching is by line number only, so two descriptors on the same line share one row.
			if (((BreakpointDescriptor)node.getUserObject()).getLineNum() != desc.getLineNum())
			{
				node = null;
			}
		}

		// Insert at the sort position if not found
		if (node == null)
		{
			// Location where the node should be based on the sort order
			int childId = sortOrder;
			// Clamping keeps the index valid: a sort order of 5 with 3 children inserts at 3, the
			// end.
			if (childId > mnode.getChildCount())
			{
				childId = mnode.getChildCount();
			}
			
			// Insert into the tree
			node = new DefaultMutableTreeNode(desc);
			m_treeModel.insertNodeInto(node, mnode, childId);
		}
		else
		{
			// Node was already in the tree
			node.setUserObject(desc);
			// reload(node) redraws the replaced descriptor without rebuilding the rest of the
			// tree.
			m_treeModel.reload(node);
		}

		// Add to the selection
		TreePath path = new TreePath(node.getPath());
		// Each inserted or refreshed node is added to the selection, so a batch ends with all its
		// breakpoints selected.
		m_tree.addSelectionPath(path);

		return node;
	}

	/**
	 * Class-program variant of insertDescriptorNode: the position comes from the program's
	 * descriptor index for the line number, and the node sits directly under the program node.
	 */
	private DefaultMutableTreeNode insertClassDescriptorNode(DefaultMutableTreeNode pnode,
															 BreakpointGroup.Program pgm,
													         BreakpointDescriptor desc)
	{
		// Check to see if node is already in the tree
		DefaultMutableTreeNode node = null;

		// A negative index would fail the getChildAt call below, so this expects a breakpoint the
		// program already knows about.
		int sortOrder = pgm.descriptorIndex(desc.getLineNum());
		if (sortOrder < pnode.getChildCount())
		{
			node = (DefaultMutableTreeNode)pnode.getChildAt(sortOrder);
			if (((BreakpointDescriptor)node.getUserObject()).getLineNum() != desc.getLineNum())
			{
				node = null;
			}
		}

		// Insert at the sort position if not found
		if (node == null)
		{
			// Location where the node should be based on the sort order
			int childId = sortOrder;
			if (childId > pnode.getChildCount())
			{
				childId = pnode.getChildCount();
			}
			
			// Insert into the tree
			node = new DefaultMutableTreeNode(desc);
			m_treeModel.insertNodeInto(node, pnode, childId);
		}
		else
		{
			// Node was already in the tree
			node.setUserObject(desc);
			m_treeModel.reload(node);
		}

		// Add to the selection
		TreePath path = new TreePath(node.getPath());
		m_tree.addSelectionPath(path);

		return node;
	}
	
	/**
	 * Rebuilds the renderers and context menu so they match the new look and feel and font.
	 */
	public void lookAndFeelChanged(LAFEvent event)
	{
		lookAndFeelModifications();
	}

	/**
	 * Shows the context menu when the event is the platform's popup trigger and returns true, so
	 * mousePressed skips its click handling. Both press and release are checked because platforms
	 * differ in which one triggers popups.
	 */
	private boolean handlePopupMenu(MouseEvent event)
	{
		boolean handled = false;

        if (event.isPopupTrigger())
        {
			// Show the popup depending on where the menu was triggered
			TreePath path = m_tree.getPathForLocation(event.getX(), event.getY());
			
			if (path != null)
			{
				// Right-clicking inside the selection keeps it and refreshes the action context;
				// clicking an unselected row makes it the only selection, which refreshes the
				// context through valueChanged.
				if (m_tree.isPathSelected(path))
				{
					// Trigger menu relative to an existing selection
					prepareActionContext(m_treeSelect.getSelectionPaths());
				}
				else
				{
					// Trigger menu on a non-selected item, deselect any existing selection
					// and make this item the selection
					m_tree.setSelectionPath(path);
				}
			}
			else
			{
				// Triggered outside of an item, update the actions
    	        m_ctxt.updateBreakpointActions();
			}
			
			// Disable D&D before displaying menu
			m_ignoreDrag = true;
			
			// The menu shows actions that the action context prepared above.
			m_contextMenu.show(m_tree, event.getX(), event.getY());
            handled = true;
        }

		return handled;
	}

	/**
	 * Any press activates this panel first, which prepareActionContext requires before it updates
	 * the actions.
	 */
	public void mousePressed(final MouseEvent event)
	{
		// Activate this view
		m_ctxt.setActivePanel(this);

		if (handlePopupMenu(event) == false)
		{
			if (event.getClickCount() == 2)
			{
				// Perform the go source action for double-clicked descriptors
				TreePath path = m_tree.getPathForLocation(event.getX(), event.getY());

				// Only breakpoint rows navigate to source; the context is rebuilt from the current
				// selection so "gosrc" acts on the double-clicked breakpoint.
				if ((path != null) && (isDescriptorPath(path) || isClassDescriptorPath(path)))
				{
					prepareActionContext(m_treeSelect.getSelectionPaths());
					m_ctxt.getAction("gosrc").run();
				}
			}
		}
	}

	public void mouseReleased(final MouseEvent event)
	{
        handlePopupMenu(event);
	}

	public void mouseClicked(MouseEvent evt)
	{
		// No op
	}

	public void mouseEntered(MouseEvent evt)
	{
		// No op
	}

	public void mouseExited(MouseEvent evt)
	{
		// No op
	}

	/**
	 * Handles the Delete key: deletes selected groups when that action is enabled, otherwise
	 * removes selected breakpoints.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// The key binding is window-wide, so the focus check keeps Delete from acting while
		// another component is being edited.
		if (event.getActionCommand().equals(DELETE) &&
		    m_tree.hasFocus())
		{
			// Try to remove a group, then breakpoints with the delete key
			Action action = m_ctxt.getAction("dgrp");
			if ((action != null) && action.isEnabled())
			{
				action.run();
			}
			else
			{
				action = m_ctxt.getAction("rbrk");
				if ((action != null) && action.isEnabled())
				{
					action.run();
				}
			}
		}
	}

	/**
	 * Every selection change recomputes the descriptors, group names and action states.
	 */
	public void valueChanged(TreeSelectionEvent event)
	{
		prepareActionContext(m_treeSelect.getSelectionPaths());
	}

	/**
	 * Losing clipboard ownership needs no cleanup, since copy keeps nothing.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		// No op
	}

	// Drag & Drop
	public void dragDropEnd(DragSourceDropEvent evt)
	{
		// No op
	}

	public void dragEnter(DragSourceDragEvent evt)
	{
		// No op
	}

	public void dragExit(DragSourceEvent evt)
	{
		// No op
	}

	public void dragOver(DragSourceDragEvent evt)
	{
		// No op
	}

	public void dropActionChanged(DragSourceDragEvent evt)
	{
		// No op
	}

	public boolean validateDrop(TreePath dstPath)
	{
		// A drop target must be a group, program or module no deeper than the dragged node, in
		// another group, and on the same program and module as the drag when those were recorded.
		// For example, a program dragged from one group may land on that program's node in another
		// group, or on the group itself, but not on a different program.
		boolean dropOk = true;

		// Drop is not allowed on the root or on breakpoints
		if ((dstPath == null) ||
			(isRootPath(dstPath) == true) ||
			(isDescriptorPath(dstPath) == true) ||
			(isClassDescriptorPath(dstPath) == true))
		{
			dropOk = false;
		}

		// Ensure we're not dropping onto a deeper level than the dragged path
		else if ((m_dragPath != null) &&
				 (m_dragPath.getPathCount() < dstPath.getPathCount()))
		{
			dropOk = false;
		}

		// Dropping on the same group we're dragging from?
		else if ((m_dragGroup != null) &&
				 (((BreakpointGroup)getUserObject(dstPath, GROUP_LEVEL)).getGroupId() == m_dragGroup.getGroupId()))
		{
			dropOk = false;
		}

		// Dropping onto a different program than the one dragged?
		else if (m_dragPgm != null)
		{
			BreakpointGroup.Program dstPgm = (BreakpointGroup.Program)getUserObject(dstPath, PGM_LEVEL);
			if ((dstPgm != null) && (dstPgm.getPgmPath().equals(m_dragPgm.getPgmPath()) == false))
			{
				dropOk = false;
			}
		}

		// Dropping onto a different module than the one dragged?
		if (dropOk && (m_dragModule != null))
		{
			BreakpointGroup.Module dstModule = (BreakpointGroup.Module)getUserObject(dstPath, MODULE_LEVEL);
			if ((dstModule != null) && (dstModule.getModuleName().equals(m_dragModule.getModuleName()) == false))
			{
				dropOk = false;
			}
		}

		return dropOk;
	}

	/**
	 * Rejects anything but a move of string data before checking the target row, so drags from
	 * other sources show the no-drop cursor.
	 */
	public void dragOver(DropTargetDragEvent event)
	{
		// Only accept move drops of string data
		if ((event.getDropAction() == DnDConstants.ACTION_MOVE) &&
			(event.isDataFlavorSupported(DataFlavor.stringFlavor)))
		{
			Point pnt = event.getLocation();
			TreePath dstPath = m_tree.getPathForLocation(pnt.x, pnt.y);

			if (validateDrop(dstPath) == true)
			{
				event.acceptDrag(DnDConstants.ACTION_MOVE);
			}
			else
			{
				event.rejectDrag();
			}
		}
		else
		{
			event.rejectDrag();
		}
	}

	/**
	 * Entering the tree applies the same checks as moving over it.
	 */
	public void dragEnter(DropTargetDragEvent event)
	{
		dragOver(event);
	}

	/**
	 * Completes a move: rechecks the target, confirms the data is this panel's marker, then asks
	 * the group manager to move the selected descriptors from the drag group to the group at the
	 * drop row.
	 */
	public void drop(DropTargetDropEvent event)
	{
		Point pnt = event.getLocation();
		TreePath dstPath = m_tree.getPathForLocation(pnt.x, pnt.y);
		
		if (validateDrop(dstPath) == false)
		{
			event.rejectDrop();
			return;
		}

		try
		{
			Transferable transferable = event.getTransferable();
			String data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
		
			// The marker string set in dragGestureRecognized tells this panel's drags apart from
			// other string drops.
			if ((data == null) || (data.equals("DBG_BREAKPOINTS_PANEL") == false))
			{
				// Not dragged from this panel
				event.rejectDrop();
				return;
			}
		}
		catch (Throwable t)
		{
			// Any failure reading the transfer data rejects the drop.
			t.printStackTrace();
			event.rejectDrop();
			return;
		}
		
		// Get the destination group
		BreakpointGroup dstGroup = (BreakpointGroup)getUserObject(dstPath, GROUP_LEVEL);
		// The moved descriptors are the selection context, not only those under the dragged node,
		// so the selection when the drag began decides what moves.
		m_brkgrpMgr.moveBreakpoints(m_dragGroup.getGroupId(), dstGroup.getGroupId(),
				                    m_descriptors);
		
		// Accept the drop!
		event.acceptDrop(DnDConstants.ACTION_MOVE);
		// Drag state is cleared only after an accepted drop; rejected drops keep it until the next
		// gesture resets it.
		m_dragPath     = null;
		m_dragGroup    = null;
		m_dragPgm      = null;
		m_dragModule   = null;
	}

	public void dropActionChanged(DropTargetDragEvent evt)
	{
		// No op
	}

	public void dragExit(DropTargetEvent evt)
	{
		// No op
	}

	/**
	 * The drag action handling code.
	 */
	public void dragGestureRecognized(DragGestureEvent event)
	{
		// A gesture right after a popup is dropped once, and the flag resets so the next gesture
		// starts a drag normally.
		if (m_ignoreDrag == true)
		{
			// Popup menu blocked the use of drag-drop
			m_ignoreDrag = false;
			return;
		}

		// Clear the paths
		m_dragPath     = null;
		m_dragGroup    = null;
		m_dragPgm      = null;
		m_dragModule   = null;

		TreePath path = m_tree.getSelectionPath();

		// Breakpoint panel drag/drop started here
		if ((path != null) && (isRootPath(path) == false))
		{
			// Any non-root path has a group at depth 1, so the group is always present here.
			BreakpointGroup group = (BreakpointGroup)getUserObject(path, GROUP_LEVEL);

			// No breakpoints in group, no reason to drag it.
			if (group.hasBreakpoints() == false)
			{
				return;
			}

			// Start the drag operation
			m_dragPath     = path;
			m_dragGroup    = group;
			// A group path yields null here, leaving the program unconstrained in validateDrop.
			m_dragPgm      = (BreakpointGroup.Program)getUserObject(path, PGM_LEVEL);
			
	        // A module is recorded only for module and module-breakpoint paths; class-program
	        // breakpoints have no module level.
	        if (isModulePath(path) || isDescriptorPath(path))
			{
				m_dragModule = (BreakpointGroup.Module)getUserObject(path, MODULE_LEVEL);
			}
			
			// The transferable carries only the marker string; the actual descriptors stay in
			// m_descriptors.
			m_dragSource.startDrag(event, DragSource.DefaultMoveDrop, new StringSelection("DBG_BREAKPOINTS_PANEL"), this);
		}
	}

	/**
	 * The renderer used for the tree; it delegates to the renderer
	 * matching each node's user object.
	 */
	private class RootRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * Single renderer installed on the tree; it hands each node to the renderer for its user
		 * object type.
		 */
		public RootRenderer()
		{
			// Nothing for now
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
					                                  boolean sel, boolean expanded, boolean leaf,
					                                  int row, boolean hasFocus)
		{
			Component rend = null;
			Object userObject = null;

			userObject = ((DefaultMutableTreeNode)value).getUserObject();

			// The root is matched by identity because its user object is a plain label.
			if (value == m_root)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				rend = this;
			}
			else if (userObject instanceof BreakpointGroup)
			{
				rend = m_groupRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
			else if (userObject instanceof BreakpointGroup.Program)
			{
				rend = m_pgmRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
			else if (userObject instanceof BreakpointGroup.Module)
			{
				rend = m_moduleRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
			else if (userObject instanceof BreakpointDescriptor)
			{
				rend = m_breakRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
			else
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				rend = this;
			}

			return rend;
		}
	};

	/**
	 * The renderer used for breakpoint groups.
	 */
	private class GroupRenderer extends DefaultTreeCellRenderer
	{
		private BreakpointSwatchIcon m_icon = null;

		public GroupRenderer()
		{
			// The swatch size is the tree font's line height less 4 pixels, so a 16 pixel line
			// gives a 12 pixel icon.
			int size = m_tree.getFontMetrics(m_tree.getFont()).getHeight() - 4;
			m_icon = new BreakpointSwatchIcon(size);
			setLeafIcon(m_icon);
			setOpenIcon(m_icon);
			setClosedIcon(m_icon);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
					                                  boolean sel, boolean expanded, boolean leaf,
					                                  int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			BreakpointGroup group = (BreakpointGroup)((DefaultMutableTreeNode)value).getUserObject();
	
			// Set the gradient and color of the icon
			m_icon.setGradient(!(expanded || leaf));
			// The swatch is drawn with a gradient only for collapsed groups that have children,
			// and is filled with the group's color.
			m_icon.setColor(group.getColor());
			setIcon(m_icon);
			
			return this;
		}
	}

	/**
	 * The renderer used for program paths in groups.
	 * It uses the default rendering.
	 */
	private class ProgramRenderer extends DefaultTreeCellRenderer
	{
		public ProgramRenderer()
		{
			// Nothing for now
		}
	};

	/**
	 * The renderer used for modules in programs.
	 * It uses the default rendering.
	 */
	private class ModuleRenderer extends DefaultTreeCellRenderer
	{
		public ModuleRenderer()
		{
			// Nothing for now
		}
	};

	/**
	 * The renderer used for breakpoints.
	 */
	private class BreakRenderer extends DefaultTreeCellRenderer
	{
		private BreakpointIcon m_icon = null;

		public BreakRenderer()
		{
			FontMetrics fm = m_tree.getFontMetrics(m_tree.getFont());
			// The icon size is the font's ascent plus descent, forced odd: 14 becomes 13, 15 stays
			// 15.
			int sz = fm.getAscent() + fm.getDescent();
			if ((sz % 2) == 0)
			{
				--sz;
			}
			m_icon = new BreakpointIcon(sz);
			setLeafIcon(m_icon);
			setOpenIcon(m_icon);
			setClosedIcon(m_icon);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
					                                  boolean sel, boolean expanded, boolean leaf,
					                                  int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			BreakpointDescriptor desc = (BreakpointDescriptor)((DefaultMutableTreeNode)value).getUserObject();

			// Always set the icons gradient.
			m_icon.setGradient(desc.isServiceEntryPoint());
			// Each breakpoint is drawn in its group's color, taken from the manager by group id,
			// with the gradient marking service entry points and a distinct look when disabled.
			m_icon.setColor(m_brkgrpMgr.getGroupColor(desc.getGroupId()));
			m_icon.setEnabled(desc.isEnabled());

			return this;
		}
	};
}
