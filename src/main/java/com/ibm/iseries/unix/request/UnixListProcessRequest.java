package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixListProcessRequest
//
//  Descripion: An instance of this class represents a request to get a list
//              of processes running on the system.  The request requires
//              a "command" name as well as the name of a user profile under
//              which the given "command" name must be running.
//

public class UnixListProcessRequest extends UnixRequest
{
   // Instance variables  
   private String m_cmd; 
   private String m_user;


   /**
    * Ctor
    */
   public UnixListProcessRequest(String cmd, String user)
   {
      super(LIST_PROCESS);
      m_cmd = cmd;
      m_user = user;
   }
    
    
   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      cl.writeString(m_cmd);
      // The literal "*ALL" is sent exactly as given; any other user name is case-folded according
      // to the server version.
      if ( !(m_user.equals("*ALL")) )
      {
         // OS/400 does not like lowercase user name.
         if (cl.getSystemVersion() < 5.2)
            cl.writeString(Util.upper(m_user));
         else  //5.2 or greater server, can handle lowercase usernames
            cl.writeString(Util.lower(m_user));
      }
      else
         cl.writeString(m_user);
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
      size += cl.writeSize(m_cmd);
      // The size uses the unconverted m_user; this matches only while upper or lower casing keeps
      // writeSize of the name unchanged.
      size += cl.writeSize(m_user);
      return size;
   }


   /**
    * Clean up the members, to remove any refs to objects that are not needed.
    */
   public void cleanUp()
   {
      // After cleanUp, write would throw NullPointerException, so it must only be called once the
      // request has been sent.
      m_cmd = null;
      m_user = null;
   } 
}
