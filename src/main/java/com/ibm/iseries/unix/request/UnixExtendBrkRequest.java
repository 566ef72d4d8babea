package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixExtendBrkRequest
//
//  Descripion: An instance of this class represents a request to either
//              set a breakpoint "style", or to set a breakpoint to 
//              be "sticky".  By base Unix functionality, a breakpoint will
//              be removed if it is set in a method (ie - not an mi
//              module).  This request, if "extend" is set to true, will
//              change this behavior so that the breakpoint is sticky.
//              If "extend" is false, the breakpoint style reverts to its
//              normal behavior - ie, normal removal upon mi method close.
//              

public class UnixExtendBrkRequest extends UnixRequest
{
   // Instance variables  
   private String  m_viewId;
   private boolean m_extend;


   /**
    * Ctor
    */
   public UnixExtendBrkRequest(String viewId, boolean extend)
   {
      super(EXTEND_BRK);
      m_viewId = viewId;
      m_extend = extend;
   }
    

   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      cl.writeString(m_viewId);
      // The boolean goes on the wire as a 4-byte int, 1 for extend and 0 otherwise, which is why
      // writeSize adds 4.
      cl.writeInt((m_extend==true) ? 1 : 0); 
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
      size += cl.writeSize(m_viewId);
      // Four bytes for the extend flag written as an int.
      size += CommLink.INT_SIZE;
      return size;
   }


   /**
    * Clean up the members, to remove any refs to objects that are not needed.
    */
   public void cleanUp()
   {
      // Only the string is released; the boolean holds no reference.
      m_viewId = null;
   } 
}
