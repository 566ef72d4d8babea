package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixRestartDebugRequest
//
//  Descripion: An instance of this class represents a request to restart the 
//              debug system.
//              

public class UnixRestartDebugRequest extends UnixRequest
{
   /**
    * Ctor
    */
   public UnixRestartDebugRequest()
   {
      // This request has no body, so write emits nothing and writeSize returns 0.
      super(RESTART_DEBUG); 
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
      return 0;
   }
}
