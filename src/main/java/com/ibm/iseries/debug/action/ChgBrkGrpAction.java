package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.dialog.BreakpointGroupDialog;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Implements the change breakpoint group properties
 * action.
 */
public class ChgBrkGrpAction extends Action
{
   /**
    * Implements the change breakpoint group properties
    * action.<br>
    * <br><strong>Possible Keys:</strong>
    * <ul>
    *  <li>DBG_GROUP_PROPERTIES_MENU
    * </ul>
    */
   public ChgBrkGrpAction()
   {
      super( "grpp", MRI.get("DBG_GROUP_PROPERTIES_MENU"), KeyEvent.VK_F8, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, false );
   }


   /**
    * Changes the breakpoint group based on the
    * first group key in the action group.
    */
   public void run()
   {
      // Only the first selected group is edited. m_groups must be non-empty and the key must be
      // known to the manager, or this throws.
      String key = (String)m_ctxt.getActionGroup().m_groups.get( 0 );
      BreakpointGroupManager mgr = (BreakpointGroupManager)m_ctxt.getManager( "brkgrpmgr" );
      BreakpointGroup grp = mgr.getGroup( key );
      // The dialog is prefilled with the group's current name and color.
      BreakpointGroupDialog dialog = new BreakpointGroupDialog( m_ctxt, MRI.get( "DBG_GROUP_DIALOG_TITLE" ), "dbgbrkptsprop", grp.getGroupName(), grp.getColor(), false );
      dialog.display( m_ctxt );
      if ( !dialog.wasCanceled() )
      {
         // Changes are applied and the environment is marked unsaved only when the dialog was
         // accepted.
         mgr.changeGroup( key, dialog.getName(), dialog.getColor(), true );
         m_ctxt.getPgmEnv().setSaved( false );
      }
   }

}
