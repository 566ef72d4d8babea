package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action be taken when resumption of updates to the current panel is to be
* done.
**/
public class ResumePanelAction extends Action
{
	public ResumePanelAction()
   {
		super("rupd", MRI.get("DBG_RESUME_UPDATES_MENU"),
            KeyEvent.VK_U, KeyEvent.SHIFT_MASK, false);
	}

	public void run()
   {
      if (m_ctxt.getActivePanel() != null) {
         m_ctxt.getActivePanel().setSuspended(false);
         // The active panel is now updating, so only the suspend action is offered.
         m_ctxt.enableAction("supd", true);
         m_ctxt.enableAction("rupd", false);
      }
	}
}
