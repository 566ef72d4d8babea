package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action will make the host thread pause when it reaches the next
* pase transition.
* This command is only supported when there is a partner context.
**/
public class PausePASEAction extends Action
{
   public final static String GIF = "/com/ibm/iseries/debug/dbg086.gif";

	public PausePASEAction()
   {
		super("pauset", MRI.get("DBG2_PAUSE_PASE_TRANSITION_MENU"),
            MRI.getIcon(0, GIF), KeyEvent.VK_F3, KeyEvent.CTRL_MASK, false);
	}

   /**
    * Return true because this action should be disable while a program is
    * running.
    **/
   public boolean isOffWhilePgmRunning()
   {
      return true;
   }

   /**
    * Returns true only when the action is supported and a partner context
    * exists.
    **/
   public boolean isSupported()
   {
      // The null check on the context comes before asking it about a partner, so this returns
      // false with no context.
      return super.isSupported() && m_ctxt != null && m_ctxt.hasPartnerContext();
   }

   /**
    * Restore the default enabled and other flags.
    **/
   public void restoreDefaultEnabled()
   {
      // run turns support off, so it is switched back on here before the default enabled state is
      // applied.
      setSupported(true);
      super.restoreDefaultEnabled();
   }

   /**
    * When invoked, if there is a partner context, disable this action and
    * prime the partner to step.
    **/
	public void run()
   {
      if (m_ctxt.hasPartnerContext()) {
         // Disabled after one use until restoreDefaultEnabled runs, so the partner is primed only
         // once per restore.
         setSupported(false);
         setEnabled(false);
         m_ctxt.getPartnerContext().primePartnerStep();
      }
	}
}
