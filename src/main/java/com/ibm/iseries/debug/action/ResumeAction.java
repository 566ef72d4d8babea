package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.ResumeRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action be taken when Resume debugging is to be done.
* The action is disabled while a program is running.
**/
public class ResumeAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg011.gif";
	public ResumeAction()
   {
		super("resume", MRI.get("DBG_RESUME_MENU"),
            MRI.getIcon(0, GIF), KeyEvent.VK_F12, 0, false);
	}

   /**
    * Returns true because this action is off while a program is running.
    **/
   public boolean isOffWhilePgmRunning()
   {
      return true;
   }

	public void run()
   {
      // Returns before any timer or run state change when a run is not allowed.
      if (m_ctxt.runActionAllowed() == false) return;

      m_ctxt.startAnimationTimer();
      // The animation and the run state start before the request is sent. The code passed here is
      // 1; the run-to-cursor actions pass 7 and 8.
      m_ctxt.runActionInitiated(1);
	   ResumeRequest resume = new ResumeRequest();
      m_ctxt.sendRequest(resume);
	}
}
