package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Implements the change system action.
 */
public class ChgSysAction extends Action
{
   /**
    * Implements the change system action.<br>
    * <br><strong>Possible Keys:</strong>
    * <ul>
    *  <li>DBG_CHANGE_SYSTEM_MENU
    * </ul>
    */
   public ChgSysAction()
   {
      super( "chgsys", MRI.get( "DBG_CHANGE_SYSTEM_MENU" ), KeyEvent.VK_S, KeyEvent.SHIFT_MASK, true );
   }


   /**
    * Display the change system dialog.
    */
   public void run()
   {
      // No system name is chosen here; selecting a system is left to changeSystem.
      m_ctxt.changeSystem( "" );
   }

}
