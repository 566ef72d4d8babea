package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.PgmListener;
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
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class UnixLoadmapPanel extends TabPanel
	implements PgmListener,
			   LAFListener,
			   DebugConstants,
			   MouseListener,
			   TreeSelectionListener,
			   ClipboardOwner
{
	public static final String KEY = "loadmap";		// Key name of panel in control
    
    private static final String GIF = "/com/ibm/iseries/debug/dbg016.gif";                    // Loadmap panel's GIF
    private static final String PGM_GIF = "/com/ibm/iseries/debug/dbg032.gif";                // Program icon imagename
    private static final String PRIVATE_PGM_GIF = "/com/ibm/iseries/debug/dbg077.gif";            // Private icon imagename
    private static final String SHARED_PGM_GIF = "/com/ibm/iseries/debug/dbg076.gif";             // Shared icon imagename
    private static final String MODULE_GIF = "/com/ibm/iseries/debug/dbg034.gif";

    /**
     * Path depth for a program node: root, folder, program. isPgmPath relies on this.
     */
    private static final int PGM_COUNT = 3;
    /**
     * Path depth for a module node: root, folder, program, module. isModulePath relies on this.
     */
    private static final int MODULE_COUNT = 4;

    private JTree                       m_tree;                         // Tree GUI component
	private DefaultMutableTreeNode      m_root = new DefaultMutableTreeNode();
	private DefaultMutableTreeNode      m_mainNode    = new DefaultMutableTreeNode(MRI.get("DBG_MAIN"));       // Main folder

	private DefaultMutableTreeNode      m_privateNode = new DefaultMutableTreeNode(MRI.get("DBG_PRIVATE"));       // Private folder
	private DefaultMutableTreeNode      m_sharedNode  = new DefaultMutableTreeNode(MRI.get("DBG_SHARED"));       // Shared folder
	private DefaultTreeModel            m_treeModel;                    // Tree model
	private TreeSelectionModel          m_treeSelect;                   // Tree selection model
	private JScrollPane                 m_scrollPane;                   // Scroll pane
	private ContextMenu                 m_contextMenu;                  // Context menu
	private FileRenderer                m_renderer;                     // Tree renderer
    private ArrayList					m_descriptors;


	public UnixLoadmapPanel()
	{
		super(MRI.get("DBG_LOADMAP"),
				MRI.getIcon(0, GIF));

		//Build tree's model
        m_root.add(m_mainNode);
		m_root.add(m_privateNode);
		m_root.add(m_sharedNode);
		m_tree = new JTree();
		m_treeModel = new DefaultTreeModel(m_root);
		m_treeSelect = m_tree.getSelectionModel();
		// Folders are always children of the root, so a program path has three components (root,
		// folder, program) and a module path has four; PGM_COUNT and MODULE_COUNT depend on the
		// root staying the top node.
		m_tree.setRootVisible(false);                       // Don't see the root
		m_tree.setModel(m_treeModel);                       // Set the model into the tree control
		m_tree.addMouseListener(this);						// Listen for mouse events
		m_tree.addTreeSelectionListener(this);				// Catches changed
		// Row height is raised to at least 18 and never lowered. A look and feel with taller rows
		// keeps its own height.
		if (m_tree.getRowHeight() < 18)						// If row height less than 18
			m_tree.setRowHeight(18);					//   then make it 18
		m_scrollPane = new JScrollPane(m_tree);				// Scroll pane with tree panel

		// Track when the tree gains or loses the focus
		m_tree.addFocusListener(this);
		m_scrollPane.getViewport().addFocusListener(this);

        //Make accessible
        Util.setAccessible(m_tree, m_name);
        //Set orientation
        Util.setOrientation(m_tree);
        Util.setOrientation(m_scrollPane);
        
        m_descriptors = new ArrayList();
	}

	private void lookAndFeelModifications()
	{
		if (LAFManager.instance().getLookAndFeel().equals("javax.swing.plaf.metal.MetalLookAndFeel"))
			m_tree.putClientProperty("JTree.lineStyle", "Angled");					// If Metal, change the look

		// Update context menu based on the specification in config
		m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig().getString("loadMapContextMenu", null));
		m_contextMenu.init(m_ctxt.getActionGroup());

		// Have to set the icons
		m_renderer = new FileRenderer();									// Set the renderer
		m_tree.setCellRenderer(m_renderer);
	}

	private void clearActionContext()
	{
		// Reset actions to disabled
		m_ctxt.enableAction("gosrc", false);
		m_ctxt.enableAction("godsm", false);
		m_ctxt.enableAction("rslvsrc", false);
		m_ctxt.enableAction("copy", false);
		m_ctxt.getActionGroup().clearResolveLoadmapContext();
		m_ctxt.getActionGroup().clearAddressContext();
	}

	private void prepareActionContext(TreePath[] paths)
	{
		 // Action state changes only while the tree has focus. setActivePanel calls this too, so
		 // focus order matters there.
		 if (m_tree.hasFocus())
		 {
		 	// Reset these to start
		 	if (paths == null || paths.length == 0)
				clearActionContext();
		 	else
		 	{
		 		// gosrc and godsm are only enabled for a single selected module
		 		m_descriptors.clear();
				boolean gosrcEnable = false;
				boolean resolveEnable = false;
		 		for (int i = 0; i < paths.length; i++)
				{
					TreePath path = paths[i];
					if (isModulePath(path))
				    {
						// gosrc and godsm need exactly one selected path that is a module.
						// Selecting a module together with anything else leaves both disabled.
						if (paths.length == 1)
				        {
							ModuleDescriptor mod = (ModuleDescriptor)getUserObject(path);
				    		gosrcEnable = true;

				    		// Set up both gosrc and godsm from loadmap modules
				    		m_ctxt.getActionGroup().setGotoSrcContext(mod.getViewId(),-1);
				    		m_ctxt.getActionGroup().setAddressContext(mod.getStartAddress().toString());
				        }
				    }
				    else if (isPgmPath(path))
				    {
						PgmDescriptor pgm = (PgmDescriptor)getUserObject(path);
				    	resolveEnable = true;

				    	// Add action to resolve programs if programs selected
				    	m_descriptors.add(pgm);
				    }
				}

		 		// Set resolve loadmap context if have any descriptors
				if (m_descriptors.size() > 0)
					m_ctxt.getActionGroup().setResolveLoadmapContext(m_descriptors);

				// Update actions
				m_ctxt.enableAction("gosrc", gosrcEnable);
				m_ctxt.enableAction("godsm", gosrcEnable);
				m_ctxt.enableAction("rslvsrc", resolveEnable);
				// copy is enabled for any non-empty selection. copy() itself uses only the first
				// selected path.
				m_ctxt.enableAction("copy", true);
			}
		 }
	}

	// Get the descriptor for the path
	private Object getUserObject(TreePath path)
	{
		return ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
	}

	// Is a program selected?
	private boolean isPgmPath(TreePath path)
	{
		return path.getPathCount() == PGM_COUNT;
	}

	// Is a module selected?
	private boolean isModulePath(TreePath path)
	{
		return path.getPathCount() == MODULE_COUNT;
	}

	// Recurse nodes for the subString
	private DefaultMutableTreeNode searchDescendants(DefaultMutableTreeNode node, String subString, boolean searchParent)
	{
		// If start at root looking for from beginning then just move on
		if (searchParent && node.toString().toUpperCase().indexOf(subString) >= 0)
			return node;

		DefaultMutableTreeNode ret = null;
		int count = node.getChildCount();
		for (int i=0; i<count; i++)
		{
			ret = searchDescendants((DefaultMutableTreeNode)node.getChildAt(i), subString, true);
			if (ret != null)		// Found, so get out
				return ret;
		}

		return null;
	}

	// Find sibling node containing the subString
	private DefaultMutableTreeNode searchChildren(DefaultMutableTreeNode node, int start, String subString)
	{
		DefaultMutableTreeNode ret = null;
		int count = node.getChildCount();
		// Starts at the given index, so the caller passes index+1 to skip the current node.
		for (int i=start; i<count; i++)
		{
			ret = (DefaultMutableTreeNode)node.getChildAt(i);
			if (ret.toString().toUpperCase().indexOf(subString) >= 0)
				return ret;
		}

		return null;
	}

	// Make sure element is visible (scrollable on tree)
	private void ensureVisible(TreePath path)
	{
		// Scrolls only if the path is partly outside the visible area. The visible rectangle's top
		// is moved to the path's top and its height is kept.
		Rectangle visible = m_tree.getVisibleRect();
		Rectangle pathBounds = m_tree.getPathBounds(path);
		if (pathBounds.y < visible.y ||
			(pathBounds.y+pathBounds.height) > (visible.y+visible.height))
		{
			visible.y = pathBounds.y;
			m_tree.scrollRectToVisible(visible);
		}
	}

	//  *******************************************************************************
	//  *  From TabPanel

	public void init(DebugContext ctxt, TabbedPane parent)
	{
		super.init(ctxt, parent);

		// GUI Fixups
		ToolTipManager.sharedInstance().registerComponent(m_tree);
		lookAndFeelModifications();

		// Want events
		m_ctxt.getManager("pgmmgr").addListener(this);
		m_ctxt.getManager("lafmgr").addListener(this);
	}

	//  *******************************************************************************
	//  *  From TabPanel

	public void cleanUp()
	{
		// Don't want events
		m_ctxt.getManager("pgmmgr").removeListener(this);
		m_ctxt.getManager("lafmgr").removeListener(this);

		// Cleanup GUI
		ToolTipManager.sharedInstance().unregisterComponent(m_tree);
		m_tree.removeMouseListener(this);
		m_tree.removeTreeSelectionListener(this);
		m_tree.removeFocusListener(this);
		m_scrollPane.getViewport().removeFocusListener(this);

		// Clean up objects
		m_scrollPane = null;
		m_tree = null;
		m_root = null;
		m_treeSelect = null;
		m_contextMenu = null;
		m_renderer = null;
		m_descriptors = null;

		// Call super
		super.cleanUp();
	}

	// Return help Id
	public String getHelpId()
	{
		return "dbgloadmap_p";
	}

	// Return the key name
	public String getKey() { return KEY; }

	// Return the panel as a component
	public JComponent getComponent() { return m_scrollPane; }

	// Set focus
	public void setActivePanel(boolean enable)
	{
		super.setActivePanel(enable);

		// Set the global action availability
		if (enable)
			prepareActionContext(m_tree.getSelectionPaths());
		else
			clearActionContext();
	}

	//  *******************************************************************************
	//  *  Copy and find

	// Can do copy?
	public boolean canDoCopy()
	{
		return m_tree.getSelectionPath() != null;
	}
	// Perform copy from tree
	public void copy()
	{
		TreePath path = m_tree.getSelectionPath();
		if (path != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			StringSelection strSel = new StringSelection(node.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(strSel, this);
		}
	}
	// Can do find?
	public boolean canDoFind() { return true; }
	// Perform find in tree
	public boolean find(String subString)
	{
		DefaultMutableTreeNode node = null;
		DefaultMutableTreeNode start = null;

		// Where to start the find.  If leaf then start on sibling, otherwise start on child
		TreePath path = m_tree.getSelectionPath();
		if (path == null)
			start = m_root;
		else
			start = (DefaultMutableTreeNode)path.getLastPathComponent();

		// Search for next occurrence
		subString = subString.toUpperCase();
		// A node with no children is searched forward among its later siblings only. This also
		// covers empty folders, whose parent is the root. Any other node is searched below itself,
		// but the node itself is skipped.
		if (start.getChildCount() == 0)
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)start.getParent();
			int index = parent.getIndex(start);
			node = searchChildren(parent, index+1, subString);
		}
		else
			node = searchDescendants(start, subString, false);

		// Select found node, expand if necessary, and make sure it is visible in the tree
		if (node != null)
		{
			path = new TreePath(node.getPath());
			m_tree.setSelectionPath(path);
			m_tree.expandPath(path);
			ensureVisible(path);
			m_ctxt.clearMessage();          // clear the message line on found
			return true;
		}

		// When nothing matches, the selection is cleared. The next find then starts again from the
		// root.
		m_tree.clearSelection();
		return false;
	}

	//  *******************************************************************************
	//  *  From PgmListener

	// Convert pgm type to node
	private DefaultMutableTreeNode pgmTypeToNode(int pgmType)
	{
		DefaultMutableTreeNode ret = null;
		switch (pgmType)
		{
			case 10:
				ret = m_mainNode;
				break;
			case 11:
				ret = m_privateNode;
				break;
			case 12:
				ret = m_sharedNode;
				break;
		}

		return ret;
	}

	// Programs have been added
	public void programAdded(PgmEvent e)
	{
		PgmManager pgmManager = (PgmManager)m_ctxt.getManager("pgmmgr");
		int count = e.getCount();
		TreePath mainPath = null;					// Path to main program
		for (int i=0; i<count; i++)
		{
			PgmDescriptor pgm = e.getDescriptorAt(i);
			// Only program types 10, 11 and 12 have a folder. Programs of any other type are
			// skipped, along with their modules.
			DefaultMutableTreeNode parent = pgmTypeToNode(pgm.getPgmType());
			if (parent != null)
			{
				// Add program in sorted order under the correct parent
				int index = pgmManager.programSortOrder(pgm.getPgmPath(), pgm.getPgmType());
				DefaultMutableTreeNode pgmNode = new DefaultMutableTreeNode(pgm);
				m_treeModel.insertNodeInto(pgmNode, parent, index);

				// If first program added to a folder then expand the folder
				if (parent.getChildCount() == 1)
				{
					TreePath path = new TreePath(parent.getPath());
					m_tree.expandPath(path);
				}

				// Now add each module into the program node, just at end
				int modCount = pgm.getModuleCount();
				for (int j=0; j<modCount; j++)
				{
					ModuleDescriptor mod = pgm.getModuleAt(j);
					DefaultMutableTreeNode moduleNode = new DefaultMutableTreeNode(mod);
					m_treeModel.insertNodeInto(moduleNode, pgmNode, pgmNode.getChildCount());

					// If this is the main module then expand its program and remember its path
					if (mainPath == null && mod.hasMain() && mod == pgmManager.getMainModule())
					{
						TreePath path = new TreePath(pgmNode.getPath());
						m_tree.expandPath(path);
						mainPath = new TreePath(moduleNode.getPath());
					}
				}
			}
	   	}

		// If added main program then select and ensure it is visible
		if (mainPath != null)
		{
			m_tree.setSelectionPath(mainPath);
			ensureVisible(mainPath);
		}
	}

	// Programs have been updated
	public void programUpdated(PgmEvent e)
	{
		PgmManager pgmManager = (PgmManager)m_ctxt.getManager("pgmmgr");
		int count = e.getCount();
		// The selection is cleared first. Each updated program is then added back to the
		// selection, so after a batch all updated programs are selected.
		m_tree.clearSelection();                                    // Clear out the selection
		for (int i=0; i<count; i++)
		{
			PgmDescriptor pgm = e.getDescriptorAt(i);
			DefaultMutableTreeNode parent = pgmTypeToNode(pgm.getPgmType());
			if (parent != null && parent.getChildCount() != 0)
			{
				int index = pgmManager.programSortOrder(pgm.getPgmPath(), pgm.getPgmType());
				// Only a non-negative sort order is used as a child index here. Any other result
				// leaves the tree unchanged for that program.
				if (index >= 0)
				{
					// Old program node
					DefaultMutableTreeNode pgmNode = (DefaultMutableTreeNode)parent.getChildAt(index);
					TreePath path = new TreePath(pgmNode.getPath());
					boolean expanded = m_tree.isExpanded(path);              // Is the node expanded?
                    
					// Remove all old module children
					pgmNode.removeAllChildren();
                    
					// Now add each module into the program node, just at end
					int modCount = pgm.getModuleCount();
					for (int j=0; j<modCount; j++)
					{
						ModuleDescriptor mod = pgm.getModuleAt(j);
						DefaultMutableTreeNode moduleNode = new DefaultMutableTreeNode(mod);
						m_treeModel.insertNodeInto(moduleNode, pgmNode, pgmNode.getChildCount());
					}

					// Force reload
					m_treeModel.reload(pgmNode);

					// Expand and make it selected
					m_tree.addSelectionPath(path);
					// Expanding is skipped if the node was already expanded before its modules
					// were replaced, so its current state is kept.
					if (!expanded)
						m_tree.expandPath(path);
				}
			}
		}
	}

	// Programs have been removed
	public void programRemoved(PgmEvent e)
	{
		PgmManager pgmManager = (PgmManager)m_ctxt.getManager("pgmmgr");
		int count = e.getCount();
		for (int i=0; i<count; i++)
		{
			PgmDescriptor pgm = e.getDescriptorAt(i);
			DefaultMutableTreeNode parent = pgmTypeToNode(pgm.getPgmType());
			if (parent != null && parent.getChildCount() != 0)
			{
				// Remove program
				int index = (pgmManager.programSortOrder(pgm.getPgmPath(), pgm.getPgmType()) * -1) - 1;
				if (index < parent.getChildCount())
				{
					DefaultMutableTreeNode pgmNode = (DefaultMutableTreeNode)parent.getChildAt(index);
					m_treeModel.removeNodeFromParent(pgmNode); // Remove old program
				}
			}
	   	}
	}

	// All programs had been cleared
	public void programsCleared(PgmEvent e)
	{
		// Remove all children nodes from the various subtrees
		m_mainNode.removeAllChildren();
		m_privateNode.removeAllChildren();
		m_sharedNode.removeAllChildren();
		// The folders are emptied on the nodes directly, without model events, so the whole model
		// is reloaded to refresh the view.
		m_treeModel.reload();               // Reload the whole thing
	}

	//  *******************************************************************************
	//  *  From LAFListener

	// Look and feel has changed
	public void lookAndFeelChanged(LAFEvent e)
	{
		lookAndFeelModifications();         // Fix up on the fly, the GUI components
	}

	//  *******************************************************************************
	//  *  From TreeSelectionListener

	// Tree selection has changed
	public void valueChanged(TreeSelectionEvent e)
	{
		prepareActionContext(m_treeSelect.getSelectionPaths());
	}

	//  *******************************************************************************
	//  *  From MouseListener

	// Handle popup menu
	private boolean handlePopupMenu(MouseEvent e)
	{
  		// Swing reports the popup trigger on press on some platforms and on release on others, so
  		// both mouse handlers call this method.
  		boolean ret = false;

		if (e.isPopupTrigger())                             // Popup trigger being pulled?
		{
			// If the selection path is within an existing selection then don't disturb the current selection
			TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
			if (path != null)
			{
				// Right-clicking inside the current selection keeps a multi-selection.
				// Right-clicking elsewhere replaces the selection, and the selection listener then
				// updates the actions.
				if (m_tree.isPathSelected(path))
				    prepareActionContext(m_treeSelect.getSelectionPaths());
				else
					m_tree.setSelectionPath(path);
			}
			else
			    clearActionContext();                // Clicked on blank item

			// Show the menu at the cursor position
			m_contextMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
			ret = true;
		}

		return ret;
	}

	// Mouse pressed
	public void mousePressed(MouseEvent e)
	{
		m_ctxt.setActivePanel(this);                                // Set focus to this panel
		((JComponent)e.getSource()).requestFocus();					// Set focus to the source component
		// Normal click handling runs only when this event did not open the popup menu.
		if (!handlePopupMenu(e))
		{
			TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
			if (path != null)
			{
				// Set the action context here in case there is any click
				prepareActionContext(m_treeSelect.getSelectionPaths());
			}

			// For Module track double click to Go to Source
			if (e.getClickCount() == 2 && path != null)
			{
				Action action = null;
				// A double-click runs gosrc only for module rows. Its context comes from the
				// single-module selection set up just above.
				if (isModulePath(path))
				    action = m_ctxt.getAction("gosrc");
				if (action != null)
				    action.run();
			}
		}
	}

	// Want to catch popup in this event
	public void mouseReleased(MouseEvent e)
	{
   		handlePopupMenu(e);
	}

	// Do nothing handlers
	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	//  *******************************************************************************
	//  *  From ClipboardOwner

	//	When nothing else can do a copy service
	public void lostOwnership(Clipboard clip, Transferable contents)
	{
		// Nothing needs to happen when another owner takes the clipboard.
		;
	}

	//  *******************************************************************************
	//  *  File Tree Renderer class

	private class FileRenderer extends DefaultTreeCellRenderer
	{
		private ImageIcon       m_pgmIcon = null;
		private ImageIcon       m_privatePgmIcon = null;
		private ImageIcon       m_sharedPgmIcon = null;
		private ImageIcon		m_moduleIcon = null;

		// Constructor - load the icons
		public FileRenderer()
		{
			m_pgmIcon = MRI.getIcon(0, PGM_GIF);                   // Grab program icon
			m_sharedPgmIcon = MRI.getIcon(0, SHARED_PGM_GIF);        // Grab shared icon
			m_privatePgmIcon = MRI.getIcon(0, PRIVATE_PGM_GIF);       // Grab private icon
			m_moduleIcon = MRI.getIcon(0, MODULE_GIF);				// Grab module icon
		}

		// Render the paintable component for the tree - called when the paint occurs
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// Call super for the default processing
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// One renderer instance is reused for every cell, so the tooltip and icon must be
			// reset for each cell.
			setToolTipText(null);                           // Reset tool tip

			// Grab the user object from the parameter
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object obj = node.getUserObject();

			if (obj instanceof PgmDescriptor)
			{
				// User object is a program
				PgmDescriptor pgm = (PgmDescriptor)obj;
				// Program types other than 10, 11 and 12 keep the icon set by the superclass.
				switch (pgm.getPgmType())
				{
					case 10:
						setIcon(m_pgmIcon);
						break;
					case 11:
						setIcon(m_privatePgmIcon);
						break;
					case 12:
						setIcon(m_sharedPgmIcon);
						break;
				}

				// Build the tool tip
				setToolTipText(pgm.toAddressBoundsString());
        	}
			else if (obj instanceof ModuleDescriptor)
			{
				// User object is a module
				ModuleDescriptor module = (ModuleDescriptor)obj;
				setIcon(m_moduleIcon);

				// Build the tool tip
				setToolTipText(module.toAddressBoundsString());
			}
			else if (leaf && obj instanceof String)
			{
				// User object is a String
				String root = (String)obj;
				if (root.equals(MRI.get("DBG_MAIN")))
					setIcon(m_pgmIcon);
				else if (root.equals(MRI.get("DBG_PRIVATE")))           // Catch when no private programs
					setIcon(m_privatePgmIcon);
				else
					setIcon(m_sharedPgmIcon);
			}

			return this;
		}
	}
}
