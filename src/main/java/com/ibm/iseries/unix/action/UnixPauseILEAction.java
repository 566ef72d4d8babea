package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixPauseILEAction</code> class defines the Pause before ILE Debug
 * Transition menu action.
 */
public class UnixPauseILEAction
    extends Action
{

  public static final String GIF = "/com/ibm/iseries/debug/dbg086.gif";


  public UnixPauseILEAction()
  {
    super("pauset", MRI.get("DBG2_PAUSE_ILE_TRANSITION_MENU"), MRI.getIcon(
        0, GIF), KeyEvent.VK_F3, KeyEvent.CTRL_MASK, false);
  }


  public boolean isOffWhilePgmRunning()
  {
    return true;
  }


  public boolean isSupported()
  {
    // Checked on each call, since the partner context may be set up after
    // this action is constructed.
    return super.isSupported() && (m_ctxt != null && m_ctxt.hasPartnerContext());
  }


  public void restoreDefaultEnabled()
  {
    // Support is restored before the superclass resets the enabled state, which undoes what run
    // turned off.
    setSupported(true);
    super.restoreDefaultEnabled();
  }


  public void run()
  {
    // Without a partner context, run does nothing.
    if (m_ctxt.hasPartnerContext())
    {
      // Change state before priming the partner step.
      setSupported(false);
      setEnabled(false);
      m_ctxt.getPartnerContext().primePartnerStep();
    }
  }
}
