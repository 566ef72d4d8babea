/*
 * Shows the debugger options dialog and, unless it is canceled, sends one options request holding
 * the host source path, multi-process choice and options mask taken from the dialog.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.dialog.UnixDebugOptionsDialog;
import com.ibm.iseries.unix.request.UnixDebugOptionsRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixDbgOptAction</code> class defines the Debug->Debugger
 * Options action.
 */
public class UnixDbgOptAction
    extends Action
{

  public UnixDbgOptAction()
  {
    super("dbgopt", MRI.get("DBG_DEBUG_OPTIONS_MENU"), KeyEvent.VK_F5,
        KeyEvent.CTRL_MASK, false);
  }


  /**
   * Returning true marks this action as one that is turned off while the program runs.
   */
  public boolean isOffWhilePgmRunning()
  {
    return true;
  }


  public void run()
  {
    m_ctxt.clearMessage();
    // The dialog is built with the settings manager and the "dbgopts" key, and its getters are
    // read only after display returns.
    UnixDebugOptionsDialog dlg = new UnixDebugOptionsDialog(m_ctxt,
        (SettingsManager)m_ctxt.getManager("settmgr"),
        MRI.get("DBG_DEBUG_OPTIONS_DIALOG_TITLE"), "dbgopts");
    dlg.display(m_ctxt);
    // A canceled dialog sends no request.
    if (!dlg.wasCanceled())
    {
      UnixDebugOptionsRequest req = new UnixDebugOptionsRequest(
          dlg.getHostSourcePath(), dlg.getMultiProc(), dlg.getOptionsMask());
      m_ctxt.sendRequest(req);
    }
  }
}
