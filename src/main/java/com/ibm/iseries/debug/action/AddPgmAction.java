/*
 * When the action group already names both a program and its library, the action sends an
 * add-program request and then a call stack request without any dialog; otherwise it opens the add
 * program dialog. Only the dialog path marks the program environment as unsaved, and only when the
 * dialog is not canceled.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.dialog.AddPgmDialog;
import com.ibm.iseries.debug.request.AddPgmRequest;
import com.ibm.iseries.debug.request.CallStackRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Implements the Add program action.
 */
public class AddPgmAction extends Action implements DebugConstants
{
   public final static String GIF = "/com/ibm/iseries/debug/dbg041.gif";


   /**
    * Implements the Add program action.<br>
    * <br><strong>Possible Keys:</strong>
    * <ul>
    *  <li>DBG_ADD_PGM_MENU
    * </ul>
    */
   public AddPgmAction()
   {
      super( "addpgm",
             MRI.get( "DBG_ADD_PGM_MENU" ),
             MRI.getIcon( 0, GIF ),
             KeyEvent.VK_F2,
             0,
             false );
   }


   /**
    * Display the Add program dialog.
    */
   public void run()
   {
      ActionGroup ag = m_ctxt.getActionGroup();
      String pgm     = ag.m_pgmName;
      String lib     = ag.m_pgmLib;
      int pgmType    = ag.m_pgmType;

      // Both names are needed for the direct path; a library with a null program name falls
      // through to the dialog.
      if ( lib != null && pgm != null )
      {
         m_ctxt.postClock();

         AddPgmRequest ar = new AddPgmRequest( lib, pgm, pgmType );
         ar.setContext( m_ctxt );
         // The call stack request is sent right after the add request, without waiting for a reply
         // in this method.
         m_ctxt.sendRequest( ar );

         CallStackRequest csr = new CallStackRequest();

         m_ctxt.sendRequest( csr );
      }
      else
      {
         // A negative program type is replaced by 1, so a group type of -1 opens the dialog with
         // type 1.
         AddPgmDialog dialog = new AddPgmDialog( m_ctxt, ( pgmType >= 0 ) ? pgmType : 1 );
         dialog.display( m_ctxt );

         if ( !dialog.wasCanceled() )
         {
            m_ctxt.getPgmEnv().setSaved( false );
         }
      }
   }

}
