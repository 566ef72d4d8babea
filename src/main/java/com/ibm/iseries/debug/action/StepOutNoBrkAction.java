package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.StepRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;

/**
  * The action to invoke the 'Step Out of Active Module, No Breakpoints'
  * function from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StepOutNoBrkAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg010.gif";

   public StepOutNoBrkAction()
   {
      super("stepoutsk", MRI.get("DBG_STEP_OUT_NO_BRK_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F11, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false);
   }

   /**
    * Shares capability code 7 with Step Out, so both are supported or unsupported together.
    */
   public boolean isSupported(double ptfLevel)
   {
      return m_ctxt.isSupported(DebugContext.STEP_OUT, ptfLevel);
   }

   /**
    * Enablement follows the default once support has been recomputed.
    */
   public void setSupported(double ptfLevel)
   {
      setSupported(isSupported(ptfLevel));
      setEnabled(isDefaultEnabled());
   }

   public boolean isOffWhilePgmRunning()
   {
      // disabled while the program is running
      return true;
   }

   /**
    * Guarded like the other step actions; run-action code 6 and step kind 5 identify this variant,
    * and the request carries no context.
    */
   public void run()
   {
      if (!m_ctxt.runActionAllowed()) return;

      // start the animation before sending the step request
      m_ctxt.startAnimationTimer();

      m_ctxt.runActionInitiated(6);

      StepRequest stepOutSkReq = new StepRequest(StepRequest.STEP_OUT_SKIP_BREAKPOINTS);
      m_ctxt.sendRequest(stepOutSkReq);
   }
}
