package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.StepRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
  * The action to invoke the 'Step Into'
  * function from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StepIntoAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg009.gif";

   public StepIntoAction()
   {
      super("stepin", MRI.get("DBG_STEP_INTO_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F11, KeyEvent.SHIFT_MASK, false);
   }

   /**
    * Stepping is refused while the program runs, since a step only makes sense when stopped.
    */
   public boolean isOffWhilePgmRunning()
   {
      // disabled while the program is running
      return true;
   }

   public void run()
   {
      // Returns at once if the context refuses a run action, so the animation and the request are
      // only started together.
      if (!m_ctxt.runActionAllowed()) return;

      // start the animation before sending the step request
      m_ctxt.startAnimationTimer();

      // The run-action code 4 and step kind 3 identify Step Into; the other step actions use their
      // own pairs.
      m_ctxt.runActionInitiated(4);

      StepRequest stepInReq = new StepRequest(StepRequest.STEP_INTO);
      stepInReq.setContext(m_ctxt);
      m_ctxt.sendRequest(stepInReq);
   }
}
