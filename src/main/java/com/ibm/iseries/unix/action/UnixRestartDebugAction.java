/*
 * Sends a restart request for the debugger with no parameters. The action is marked to be turned
 * off while the program runs.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixRestartDebugRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixRestartDebugAction</code> class generates the Debug Restart the Debugger action.
 */
public class UnixRestartDebugAction
    extends Action
{

  public UnixRestartDebugAction()
  {
    super("rstrdbg", MRI.get("DBG_RESTART_DEBUG_MENU"), KeyEvent.VK_F4,
        KeyEvent.CTRL_MASK+KeyEvent.SHIFT_MASK, false);
  }


  public boolean isOffWhilePgmRunning()
  {
    return true;
  }


  public void run()
  {
    // No confirmation is asked; each run sends one request at once.
    UnixRestartDebugRequest req = new UnixRestartDebugRequest();
    m_ctxt.sendRequest(req);
  }
}
