package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.StepRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
  * The action to invoke the 'Step Over, No Breakpoints'
  * function from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StepOverNoBrkAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg008.gif";

   public StepOverNoBrkAction()
   {
      super("stepoversb", MRI.get("DBG_STEP_OVER_NO_BRK_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F11, KeyEvent.ALT_MASK, false);
   }

   public boolean isOffWhilePgmRunning()
   {
      // disabled while the program is running
      return true;
   }

   /**
    * Same as Step Over but with run-action code 3 and step kind 2, so breakpoints are skipped.
    */
   public void run()
   {
      if (!m_ctxt.runActionAllowed()) return;

      // start the animation before sending the step request
      m_ctxt.startAnimationTimer();

      m_ctxt.runActionInitiated(3);

      // The active view id is sent so the step applies to the visible view.
      StepRequest stepOvrNBReq = new StepRequest(StepRequest.STEP_OVER_SKIP_BREAKPOINTS, m_ctxt.getDesktop().getActiveViewId());
      stepOvrNBReq.setContext(m_ctxt);
      m_ctxt.sendRequest(stepOvrNBReq);
   }
}
