package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tab which maintains local variables.
 */

public class LocalsPanel extends VariablesPanel implements DebugConstants {
   public final static String KEY = "locals";

   private final static String GIF = "/com/ibm/iseries/debug/dbg018.gif";

   /**
    * Constructor.
    */
   public LocalsPanel() {
      super(1, MRI.get("DBG_LOCALS"), MRI.getIcon(0, GIF));
   }

   /**
    * Return the help id for this panel
    * 
    * @return the help id
    */
   public String getHelpId() {
      return "dbglcl_p";
   }

   /**
    * Get the string id of the panel's preference
    */
   public String getKey() {
      return KEY;
   }

    /**
    * Creates a new table model for the panel.
    * 
    * @return The table model to use for the variable table.
    */
   protected AbstractTableModel createTableModel() {
      return new TblModel();
   }

   /**
    * Creates a new tree node to store a subordinate variable beneath the specified parent.
    * 
    * @param parent The parent node to which the subordinate node should be added.
    * @param desc Variable descriptor to insert as user object of tree node.
    */
   protected DefaultMutableTreeNode createTreeNode(DefaultMutableTreeNode parent,
         VariableDescriptor desc) {
      // The parent is not used, and the node is returned without being added to it.
      return new DefaultMutableTreeNode(desc);
   }

   /**
    * Helper method that allows the contents of this dialog to be cleaned-up during any
    * modifications to the look and feel.
    */
   protected void lookAndFeelModifications() {
      super.lookAndFeelModifications();

      // Reset the look, location and contents of the context menu.
      String ctxMenuName = m_ctxt.getConfig().getString("localsContextMenu", null);
      m_contextMenu = (ContextMenu) Util.loadObject(ctxMenuName);
      m_contextMenu.init(m_ctxt.getActionGroup());

      // validateDerefs is read only here, so a change to it takes effect at the next look-and-feel
      // update.
      m_validate = m_userCfg.getBool("validateDerefs", false);
   }

   /**
    * Returns a string key that uniquely identifies the specified variable descriptor. This key
    * is used as part of the map which tracks open (expanded) variable nodes.
    * 
    * @param vd Variable whose key is desired.
    * @return String key that uniquely identifies the variable, regardless of where it is within
    *         the hierarchy of the variables tree.
    */
   protected String key(VariableDescriptor vd) {
      // The format is evalName_type_viewId_procId, for example "count_3_2_17". Because procId is
      // included, the expanded state of a variable is tracked separately for each variable event.
      StringBuffer retVal = new StringBuffer(50);

      retVal.append(vd.getEvalName());
      retVal.append("_");
      retVal.append(vd.getType());
      retVal.append("_");
      retVal.append(m_viewId);
      retVal.append("_");
      retVal.append(m_procId);

      return retVal.toString();
   }

   /**
    * Request the variables for the panel from the remote server.
    * <p>
    * Subclasses should remove any nodes that have been used by the tab, then if needed (as in
    * the case of the auto panel, recreate a blank root node. The nodes and paths should be
    * invalidated and the method to get the variables should be called.
    */
   protected void requestVariables() {
      // The cached evaluations and the node and path maps are cleared before the request, so that
      // stale entries cannot mix with the reply delivered to variablesAvailable.
      forgetEvalVariables();
      m_nodes.clear();
      m_paths.clear();
      m_varMgr.requestLocals(m_viewId, m_lineNum, m_ctxt.getVariableDisplayMask());
   }

   /**
    * Responsible for a set of variables that has become available for the console.
    * <p>
    * When this event is dispatched it is necessary for the panel to update the contents for the
    * tab to reflect the changes.
    * 
    * @param event The variable event.
    */
   public void variablesAvailable(VariableEvent event) {

      // Get the unique ID for this variable event.
      m_procId = event.getUniqueId();

      // Delete any existing nodes from the tree.
      m_root.removeAllChildren();

      // Add a node for each variable in the event.
      int itemCount = event.getDescriptorCount();

      // m_procId is updated above, before restoreTreeState runs, because the open-node keys
      // include it.
      for (int idx = 0; idx < itemCount; ++idx) {
         VariableDescriptor vd = event.getDescriptorAt(idx);
         insertVariableNode(m_root, vd, idx, false);
      }

      // Reset the state of all the tree nodes.
      restoreTreeState(true);

      // Perform the requests for the values of remaining variables.
      requestEvalVariables();

      // These flags are reset only after the tree has been rebuilt and the value requests have
      // been sent.
      m_notCurrent = false;
      m_actionNode = null;
      m_actionPath = null;
   }

   /**
    * Table model for local variable values.
    */
   private class TblModel extends AbstractTableModel {

      private final int COL_COUNT = 1;

      public TblModel() {
      }

      public int getColumnCount() {
         return COL_COUNT;
      }

      public int getRowCount() {
         // Table rows follow the visible tree rows, so each row lines up with its tree node. There
         // are 0 rows before the tree exists.
         return (m_tree != null) ? m_tree.getRowCount() : 0;
      }

      public String getColumnName(int column) {
         return MRI.get("DBG_VALUE");
      }

      public Object getValueAt(int row, int column) {
         return getVariableDescriptor(row).getValue();
      }

      /**
       * Sets the object value for the cell at <code>columnIndex</code> and
       * <code>rowIndex</code>.
       *
       * @param aValue the new value
       */
      public void setValueAt(Object aValue, int row, int col) {

         String newValue = (String) aValue;

         // Get the original value
         VariableDescriptor vd = ((VariableDescriptor) ((DefaultMutableTreeNode) m_tree
               .getPathForRow(row)
               .getLastPathComponent())
               .getUserObject());
         if (vd == null)
            return;

         // A request is sent only when the value changed, and the descriptor is updated at once
         // without waiting for a reply.
         if (!newValue.equals(vd.getValue())) {
            m_varMgr.requestModify(m_panelId, vd, newValue, m_ctxt.getVariableDisplayMask());
            vd.setValue(newValue);
         }
      }

      /**
       * Returns <code>String.class</code> regardless of <code>columnIndex</code>.
       *
       * @param columnIndex the column being queried
       * @return the String.class
       */
      public Class getColumnClass(int columnIndex) {
         return String.class;
      }

      /**
       * Returns whether the variable shown in the given row may be edited.
       *
       * @param row the row whose value is to be looked up
       * @param column the column whose value is to be looked up
       * @return false for variable types that cannot be modified, true otherwise
       */
      public boolean isCellEditable(int row, int column) {
         VariableDescriptor vd = getVariableDescriptor(row);
         boolean retVal = true;

         // Descriptors of types NOTYPE and FCNPTR to ARRAY are shown read-only.
         switch (vd.getType()) {
         case VariableDescriptor.NOTYPE:
         case VariableDescriptor.FCNPTR:
         case VariableDescriptor.MCHADR:
         case VariableDescriptor.STRUCT:
         case VariableDescriptor.ARRAY:
            retVal = false;
            break;
         default:
            break;
         }

         return retVal;
      }
   }
}
