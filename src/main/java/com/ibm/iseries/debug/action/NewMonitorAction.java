package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.MonitorDescriptor;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.request.MonitorsRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.KeyEvent;

/**
* This action be taken when creating a new monitor is to be done.
* The expression starts from the current selection, if any.
**/
public class NewMonitorAction extends Action
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg042.gif";
	public NewMonitorAction()
   {
		super("newmon", MRI.get("DBG_NEW_MONITOR_MENU"),
            MRI.getIcon(0, GIF), KeyEvent.VK_M, KeyEvent.CTRL_MASK, false);
	}
	/**
	 * A selection supplies the expression together with its own view and line. Otherwise the
	 * context view and line are used and the expression starts empty.
	 */
	public void run()
   {
      ActionGroup actions = m_ctxt.getActionGroup();
      String expr = "";
      String viewId;
      int lineNum;
      if (actions.m_selection != null && actions.m_selection.length() > 0) {
         expr = actions.m_selection;
         viewId = actions.m_viewId;
         lineNum = actions.m_lineNum;
      } else {
         ContextManager mgr = (ContextManager)m_ctxt.getManager("ctxtmgr");
         viewId = mgr.getContextViewId();
         lineNum = mgr.getContextLineNum();
      }
      // Without a view there is nothing to evaluate the expression in, so the dialog is never
      // shown.
      if (viewId == null || viewId.length() == 0) return;

      boolean dialogDisplayed = true;
      // Re-prompts after empty input or a duplicate monitor, keeping the last text as the default.
      // Only Cancel or a successful add ends the loop.
      while (dialogDisplayed) {
         // get a new monitor from the user
         expr = Util.getInput(m_ctxt.getJFrame(),
                              MRI.get("DBG_NEW_MONITOR_DIALOG_TITLE"),
                              MRI.get("DBG_ENTER_EXPRESSION_LABEL"), expr);
         if (expr != null) {
            expr = expr.trim();
            if (expr.length() > 0) {
               // verify that the monitor does not exist
               PgmManager mgr = (PgmManager)m_ctxt.getManager("pgmmgr");
               MonitorDescriptor monitor = new MonitorDescriptor(mgr, expr,
                                                                 viewId, lineNum);
               MonitorsPanel panel = (MonitorsPanel)m_ctxt.getPanel("monitors");
               // Duplicates are checked against the monitors panel before any request is sent, so
               // the host never receives one.
               if (!panel.monitorExists(monitor)) {
                  dialogDisplayed = false;

                  // inform the host to start monitoring the variable
                  MonitorsRequest req = new MonitorsRequest(MonitorsRequest.CREATE,
                                            m_ctxt.getVariableDisplayMask(),
                                            monitor);
                  m_ctxt.sendRequest(req);

                  // notify the env that it must be saved
                  m_ctxt.getPgmEnv().setSaved(false);
               } else {
                  // inform the user that the monitor already exists
                  Util.errorMessage(m_ctxt.getJFrame(),
                                    MRI.get("DBG_ERROR"),
                                    MRI.get("DBG_MONITOR_ALREADY_EXISTS"));
               }
            } else {
               // field was empty try again.
            }
         } else {
            // if canceled was pressed exit the routine.
            dialogDisplayed = false;
         }
      }
	}
}
