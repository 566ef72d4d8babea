package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixStepRequest
//
//  Description: An instance of this class represents a step request.
//

public class UnixStepRequest extends UnixRequest 
{
   // Action constants 
   public static final int STEP_OVER = 1;
   /**
    * Action codes are written as the first int of the body.
    */
   public static final int STEP_OVER_SKIP_BREAKPOINTS = 2;
   public static final int STEP_INTO = 3;
   public static final int STEP_OUT = 4;
   public static final int STEP_OUT_SKIP_BREAKPOINTS = 5;
   public static final int STEP_ASM = 6;
 
   // Instance variables  
   private int m_action;
   private String m_viewId; 

   /**
    * Ctor
    * 
    * viewid: if null, replaced with an empty string.
    *
    */
   public UnixStepRequest(int action, String viewid)
   {
      super(STEP);
      m_action = action;  
      // A null view id becomes "" so that both writeString and writeSize get a non-null value.
      m_viewId = viewid == null ? "" : viewid;
   }


   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      cl.writeInt(m_action);
      cl.writeString(m_viewId);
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
      // 4 bytes for the action everything else for viewid
      return CommLink.INT_SIZE + cl.writeSize(m_viewId);
   }
}
