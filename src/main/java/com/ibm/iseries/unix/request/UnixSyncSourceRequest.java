package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixSyncSourceRequest
//
//  Description: An instance of this class represents a request to resolve
//			     a source line number to an assembler line.
//

public class UnixSyncSourceRequest extends UnixRequest 
{
   // Instance variables  
   private String m_viewId;
   private int m_lineNum; 


   /**
    * Ctor
    */
   public UnixSyncSourceRequest(String viewId, int lineNum)
   {
      super(SYNC_SOURCE);

      m_viewId = viewId;
      m_lineNum = lineNum;
   }


   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      cl.writeString(m_viewId);
      // The line number follows the view id on the wire; writeSize adds 4 bytes for it.
      cl.writeInt(m_lineNum);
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
      size += CommLink.INT_SIZE;
      return size;
   }


   /**
    * Clean up the members, to remove any refs to objects that are not needed.
    */
   public void cleanUp()
   {
      m_viewId = null;
   } 
}
