/*
 * Shows the disassembly view by calling showDisassembly with both flags true, the same call Step
 * Assembly makes when disassembly is hidden.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixShowDsmAction</code> class generates the Show Disassembly
 * action.
 */
public class UnixShowDsmAction
    extends Action
{

  public UnixShowDsmAction()
  {
    super("showdsm", MRI.get("DBG_SHOW_DSM_MENU"), KeyEvent.VK_Y,
        KeyEvent.CTRL_MASK, true);
  }


  public void run()
  {	  
    m_ctxt.showDisassembly(true, true);
  }
}
