package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Map line breakpoint request.
 */
public class MapLnBrkRequest
    extends DebuggerRequest
{
    /** view ID of frame for which to map breakpoints */
    private String m_viewId;
    /** breakpoint descriptors to map */
	private ArrayList m_descriptors;
    
    /**
     * Constructor.
     * @param viewId        view ID of frame whose breakpoints are to be mapped
	 * @param descriptors   breakpoint descriptors to map
     */
	public MapLnBrkRequest(String viewId, ArrayList descriptors)
    {
        super(MAP_BREAKPOINT);
        m_viewId = viewId;
        // The caller's list is not copied, so cleanUp's clear() empties the caller's list too.
        m_descriptors = descriptors;
	}

	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException 
    {
        // The view Id comes before the descriptor count, unlike LnBrkRequest, which starts with an
        // action int.
        commLink.writeString(m_viewId);
        int size = m_descriptors.size();
        commLink.writeInt(size);
        for (int i = 0; i < size; i++) 
        {
            BreakpointDescriptor desc = (BreakpointDescriptor)m_descriptors.get(i);
            desc.write(commLink);
        }
	}

	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink)
    {
    	int len = 0;
        len += commLink.writeSize(m_viewId);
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
    public void cleanUp()
    {
        super.cleanUp();
        m_viewId = null;
        if (m_descriptors != null) 
        {
            m_descriptors.clear();
            m_descriptors = null;
        }
    }

}
