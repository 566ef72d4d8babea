package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixKillProcessRequest
//
//  Descripion: The instance of this class represents a request for asking
//              the Unix debugger to kill the process that it created for
//              its own use.
//

public class UnixKillProcessRequest extends UnixRequest 
{
    /**
     * Ctor
     */
    public UnixKillProcessRequest()
    {
       // This request carries only its type; write sends no body and writeSize reports 0, and the
       // two must stay in step.
       super(KILL_PROCESS);
    }
    

    /**
     * Write the request object out in "wire" format.
     *
     * @param cl The CommLink to write to.
     */
    public void write(CommLink cl) throws IOException 
    {
       // Nothing to write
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
       // Must stay 0 while write emits nothing, since the size and the bytes written have to
       // agree.
       return 0;
    }
}
