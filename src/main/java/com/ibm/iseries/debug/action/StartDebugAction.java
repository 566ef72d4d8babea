/*
 * Shows the start-debug dialog and, unless the user cancels it, sends a StartDebugRequest built
 * from the dialog's fields. It first makes sure the context is initialized and connected, and
 * returns quietly if either check fails. The dialog opens in attach form when the context holds a
 * job id, and otherwise in program-type form. Accepting disables the system-change and start
 * actions, posts the clock and stores the decryption key and IASP name on the context before
 * sending. Cancelling tears down any partner-context pairing.
 */
package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.packet.SourceViewPacket;
import com.ibm.iseries.debug.request.StartDebugRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

/**
  * The action to invoke the 'Start Debug' (STRDBG) command from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StartDebugAction extends Action implements DebugConstants
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg031.gif";

   public StartDebugAction()
   {
      // Registered under the id "strdbg", the same id run() uses to disable this action once a
      // request is sent.
      super("strdbg", MRI.get("DBG_START_DEBUG_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F4, 0, true);
   }

   public void run()
   {
      if (!m_ctxt.isInitialized()) return;

      boolean connected = m_ctxt.isConnected();
      // Only one attempt is made to establish the link; if it fails, the action returns with no
      // message.
      if (!connected) connected = m_ctxt.establishCommLink();
      if (!connected) return;

      // The clock is posted again only on the accepted path below.
      m_ctxt.retractClock();

      String jobId = null;
      String sysNam   = Util.firstUpper(Util.getSystemShortName(m_ctxt.getSystem()));
      String userNam  = Util.firstUpper(m_ctxt.getUser());
      String attachId = m_ctxt.getJobId();

      StartDebugDialog strdbgDialog = null;
      SourceViewPacket.initTimes();

      // an attach job id has the form number/user/name
      if (attachId.length() > 0 && attachId.indexOf('/') > 0) {
         // A value such as "123456/USER/JOB" has its first '/' at index 6, so the attach form is
         // used; an empty id, or one starting with '/', falls through to the program-type form.
         strdbgDialog = new StartDebugDialog(m_ctxt, (SettingsManager)m_ctxt.getManager("settmgr"),
                                             sysNam, userNam, attachId, "dbgstrdbg");
      } else {
         strdbgDialog = new StartDebugDialog(m_ctxt,
                                             (SettingsManager)m_ctxt.getManager("settmgr"),
                                             m_ctxt.getActionGroup().m_pgmType,
                                             sysNam, userNam, "dbgstrdbg");
      }

      // While paired with a partner context, the dialog lets the user change only the program.
      if (m_ctxt.hasPartnerContext()) {
         strdbgDialog.onlyAllowProgramEdit();
      }

      strdbgDialog.display(m_ctxt);

      if (!strdbgDialog.wasCanceled())
      {
         // Nothing in this action turns these two back on.
         m_ctxt.getAction("chgsys").setEnabled(false);
         m_ctxt.getAction("strdbg").setEnabled(false);
         m_ctxt.postClock();
         m_ctxt.setMessage(MRI.get("DBG_REQUESTING_STRDBG"));

         m_ctxt.setDcrptKey(strdbgDialog.getDcrptKey());

         m_ctxt.setIASPName(strdbgDialog.getIASPName());

         StartDebugRequest strdbgRequest = null;
         // A blank or all-space IASP name sends the dialog's command unchanged; otherwise ";
         // SETASPGRP ASPGRP(name)" is appended, so command CMD with IASP "IASP1" becomes "CMD;
         // SETASPGRP ASPGRP(IASP1)".
         if (strdbgDialog.getIASPName().trim().length() == 0) {
            strdbgRequest = new StartDebugRequest(strdbgDialog.getPgmLibrary(), strdbgDialog.getPgmName(),
                                                  strdbgDialog.getPgmType(), strdbgDialog.getPgmParms(),
                                                  strdbgDialog.getCommand(), m_ctxt.getUserConfig().getString("strdbgJVM", ""),
                                                  strdbgDialog.getClassPath(), strdbgDialog.getHostSourcePath(),
                                                  strdbgDialog.getJobId(), strdbgDialog.getDebugOptions());
         } else {
            strdbgRequest = new StartDebugRequest(strdbgDialog.getPgmLibrary(), strdbgDialog.getPgmName(),
                                                  strdbgDialog.getPgmType(), strdbgDialog.getPgmParms(),
                                                  strdbgDialog.getCommand()+"; SETASPGRP ASPGRP("+strdbgDialog.getIASPName()+")",
                                                  m_ctxt.getUserConfig().getString("strdbgJVM", ""), strdbgDialog.getClassPath(),
                                                  strdbgDialog.getHostSourcePath(), strdbgDialog.getJobId(), strdbgDialog.getDebugOptions());
         }
         // The context is attached before the request is sent.
         strdbgRequest.setContext(m_ctxt);
         m_ctxt.sendRequest(strdbgRequest);

      }
      else
      {
         // On cancel, a master context drops its partner, while a slave context removes itself
         // from the debug frame.
         if (m_ctxt.hasPartnerContext())
         {
            if (m_ctxt.isMasterContext())
               m_ctxt.removePartnerContext();
            else if (m_ctxt.isSlaveContext())
                  m_ctxt.getDebugFrame().removeDebugContext(m_ctxt);
         }

      }

   }
}
