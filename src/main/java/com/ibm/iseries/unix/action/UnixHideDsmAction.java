/*
 * Hides the disassembly view by calling showDisassembly with both flags false, the counterpart of
 * the Show Disassembly action.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixHideDsmAction</code> class generates the
 * Hide Disassembly action.
 */
public class UnixHideDsmAction
    extends Action
{

  public UnixHideDsmAction()
  {
    super("hidedsm", MRI.get("DBG_HIDE_DSM_MENU"), KeyEvent.VK_Y, 
        KeyEvent.SHIFT_MASK, false);
  }


  public void run()
  {
    m_ctxt.showDisassembly(false, false);
  }
}
