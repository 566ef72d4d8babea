package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Evaluate Variable Request.
 */
public class EvalVarRequest
    extends DebuggerRequest 
{
    private int m_panelType = -1;
    private int m_varMask = 0;
    private ArrayList m_descriptors = null;
	
	/**
	 * Evaluate Variable Request constructor that takes a single 
	 * variable descriptor. 
	 * @param panelType   panel type
	 * @param varMask     variable mask
	 * @param descriptor  variable descriptor
	 */
	public EvalVarRequest(int panelType, int varMask, VariableDescriptor descriptor)
    {
        super(EVAL_VAR);
        m_panelType = panelType;
        m_varMask = varMask;
        m_descriptors = new ArrayList(1);
        m_descriptors.add(descriptor);
	}

	/**
	 * Evaluate Variable Request constructor that takes a list
	 * of variable descriptors. It is the responsibility of the 
	 * caller to allocate the descriptor list.
	 * @param panelType    panel type
	 * @param varMask      variable mask
	 * @param descriptors  list of variable descriptors
	 */
	public EvalVarRequest(int panelType, int varMask, ArrayList descriptors)
	{
        super(EVAL_VAR);
        m_panelType = panelType;
        m_varMask = varMask;
        // The caller's list is kept as it is, not copied, so cleanUp's clear() empties the
        // caller's list as well.
        m_descriptors = descriptors;
	}

	
	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException 
	{
        commLink.writeInt(m_panelType);
        commLink.writeInt(m_varMask);
        // The size is read once and used for both the count and the loop, so the count written
        // always matches the descriptors sent.
        int size = m_descriptors.size();
        commLink.writeInt(size);
        for (int i = 0; i < size; i++) 
        {
            VariableDescriptor desc = 
                (VariableDescriptor) m_descriptors.get(i);
            desc.write(commLink);
        }
	}

	/* 
	 * @see Request#writeSize(CommLink)
	 */
	public int writeSize(CommLink commLink)
	{
		int len = 0;
		len += CommLink.INT_SIZE;            // m_panelType integer
		len += CommLink.INT_SIZE;            // m_varMask integer
		// Panel type, mask and count are 4 bytes each, so with two 10-byte descriptors the total
		// is 12 + 20 = 32.
		int size = m_descriptors.size();     // number of variable descriptors
		len += CommLink.INT_SIZE;            // number of variable descriptors
		for (int i = 0; i < size; i++) 
		{
			VariableDescriptor desc = (VariableDescriptor)m_descriptors.get(i);
			len += desc.writeSize(commLink);
		}
		return len;
   	}

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        // This throws NullPointerException if a null list was passed to the list constructor.
        m_descriptors.clear();
        m_descriptors = null;
    }

}
