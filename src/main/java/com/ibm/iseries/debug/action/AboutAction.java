/*
 * Menu action that opens the about dialog for the system debugger, with its title and label taken
 * from MRI text keys, the system version taken from the context and the image loaded from the GIF
 * resource.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
 * Implements the About action.
 */
public class AboutAction extends Action
{
   private static final String GIF = "/com/ibm/iseries/debug/dbg023.gif";


   /**
    * Implements the About action.<br>
    * <br><strong>Possible Keys:</strong>
    * <ul>
    *  <li>DBG_ABOUT_MENU
    * </ul>
    */
   public AboutAction()
   {
      // Zero key code and modifier give no keyboard binding, unlike actions that pass a key here.
      super( "about", MRI.get( "DBG_ABOUT_MENU" ), 0, 0, true );
   }


   /**
    * Display the about dialog.
    */
   public void run()
   {
      // Relies on m_ctxt having been set by the superclass init before run is called.
      AboutDebuggerDialog dialog =
         new AboutDebuggerDialog( m_ctxt.getJFrame(),
                                  MRI.get( "DBG_ABOUT_SYSTEM_DEBUGGER" ),
                                  MRI.get( "DBG_SYSTEM_DEBUGGER" ),
                                  m_ctxt.getSystemVersion(), MRI.getIcon( 0, GIF ) );

      dialog.display( m_ctxt );
   }

}
