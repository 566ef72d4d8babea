package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.request.PauseRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action pauses the running program, and also sends the pause to the
* partner context if there is one.
**/
public class PauseAction extends Action
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg012.gif";
	public PauseAction()
   {
		super("pause", MRI.get("DBG_PAUSE_MENU"),
            MRI.getIcon(0, GIF), KeyEvent.VK_F3, 0, false);
	}

   /**
    * Returns whether this action is supported, so that a supported pause
    * stays on while a program is running.
    **/
   public boolean isOnWhilePgmRunning()
   {
      return m_supported;
   }

	public void run()
   {
      PauseRequest req = new PauseRequest();
      m_ctxt.sendRequest(req);
      // The same request object goes to both contexts, and the partner gets it only when one
      // exists.
      if (m_ctxt.hasPartnerContext()) {
         m_ctxt.getPartnerContext().sendRequest(req);
      }
	}
}
