package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixPrimeStepRequest
//
//  Descripion: An instance of this class represents a request to "prime" a debug 
//              session which was just started.
//

public class UnixPrimeStepRequest extends UnixRequest 
{
   /**
    * Ctor
    */
   public UnixPrimeStepRequest()
   {
      // No body follows the type, so write and writeSize both contribute zero bytes.
      super(PRIME_STEP);
   }
    

   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      // No data to write
      return;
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
      // No data to place on the wire.
      return 0;
   }
}
