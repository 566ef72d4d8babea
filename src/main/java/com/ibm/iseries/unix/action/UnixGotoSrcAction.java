/*
 * Chooses how to open source from the active panel's key. The call stack repositions the context
 * to a frame, the files and methods panels open views for their selections, and any other panel
 * goes to the view and line stored in the action group. The view id, line number and call stack
 * position are all read from the shared action group before the branch is chosen.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.action.GotoSrcAction;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.unix.panel.UnixFilesPanel;
import com.ibm.iseries.unix.panel.UnixMethodsPanel;
import com.ibm.iseries.unix.request.UnixRepositionContextRequest;

/**
 * The <code>UnixGotoSrcAction</code> class generates the Goto Source action.
 */
public class UnixGotoSrcAction
    extends GotoSrcAction
{

  public void run()
  {
    m_ctxt.clearMessage();
    TabPanel panel = m_ctxt.getActivePanel();
    if (panel != null)
    {
      String panelKey = panel.getKey();
      String viewId = m_ctxt.getActionGroup().m_viewId;
      int lineNum = m_ctxt.getActionGroup().m_lineNum;
      int frameIndex = m_ctxt.getActionGroup().m_callstackPos;
      // The call stack path needs a non-empty view id and a frame index of zero or more; otherwise
      // it returns without sending a request.
      if (panelKey.equals("callStack"))
      {
        if (viewId == null || viewId.length() == 0 || frameIndex < 0)
          return;
        GotoSrcCallstack(viewId, lineNum, frameIndex);
      }
      else if (panelKey.equals("files"))
        GotoSrcFromFilesPanel((UnixFilesPanel)panel);
      else if (panelKey.equals("methods"))
        GotoSrcFromMethodsPanel((UnixMethodsPanel)panel);
      else
      {
        // Other panels need only a non-empty view id, and the line number is passed unchecked to
        // the inherited GotoSrcGeneral.
        if (viewId == null || viewId.length() == 0)
          return;
        GotoSrcGeneral(viewId, lineNum);
      }
    }
  }


  protected void GotoSrcCallstack(String viewId, int lineNum, int frameIndex)
  {
    // Sets the action group's call stack context flag before the reposition request is sent, so
    // the flag is already set when the request goes out.
    m_ctxt.getActionGroup().setCallstackContext(true);
    UnixRepositionContextRequest req = new UnixRepositionContextRequest(viewId,
        lineNum, frameIndex);
    m_ctxt.sendRequest(req);
  }


  protected void GotoSrcFromFilesPanel(UnixFilesPanel panel)
  {
    SourceViewManager svmgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
    String[] files = panel.getSelectedFiles();
    // An empty file selection sends nothing; all selected files are requested together in one
    // call.
    if (files.length > 0)
      svmgr.requestSourceViews(files);
  }


  protected void GotoSrcFromMethodsPanel(UnixMethodsPanel panel)
  {
    SourceViewManager svmgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
    String methodName = panel.getSelectedMethod();
    // An empty method name sends nothing.
    if (methodName.length() > 0)
      svmgr.requestSourceViewFromMethod(methodName);
  }
}
