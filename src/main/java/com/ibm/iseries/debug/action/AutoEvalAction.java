package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.request.AutoEvalRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;

/**
 * Implements the auto eval action.
 */
public class AutoEvalAction extends Action
{
   // Flag added to the display mask when the selection comes from a view.
   private static final int FROM_FLYOVER = 0x80000000;


   /**
    * Implements the auto eval action.
    */
   public AutoEvalAction()
   {
      super( "aeval", "", 0, 0, false );
   }


   /**
    * Do the auto eval.
    */
   public void run()
   {
      ActionGroup ag = m_ctxt.getActionGroup();
      boolean flyoverEnabled = m_userCfg.getBool( "flyoverEval", true );

      // Nothing is sent when flyover evaluation is off in the user settings (it defaults to on) or
      // when the selection is empty.
      if ( flyoverEnabled && ag.m_selection != null &&
           ag.m_selection.length() != 0 )
      {
         int radix = m_ctxt.getVariableDisplayMask();

         if ( ag.m_selectionType == ActionGroup.SELECTION_FLYOVER )
         {
            // FROM_FLYOVER is the int sign bit, so the flagged value is negative.
            radix |= FROM_FLYOVER;
         }

         AutoEvalRequest ar =
                new AutoEvalRequest( radix, ag.m_viewId, ag.m_lineNum, ag.m_selection );

         m_ctxt.sendRequest( ar );
      }
   }

}
