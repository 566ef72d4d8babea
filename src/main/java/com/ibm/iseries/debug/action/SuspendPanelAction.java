/*
 * Suspends updates on the context's active panel, then disables "supd" and enables "rupd"; if
 * there is no active panel, nothing changes.
 */
package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
  * The action to suspend debug updates
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class SuspendPanelAction extends Action
{
   public SuspendPanelAction()
   {
      super("supd", MRI.get("DBG_SUSPEND_UPDATES_MENU"), KeyEvent.VK_U, KeyEvent.CTRL_MASK, false);
   }

   public void run()
   {
      if (m_ctxt.getActivePanel() != null)
      {
         m_ctxt.getActivePanel().setSuspended(true);

         m_ctxt.enableAction("supd",  false);
         m_ctxt.enableAction("rupd",  true);
      }
   }
}
