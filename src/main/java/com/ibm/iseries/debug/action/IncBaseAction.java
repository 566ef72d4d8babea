/*
 * Toggles whether base classes are included for variables. The flag is loaded from settings in
 * init, flipped in run and saved under the same key. It is then sent to the session as a
 * SetOptionsRequest, announced as an "incBaseClasses" property change and a REFRESH variable
 * event, and reported in the status message.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.request.SetOptionsRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;

import java.awt.event.KeyEvent;

/**
 * Show base classes action.
 */
public class IncBaseAction extends Action implements DebugConstants
{
    private boolean m_checked = false;

    public IncBaseAction()
    {
        super("incbscls", MRI.get("DBG_BASE_CLASS_MENU"), KeyEvent.VK_B, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, true);
    }

    public void init(DebugContext ctxt, Settings settings)
    {
        super.init(ctxt, settings);
        m_checked = settings.getBool("varsIncBaseClass", false);
    }
    
    public boolean isSupported(double v) {
        return m_ctxt.isSupported(DebugContext.INC_BASE_CLASSES, v);
    }
    
    /**
     * Records support for version v, then resets enabled to the constructor's default of true.
     */
    public void setSupported(double v) {
        setSupported(isSupported(v));
        setEnabled(isDefaultEnabled());
    }
    
    public boolean isChecked() 
    {
        return m_checked;
    }

    public void run()
    {
        // Toggle the flag.
        m_checked = !m_checked;
        m_ctxt.getUserConfig().setBool("varsIncBaseClass", m_checked);

        // Send the new option setting.
        SetOptionsRequest req = new SetOptionsRequest(m_checked ? 4 : 0);
        // The request carries 4 when base classes are wanted and 0 when not, and it is sent before
        // the REFRESH event below is fired.
        m_ctxt.sendRequest(req);

        // This will let any listeners know.
        firePropertyChange("incBaseClasses", !m_checked ? Boolean.TRUE : Boolean.FALSE, m_checked ? Boolean.TRUE : Boolean.FALSE);

        ((VariableManager)m_ctxt.getManager("varmgr")).fireVariableEvent(new VariableEvent(this, VariableEvent.REFRESH));

        String msg = m_checked ? MRI.get("DBG_BASE_CLASSES_INCLUDED") : MRI.get("DBG_BASE_CLASSES_NOT_INCLUDED");
        m_ctxt.setMessage(msg);
    }
}
