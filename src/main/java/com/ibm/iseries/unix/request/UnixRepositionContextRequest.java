package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixRepositionContextRequest
//
//  Descripion: An instance of this class represents a request to move 
//              the execution point of a given thread.
//

public class UnixRepositionContextRequest extends UnixRequest 
{
   // Instance variables  
   private String m_viewId;
   private int m_lineNum;
   private int m_callstackPos;


   /**
    * Ctor
    */
   public UnixRepositionContextRequest(String viewId, int lineNum, int callstackPos)
   {
      super(REPOSITION_CONTEXT);
      m_viewId = viewId;
      m_lineNum = lineNum;
      m_callstackPos = callstackPos;
   }
    

   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      // The order is view id, line number, then call stack position; writeSize counts the same
      // three fields.
      cl.writeString(m_viewId);
      cl.writeInt(m_lineNum);
      cl.writeInt(m_callstackPos);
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
      // Four bytes each for the line number and the call stack position ints.
      size += CommLink.INT_SIZE;
      size += CommLink.INT_SIZE;
      return size;
   }
}
