/*
 * Switches variable display to EBCDIC by setting that mask bit and clearing the ASCII and Unicode
 * bits. It records the same choice in the user configuration and fires a display-mask variable
 * event so values are redisplayed. The checked flag is loaded from settings in init, flipped on
 * each run and announced through a property change.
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
 *  Switch to an EBCDIC display for values that are in alphabetic format.
 */
public class EbcdicAction
	extends Action
	implements DebugConstants
{
	//
	// Members.
	//

	private boolean m_checked;


	//
	// Constructors.
	//

	public EbcdicAction()
	{
		super("ebcdic", MRI.get("DBG_EBCDIC_MENU"), KeyEvent.VK_E, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, true);
	}


	//
	// Implementation.
	//

	public void init(DebugContext ctxt, Settings settings)
	{
		super.init(ctxt, settings);
		// Reads varsEBCDIC, the same key run writes, so the saved choice carries over; the field's
		// current value is used as the default.
		m_checked = settings.getBool("varsEBCDIC", m_checked);
	}


	public void run()
	{
		boolean oldChecked = m_checked;
		m_checked = !m_checked;

		// Display mask bits: 2 = EBCDIC, 4 = ASCII, 8 = Unicode.
		m_ctxt.addToVariableDisplayMask(2);
		m_ctxt.removeFromVariableDisplayMask(4);
		m_ctxt.removeFromVariableDisplayMask(8);

		Settings userConfig = m_ctxt.getUserConfig();
		userConfig.setBool("varsEBCDIC",  true);
		userConfig.setBool("varsASCII",   false);
		userConfig.setBool("varsUNICODE", false);
		m_ctxt.setMessage(MRI.get("DBG_EBCDIC_FORMAT_ON"));
		firePropertyChange("ebcdic", new Boolean(oldChecked), new Boolean(m_checked));

		// Redisplay variables.
		VariableManager varmgr = (VariableManager)m_ctxt.getManager("varmgr");
		varmgr.fireVariableEvent(new VariableEvent(this, VariableEvent.DISPLAY_MASK));
	}
}
