package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixResolveMethodRequest
//
//  Descripion: An instance of this class represents a "set breakpoint 
//              at method" or "run-to-method" request.
//              

public class UnixResolveMethodRequest extends UnixRequest
{
    // Action filter constants 
    public static final int GOTO = 1;
    /**
     * These action codes are sent as the first int of the request body.
     */
    public static final int BRKPT = 2;
    public static final int GOTO_FROM_VIEWID = 3;

    // Instance variables   
    private int m_action;
    private String m_method;

    /**
     * Ctor
     */
    public UnixResolveMethodRequest(int action, String method)
    {
       super(RESOLVE_METHOD);
       m_action = action;
       m_method = method;
    }
    

    /**
     * Write the request object out in "wire" format.
     *
     * @param cl The CommLink to write to.
     */
    public void write(CommLink cl) throws IOException 
    {
       // The action int precedes the method name; writeSize counts the 4 bytes first for the same
       // reason.
       cl.writeInt(m_action);
       cl.writeString(m_method);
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
       size += CommLink.INT_SIZE;
       size += cl.writeSize(m_method);
       return size;
    }


    /**
     * Clean up the members, to remove any refs to objects that are not needed.
     */
    public void cleanUp()
    {
       m_method = null;
    } 
}
