/*
 * Toggles hexadecimal display of variable values. The checked state is loaded from settings in
 * init, flipped in run and saved to the user config under the same key. It is then broadcast both
 * as a "hex" property change and as a DISPLAY_MASK variable event, so listeners and variable views
 * learn of the new mask.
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
 * Turn on/off the option to view numbers in hex.
 */
public class HexAction extends Action implements DebugConstants
{
    /**
     * Tracks whether bit 1 was last added to or removed from the context's display mask; init must
     * run first so it starts from the saved setting.
     */
    private boolean m_checked = false;

    public HexAction()
    {
        super("hex", MRI.get("DBG_HEXADECIMAL_MENU"), KeyEvent.VK_X, KeyEvent.CTRL_MASK, true);
    }

    public void init(DebugContext ctxt, Settings settings)
    {
        super.init(ctxt, settings);
        m_checked = settings.getBool("varsHex", false);
    }

    public void run()
    {
        // Toggle the flag.
        if (m_checked)
        {
            m_checked = false;
            m_ctxt.removeFromVariableDisplayMask(1);
            m_ctxt.setMessage(MRI.get("DBG_HEX_FORMAT_OFF"));
        }
        else
        {
            m_checked = true;
            m_ctxt.addToVariableDisplayMask(1);
            m_ctxt.setMessage(MRI.get("DBG_HEX_FORMAT_ON"));
        }
        // Saving after the toggle lets the next init restore the same state.
        m_ctxt.getUserConfig().setBool("varsHex", m_checked);

        // This will let any listeners know.
        firePropertyChange("hex", !m_checked ? Boolean.TRUE : Boolean.FALSE, m_checked ? Boolean.TRUE : Boolean.FALSE);

        ((VariableManager)m_ctxt.getManager("varmgr")).fireVariableEvent(new VariableEvent(this, VariableEvent.DISPLAY_MASK));
    }

}
