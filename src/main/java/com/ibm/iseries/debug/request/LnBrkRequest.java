package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Line breakpoint request.
 */
public class LnBrkRequest extends DebuggerRequest
{
	/**
	 * Action codes 1 to 4 are sent as the first int of the payload; the constructor does not check
	 * them.
	 */
	public static final int ADD = 1;
	public static final int REMOVE = 2;
	public static final int ENABLE = 3;
	public static final int DISABLE = 4;
	private int m_action;
	private ArrayList m_descriptors;
    
    /**
     * Constructor that takes the action and a list of 
     * breakpoint descriptors. The list is copied.
	 * @param action        breakpoint action
	 * @param descriptors   breakpoint descriptors
     */
	public LnBrkRequest(int action, ArrayList descriptors)
	{
	    super(BREAKPOINT);
	    m_action = action;
	    // Only the list is copied, so later changes to the caller's list do not affect this
	    // request, but the descriptor objects are shared. With a null list, write and writeSize
	    // throw NullPointerException.
	    m_descriptors = descriptors != null 
	        ? (ArrayList)descriptors.clone()
	        : null;
	}
    
    /**
     * Constructor that takes the action and a single descriptor. 
	 * @param action      breakpoint action
	 * @param descriptor  breakpoint descriptor
     */
    public LnBrkRequest(int action, BreakpointDescriptor descriptor)
    {
        super(BREAKPOINT);
        m_action = action;
        m_descriptors = new ArrayList(1);
        m_descriptors.add(descriptor);
    }

	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException 
	{
		commLink.writeInt(m_action);
		int size = m_descriptors.size();
		commLink.writeInt(size);
		for (int i = 0; i < size; i++) 
		{
			BreakpointDescriptor desc = 
			    (BreakpointDescriptor)m_descriptors.get(i);
			desc.write(commLink);
		}
	}

	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink)
	{
		int len = 0;
		len += CommLink.INT_SIZE;             // m_action integer
		int size = m_descriptors.size();      // number of descriptors
		len += CommLink.INT_SIZE;             // number of descriptors
		for (int i = 0; i < size; i++) 
		{
			BreakpointDescriptor desc = (BreakpointDescriptor)m_descriptors.get(i);
			len += desc.writeSize(commLink);
		}
		return len;
	}

    /* 
     * @see Request#cleanUp
     */
    public void cleanUp() {
        super.cleanUp();
        // This null check allows a request built from a null list to be cleaned up.
        if (m_descriptors != null) {
            m_descriptors.clear();
            m_descriptors = null;
        }
    }

}
