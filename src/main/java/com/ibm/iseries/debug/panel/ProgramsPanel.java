/*
 * Shows the programs being debugged in a tree and turns the user's selection into enabled actions.
 * The tree has a hidden root, three type nodes (programs, service programs, class files), program
 * nodes under them, and module nodes under each non-Java program. Program-manager events add,
 * remove or clear nodes, and context events select a matching node. Each selection change, popup
 * or click runs prepareActionContext, which fills the shared action group's add, remove and
 * go-to-source contexts and enables or disables the matching actions. init must run before any
 * listener method, and cleanUp drops every reference, so the panel cannot be used after it.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.listener.ContextListener;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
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
 *
 * A panel to display the debugged programs
 */
public  class ProgramsPanel extends TabPanel
  implements PgmListener, LAFListener,
             DebugConstants, MouseListener,
             ActionListener,
             TreeSelectionListener,
             ClipboardOwner, ContextListener
{
  public final static String KEY = "programs";

  private static final String GIF = "/com/ibm/iseries/debug/dbg016.gif";
  private static final String PGM_GIF = "/com/ibm/iseries/debug/dbg032.gif";
  private static final String SRVPGM_GIF = "/com/ibm/iseries/debug/dbg033.gif";
  private static final String MODULE_GIF = "/com/ibm/iseries/debug/dbg034.gif";
  private static final String CLASS_GIF = "/com/ibm/iseries/debug/dbg036.gif";

  /**
   * Levels are indexes into a TreePath's components: 0 root, 1 type node, 2 program, 3 module.
   */
  private final static int ROOT_LEVEL   = 0;
  private final static int TYPE_LEVEL   = 1;
  private final static int PGM_LEVEL    = 2;
  private final static int MODULE_LEVEL = 3;

  /**
   * Path lengths for each depth, always one more than the matching level; the isXxxPath helpers
   * test against these.
   */
  private final static int ROOT_COUNT   = 1;
  private final static int TYPE_COUNT   = 2;
  private final static int PGM_COUNT    = 3;
  private final static int MODULE_COUNT = 4;

  /**
   * Action command sent by the Delete key binding registered in the constructor and checked in
   * actionPerformed.
   */
  private final static String DELETE = "delete";

  private JScrollPane m_scrollPane;
  private JTree m_tree;
  private DefaultMutableTreeNode m_root = new DefaultMutableTreeNode();
  private DefaultMutableTreeNode m_pgmNode = new DefaultMutableTreeNode(MRI.get("DBG_PROGRAMS"));
  private DefaultMutableTreeNode m_srvPgmNode = new DefaultMutableTreeNode(MRI.get("DBG_SERVICE_PROGRAMS"));
  private DefaultMutableTreeNode m_classNode = new DefaultMutableTreeNode(MRI.get("DBG_CLASS_FILES"));
  private DefaultTreeModel m_treeModel;
  private TreeSelectionModel m_treeSelect;

  private ProgramRenderer m_pgmRenderer;
  private ContextMenu m_contextMenu;
  /**
   * Programs behind the selected program rows, rebuilt on each prepareActionContext call and
   * handed to the remove-program context.
   */
  private ArrayList m_descriptors;

  /**
   * ProgramsPanel - Constructor
   */
  public ProgramsPanel()
  {
    super(MRI.get("DBG_PROGRAMS"),
         MRI.getIcon(0, GIF));

    // Type nodes are added in the same order as the type codes 0, 1 and 2 used by pgmTypeToNode
    // and setAddPgmContext.
    m_root.add(m_pgmNode);
    m_root.add(m_srvPgmNode);
    m_root.add(m_classNode);

    m_tree = new JTree();
    m_treeModel = new DefaultTreeModel(m_root);
    m_treeSelect = m_tree.getSelectionModel();
    m_tree.setRootVisible(false);
    m_tree.setModel(m_treeModel);
    m_tree.addMouseListener(this);
    m_tree.addTreeSelectionListener(this);

    // Keeps rows at least 18 pixels high; a look and feel reporting a smaller height is raised, a
    // larger one is kept.
    if (m_tree.getRowHeight() < 18)
      m_tree.setRowHeight(18);

    // The binding fires anywhere in the focused window, so actionPerformed must check that the
    // tree itself has focus before removing programs.
    m_tree.registerKeyboardAction(this,
                                  DELETE,
                                  KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                                  JComponent.WHEN_IN_FOCUSED_WINDOW);

    m_scrollPane = new JScrollPane(m_tree);

    m_tree.addFocusListener(this);
    m_scrollPane.getViewport().addFocusListener(this);

    Util.setAccessible(m_tree, m_name);
    Util.setOrientation(m_scrollPane);
    Util.setOrientation(m_tree);

    m_descriptors = new ArrayList();
  }

  /**
   * lookAndFeelModifications() - Applies the look and feel specific tree settings,
   * the context menu and the cell renderer.
   */
  public void lookAndFeelModifications()
  {
    if (LAFManager.instance().getLookAndFeel().equals("javax.swing.plaf.metal.MetalLookAndFeel"))
      m_tree.putClientProperty("JTree.lineStyle", "Angled");

    // Loads the context menu class named by the "pgmContextMenu" setting, so m_ctxt must already
    // be set; init calls this only after super.init.
    m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig().getString("pgmContextMenu", null));
    m_contextMenu.init(m_ctxt.getActionGroup());

    // A new renderer is created on each look-and-feel change so it picks up the new defaults.
    m_pgmRenderer = new ProgramRenderer();
    m_tree.setCellRenderer(m_pgmRenderer);
  }

  private Object getUserObject(TreePath path)
  {
    return ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
  }

  /**
   * Returns the user object at the given depth, or null when the path is too short; for example a
   * type path (count 2) asked for PGM_LEVEL 2 gives null.
   */
  private Object getUserObject(TreePath path, int level)
  {
    if (path.getPathCount()-1 < level)
      return null;

    return ((DefaultMutableTreeNode)path.getPathComponent(level)).getUserObject();
  }

  private boolean isRootPath(TreePath path)
  {
    return (path.getPathCount() == ROOT_COUNT);
  }

  private boolean isTypePath(TreePath path)
  {
    return (path.getPathCount() == TYPE_COUNT);
  }

  private boolean isPgmPath(TreePath path)
  {
    return (path.getPathCount() == PGM_COUNT);
  }

  private boolean isModulePath(TreePath path)
  {
    return (path.getPathCount() == MODULE_COUNT);
  }

  /**
   * Recomputes which actions apply to the selected rows. A single type row sets the add context to
   * that type; any program or module row sets it to its program's type. Program rows are gathered
   * for removal, and only a single module row or single Java class row enables go to source.
   * Module rows within a multiple selection add nothing beyond the add context.
   */
  private void prepareActionContext(TreePath[] treePaths)
  {
    // Only update the actions while the tree has focus.
    if (!m_tree.hasFocus())
      return;

    // Contexts are cleared before rebuilding so nothing from the previous selection survives.
    m_ctxt.getActionGroup().clearAddPgmContext();
    m_ctxt.getActionGroup().clearRmvPgmContext();
    m_ctxt.getActionGroup().clearGotoSrcContext();
    m_descriptors.clear();

    if (treePaths == null || treePaths.length == 0)
    {
      // clearActionContext leaves addpgm alone, so its state from the last call stays in effect.
      clearActionContext();
      return;
    }

    // Adding programs is offered only while the "strdbg" action is disabled.
    boolean addpgm   = !m_ctxt.getAction("strdbg").isEnabled();
    boolean rmvpgm   = false;
    boolean gosrc    = false;
    boolean chgview  = false;

    for (int i=0; i<treePaths.length; i++)
    {
      TreePath path = treePaths[i];

      if (isTypePath(path))
      {
        // check for type path
        if (treePaths.length == 1)
        {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

          if (node == m_pgmNode)
            m_ctxt.getActionGroup().setAddPgmContext(0);
          else if (node == m_srvPgmNode)
            m_ctxt.getActionGroup().setAddPgmContext(1);
          else if (node == m_classNode)
            m_ctxt.getActionGroup().setAddPgmContext(2);
        }
      }
      else
      {
        // Path level 2 holds the program for both program and module rows, so modules use their
        // owning program.
        PgmDescriptor pgm = (PgmDescriptor)getUserObject(path, PGM_LEVEL);
        m_ctxt.getActionGroup().setAddPgmContext(pgm.getPgmType());

        if (isPgmPath(path))
        {
          if (treePaths.length == 1)
          {
            // A single selected java class can go to its source
            if (pgm.isJavaClass())
            {
              gosrc = true;
              // A Java class row has no module children, so its first module supplies the view id.
              m_ctxt.getActionGroup().setGotoSrcContext(pgm.getModuleAt(0).getViewId(), -1);
            }
          }
          // Build the remove pgm list.
          m_descriptors.add(pgm);
          rmvpgm = true;
        }
        else
        {
          // check for module path and set it in the action group
          if (treePaths.length == 1 && isModulePath(path))
          {
            gosrc = true;
            chgview = true;
            ModuleDescriptor module = (ModuleDescriptor)getUserObject(path);
            m_ctxt.getActionGroup().setGotoSrcContext(module.getViewId(), -1);
          }
        }
      }
    }

    if (m_descriptors.size() > 0)
      m_ctxt.getActionGroup().setRmvPgmContext(m_descriptors);

    m_ctxt.enableAction("addpgm", addpgm);
    m_ctxt.enableAction("rmvpgm", rmvpgm);
    m_ctxt.enableAction("gosrc", gosrc);
    // The empty case returned above, so copy is enabled here whenever this line runs.
    m_ctxt.enableAction("copy", (treePaths.length > 0));
    m_ctxt.enableAction("chgview", chgview);
  }

  private void clearActionContext()
  {
    m_ctxt.enableAction("rmvpgm", false);
    m_ctxt.enableAction("gosrc", false);
    m_ctxt.enableAction("copy", false);
    m_ctxt.enableAction("chgview", false);
  }

  /**
   * Depth-first pre-order search for the first node whose uppercased text contains name; name must
   * already be uppercase. With matchSelf false the start node is skipped but all of its
   * descendants are tried, so a search from a type node reaches modules of its programs too.
   */
  private DefaultMutableTreeNode searchDescendants(DefaultMutableTreeNode node,
                                                   String name,
                                                   boolean matchSelf)
  {
    if (matchSelf && node.toString().toUpperCase().indexOf(name) >= 0)
      return node;

    int childcount = node.getChildCount();

    for (int i=0; i<childcount; i++)
    {
      DefaultMutableTreeNode descedant = searchDescendants((DefaultMutableTreeNode)node.getChildAt(i),
                                                           name, true);

      if (descedant != null)
        return descedant;
    }

    return null;
  }

  /**
   * Scans only the direct children from startIndex on and returns the first whose uppercased text
   * contains the uppercase name, or null if none do or startIndex is past the end.
   */
  private DefaultMutableTreeNode searchChildren(DefaultMutableTreeNode parentNode, int startIndex,
                                                String name)
  {
    int childcount = parentNode.getChildCount();

    for (int i=startIndex; i<childcount; i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)parentNode.getChildAt(i);
      if (child.toString().toUpperCase().indexOf(name) >= 0)
        return child;
    }

    return null;
  }

  /**
   * Scrolls only when the row is not fully shown, and then puts the row at the top. Example: view
   * y 100 to 300, row y 320 height 18; 338 > 300, so the view is moved to start at 320.
   */
  private void ensureVisible(TreePath treePath)
  {
    Rectangle visibleRect = m_tree.getVisibleRect();
    Rectangle treePathRect = m_tree.getPathBounds(treePath);

    if (treePathRect.y < visibleRect.y
     || treePathRect.y+treePathRect.height > visibleRect.y+visibleRect.height)
    {
      visibleRect.y = treePathRect.y;
      m_tree.scrollRectToVisible(visibleRect);
    }
  }

  /**
   * init() - Initialization routine for the ProgramsPanel
   */
  public void init(DebugContext ctxt, TabbedPane tabbedPane)
  {
    super.init(ctxt, tabbedPane);

    lookAndFeelModifications();

    // Registers for program, look-and-feel and context events; cleanUp removes the same three
    // listeners.
    m_ctxt.getManager("pgmmgr").addListener(this);
    m_ctxt.getManager("lafmgr").addListener(this);
    m_ctxt.getManager("ctxtmgr").addListener(this);
  }

  public void cleanUp()
  {
    m_ctxt.getManager("pgmmgr").removeListener(this);
    m_ctxt.getManager("lafmgr").removeListener(this);
    m_ctxt.getManager("ctxtmgr").removeListener(this);

    // Focus listeners are removed before the tree and scroll pane references are dropped; the
    // superclass is expected to have added them.
    m_tree.removeFocusListener(this);
    m_scrollPane.getViewport().removeFocusListener(this);
    m_scrollPane = null;
    m_tree = null;
    m_root = null;
    m_pgmNode = null;
    m_srvPgmNode = null;
    m_classNode = null;
    m_treeModel = null;
    m_treeSelect = null;
    m_pgmRenderer = null;
    m_contextMenu = null;
    m_descriptors = null;

    super.cleanUp();
  }

  /**
   * getHelpId() - it's the topic specific help id
   */
  public String getHelpId()
  {
    return "dbgpgms_p";
  }

  /**
   * getKey() - This is a direct override from the TabPanel class
   */
  public String getKey()
  {
    return KEY;
  }

  /**
   * getComponent() - This is required from the super class
   */
  public JComponent getComponent()
  {
    return m_scrollPane;
  }

  /**
   * Activation rebuilds actions from the current selection (only if the tree has focus), while
   * deactivation disables this panel's actions.
   */
  public void setActivePanel(boolean activePanel)
  {
    super.setActivePanel(activePanel);

    if (activePanel)
      prepareActionContext(m_treeSelect.getSelectionPaths());
    else
      clearActionContext();
  }

  public boolean canDoFind()
  {
    return true;
  }

  /**
   * Finds the next row whose text contains text, ignoring case, starting after the selection. From
   * a leaf it tries only the later siblings under the same parent; from any other row it searches
   * that row's descendants. With no selection it starts at the root. On failure the selection is
   * cleared and false is returned.
   */
  public boolean find(String text)
  {
    TreePath path = m_tree.getSelectionPath();
    DefaultMutableTreeNode startNode = null;
    DefaultMutableTreeNode findNode = null;

    if (path == null)
      startNode = m_root;
    else
      startNode = (DefaultMutableTreeNode)path.getLastPathComponent();

    text = text.toUpperCase();

    // if the leaf, continue with siblings, else search children
    if (startNode.getChildCount() == 0)
    {
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)startNode.getParent();
      findNode = searchChildren(parentNode,
                                (parentNode.getIndex(startNode)+1),
                                text);
    }
    else
      findNode = searchDescendants(startNode, text, false);

    if (findNode != null)
    {
      // Selecting the match fires valueChanged, which refreshes the action context.
      TreePath findPath = new TreePath(findNode.getPath());
      m_tree.setSelectionPath(findPath);
      m_tree.expandPath(findPath);
      ensureVisible(findPath);
      m_ctxt.clearMessage();
      return true;
    }
    else
      m_tree.clearSelection();

    return false;
  }

  public boolean canDoCopy()
  {
    return (m_tree.getSelectionPath() != null);
  }

  /**
   * Puts the selected row's display text on the system clipboard, with this panel as owner.
   */
  public void copy()
  {
    TreePath path = m_tree.getSelectionPath();

    if (path != null)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      StringSelection stringSelection = new StringSelection(node.toString());
      Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      cb.setContents(stringSelection, this);
    }
  }

  /**
   * Maps program type 0, 1 and 2 to the programs, service programs and class files nodes; any
   * other value gives null.
   */
  private DefaultMutableTreeNode pgmTypeToNode(int pgmType)
  {
    DefaultMutableTreeNode associatedNode = null;

    switch (pgmType)
    {
      case 0:
        associatedNode = m_pgmNode;
        break;

      case 1:
        associatedNode = m_srvPgmNode;
        break;

      case 2:
        associatedNode = m_classNode;
        break;
    }

    return associatedNode;
  }

  /**
   * programAdded() - one or more programs have been added, let the tree know.
   */
  public void programAdded(PgmEvent e)
  {
    PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
    int count = e.getCount();

    TreePath pgmTreePath = null;

    for (int i=0; i<count; i++)
    {
      PgmDescriptor pgm = e.getDescriptorAt(i);

      DefaultMutableTreeNode associatedNode = pgmTypeToNode(pgm.getPgmType());
      int index = pgmMgr.programSortOrder(pgm.getPgmPath(), pgm.getPgmType());

      if (programExists(associatedNode, pgm, index))
        continue;

      DefaultMutableTreeNode pgmNode = new DefaultMutableTreeNode(pgm);
      m_treeModel.insertNodeInto(pgmNode, associatedNode, index);

      // A type node is expanded when it gets its first child, so new programs are visible
      // immediately.
      if (associatedNode.getChildCount() == 1)
      {
        TreePath expandPath = new TreePath(associatedNode.getPath());
        m_tree.expandPath(expandPath);
      }

      if (!pgm.isJavaClass())
      {
        int jj = pgm.getModuleCount();

        for (int j=0; j<jj; j++)
        {
          ModuleDescriptor module = pgm.getModuleAt(j);
          DefaultMutableTreeNode moduleNode = new DefaultMutableTreeNode(module);
          m_treeModel.insertNodeInto(moduleNode, pgmNode, pgmNode.getChildCount());

          // Only the first main module found is kept; its program node is expanded so the module
          // row can be shown.
          if (pgmTreePath == null && module.hasMain()
            && module == pgmMgr.getMainModule())
          {
            TreePath expandPath = new TreePath(pgmNode.getPath());
            pgmTreePath = new TreePath(moduleNode.getPath());
            m_tree.expandPath(expandPath);
          }
        }
      }
      else if (pgmTreePath == null)
      {
        ModuleDescriptor module = pgm.getModuleAt(0);

        if (module.hasMain() && module == pgmMgr.getMainModule())
          pgmTreePath = new TreePath(pgmNode.getPath());
      }

      // With a single added program and no main module, that program is selected and the tree
      // takes focus so the action context is built.
      if (count == 1 && pgmTreePath == null)
      {
        pgmTreePath = new TreePath(pgmNode.getPath());
        m_tree.requestFocus();
      }
    }

    // select the main module or the single added program
    if (pgmTreePath != null)
    {
      m_tree.setSelectionPath(pgmTreePath);
      ensureVisible(pgmTreePath);
    }
  }

  /**
   * programUpdated() - Updates are not shown in the tree.
   */
  public void programUpdated(PgmEvent e)
  {
  }

  /**
   * programRemoved() - The given programs have been removed, remove
   * their nodes from the tree.
   */
  public void programRemoved(PgmEvent e)
  {
    PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
    int count = e.getCount();

    for (int i=0; i<count; i++)
    {
      PgmDescriptor pgm = e.getDescriptorAt(i);

      DefaultMutableTreeNode associatedNode = pgmTypeToNode(pgm.getPgmType());

      // The sort order value is turned into a child index by negating and subtracting one; for
      // example -3 becomes 2, which is the child removed.
      int index = pgmMgr.programSortOrder(pgm.getPgmPath(), pgm.getPgmType())*-1-1;

      // Indexes at or beyond the child count are skipped, so a program not in the tree is ignored.
      if (index < associatedNode.getChildCount())
      {
        DefaultMutableTreeNode pgmNode = (DefaultMutableTreeNode)associatedNode.getChildAt(index);
        m_treeModel.removeNodeFromParent(pgmNode);
      }
    }
  }

  /**
   * programsCleared() - Clear all the programs (and modules) from the tree
   */
  public void programsCleared(PgmEvent e)
  {
    // Children are removed directly, bypassing the model's events, so reload is needed to refresh
    // the tree display.
    m_pgmNode.removeAllChildren();
    m_srvPgmNode.removeAllChildren();
    m_classNode.removeAllChildren();
    m_treeModel.reload();
  }

  /**
   * programExists()
   */
  public boolean programExists(DefaultMutableTreeNode associatedNode,
                               PgmDescriptor pgmAdd,
                               int sortOrder)
  {
    // if the index is not at the end of the child nodes, then
    // the program could already exist
    if (associatedNode.getChildCount() <= sortOrder)
      return false;

    // check whether the child at the sort index is the same pgm
    DefaultMutableTreeNode testPgm = (DefaultMutableTreeNode)associatedNode.getChildAt(sortOrder);
    PgmDescriptor pgm = (PgmDescriptor)testPgm.getUserObject();

    if (pgmAdd.getPgmLibrary().equals(pgm.getPgmLibrary())
      && pgmAdd.getPgmName().equals(pgm.getPgmName())
      && pgmAdd.getPgmType() == pgm.getPgmType())
      return true;

    return false;
  }

  /**
   * lookAndFeelChanged() - This is a listener method
   */
  public void lookAndFeelChanged(LAFEvent e)
  {
    lookAndFeelModifications();
  }

  /**
   * On a popup trigger, a right-click on an unselected row selects just that row (valueChanged
   * then rebuilds actions); a click on a selected row keeps the multiple selection and rebuilds.
   * Empty space clears the action context. Returns true when the menu was shown.
   */
  private boolean handlePopupMenu(MouseEvent e)
  {
    boolean popupMenuShown = false;

    if (e.isPopupTrigger())
    {
      TreePath selected = m_tree.getPathForLocation(e.getX(), e.getY());

      if (selected != null)
      {
        if (m_tree.isPathSelected(selected))
          prepareActionContext(m_treeSelect.getSelectionPaths());
        else
          m_tree.setSelectionPath(selected);
      }
      else
        prepareActionContext(null);

      m_contextMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
      popupMenuShown = true;
    }

    return popupMenuShown;
  }

  /**
   * mousePressed() - This is a MouseListener method
   */
  public void mousePressed(MouseEvent e)
  {
    // Focus is requested before anything else because prepareActionContext ignores calls while the
    // tree lacks focus.
    m_ctxt.setActivePanel(this);
    ((JComponent)e.getSource()).requestFocus();

    // Popup triggers arrive on press on some platforms and on release on others, so both mouse
    // handlers check.
    if (!handlePopupMenu(e))
    {
      TreePath selected = m_tree.getPathForLocation(e.getX(), e.getY());

      if (selected != null)
        prepareActionContext(m_treeSelect.getSelectionPaths());

      // if double-clicked on a module or java class, assume they want to view the source
      if (e.getClickCount() == 2 && selected != null)
      {
        Action gotoSrcAction = null;

        if (isModulePath(selected))
          gotoSrcAction = m_ctxt.getAction("gosrc");
        else if (isPgmPath(selected))
        {
          PgmDescriptor pgm = (PgmDescriptor)getUserObject(selected, PGM_LEVEL);

          if (pgm.isJavaClass())
            gotoSrcAction = m_ctxt.getAction("gosrc");
        }

        if (gotoSrcAction != null)
          gotoSrcAction.run();
      }
    }
  }

  /**
   * mouseReleased() - This is a MouseListener method
   */
  public void mouseReleased(MouseEvent e)
  {
    // Release is checked too for platforms whose popup trigger comes on release.
    handlePopupMenu(e);
  }

  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e)  {}

  /**
   * Delete runs the remove-program action only while the tree has focus and removal is enabled,
   * that is, when program rows are selected.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals(DELETE))
    {
      if (m_tree.hasFocus())
      {
        Action rmvPgmAction = m_ctxt.getAction("rmvpgm");

        if (rmvPgmAction != null && rmvPgmAction.isEnabled())
          rmvPgmAction.run();
      }
    }
  }

  /**
   * valueChanged() - This is a TreeSelectionListener method
   */
  public void valueChanged(TreeSelectionEvent e)
  {
    prepareActionContext(m_treeSelect.getSelectionPaths());
  }

  public void lostOwnership(Clipboard clipboard, Transferable transferable) {}

  /**
   * ProgramRenderer - Custom program tree cell renderer.
   *
   * Displays the pgm or module icon next to the pgm or module name.
   */
  private class ProgramRenderer extends DefaultTreeCellRenderer
  {
    private ImageIcon m_pgmIcon = null;
    private ImageIcon m_srvPgmIcon = null;
    private ImageIcon m_moduleIcon = null;
    private ImageIcon m_classIcon = null;

    /**
     * Icons are loaded once per renderer, and a renderer is made on each look-and-feel change.
     */
    public ProgramRenderer()
    {
      m_pgmIcon = MRI.getIcon(0, PGM_GIF);
      m_srvPgmIcon = MRI.getIcon(0, SRVPGM_GIF);
      m_moduleIcon = MRI.getIcon(0, MODULE_GIF);
      m_classIcon = MRI.getIcon(0, CLASS_GIF);
    }

    /**
     * Returns the default cell renderer that displays the data item
     * as a string, along with an icon image.
     */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
      super.getTreeCellRendererComponent(tree, value, sel, expanded,
                                         leaf, row, hasFocus);

      // Every node in this tree is a DefaultMutableTreeNode, so the cast holds for all rows.
      Object userObject = ((DefaultMutableTreeNode)value).getUserObject();

      if (userObject instanceof PgmDescriptor)
      {
        PgmDescriptor pgm = (PgmDescriptor)userObject;

        switch (pgm.getPgmType())
        {
          case 0:
            setIcon(m_pgmIcon);
            break;

          case 1:
            setIcon(m_srvPgmIcon);
            break;

          case 2:
            setIcon(m_classIcon);
            break;
        }
      }
      else if (userObject instanceof ModuleDescriptor)
        setIcon(m_moduleIcon);
      else if (leaf && userObject instanceof String)
      {
        String value2 = (String)userObject;

        if (value2.equals(MRI.get("DBG_PROGRAMS")))
          setIcon(m_pgmIcon);
        else if (value2.equals(MRI.get("DBG_SERVICE_PROGRAMS")))
          setIcon(m_srvPgmIcon);
        else
          setIcon(m_classIcon);
      }

      return this;
    }
  }  // END: class ProgramRenderer

  /**
   * contextChanged() - This is a listener method
   *
   */
  public void contextChanged(ContextEvent e)
  {
    switch (e.getType())
    {
      case ContextEvent.CONTEXT_CHANGE:
        TreePath path = null;
        int pgmType = e.getPgmType();
        String pgmName = e.getPgmName();
        String moduleName = e.getModuleName();
        // Class nodes are matched on the joined key; for example program "PAY" and module "Main"
        // give "PAY.Main", searched as "PAY.MAIN".
        String searchKey = pgmName + "." + moduleName;

        DefaultMutableTreeNode associatedNode = pgmTypeToNode(pgmType);
        if (associatedNode == null)
          break;

        if ((pgmType == 0 ||
            pgmType == 1) &&
            pgmName != null) {
          DefaultMutableTreeNode pgmNode = searchChildren(associatedNode,
                                                 0,
                                                 pgmName.toUpperCase());
          if (pgmNode == null)
            break;

          DefaultMutableTreeNode moduleNode = searchChildren(pgmNode, 0,
                                                             moduleName.toUpperCase());
          if (moduleNode == null)
            break;

          path = new TreePath(moduleNode.getPath());
        } else if (pgmType == 2) {
          DefaultMutableTreeNode classNode = searchChildren(associatedNode,
                                                  0,
                                                  searchKey.toUpperCase());
          if (classNode == null)
            break;

          path = new TreePath(classNode.getPath());
        }

        if (path != null) {
          // The path is expanded and selected, then scrolled into view; selecting fires
          // valueChanged to refresh actions.
          m_tree.expandPath(path);
          m_tree.setSelectionPath(path);
          ensureVisible(path);
        }
        break;
    }
  }
}  // END: class ProgramsPanel
