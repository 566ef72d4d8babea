/*
 * Requests a source view for a method. When the methods panel is active its selected method is
 * used; otherwise the view id of the desktop's active source is used.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.unix.panel.UnixMethodsPanel;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixGotoMethAction</code> class defines the Goto Method
 * action.
 */
public class UnixGotoMethAction
    extends Action
{

  public UnixGotoMethAction()
  {
    super("gometh", MRI.get("DBG_GOTO_METHOD_MENU"), KeyEvent.VK_G,
        KeyEvent.SHIFT_MASK, false);
  }


  public void run()
  {
    SourceViewManager mgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
    TabPanel panel = m_ctxt.getActivePanel();
    // Only the "methods" panel uses its selection; any other active panel, or none at all, falls
    // to the active source branch.
    if (panel != null && panel.getKey().equals("methods"))
    {
      String methodSignature = ((UnixMethodsPanel)panel).getSelectedMethod();
      // An empty selection sends nothing, and getSelectedMethod must not return null because
      // length is called on it.
      if (methodSignature.length() > 0)
        mgr.requestSourceViewFromMethod(methodSignature);
    }
    else
    {
      DebugSource source = m_ctxt.getDesktop().getActiveSource();
      // Here the view id itself is passed as the method argument, and nothing is requested when
      // there is no active source.
      if (source != null)
        mgr.requestSourceViewFromMethod(source.getViewId());
    }
  }
}
