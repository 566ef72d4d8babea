/*
 * Switches the variable display to Unicode, keeping a checked flag that is loaded from the
 * "varsUNICODE" setting in init. Each run updates the context's display mask and the user
 * settings, fires a "unicode" property change, and sends a DISPLAY_MASK variable event so the
 * views refresh.
 */
package com.ibm.iseries.debug.action;

import java.awt.event.KeyEvent;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;

/**
  * The action to switch the variable display
  * to Unicode format.
  * <br>
  *
  * @see com.ibm.iseries.debug.util.Action
  *
  */
public class UnicodeAction extends Action implements DebugConstants
{
   private boolean m_checked;
   public UnicodeAction()
   {
      super("unicode", MRI.get("DBG_UNICODE_MENU"), KeyEvent.VK_U, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, true);
   }

   public void init(DebugContext ctxt, Settings settings)
   {
      super.init(ctxt, settings);
      // The field's current value, false before any init, is the default when the setting is
      // absent.
      m_checked = settings.getBool("varsUNICODE", m_checked);
   }

   public void run()
   {
      boolean oldChecked = m_checked;
      // The flag toggles, but the mask and settings below select Unicode on every run, whatever
      // the new flag value is.
      m_checked = !m_checked;

      // turn off all but Unicode
      m_ctxt.removeFromVariableDisplayMask(2);
      m_ctxt.removeFromVariableDisplayMask(4);
      m_ctxt.addToVariableDisplayMask(8);

      Settings usrConfig = m_ctxt.getUserConfig();

      usrConfig.setBool("varsEBCDIC",  false);
      usrConfig.setBool("varsASCII",   false);
      usrConfig.setBool("varsUNICODE", true);

      m_ctxt.setMessage(MRI.get("DBG_UNICODE_FORMAT_ON"));

      firePropertyChange("unicode", new Boolean(oldChecked), new Boolean(m_checked));

      VariableManager vm = (VariableManager) m_ctxt.getManager("varmgr");
      vm.fireVariableEvent(new VariableEvent(this, VariableEvent.DISPLAY_MASK));
   }
}
