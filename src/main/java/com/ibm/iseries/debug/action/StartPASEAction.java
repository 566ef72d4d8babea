package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.pase.PaseDebugContext;

/**
  * The action to start debugging PASE from the debugger.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class StartPASEAction extends Action
{
   public StartPASEAction()
   {
      // Not enabled by default; Alt+F4 starts it.
      super("strpdbg", MRI.get("DBG2_START_PASE_DEBUG_MENU"), KeyEvent.VK_F4, KeyEvent.ALT_MASK, false);
   }

   public void run()
   {
      // Only one PASE partner may exist, so the action does nothing once a partner context is
      // present.
      if (!m_ctxt.hasPartnerContext())
      {
         // attach PASE using the PASE command line parms
         String [] args = { "-s" , m_ctxt.getSystem(),"-u" , m_ctxt.getUser(),"-pid" , String.valueOf(-1*m_ctxt.getPID()) };

      // create the debug context
     DebugContext paseContext = new PaseDebugContext(m_ctxt.getDebugFrame(), args);

     // open the PASE window before the PASE context is initialized
     m_ctxt.getDebugFrame().appendDebugContext(paseContext,true);

     paseContext.init();
     paseContext.startAnimation();

      // disable further PASE starts
      m_ctxt.enableAction("strpdbg", false);
      }
   }
}
