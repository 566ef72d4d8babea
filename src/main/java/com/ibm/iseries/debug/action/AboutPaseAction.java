/*
 * Same as the plain about action but with PASE title and label keys; it registers under the same
 * "about" id and uses the same image.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
 * Implements the About Pase action.
 */
public class AboutPaseAction extends Action
{
   private static final String GIF = "/com/ibm/iseries/debug/dbg023.gif"; 
   public AboutPaseAction()
   {
      super( "about", MRI.get("DBG_ABOUT_MENU"), 0, 0, true );
   }

   public void run()
   {
      AboutDebuggerDialog dialog = 
             new AboutDebuggerDialog( m_ctxt.getJFrame(),
                                      MRI.get( "DBG_ABOUT_PASE_DEBUGGER" ), 
                                      MRI.get( "DBG_PASE_DEBUGGER" ), 
                                      m_ctxt.getSystemVersion(), MRI.getIcon(0,GIF) );
      dialog.display( m_ctxt );
   }
}
