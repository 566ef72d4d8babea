package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixDebugOptionsRequest
//
//  Descripion: An instance of this class represents a request to set the 
//              options of the Unix debugger.
//

public class UnixDebugOptionsRequest extends UnixRequest 
{
    // Instance variables 
    private String m_srcPath = "";
    /**
     * Holds -1 only until the constructor assigns it; every instance created through the
     * constructor overwrites it.
     */
    private int    m_multiProc = -1;
    private int    m_options;


    /**
     * Ctor
     */
    public UnixDebugOptionsRequest(String srcPath, int multiProc, int options)
    {
       super(DEBUG_OPT);
       m_srcPath = srcPath;
       m_multiProc = multiProc;
       m_options = options;
    }
    

    /**
     * Write the request object out in "wire" format.
     *
     * @param cl The CommLink to write to.
     */
    public void write(CommLink cl) throws IOException
    {
       // The wire order here (path, multi-process flag, options) must match writeSize and what the
       // server reads.
       cl.writeString(m_srcPath);
       cl.writeInt(m_multiProc);
       cl.writeInt(m_options);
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
       int size = 0;
       size += cl.writeSize(m_srcPath);
       // Four bytes each for the multi-process int and the options int written by write.
       size += CommLink.INT_SIZE;
       size += CommLink.INT_SIZE;
       return size;
    }
}
