/*
 * Sends a request to resolve the load map for the programs held in the action group.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixResolveLoadmapRequest;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * The <code>UnixResolveSrcAction</code> class defines the Debug->Resolve
 * Source action.
 */
public class UnixResolveSrcAction
    extends Action
{

  public UnixResolveSrcAction()
  {
    super("rslvsrc", MRI.get("DBG_RESOLVE_LOADMAP_MENU"), KeyEvent.VK_R,
        KeyEvent.SHIFT_MASK, false);
  }


  public void run()
  {
    ArrayList pgms = m_ctxt.getActionGroup().m_pgms;
    // A null or empty list sends nothing. The clock is posted only when a request is actually
    // sent, and the list is passed straight into the request.
    if (pgms != null && pgms.size() > 0)
    {
      m_ctxt.postClock();
      UnixResolveLoadmapRequest req = new UnixResolveLoadmapRequest(pgms);
      m_ctxt.sendRequest(req);
    }
  }
}
