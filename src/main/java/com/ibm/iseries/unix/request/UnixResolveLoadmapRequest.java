package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

//------------------------------------------------------------------------------
//
//  CLASS: UnixResolveLoadmapRequest
//
//  Description: An instance of this class represents a request to obtain the list of 
//               program descriptors (load map) for all programs currently in the 
//               call stack.
//

public class UnixResolveLoadmapRequest extends UnixRequest 
{
    // Instance variables  
    private ArrayList m_descriptors = null;


    /**
     * Ctor
     */
    public UnixResolveLoadmapRequest(ArrayList descriptors)
    {
       super(RESOLVE_LOADMAP);
       m_descriptors = descriptors;
    }


    /**
     * Write the request object out in "wire" format.
     *
     * @param cl The CommLink to write to.
     */
    public void write(CommLink cl) throws IOException 
    {
       // num descriptors
       int numDescrs = m_descriptors.size();
       // The count goes first so the reader knows how many descriptors follow; an empty list sends
       // just a 4-byte zero.
       cl.writeInt(numDescrs);

       // pgm descriptor list
       for (int i =0;i < numDescrs; ++i)
          ((PgmDescriptor)m_descriptors.get(i)).write(cl);
    } 


    /** 
     * Returns the number of bytes required to store this request's data in 
     * "wire" format.
     * 
     * @param cl The CommLink that the request will be written to.
     *
     * @return The number of bytes used for storing this request's data in
     *         "wire" format.
     */
    public int writeSize(CommLink cl)
    {
       // Initialize the serialized size
       int size = 0;
    
       // The number of pgm descriptors from the list of 
       // program descriptors.
       int numDescrs = m_descriptors.size();

       // Add the size of an int to indicate the 
       // number of pgm descriptors in the list.
       size += CommLink.INT_SIZE;

       // add up the size of each pgm descriptor
       for (int i =0;i < numDescrs; ++i)
          size += ((PgmDescriptor)m_descriptors.get(i)).writeSize(cl);
    
       // For example, two descriptors of 10 and 12 bytes give 4 + 10 + 12 = 26.
       return size;
    }


    /**
     * Clean up the members, to remove any refs to objects that are not needed.
     */
    public void cleanUp()
    {
       // With the list cleared, both write and writeSize would throw NullPointerException, so this
       // must come after sending.
       m_descriptors = null;
    } 
}
