/*
 * Lets the user choose which range of array elements a variables panel shows for the selected
 * variable. The dialog is seeded from the current "low..hi" bounds text, or from 0 to the last
 * child index when no bounds are set; the chosen range is capped at MAX_BOUNDS elements, stored
 * back in the same text form, recorded in the panel and sent for re-evaluation.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.dialog.ArrayBoundsDialog;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.panel.VariablesPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Implements the Array bounds action.
 */
public class ArrayBoundsAction extends Action
{
   /**
    * Largest number of elements one bounds setting may cover.
    */
   private static final int MAX_BOUNDS = 500;


   /**
    * Implements the array bounds action.<br>
    * <br><strong>Possible Keys:</strong>
    * <ul>
    *  <li>DBG_SET_ARRAY_BOUNDS_MENU
    * </ul>
    */
   public ArrayBoundsAction()
   {
      super( "abnds", MRI.get( "DBG_SET_ARRAY_BOUNDS_MENU" ), KeyEvent.VK_B, KeyEvent.CTRL_MASK, false );
   }


   /**
    * Display the array bounds dialog.
    */
   public void run()
   {
      VariablesPanel panel = (VariablesPanel) m_ctxt.getActionGroup().m_panel;
      VariableDescriptor vd  = (VariableDescriptor) m_ctxt.getActionGroup().m_var;

      if ( panel != null && vd != null )
      {
         String bounds = vd.getBounds();
         int lb = 0;
         int hb = 0;

         // Bounds "3..7" seed the dialog with 3 and 7; empty bounds on an array with 10 children
         // give 0 and 9; anything else leaves 0 and 0.
         if ( bounds.length() > 0 )
         {
            int idx = bounds.indexOf( ".." );

            if ( idx > 0 )
            {
               // Non-numeric text around ".." throws NumberFormatException here.
               lb = Integer.parseInt( bounds.substring( 0, idx ) );
               hb = Integer.parseInt( bounds.substring( idx+2 ) );
            }
         }
         else if ( vd.isArray() && vd.hasChildren() )
         {
            hb = vd.getChildCount() - 1;
         }

         ArrayBoundsDialog dialog = new ArrayBoundsDialog( m_ctxt.getJFrame(), lb, hb );

         dialog.display( m_ctxt );

         if ( !dialog.wasCanceled() )
         {
            if ( vd.hasChildren() )
            {
               // Existing children's panel attributes are dropped before the range changes.
               panel.forgetAllAttributes( vd );
            }

            lb = dialog.getLow();
            hb = dialog.getHi();

            // For low 10 and high 1000 the span 990 exceeds 499, so high becomes 509, exactly 500
            // elements.
            if ( (hb-lb)>(MAX_BOUNDS-1) )
            {
                hb = lb+MAX_BOUNDS-1;
            }
            vd.setBounds( lb + ".." + hb );

            panel.rememberBounded( null, vd, true );

            // The new evaluation uses the panel id and the current display mask.
            m_ctxt.postClock();
            ((VariableManager)m_ctxt.getManager("varmgr")).
                                         requestEval( panel.getId(),
                                                      vd,
                                                      m_ctxt.getVariableDisplayMask() );
         }
      }
   }

}
