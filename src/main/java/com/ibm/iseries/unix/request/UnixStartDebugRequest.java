package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixStartDebugRequest
//
//  Descripion: An instance of this class is used to represent a "start 
//              debug session" request to the 400 debug server.
//


public class UnixStartDebugRequest extends UnixRequest 
{
   // Instance variables
   private String m_pgmPath;
   private String m_pgmParms; 
   private String m_envVars; 
   private String m_srcPath; 
   private String m_pid; 
   private int    m_multiProc;
   private String m_command;
   private int    m_options;


   /**
    * Ctor
    */
   public UnixStartDebugRequest
   (
         String pgmPath, 
         String pgmParms, 
         String libPath, 
         String envVars, 
         String srcPath, 
         String pid, 
         int multiProc,
         String command,
         int options
   )
   {
      super(START_DEBUG);

      m_pgmPath = pgmPath;
      // trim() throws if pgmParms is null; an all-blank value becomes empty.
      m_pgmParms = pgmParms.trim();
      m_envVars = envVars;
      m_srcPath = srcPath;
      m_pid = pid;
      m_multiProc = multiProc;
      m_command = command;
      m_options = options;

      // fix-up the environment variables
      if (libPath.length() > 0)
      { 
         String keyVal = "LIBPATH=" + libPath;
         m_envVars = keyVal + " " + m_envVars;
      }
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
      size += cl.writeSize(m_pgmPath);
      size += cl.writeSize(m_pgmParms); 
      size += cl.writeSize(m_envVars); 
      size += cl.writeSize(m_srcPath); 
      size += cl.writeSize(m_pid); 
      // Four bytes for the multi-process int, sent between pid and command.
      size += CommLink.INT_SIZE;
      size += cl.writeSize(m_command);
      // Four bytes for the options int, which is written last.
      size += CommLink.INT_SIZE;
      return size;
   }


   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      cl.writeString(m_pgmPath);
      cl.writeString(m_pgmParms);
      cl.writeString(m_envVars);
      cl.writeString(m_srcPath);
      cl.writeString(m_pid);
      cl.writeInt(m_multiProc);
      cl.writeString(m_command);
      cl.writeInt(m_options);
   } 


   /**
    * Clean up the members, to remove any refs to objects that are not needed.
    */
   public void cleanUp()
   {
      m_pgmPath = null;
      m_pgmParms = null;
      m_envVars = null;
      m_srcPath = null;
      m_pid = null;
      m_command = null;
   } 

}
