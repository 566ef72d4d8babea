package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.RunToCursorRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action be taken when no break run to cursor is to be done.
**/
public class RunToCursorNoBrkAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg014.gif";
	public RunToCursorNoBrkAction()
   {
		super("rtocsb", MRI.get("DBG_RUN_TO_CURSOR_NO_BRK_MENU"),
            MRI.getIcon(0, GIF), KeyEvent.VK_F12, KeyEvent.ALT_MASK, false);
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
      BreakpointDescriptor brk = (BreakpointDescriptor)m_ctxt.getActionGroup().m_brk;
      // Returns before the timer starts when there is no target breakpoint.
      if (brk == null) return;

      m_ctxt.startAnimationTimer();
      m_ctxt.runActionInitiated(8);
      // The breakpoint's enabled state is passed as 1 or 0. The final 1 is what separates this
      // from plain run to cursor, which passes 0 and run code 7.
      RunToCursorRequest req = new RunToCursorRequest(brk.getViewId(),
                                  brk.getLineNum(),
                                  brk.isEnabled() ? 1 : 0, RunToCursorRequest.SKIP_BREAKPOINTS);
      m_ctxt.sendRequest(req);
	}
}
