package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.request.StepRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;

/**
  * The action to invoke the 'Step Out of Active Module'
  * function from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StepOutAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg081.gif";

   public StepOutAction()
   {
      super("stepout", MRI.get("DBG_STEP_OUT_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F11, KeyEvent.CTRL_MASK, false);
   }

   /**
    * Support depends on the capability check with code 7 at the given PTF level.
    */
   public boolean isSupported(double ptfLevel)
   {
      return m_ctxt.isSupported(DebugContext.STEP_OUT, ptfLevel);
   }

   /**
    * After the supported flag is updated, enablement is reset to the default so an unsupported
    * action does not stay enabled.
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
    * Step kind 4 with run-action code 5 means Step Out; unlike Step Into, no context is set on the
    * request.
    */
   public void run()
   {
      if (!m_ctxt.runActionAllowed()) return;

      // start the animation before sending the step request
      m_ctxt.startAnimationTimer();

      m_ctxt.runActionInitiated(5);

      StepRequest stepOutReq = new StepRequest(StepRequest.STEP_OUT);
      m_ctxt.sendRequest(stepOutReq);
   }
}
