/*
 * Switches variable string display to ASCII: it sets bit 4 and clears bits 2 and 8 of the
 * context's display mask, saves matching flags in the user settings, reports the change to
 * property listeners and raises a display-mask event so variable views can refresh.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;

import java.awt.event.KeyEvent;

/**
 * Implements the Ascii action.
 */
public class AsciiAction extends Action implements DebugConstants
{
   /**
    * Flips on each run, while the mask and settings are set the same way every time.
    */
   private boolean m_checked;


   /**
    * Implements the Ascii action.<br>
    * <br><strong>Possible Keys:</strong>
    * <ul>
    *  <li>DBG_ASCII_MENU
    * </ul>
    */
   public AsciiAction()
   {
      super( "ascii", MRI.get("DBG_ASCII_MENU"), KeyEvent.VK_A, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, true );
   }


   /**
    * Initialize the check from the user config loaded settings.
    */
   public void init( DebugContext ctxt, Settings cfg )
   {
      // Called first so m_ctxt and the settings are in place before the flag is read.
      super.init( ctxt, cfg );

      // Keeps the current value, false on first use, when the setting is absent.
      m_checked = cfg.getBool("varsASCII", m_checked);
   }


   /**
    * Set ASCII strings.
    */
   public void run()
   {
      boolean oldChecked = m_checked;

      m_checked = !m_checked;

      // Make sure EBCDIC, ASCII, and UNICODE are mutually exclusive...
      m_ctxt.removeFromVariableDisplayMask( 2 );
      m_ctxt.addToVariableDisplayMask( 4 );
      m_ctxt.removeFromVariableDisplayMask( 8 );

      Settings cfg = m_ctxt.getUserConfig();

      cfg.setBool( "varsEBCDIC", false );
      cfg.setBool( "varsASCII", true );
      cfg.setBool( "varsUNICODE", false );

      m_ctxt.setMessage( MRI.get( "DBG_ASCII_FORMAT_ON" ) );

      // Listeners receive the flag's state before and after this run.
      firePropertyChange( "ascii", new Boolean(oldChecked), new Boolean(m_checked) );

      VariableManager vm = (VariableManager)m_ctxt.getManager( "varmgr" );

      // The DISPLAY_MASK event is what tells variable views that the mask changed.
      vm.fireVariableEvent( new VariableEvent( this, VariableEvent.DISPLAY_MASK ) );
   }

}
