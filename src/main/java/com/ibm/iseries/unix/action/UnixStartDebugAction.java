/*
 * Starts a debug session. It checks that the context is initialized and connected, shows the start
 * debug dialog, and then sends a start request built from the dialog's fields. The dialog is built
 * with or without the current job id, and the host source path may carry plugin settings appended
 * to it. On confirmation, the change system and start debug actions are disabled and a status
 * message is shown before the request goes out.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;
import com.ibm.iseries.unix.request.UnixStartDebugRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixStartDebugAction</code> class generates the Debug->Start Unix
 * Debug action.
 */
public class UnixStartDebugAction
    extends Action
{

  public static final String GIF = "/com/ibm/iseries/debug/dbg031.gif";


  public UnixStartDebugAction()
  {
    super("strdbg", MRI.get("DBG_START_DEBUG_MENU"), MRI.getIcon(0,
        GIF), KeyEvent.VK_F4, 0, true);
  }


  public void run()
  {
    // An uninitialized context ends the action without any message.
    if (!m_ctxt.isInitialized())
      return;

    boolean isActive = m_ctxt.isConnected();
    // The communication link is set up only when the context is not already connected, and a
    // failure ends the action before any dialog appears.
    if (!isActive)
      isActive = m_ctxt.establishCommLink();
    if (!isActive)
      return;

    m_ctxt.retractClock();
    String system = Util.firstUpper(Util.getSystemShortName(m_ctxt.getSystem()));
    String userId = Util.firstUpper(m_ctxt.getUser());
    String jobId = m_ctxt.getJobId();
    UnixStartDebugDialog dialog = null;
    
    // A non-empty job id chooses the constructor that takes it; otherwise the dialog is built
    // without one.
    if (jobId.length() > 0)
    {
      dialog = new UnixStartDebugDialog(m_ctxt,
          (SettingsManager)m_ctxt.getManager("settmgr"),
          MRI.get("DBG_START_DEBUG_DIALOG_TITLE"), system, userId, jobId,
          "dbgstrpasedbg");
    }
    else
    {
      dialog = new UnixStartDebugDialog(m_ctxt,
          (SettingsManager)m_ctxt.getManager("settmgr"),
          MRI.get("DBG_START_DEBUG_DIALOG_TITLE"), system, userId,
          "dbgstrpasedbg");
    }
    dialog.display(m_ctxt);
    if (!dialog.wasCanceled())
    {
    	
      // These steps run only after the dialog is confirmed; both the "chgsys" and "strdbg" actions
      // are disabled by name before the request is built.
      m_ctxt.postClock();
      m_ctxt.enableAction("chgsys", false);
      m_ctxt.enableAction("strdbg", false);
      m_ctxt.setMessage(MRI.get("DBG_REQUESTING_STRDBG"));
      String hostSourcePath = dialog.getHostSourcePath();
      
      // Plugin fields are appended only when either one is longer than one character, each after
      // ":@". For example, path "/src" with load "ab" and an empty plugin path gives "/src:@ab:@".
      if (dialog.getHostPluginLoad().length() > 1 || dialog.getHostPluginPath().length() > 1) {
    	  // Serialize the host source path and plugin info
          hostSourcePath = hostSourcePath + ":@";
          hostSourcePath = hostSourcePath + dialog.getHostPluginLoad();
          hostSourcePath = hostSourcePath + ":@";
          hostSourcePath = hostSourcePath + dialog.getHostPluginPath();
      }
      
      UnixStartDebugRequest req = new UnixStartDebugRequest(dialog.getPgmPath(),
          dialog.getPgmParms(), dialog.getLibPath(), dialog.getEnvVars(),
          hostSourcePath, dialog.getPid(), dialog.getMultiProc(),
          dialog.getCommand(), dialog.getOptionsMask());
      m_ctxt.sendRequest(req);
    }
  }
}
