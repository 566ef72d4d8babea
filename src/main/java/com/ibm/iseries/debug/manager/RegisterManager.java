package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.event.RegisterEvent;
import com.ibm.iseries.debug.listener.RegisterListener;
import com.ibm.iseries.debug.register.RegisterDefinition;
import com.ibm.iseries.debug.register.RegisterDescriptor;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.debug.request.RegisterWriteRequest;
import com.ibm.iseries.debug.request.RegistersRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Manager;

/**
 * The <code>RegisterManager</code> class is responsible for managing mi registers on behalf of the debugger
 * client. When a program currently being debugged steps, breaks, or otherwise yields control to the debugger
 * (such as with the step-into or step-return commands) the register manager should be used to determine the
 * changed values in the registers. In addition to maintaining register sets and descriptors, listeners can
 * register with this manager to ensure register changes are made instantly available.
 * 
 */
public class RegisterManager extends Manager
{
    /** Unique key that identifies a register manager */
    public static final String KEY = "regmgr";
    /** Context to which the manager belongs */
    protected DebugContext m_ctxt;
    /** The default register set */
    protected RegisterSet m_regSet;
    /** Flag which indicates whether or not a refresh is pending */
    protected boolean m_refreshPending;

    /**
     * Contructs a <code>RegisterManager</code>
     */
    public RegisterManager(DebugContext ctxt)
    {
        m_ctxt = ctxt;
    }

    /**
     * Clear the manager by removing all listeners and clearing all maps and lists. The manager that are
     * derived from the register manager should override this method and clear any additional maps or lists
     * not covered by this method.
     */
    public void clear()
    {
        super.clear();

        // Resetting the flag allows the next requestRegisters call to send a request again.
        m_refreshPending = false;
    }

    /**
     * Free any resources held by this manager.
     */
    public void cleanUp()
    {
        super.cleanUp();

        m_ctxt = null;

        if(m_regSet != null)
        {
            m_regSet.cleanUp();
            m_regSet = null;
        }
    }

    /**
     * Returns the key of the register manager
     */
    public String getKey()
    {
        return KEY;
    }

    /**
     * Returns the default register set
     */
    public RegisterSet getRegisterSet()
    {
        return m_regSet;
    }

    /**
     * Sets the internal register set to the sent in register set and notifies listeners of the change.
     */
    public void setRegisterSet(RegisterSet regSet)
    {
        // remove the previous register set and notify listeners of being removed
        if(m_regSet != null)
            fireRegisterEvent(new RegisterEvent(this, RegisterEvent.CLEAR, m_regSet));

        // add the new register set and notify listeners of being added
        if(regSet != null)
        {
            m_regSet = regSet;
            fireRegisterEvent(new RegisterEvent(this, RegisterEvent.CONFIGURE, m_regSet));
        }

        // A refresh is always requested, even when regSet is null, but a request already pending
        // is not repeated.
        requestRegisters();
    }

    /**
     * Returns the name of the sent in register id.
     */
    public String getRegisterName(int id)
    {
        if(m_regSet != null)
            return m_regSet.getRegisterName(id);

        return "";
    }

    /**
     * Returns the register definition for the sent in id.
     */
    public RegisterDefinition getDefinition(int id)
    {
        if(m_regSet != null)
            return m_regSet.getDefinition(id);

        return null;
    }

    /**
     * Returns the register definition for the sent in name.
     */
    public RegisterDefinition getDefinition(String name)
    {
        if(m_regSet != null)
            return m_regSet.getDefinition(name);

        return null;
    }

    /**
     * Returns the register descriptor for the sent in register id.
     */
    public RegisterDescriptor getDescriptor(int id)
    {
        if(m_regSet != null)
            return m_regSet.getDescriptor(id);

        return null;
    }

    /**
     * Sets the register descriptor for the descriptor id.
     */
    public void setDescriptor(RegisterDescriptor desc)
    {
        if(m_regSet != null)
            m_regSet.setDescriptor(desc);
    }

    /**
     * Requests that the debugger backend return to us a register set.
     */
    public void requestRegisters()
    {
        // At most one register request is in flight; the flag is cleared by a REFRESH event or by
        // clear().
        if(!m_refreshPending)
        {
            m_refreshPending = true;

            RegistersRequest req = new RegistersRequest();

            m_ctxt.sendRequest(req);
        }
    }

    /**
     * Returns the regresh pending flag
     * 
     * @return Returns the refreshPending.
     */
    protected boolean isRefreshPending()
    {
        return m_refreshPending;
    }

    /**
     * Sets the refresh pending flag
     * 
     * @param refreshPending The refreshPending to set.
     */
    protected void setRefreshPending(boolean refreshPending)
    {
        m_refreshPending = refreshPending;
    }

    /**
     * Make a request to write a register.
     * 
     * @param desc The register desc to write including the new value
     */
    public void requestRegisterWrite(RegisterDescriptor desc)
    {
        // This requires a register set and a definition for the id, or it fails with a
        // NullPointerException.
        RegisterDefinition def = m_regSet.getDefinition(desc.getId());

        // The backend writes whole registers, so the child's new value is first stored into the
        // model and then the parent descriptor that holds it is sent instead.
        if(def.isChildRegister())
        {
            // update the model before sending to backend
            m_regSet.setDescriptor(desc);

            desc = m_regSet.getDescriptor(def.getParentId());
        }

        RegisterWriteRequest req = new RegisterWriteRequest(desc);

        m_ctxt.sendRequest(req);
    }

    /**
     * Notifies the associated listeners that a register event has occurred.
     */
    public void fireRegisterEvent(RegisterEvent evt)
    {
        // REFRESH ends the pending refresh before the listeners run, so a listener can request
        // registers again straight away.
        if(evt.getType() == RegisterEvent.REFRESH)
            m_refreshPending = false;

        int len = m_listeners.size();

        RegisterListener rl;

        for(int i = 0; i < len; i++)
        {
            rl = (RegisterListener)m_listeners.get(i);

            switch(evt.getType())
            {
                // CONFIGURE, CLEAR and REFRESH all count as a change of the whole set.
                case RegisterEvent.CONFIGURE:
                case RegisterEvent.REFRESH:
                case RegisterEvent.CLEAR:

                    rl.registersChanged(evt);
                    break;

                case RegisterEvent.WRITE:

                    rl.registerChanged(evt);
                    break;

                case RegisterEvent.WRITE_ERROR:

                    rl.registerNotChanged(evt);
                    break;

                default:

                    break;
            }
        }
    }
}
