/*
 * Steps into the next call by sending a STEP_INTO request for the active source view, once the
 * context allows the run and the animation timer has started.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixStepRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixStepIntoAction</code> class defines the Debug Step Into
 * action.
 */
public class UnixStepIntoAction
    extends Action
    implements DebugConstants
{

  public static final String GIF = "/com/ibm/iseries/debug/dbg009.gif";


  public UnixStepIntoAction()
  {
    super("stepin", MRI.get("DBG_STEP_INTO_MENU"), MRI.getIcon(0,
        GIF), KeyEvent.VK_F11, KeyEvent.SHIFT_MASK, false);
  }


  public boolean isOffWhilePgmRunning()
  {
    return true;
  }


  public void run()
  {
    // Returns with no effect when run actions are not allowed.
    if (!m_ctxt.runActionAllowed())
      return;

    m_ctxt.startAnimationTimer();
    // The run action is recorded with code 4 before the request is sent; Resume uses 1 and Step
    // Assembly uses 9.
    m_ctxt.runActionInitiated(4);
    DebugSource source = m_ctxt.getActiveSource();
    // With no active source, an empty view id is sent rather than null.
    String sourceViewId = source != null ? source.getViewId() : "";
    UnixStepRequest req = new UnixStepRequest(UnixStepRequest.STEP_INTO, sourceViewId);
    m_ctxt.sendRequest(req);
  }
}
