package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.MonitorDescriptor;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.event.WatchEvent;
import com.ibm.iseries.debug.listener.PgmListener;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugFile;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class MonitorsPanel extends VariablesPanel implements PgmListener, DebugConstants, ActionListener {

  /**
   * Also the prefix for the saved column layout, e.g. "monitorsCols", "monitorsCol0" and
   * "monitorsCol0Width".
   */
  public static final String KEY                  = "monitors";

  protected static final String GIF               = "/com/ibm/iseries/debug/dbg019.gif";

  protected static final String DELETE            = "delete";

  //--- Columns ---//
  protected static final int COL_COUNT            = 6;

  /**
   * These ids are what saveSettings stores, so renumbering them changes the meaning of layouts
   * already saved.
   */
  protected static final int VALUE_COL            = 0;
  protected static final int LIB_COL              = 1;
  protected static final int PGM_COL              = 2;
  protected static final int MODULE_COL           = 3;
  protected static final int LINE_COL             = 4;
  protected static final int WATCH_COL            = 5;

  // Monitor descriptors contain everything needed to re-request
  // a monitor from the server
  protected ArrayList        m_monitors   = new ArrayList();

  // Contains all the 'watches', keyed by the variable key.
  protected HashMap          m_watches    = new HashMap();


  protected int m_currentColumnCount;
  /**
   * Holds column ids in display order, one per visible column; its length always equals
   * m_currentColumnCount.
   */
  protected int[] m_currentColumns;
  protected HashMap m_columnNameToId = new HashMap();

  /********************************************************************
   * Constructor
   **/
  public MonitorsPanel() {
    super(2, MRI.get("DBG_MONITORS"), MRI.getIcon(0, GIF));

    for (int i=0; i < COL_COUNT; ++i) {
      // Maps localized column names back to ids for setCurrentColumns. This only works while the
      // names returned for the six ids are all different.
      m_columnNameToId.put(getColumnNameFromId(i), new Integer(i));
    }

    // Delete is bound on both the tree and the table, and either one routes to actionPerformed.
    m_tree.registerKeyboardAction(this, DELETE,
                                  KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                                  JComponent.WHEN_FOCUSED);

    m_table.registerKeyboardAction(this, DELETE,
                                   KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                                   JComponent.WHEN_FOCUSED);
  }

  protected JComponent getMonitorPane() {
    return m_pane;
  }

  protected int getMonitorCount() {

    return m_monitors.size();
  }

  /********************************************************************
   * see if the specified monitor currently exists
   *
   * @param monitor           The monitor to see whether or not it
   *                            exists
   * @return true monitor exists, false it does not
   ********************************************************************/
  public boolean monitorExists(MonitorDescriptor monitor) {

    boolean match = false;
    
    // -- 
    // Compare all the attributes of the two monitors to see if they
    // are different.  If they are all the same, the monitors must be
    // the same
    // include all attributes which uniquely define this monitor
    // --
    int cnt = m_monitors.size();
    for (int i=0; i<cnt; ++i) {  	
      MonitorDescriptor tmpMonitor = (MonitorDescriptor)m_monitors.get(i);
      
      // Only name, line number and view id identify a monitor. The variable type and the library,
      // program and module are not compared.
      if ( (tmpMonitor.getName().equals(monitor.getName())) &&
           (tmpMonitor.getLineNum() == monitor.getLineNum()) &&
           (tmpMonitor.getViewId().equals(monitor.getViewId())) ) {  
        match = true;
        break;
      }  
    }
  
    return match;
  	
  }
  
  /********************************************************************
   * Clear the specified monitor.
   * * Also clear the action context since we just deleted the selected
   *   monitor
   ********************************************************************/
  public void deleteMonitor() {   
    
    if (m_actionNode==null) {
      return;
    }

    MonitorTreeNode thisNode = (MonitorTreeNode)m_actionNode;
    
    VariableDescriptor vd = (VariableDescriptor)thisNode.getUserObject();
    // The search is by name and depends on m_monitors being kept sorted, which monitorCreated does
    // with Collections.sort. A negative result means no monitor of that name is listed, and then
    // nothing at all is deleted.
    int pos = Collections.binarySearch(m_monitors, vd.getName());
    
    if (pos>=0) {
    
      // Remove the watches before the node leaves the tree. clearAllWatches finds them through
      // isNodeDescendant, which needs the node still linked to its children.
      m_monitors.remove(pos);
        
      // clear and remove any watches that exist
      clearAllWatches(thisNode);
 
      // this will also release the monitor, therefore we don't need to do it here
      clearAllAttributes(vd, true); 
  
      m_treeModel.removeNodeFromParent(m_actionNode);
      m_pane.refreshTreeAndTable();
      m_actionNode = null;
    
      // if we are removing the last monitor we need to 
      // release all the remaining monitors
      if (m_monitors.size() == 0) {
        clearAllAttributes();
      }    

      // This runs after the list has shrunk, so "dltamon" is disabled once no monitors remain.
      clearActionContext();
    } 
  }
  
  /********************************************************************
   * Clear all monitors.
   ********************************************************************/
  public void deleteAllMonitors() {   
      
      // remove all the monitors (also disconnects the monitor from
      // the server.
      clear(false);

      // clear the action context so that the 'delete monitor'
      // menu and delete buttons can be properly disabled.
      clearActionContext();
  }


  /******************************************************************************
   * Get the name of the variable that is being watched with the given
   * watchnum
   *
   * @param watchNum      The id of the watch number to get the name for.
   *****************************************************************************/
  public String getWatchName(int watchNum) {
    
    // Stays "" when no node holds this watch number or the node has no descriptor.
    String watchName = "";
    
    // first get the node associated with the watch number 
    MonitorTreeNode node = null; 
    
    Iterator iter = m_watches.values().iterator();
    while (iter.hasNext()) {
      MonitorTreeNode tmpNode = (MonitorTreeNode)iter.next();
      if (tmpNode.m_watchNum == watchNum) {
        node = tmpNode;
      	break;
      } 
    }
    
    // now get the variable name of the associated node
    if (node != null) {  
      VariableDescriptor vd = (VariableDescriptor)node.getUserObject();
      if (vd != null) {
        // Descriptor types STRINGF, STRINGU and STRINGA are shown with a leading "*".
        switch (vd.getType()) {
          case VariableDescriptor.STRINGF:  
          case VariableDescriptor.STRINGU:
          case VariableDescriptor.STRINGA:
            watchName = "*"+vd.getEvalName();
        	break;
          default:
            watchName = vd.getEvalName();
        }	
      }
    }
  
    return watchName;
  }

  /******************************************************************************
   * Get the name of the variable given the variable descriptor
   *
   * @param vd        The variable descriptor to get the name for.
   *****************************************************************************/
  public String getWatchName(VariableDescriptor vd) {
  
    String watchName = "";
    
    // first get the node for the watch
    MonitorTreeNode node = (MonitorTreeNode)m_watches.get(key(vd));
    
    // now get the name
    if (node != null) {  
      switch (vd.getType()) {
        case VariableDescriptor.STRINGF:  
        case VariableDescriptor.STRINGU:
        case VariableDescriptor.STRINGA:
          watchName = "*"+vd.getEvalName();
          break;
        default:
          watchName = vd.getEvalName();
      }	
    }
  
    return watchName;
  }


  /********************************************************************
   * Clear all previously set watches on the given node or any of its
   * children
   ********************************************************************/
  protected void clearAllWatches(MonitorTreeNode node) {
    
    // iterate over a copy, since watches are removed from the map in the loop
    Iterator iter = new ArrayList(m_watches.values()).iterator();
    while (iter.hasNext()) {
    	
      MonitorTreeNode tmpNode = (MonitorTreeNode)iter.next();
      // isNodeDescendant also counts the node itself, so a watch on the monitor's own node is
      // removed as well.
      if (node.isNodeDescendant(tmpNode)) {
        VariableDescriptor vd = (VariableDescriptor)tmpNode.getUserObject();
        m_varMgr.requestWatchRmv(vd, tmpNode.m_watchNum);
        m_watches.remove(key(vd));
      }
    }
  }


  protected int maxColCount() {
    return COL_COUNT;
  }

  /********************************************************************
   * determine if the current column id is valid.  For certain modes
   * some columns might not be valid.
   *
   * @param colId          The id of the column to check the validity for.
   * @return   true   column is valid
   * @return   false  column is not valid
   ********************************************************************/
  protected boolean isValidColId(int colId) {
  	
  	// by default all columns are valid.
  	return true;
  }
 

  /**
   * Map a column index for right-to-left layouts.
   */
  protected int mapColIndex(int colIndex) {   
    if (m_isLtoR == false) {
      // In right-to-left layouts the display index is mirrored. With 3 current columns, index 0
      // becomes 2, 1 stays 1, and 2 becomes 0. Applying it twice gives back the original index.
      colIndex = m_currentColumnCount - colIndex - 1;
    }
    return colIndex;
  }

  
  /******************************************************************************
   * Initialize the panel
   *
   * @param ctxt The debug context.
   * @param tabPane The tabpane that holds the panel.
   *****************************************************************************/
  public void init(DebugContext ctxt, TabbedPane tabPane) {

    super.init(ctxt, tabPane);
    restoreSettings();
  }


  public void cleanUp() {

    m_monitors.clear();
    m_watches.clear();
    m_columnNameToId.clear();

    // After cleanUp these fields are null. Only saveEnvironment checks for this.
    m_monitors = null;
    m_watches = null;
    m_columnNameToId = null;

    super.cleanUp();
  }


  public String getHelpId() {
      return "dbgmonitor_p";
  }


  public String getKey() {
    return KEY;
  }

  public boolean canDoColumns() {
    return true;
  }

  /******************************************************************************
   * @return A list of available columns
   *****************************************************************************/
  public ArrayList getAvailableColumns() {
    ArrayList availColumns = new ArrayList();

    // When all columns are shown, no column is left to offer.
    if (m_currentColumnCount < maxColCount()) {
      for (int i=0; i < COL_COUNT; ++i) {

  	if (isValidColId(i)) {
          boolean columnCurrent = false;
  
          // add each remaining column to the list
          for (int j=0; j<m_currentColumnCount; ++j) {
            if (m_currentColumns[j] == i) {
              columnCurrent = true;
              break;
            }
          } // for j
          
          if (columnCurrent == false) {
            availColumns.add( getColumnNameFromId(i) );
          }
  	}  
      } // for i
    } // if (m_currentColumnCount < maxColCount
    
    return availColumns;
  }

  public ArrayList getCurrentColumns() {
    ArrayList curColumns = new ArrayList();

    for (int ii=0; ii<m_currentColumnCount; ++ii) {
      int index = mapColIndex(ii);
      curColumns.add( getColumnNameFromId(m_currentColumns[index]) );
    }
    return curColumns;
  }

  public void setCurrentColumns(ArrayList columns) {
    m_currentColumnCount = columns.size();
    m_currentColumns = new int[m_currentColumnCount];

    for (int i=0; i<m_currentColumnCount; ++i) {
      String name = (String)columns.get(i);
      // Each name must be one returned by getColumnNameFromId. An unknown name has no id here and
      // cannot be unboxed.
      Integer id = (Integer)m_columnNameToId.get(name);
      int index = mapColIndex(i);
      m_currentColumns[index] = id.intValue();
    }
    m_tableModel.fireTableStructureChanged();
  }

  public void saveSettings() {
    String key = getKey();

    // When every column is shown, no trailing keys can be stale.
    if (m_currentColumnCount != this.maxColCount()) {
      // Drop entries left over from an earlier, wider layout. With 2 current columns, monitorsCol2
      // through monitorsCol5 and their widths are removed, so a later restore cannot pick them up.
      int i = m_currentColumnCount;
      while (i < COL_COUNT) {
        m_userCfg.remove(key + "Col" + i);
        m_userCfg.remove(key + "Col" + i + "Width");
        ++i;
      }
    }

    m_userCfg.setInt(key + "Cols", m_currentColumnCount);
    for (int ii=0; ii<m_currentColumnCount; ++ii) {
      // Settings are written in logical left-to-right order while m_currentColumns is kept in
      // display order. This lets a layout saved in one orientation restore correctly in the other.
      int colIndex = mapColIndex(ii);
      m_userCfg.setInt(key + "Col" + ii, m_currentColumns[colIndex]);
      TableColumn col = m_table.getColumnModel().getColumn(colIndex);
      m_userCfg.setInt(key + "Col" + ii + "Width", col.getWidth());
    }
  }

  public void restoreSettings()
  {
    String key = getKey();

    m_currentColumnCount = m_userCfg.getInt(key + "Cols", 0);

    // no saved column layout, use the defaults
    if (m_currentColumnCount <= 0) {
      initDefaultColumns();
      return;
    }

    m_currentColumns = new int[m_currentColumnCount];
    for (int ii=0; ii<m_currentColumnCount; ++ii) {
      int colIndex = mapColIndex(ii);

      m_currentColumns[colIndex] = m_userCfg.getInt(key + "Col" + ii, -1);
      // invalid column
      if (m_currentColumns[colIndex] < 0) {
        initDefaultColumns();
        return;
      }
    }

    // The table structure must be rebuilt from the new column ids before widths are applied, so
    // the column model already holds m_currentColumnCount columns.
    m_tableModel.fireTableStructureChanged();
    int width;
    for (int ii=0; ii<m_currentColumnCount; ++ii) {
      int colIndex = mapColIndex(ii);
      width = m_userCfg.getInt(key + "Col" + ii + "Width", -1);
      // A missing width (-1) leaves the column at the size the table gives it.
      if (width >= 0) {
        TableColumn col = m_table.getColumnModel().getColumn(colIndex);
        col.setPreferredWidth(width);
      }
    }
  }

  protected void initDefaultColumns() {
    // By default only the value and watch columns are shown, in that order, mirrored for
    // right-to-left layouts.
    m_currentColumnCount = 2;
    m_currentColumns = new int[m_currentColumnCount];
    int colIndex = mapColIndex(0);
    m_currentColumns[colIndex] = VALUE_COL;

    colIndex = mapColIndex(1);
    m_currentColumns[colIndex] = WATCH_COL;
    m_tableModel.fireTableStructureChanged();
  }

  protected String getColumnNameFromId(int colId) {
    String name = "";

    // An unknown id yields an empty name.
    switch(colId) {
      case VALUE_COL:
        name = MRI.get("DBG_VALUE");
        break;

      case LIB_COL:
        name = MRI.get("DBG_LIBRARY");
        break;

      case PGM_COL:
        name = MRI.get("DBG_PROGRAM");
        break;

      case MODULE_COL:
        name = MRI.get("DBG_MODULE");
        break;

      case LINE_COL:
        name = MRI.get("DBG_LINE");
        break;

      case WATCH_COL:
        name = MRI.get("DBG_WATCH");
        break;
    }
    return name;
  }

 
  protected AbstractTableModel createTableModel() {
    return new TblModel();
  }

  /********************************************************************
   * Create a new Monitor Tree node
   ********************************************************************/
  protected DefaultMutableTreeNode createTreeNode(DefaultMutableTreeNode parent, VariableDescriptor vd) {
    return new MonitorTreeNode(parent, vd);
  }

  /*******************************************************************
   * Function to help create the hashtable key for this panel
   * 
   *******************************************************************/
  protected String key(VariableDescriptor vd) {
    // The key for the monitors panel is in the format: <evalname>_<type>_<viewid>_<line_num>
    StringBuffer key = new StringBuffer(50);
    key.append(vd.getEvalName());
    key.append("_").append(vd.getType()).append("_");
    key.append(vd.getViewId()).append("_").append(vd.getLineNum());
    
    return key.toString();
  }



  protected void requestVariables() {

    // With no monitors nothing is requested and the forget list is left as it is.
    if (m_monitors.size() == 0) {
      return;
    }

    // Forgotten evaluations must be cleared before the new request so stale child nodes are not
    // refreshed again.
    forgetEvalVariables();
    m_varMgr.requestMonitors(m_monitors, m_ctxt.getVariableDisplayMask());
  }



  protected void forgetEvalVariables() {

    Iterator i = m_forget.values().iterator();

    while (i.hasNext()) {
      VariableDescriptor vd = (VariableDescriptor)i.next();
      String key = key(vd);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_nodes.get(key);
      clearAllAttributes(vd, false);

      if (node != null) {
        // The children are dropped and the node reloaded so the tree no longer shows values of
        // forgotten variables.
        node.removeAllChildren();
        m_treeModel.reload(node);
      }
    }

    super.forgetEvalVariables();
  }



  /********************************************************************
   * Clear all monitors, alloc length pointer references, and depths
   ********************************************************************/
  public void clearAllAttributes() {

    super.clearAllAttributes();
    
    m_monitors.clear();
    m_watches.clear();
  }
  

  protected void lookAndFeelModifications() {
    super.lookAndFeelModifications();
    Settings config = m_ctxt.getConfig();
    Settings userCfg = m_ctxt.getUserConfig();


    m_contextMenu = (ContextMenu)Util.loadObject(config.getString("monitorsContextMenu", null));
    m_contextMenu.init(m_ctxt.getActionGroup());

    // Dereference validation is off unless the user configuration turns it on.
    m_validate = userCfg.getBool("validateDerefs", false);
  }

  /**
   * @param row
   */
  protected void prepareActionContext(int row) {

    super.prepareActionContext(row);

    // set the action context based on the last panel that
    // was acted upon (mouse clicked on)
    if ((!m_tree.hasFocus()) && 
        (!m_table.hasFocus())) {
      return;
    }

    boolean enabled = false;
    if (row >= 0) {
      TreePath path = m_tree.getPathForRow(row);
      VariableDescriptor vd = getVariableDescriptor(row);
      m_ctxt.getActionGroup().setGotoSrcContext(vd.getViewId(), vd.getLineNum());
      // Only top-level rows (root plus monitor, path length 2) can be deleted. Rows for members or
      // pointer targets cannot.
      enabled = (path.getPathCount()==2);
    }

    m_ctxt.enableAction("dltmon", enabled);
    // "Delete all" depends only on whether any monitor is listed, not on the selected row.
    m_ctxt.enableAction("dltamon", m_monitors.size()>0);
    m_ctxt.enableAction("gosrc", true);
  }

  /********************************************************************
   * Clear the action context - called when any actions are performed
   * that invalidate the actions for the last selected panel.
   ********************************************************************/
  protected void clearActionContext() {

    super.clearActionContext();
    m_ctxt.enableAction("dltmon", false);
    m_ctxt.enableAction("dltamon", m_monitors.size()>0);
    m_ctxt.enableAction("gosrc", false);
  }

  /**
   * Get the variable information back from the server and repopulate
   * the table
   */
  public void variablesAvailable(VariableEvent evt) {

    int count = evt.getDescriptorCount();
    boolean expanding = true;

    if (m_root.getChildCount() == 0) {
      // This is the first time through, create a new
      // node for variable received.
      for (int i = 0; i < count; ++i) {
        VariableDescriptor vd = evt.getDescriptorAt(i);
        insertVariableNode(m_root, vd, i, false);
      }
    } else {
      // The tree has entries already, so search through
      // the variables and table for a match.
      for (int i = 0; i < count; ++i) {

        // vd is the incoming variable descriptor;
        VariableDescriptor vd = evt.getDescriptorAt(i);
        String key = key(vd);

        // Found a descriptor, update the tree node
        MonitorTreeNode node = (MonitorTreeNode)m_nodes.get(key);
        
        // No node for this key and no type from the server: use the
        // top level node at the same position and keep its type.
        if (node == null) {
          // A descriptor without a type (-1) and without a matching key is paired by position with
          // the top-level node of the same index. This relies on the server returning monitors in
          // tree order.
          if (vd.getType()==-1) {
         	
            node = (MonitorTreeNode)m_root.getChildAt(i);   
            if (node != null) {
              node.removeAllChildren();
              // The node's known type is copied so later key(vd) lookups match the key the node
              // was stored under.
              vd.setType(((VariableDescriptor)node.getUserObject()).getType());
            }
          } 
        }    
        
        if (node != null) {
          // The value of the node has been refreshed, now if the
          // descriptor has the same number of children (and it's a
          // basic node), then replace the current tree node
          // entry with the new value.
          if (node.getChildCount() == vd.getChildCount()) {
            // The child count is unchanged, so values are updated in place and the existing
            // expanded nodes are kept.
            updateVariableNode(vd);
          } else {
            // The number of children has changed.
            // Valid pointers and arrays without children are only
            // updated when they are dereferenced or bounded.
            if (vd.isValidPtr() || vd.isArray() && vd.hasChildren() == false)
            {
              if (isDerefed(key) || isBounded(key)) {
                updateVariableNode(vd);
              }
            }
            else {
              // Remove the children of this node and then re-add the children.
              node.removeAllChildren();

              setVariableDescriptor(node, vd);

              if (vd.hasChildren()) {
                // The node has children, so make sure the path
                // is kept in the expanded list.
                TreePath parentPath = new TreePath(node.getPath());
                rememberExpanded(key, vd, parentPath);

                DefaultMutableTreeNode subNode;
                VariableDescriptor vds[] = vd.getChildren();
                for (int k = 0; k < vds.length; ++k) {
                  insertVariableNode(node, vds[k], k, false);
                }

                // Remember the expand state of the first child
                // when a pointer points to a structure
                if (vd.isPtr() && vds[0].isStruct()) {
                  subNode = (DefaultMutableTreeNode)node.getChildAt(0);
                  TreePath subNodePath = new TreePath(subNode.getPath());
                  rememberExpanded(key(vds[0]), vds[0], subNodePath);
                }
              }
            }
          }

        }
      } // for i
    }

    // Restore the expanded state of all tree nodes
    // that were expanded before
    restoreTreeState(expanding);

    // request evaluated monitor variables as necessary
    requestEvalVariables();
  }

  /**
   * Variables have just been created.  This will insert nodes for the
   * new variable.
   */
  public void monitorCreated(VariableEvent evt) {

    // if a monitor is created, then add it to the list.  If not, then
    // ignore the request.
    VariableDescriptor vd = evt.getDescriptorAt(0);

    // Use the evaluated name when it differs from the name but has
    // the same length.
    String name = vd.getName();
    String evalName = vd.getEvalName();
    // The eval name replaces the name only when both have the same length. The monitor is then
    // filed and searched under the same name the server returned.
    if (!name.equals(evalName) && (name.length() == evalName.length())) {
      vd.setName(vd.getEvalName());
    }

    // The view record descriptor view ID is the attribute that holds the view ID.
    // Get the appropriate program for this view ID, then the monitor is fully attributed.
    PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
    MonitorDescriptor md = new MonitorDescriptor(pgmMgr, vd.getName(), vd.getViewId(), vd.getLineNum());
    m_monitors.add(md);

    // Sort the monitors, then search for the one just created
    Collections.sort(m_monitors);
    // The position in the sorted list is used as the index of the new top-level node, so tree
    // order and m_monitors order stay the same.
    int pos = Collections.binarySearch(m_monitors, md.getName());

    if (pos >= 0) {
      // Save the variable type of this monitor
      md.setVarType(vd.getType());

      // Found the created monitor, create a tree node for it.
      insertVariableNode(m_root, vd, pos, true);
      String key = key(vd);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_nodes.get(key);

      if (node != null) {
        // Makes the new monitor the action path, so it is the node acted on next.
        m_actionPath = new TreePath(node.getPath());

        if (vd.hasChildren()) {
          rememberExpanded(key, vd, m_actionPath);
        }
      }

      // Give focus to tree, in case table is in focus.
      m_tree.requestFocus();

      // Restores the tree states
      restoreTreeState(true);
    }

  }

  /**
   * A watch has been added.  We'll get it here to update
   * the table, whether we like it or not
   */
  public void watchAdded(WatchEvent evt)
  {
    VariableDescriptor vd = evt.getDescriptor();
    String key = key(vd);

    MonitorTreeNode node = (MonitorTreeNode)m_nodes.get(key);
    
    Iterator iter = m_watches.values().iterator();
    // If no node has this key, fall back to the node already holding this watch number.
    while (node == null && iter.hasNext()) {
      MonitorTreeNode n = (MonitorTreeNode)iter.next();
      if (n.m_watchNum == evt.getWatchNum()) {
        node = n;
      }	
    }
    if (node != null) {
	
      node.m_watch = new Boolean(true);
      node.m_watchNum = evt.getWatchNum();
      int row = m_tree.getRowForPath(new TreePath(node.getPath()));
      m_tableModel.fireTableDataChanged();
      m_table.setRowSelectionInterval(row, row);

      // add it to the list of watchs
      m_watches.put(key(vd), node);

      // Arguments for the message: the watch name (with "*" for STRINGF, STRINGU and STRINGA), the
      // watch address and the watch length.
      Object args[] = { getWatchName(vd), evt.getWatchAddress(), new Integer(evt.getWatchLength()) };
      String txt = MessageFormat.format(MRI.get("DBG_WATCH_ACTIVE_FMT"), args);
      m_ctxt.setMessage(txt);
    }
  }

  /**
   * A watch has been removed.  We'll get it here to update
   * the table, whether we like it or not
   */
  public void watchRemoved(WatchEvent evt)
  {
    VariableDescriptor vd = evt.getDescriptor();
    String key = key(vd);

    MonitorTreeNode node = (MonitorTreeNode)m_nodes.get(key);
    
    Iterator iter = m_watches.values().iterator();
    while (node == null && iter.hasNext()) {
      MonitorTreeNode n = (MonitorTreeNode)iter.next();
      if (n.m_watchNum == evt.getWatchNum()) {
        node = n;
      }	
    }
    
    if (node != null) {
      node.m_watch = new Boolean(false);
      node.m_watchNum = evt.getWatchNum();
      int row = m_tree.getRowForPath(new TreePath(node.getPath()));
      m_tableModel.fireTableDataChanged();
      m_table.setRowSelectionInterval(row, row);

      // remove it from the list of watches
      m_watches.remove(key(vd));

      // clear the message
      m_ctxt.clearMessage();
    }
  }

  /**
   * A watch has been removed due to error condition, so uncheck the
   * checkbox. We'll get it here to update the table, whether we like it
   * or not
   */
  public void watchError(WatchEvent evt)
  {
    VariableDescriptor vd = evt.getDescriptor();
    String key = key(vd);

    MonitorTreeNode node = (MonitorTreeNode)m_nodes.get(key);
    if (node != null)
    {
      // Remove it from the list of watchs
      node.m_watch  = new Boolean(false);
      // Unlike watchRemoved, an error also resets the watch number to -1 and looks up only by key.
      node.m_watchNum= -1;
      m_watches.remove(key);
      m_tableModel.fireTableDataChanged();
    }
  }

    /**
     * Notification from VariableManager that all watches have been removed
     */
  public void allWatchesRemoved(WatchEvent evt)
  {
    Iterator iter = m_watches.values().iterator();

    while (iter.hasNext())
    {
      MonitorTreeNode node = (MonitorTreeNode)iter.next();
      if (node != null)
      {
        // Reset every watched node before the map is emptied. After clear() these nodes can no
        // longer be reached through m_watches.
        node.m_watch = new Boolean(false);
        node.m_watchNum = -1;
      }
    }

    m_watches.clear();
    m_tableModel.fireTableDataChanged();
  }

  /*****************************************************************************
   * Set all the current monitors for the current environment.
   * Note, no monitors are actually set by this method.  The monitors are
   * just added to the monitor panel so that they can be defined after the
   * environment is attached.
   * 
   * @param dbgFile         The environment file to read the monitors from.
   * @param fromName        Library name should its being copied.
   * @param toName          Library name should its being copied.
   *****************************************************************************/
  public int openEnvironment(DebugFile dbgFile, String fromName, String toName) throws IOException {

    // An empty file section means no monitors and nothing is read.
    if (dbgFile.readBytesAvailable() == 0) {
      return 0;
    }

    // determine if we should be copying the library as well - only do this if we are copying
    boolean copyLib = (fromName.length() > 0 && toName.length() > 0);
  
    // The read order (count, then library, program, program type, module, variable name, line,
    // variable type) must match saveEnvironment field for field.
    int count = dbgFile.readInt();

    // read in the monitors one by one
    for (int ii=0; ii<count; ++ii) {
      // get all the individual attributes of the monitor
      String pgmLib = dbgFile.readString();
      String pgmName = dbgFile.readString();
      int pgmType = dbgFile.readInt();
      String moduleName = dbgFile.readString();
      String varName = dbgFile.readString();
      int lineNum = dbgFile.readInt();
      int varType = dbgFile.readInt();
    
      // now we might need to copy the library
      if (copyLib && pgmLib.equals(fromName)) {
        pgmLib = toName;
      }
    
      // create the new monitor
      MonitorDescriptor monitor = new MonitorDescriptor(lineNum, pgmLib, pgmName, pgmType, moduleName, varName, varType);
    
      // add it to the list
      m_monitors.add(monitor);
    }
  
    // if we have added monitors, then we need to be notified when they become defined in the server
    if (count > 0) {
      // The monitors read here have no view id yet. programAdded fills it in when the program is
      // loaded, so this listener is needed only when something was read.
      m_ctxt.getManager("pgmmgr").addListener(this);
    }
  
    // return the number of monitors read
    return count;
  }
  
  /*****************************************************************************
   * Save all the current monitors to the previously open file.
   *
   * @param dbgFile          The file to write the monitors to.
   *****************************************************************************/
  public void saveEnvironment(DebugFile dbgFile) throws IOException {
  
    // m_monitors is null after cleanUp; nothing is written then, not even a count.
    if (m_monitors == null) {
      return;
    }
  
    int count = m_monitors.size();
  
    // need to store the count of the monitors
    dbgFile.writeInt(count);
  
    // now write out all the monitors
    for (int ii=0;ii<count; ++ii) {
      MonitorDescriptor monitor = (MonitorDescriptor)m_monitors.get(ii);
    
      dbgFile.writeString(monitor.getPgmLibrary());
      dbgFile.writeString(monitor.getPgmName());
      dbgFile.writeInt(monitor.getPgmType());
      dbgFile.writeString(monitor.getModuleName());
      dbgFile.writeString(monitor.getName());
      dbgFile.writeInt(monitor.getLineNum());
      dbgFile.writeInt(monitor.getVarType());
    }
  }

  /**
   * ################
   * # ContextListener methods.
   * ################
   */

  /********************************************************************
   * Method implmented from context listener interface
   ********************************************************************/
  public void contextChanged(ContextEvent evt) {

    super.contextChanged(evt);
    switch (evt.getType()) {

      // CONTEXT_CHANGE enables new monitors and PROGRAM_RUNNING and PROGRAM_COMPLETED disable them.
      // Other types leave the action as it is.
      case ContextEvent.CONTEXT_CHANGE:
        m_ctxt.enableAction("newmon", true);
      break;

      case ContextEvent.PROGRAM_RUNNING:
      case ContextEvent.PROGRAM_COMPLETED:
        m_ctxt.enableAction("newmon", false);
      break;

    }
  }
  
  /**
   * ################
   * ## PgmListener methods.
   * ################
   */

  /**
   * Program is available.
   */
  public void programAdded(PgmEvent evt) {
    // Only programs added with origin FROM_GUI restore the monitors read by openEnvironment.
    if (evt.getInitiatedFrom() == PgmEvent.FROM_GUI) {

      // Redisplay all the
      // currently defined monitors since the program has just been loaded from
      // a record file.

      // The view record descriptor view ID is the attribute that holds the view ID.
      // Get the appropriate program for this view ID, then the monitor is fully attributed.
      int size = m_monitors.size();
      PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
      for (int ii=0; ii<size; ++ii) {
        MonitorDescriptor monitor = (MonitorDescriptor)m_monitors.get(ii);
        // The view id is looked up from library, program, type and module, since a saved monitor
        // does not store it.
        monitor.setViewId(pgmMgr.getViewId(monitor.getPgmLibrary(), monitor.getPgmName(), monitor.getPgmType(), monitor.getModuleName()));
      
        VariableDescriptor vd = new VariableDescriptor(monitor.getViewId(), monitor.getLineNum(), monitor.getName(), monitor.getName(), monitor.getVarType());
        insertVariableNode(m_root, vd, ii, true);
      }
    
      if (size > 0) {
    	// refresh the tree model
        m_treeModel.reload();
      }
    
      // Stop listening once the monitors have been restored.
      pgmMgr.removeListener(this);
    }
  }

  /**
   * Program has been updated.
   */
  public void programUpdated(PgmEvent evt) {}

  /**
   * Program has been removed.
   */
  public void programRemoved(PgmEvent evt) {}

  /**
   * All programs have been removed.
   */
  public void programsCleared(PgmEvent evt) {}

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getActionCommand().equals(DELETE))
    {
      // Delete key only works if the delete monitor action is enabled
      Action a = m_ctxt.getAction("dltmon");

      // The Delete key only does what the enabled "dltmon" action would do, so it follows the same
      // enable rules.
      if (a != null && a.isEnabled())
      {
        a.run();
      }
    }
  }

  /******************************************************************************
   * Tree node that keeps its monitor and watch state
   *****************************************************************************/
  protected class MonitorTreeNode extends DefaultMutableTreeNode {

     // Needed for each node in tree
    private  MonitorDescriptor m_monitor = null;
    private  Boolean           m_watch   = null;
    private  int               m_watchNum = -1;

    public MonitorTreeNode(DefaultMutableTreeNode parent, VariableDescriptor vd) {
      super(vd);
  
      // if a child node, then just get the parents monitor since we don't need to store
      // the monitor for every child node
      if (parent == m_root) {
        // A top-level node can only be built once its monitor is in m_monitors and the list is
        // sorted. A negative position would make the get below fail.
        int pos = Collections.binarySearch(m_monitors, vd.getName());
        m_monitor = (MonitorDescriptor)m_monitors.get(pos);
      } else {
        TreePath parentPath = new TreePath(parent.getPath());
        // Path component 0 is m_root and component 1 is the top-level monitor node, so every
        // descendant shares that one monitor descriptor.
        MonitorTreeNode parentMon = (MonitorTreeNode)parentPath.getPathComponent(1);
        m_monitor = parentMon.m_monitor; 
      }  
      
      // if we currently have watches, then check to see if this node
      // takes over the watch of an earlier node with the same key
      if (m_watches.size() > 0) {
        String key = key(vd);
        MonitorTreeNode oldNode = (MonitorTreeNode)m_watches.get(key);
      
        if (oldNode != null) {
          m_watch = oldNode.m_watch;
          m_watchNum = oldNode.m_watchNum;
          m_watches.put(key, this);
        } else {
          m_watch = new Boolean(false);
        }  
      } else {
        m_watch = new Boolean(false);
      }	    
    }
  }

    

  protected class TblModel extends AbstractTableModel {

    public TblModel()
    {
    }

    
    public int getColumnCount()
    {
      return m_currentColumnCount;
    }

    
    public int getRowCount()
    {
      // Table rows follow visible tree rows one to one, so row numbers are shared with m_tree.
      return (m_tree != null ? m_tree.getRowCount() : 0);
    }
    
    
    public String getColumnName(int column)
    {
      return getColumnNameFromId(m_currentColumns[column]);
    }
    
    
    public Object getValueAt(int row, int col) {
    
      // Return the value from the user object for the given column.
    
      VariableDescriptor vd = getVariableDescriptor(row);
      TreePath path = m_tree.getPathForRow(row);
      MonitorTreeNode node = (MonitorTreeNode)path.getLastPathComponent();
    
      switch (m_currentColumns[col]) {
        case VALUE_COL:
          return vd.getValue();
        case LIB_COL:
          // Library, program and module come from the node's monitor, and are "" when there is
          // none.
          return (node.m_monitor!=null ? node.m_monitor.getPgmLibrary() : "");
        case PGM_COL:
          return (node.m_monitor!=null ? node.m_monitor.getPgmName() : "");
        case MODULE_COL:
          return (node.m_monitor!=null ? node.m_monitor.getModuleName() : "");
        case LINE_COL:
          return String.valueOf(vd.getLineNum());
        case WATCH_COL:
          return node.m_watch;
      } // switch
    
      return null;
    } // getValueAt()

    
    public void setValueAt(Object value, int row, int col) {
      MonitorTreeNode node = (MonitorTreeNode)m_tree.getPathForRow(row).getLastPathComponent();
      VariableDescriptor vd = (VariableDescriptor)node.getUserObject();
      if (vd == null) {
        return;
      }

      switch (m_currentColumns[col]) {
        case VALUE_COL:
          String newValue = (String)value;
          // A request is sent only for a changed value. The local copy is updated at once, without
          // waiting for the server.
          if (!newValue.equals(vd.getValue())) {
            m_varMgr.requestModify(m_panelId, vd, newValue, m_ctxt.getVariableDisplayMask());
            vd.setValue(newValue);
          }
          break;

        case WATCH_COL:
          // set the watch flag
          node.m_watch = (Boolean)value;

          // add or remove the watch
          if (node.m_watch.booleanValue()) {
            m_varMgr.requestWatchAdd(vd, node.m_watchNum);
          } else {
            m_varMgr.requestWatchRmv(vd, node.m_watchNum);
          }
          
          break;
      }
    }


    public Class getColumnClass(int col) {    	
      // A column index beyond the current columns can be asked for while the structure changes, so
      // it falls back to String.
      if (col >= m_currentColumnCount) {
        return String.class;
      } else if (m_currentColumns[col] == WATCH_COL) {
        // Boolean makes JTable show the watch column as a checkbox.
        return Boolean.class;
      } else {
        return String.class;
      }
    }

    public boolean isCellEditable(int row, int col) {
      VariableDescriptor vd;
      boolean editable = false;

      switch (m_currentColumns[col]) {
        case VALUE_COL:
          // Not editable for these variable types
          vd = getVariableDescriptor(row);
          // Values of types NOTYPE and FCNPTR to ARRAY cannot be edited in place.
          switch (vd.getType()) {
            case VariableDescriptor.NOTYPE:
            case VariableDescriptor.FCNPTR:
            case VariableDescriptor.MCHADR:
            case VariableDescriptor.STRUCT:
            case VariableDescriptor.ARRAY:
              editable = false;
              break;
            default:
              editable = true;
              break;
          }
          break;

        // The watch checkbox is always editable. Other columns apart from the value are read-only.
        case WATCH_COL:
          editable = true;
          break;

        default:
          editable = false;
          break;
      }
      return editable;
    }
  } // class TblModel
}
