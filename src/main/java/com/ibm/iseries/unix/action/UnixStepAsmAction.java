/*
 * Steps one assembly instruction. It makes sure the disassembly view is shown and is the active
 * source, then sends a STEP_ASM step request for that view.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixStepRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixStepAsmAction</code> class defines the Debug Step Assembly
 * action on Unix.
 */
public class UnixStepAsmAction
    extends Action
    implements DebugConstants
{

  public static final String GIF = "/com/ibm/iseries/debug/dbg078.gif";


  public UnixStepAsmAction()
  {
    super("stepasm", MRI.get("DBG_STEP_ASM_MENU"), MRI.getIcon(0,
        GIF), KeyEvent.VK_F12, KeyEvent.CTRL_MASK, false);
  }


  public boolean isOffWhilePgmRunning()
  {
    return true;
  }


  public void run()
  {
    // Returns before any state change when run actions are not allowed.
    if (!m_ctxt.runActionAllowed())
      return;

    m_ctxt.startAnimationTimer();
    m_ctxt.runActionInitiated(9);
    // When disassembly is shown but not active, it gets focus and becomes the active source; when
    // hidden, it is shown first and then made active. In every case the active source read next is
    // the disassembly, so the request carries its view id.
    if (m_ctxt.isDisassemblyShown())
    {
      if (!m_ctxt.isDisassemblyActive())
      {
        m_ctxt.getDisassembly().viewRequestFocus();
        m_ctxt.setActiveSource(m_ctxt.getDisassembly());
      }
    }
    else
    {
      m_ctxt.showDisassembly(true, true);
      m_ctxt.getDisassembly().viewRequestFocus();
      m_ctxt.setActiveSource(m_ctxt.getDisassembly());
    }
    DebugSource source = m_ctxt.getActiveSource();
    // An empty string is sent in place of a null view id.
    String sourceViewId = source != null ? source.getViewId() : "";
    UnixStepRequest req = new UnixStepRequest(UnixStepRequest.STEP_ASM, sourceViewId);
    m_ctxt.sendRequest(req);
  }
}
