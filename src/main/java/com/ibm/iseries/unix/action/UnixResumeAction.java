/*
 * Resumes the program by sending a resume request tagged with the active source view's id.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixResumeRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixResumeAction</code> class generates the Debug Resume program action.
 */
public class UnixResumeAction
    extends Action
    implements DebugConstants
{

  public static final String GIF = "/com/ibm/iseries/debug/dbg011.gif";


  public UnixResumeAction()
  {
    super("resume", MRI.get("DBG_RESUME_MENU"), MRI.getIcon(0, GIF),
        KeyEvent.VK_F12, 0, false);
  }


  public boolean isOffWhilePgmRunning()
  {
    return true;
  }


  public void run()
  {
    // When the context does not allow run actions, returns before the animation timer starts or
    // any state changes.
    if (!m_ctxt.runActionAllowed())
      return;

    m_ctxt.startAnimationTimer();
    // The timer is started and the run action is recorded with code 1 before the request is sent.
    m_ctxt.runActionInitiated(1);

    DebugSource source = m_ctxt.getActiveSource();
    // With no active source, an empty view id is sent rather than null.
    String sourceViewId = source != null ? source.getViewId() : "";
    UnixResumeRequest req = new UnixResumeRequest(sourceViewId);
    m_ctxt.sendRequest(req);
  }
}
