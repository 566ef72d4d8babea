package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.listener.MemoryListener;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.request.MemoryAddrReadRequest;
import com.ibm.iseries.debug.request.MemoryAddrWriteRequest;
import com.ibm.iseries.debug.request.MemoryExpReadRequest;
import com.ibm.iseries.debug.request.MemoryExpWriteRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Manager;

/**
 * <code>MemoryManager</code> is responsible for managing <code>MemoryListener</code> objects and handling
 * memory related requests and replies. The memory manager is also responsible for notifying the variable
 * manager if memory has changed.
 * 
 */
public class MemoryManager extends Manager
{
    /** Unique key that identifies a memory manager */
    public static final String KEY = "memmgr";
    /** Context to which the manager belongs */
    protected DebugContext m_ctxt;

    /**
     * Constructor that takes a debug context
     */
    public MemoryManager(DebugContext ctxt)
    {
        super();
        m_ctxt = ctxt;
    }

    /**
     * Free any resources held by this manager.
     */
    public void cleanUp()
    {
        // The listeners are told before super.cleanUp runs, because that call may drop the
        // listener list and leave no one to notify.
        int len = m_listeners.size();

        for(int i = 0; i < len; i++)
            ((MemoryListener)m_listeners.get(i)).memoryMgrCleanUp();

        super.cleanUp();

        // The context is released last so that no request can be sent from this manager after
        // clean-up.
        m_ctxt = null;
    }

    /**
     * Returns the key of the memory manager
     */
    public String getKey()
    {
        return KEY;
    }

    /**
     * Clear the manager by removing all listeners and clearing all maps and lists. The manager that are
     * derived from the memory manager should override this method and clear any additional maps or lists
     * not covered by this method.
     */
    public void clear()
    {
        // The superclass is cleared first, and the listener list is read afterwards, so only
        // listeners still registered after that call receive memoryMgrClear.
        super.clear();

        int len = m_listeners.size();

        for(int i = 0; i < len; i++)
            ((MemoryListener)m_listeners.get(i)).memoryMgrClear();
    }

    /**
     * Request that the server get memory at the specified address for the specified size.
     */
    public void requestMemoryRead(MemoryAddress addr, int size)
    {
        MemoryAddrReadRequest req = new MemoryAddrReadRequest(addr, size);
        // This only queues a request with the server; the bytes come back later as a MemoryEvent
        // passed to fireMemoryEvent.
        m_ctxt.sendRequest(req);
    }

    /**
     * Request that the server set the specified address with the new value.
     */
    public void requestMemoryWrite(MemoryAddress addr, String hexData, String tags)
    {
        MemoryAddrWriteRequest req = new MemoryAddrWriteRequest(addr, hexData, tags);
        m_ctxt.sendRequest(req);
    }

    /**
     * Request that the server get memory for the specified expression for the specified length.
     */
    public void requestMemoryRead(String expression, String viewId, int lineNum, int size)
    {
        MemoryExpReadRequest req = new MemoryExpReadRequest(expression, viewId, lineNum, size);
        m_ctxt.sendRequest(req);
    }

    /**
     * Request that the server set the memory of the specified expression with the new value.
     */
    public void requestMemoryWrite(String expression, String viewId, int lineNum, String hexData,
        String tags)
    {
        MemoryExpWriteRequest req = new MemoryExpWriteRequest(expression, viewId, lineNum, hexData,
            tags);
        m_ctxt.sendRequest(req);
    }

    /**
     * Notifies the associated listeners that an memory change event has occurred.
     */
    public void fireMemoryEvent(MemoryEvent evt)
    {
        int len = m_listeners.size();

        MemoryListener ml;

        for(int i = 0; i < len; i++)
        {
            ml = (MemoryListener)m_listeners.get(i);

            // Every listener receives exactly one callback per event, chosen by the event type;
            // any other type reaches no listener.
            switch(evt.getType())
            {
                case MemoryEvent.READ:

                    ml.memoryAvailable(evt);
                    break;

                case MemoryEvent.READ_ERROR:

                    ml.memoryNotAvailable(evt);
                    break;

                case MemoryEvent.REFRESH:

                    ml.memoryPossiblyChanged(evt);
                    break;

                case MemoryEvent.WRITE:

                    ml.memoryChanged(evt);
                    break;

                case MemoryEvent.WRITE_ERROR:

                    ml.memoryNotChanged(evt);
                    break;

                default:

                    break;
            }
        }

        // memory changed: let the variable manager know
        if(evt.getType() == MemoryEvent.WRITE)
        {
            VariableManager varMgr = (VariableManager)m_ctxt.getManager("varmgr");

            // The variable manager is looked up by key each time and may be absent, in which case
            // the change reaches only the memory listeners.
            if(varMgr != null)
                varMgr.fireVariableEvent(new VariableEvent(this, VariableEvent.REFRESH));
        }
    }

    /**
     * Notifies the associated listeners that the address size of the current module has changed.
     */
    public void fireMemoryAddressSizeChanged(int addrSizeInBits, int addrOffsetSizeInBits)
    {
        int len = m_listeners.size();

        for(int i = 0; i < len; i++)
            ((MemoryListener)m_listeners.get(i)).memoryAddressSizeChanged(addrSizeInBits, addrOffsetSizeInBits);
    }
}
