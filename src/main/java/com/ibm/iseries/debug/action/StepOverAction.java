package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.StepRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
  * The action to invoke the 'Step Over' function from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StepOverAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg007.gif";

   public StepOverAction()
   {
      super("stepover", MRI.get("DBG_STEP_OVER_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F11, 0, false);
   }

   public boolean isOffWhilePgmRunning()
   {
      // disabled while the program is running
      return true;
   }

   /**
    * The active view id goes with the request so the step is taken in the view currently shown.
    */
   public void run()
   {
      if (!m_ctxt.runActionAllowed()) return;

      // start the animation before sending the step request
      m_ctxt.startAnimationTimer();

      // Run-action code 2 pairs with step kind 1 for Step Over.
      m_ctxt.runActionInitiated(2);

      StepRequest stepOvrReq = new StepRequest(StepRequest.STEP_OVER, m_ctxt.getDesktop().getActiveViewId());
      stepOvrReq.setContext(m_ctxt);
      m_ctxt.sendRequest(stepOvrReq);
   }
}
