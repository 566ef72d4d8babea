package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixResumeRequest
//
//  Description: An instance of this class is used to represent a "resume" request
//               to the debug server.
//

public class UnixResumeRequest extends UnixRequest 
{
   private String m_viewId;

   /**
    * Ctor
    */
   public UnixResumeRequest(String viewId)
   {
      // The view id is the whole body; writeSize is therefore just that string's size.
      super(RESUME);
      m_viewId = viewId;
   }


   /**
    * Returns the number of bytes required to store this request's data in
    * "wire" format.
    *
    * @return The number of bytes needed to store this request's data in
    *         "wire" format.
    */
   public int writeSize(CommLink cl)
   {
      int size = 0;
      size += cl.writeSize(m_viewId);
      return size; 
   }
    

   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      cl.writeString(m_viewId);
   } 
}
