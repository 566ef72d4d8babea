package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixStartServerRequest
//
//  Descripion: An instance of this class is used to represent a "start 
//              debug server" request to the 400 debug server.
//


public class UnixStartServerRequest extends UnixRequest 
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
   private String m_user;


   /**
    * Ctor
    */
   public UnixStartServerRequest
   (
         String pgmPath, 
         String pgmParms, 
         String libPath, 
         String envVars, 
         String srcPath, 
         String pid, 
         int multiProc,
         String command,
         int options,
         String user
   )
   {
      super(START_SERVER);

      m_pgmPath = pgmPath;
      m_pgmParms = pgmParms.trim();
      m_envVars = envVars;
      m_srcPath = srcPath;
      m_pid = pid;
      m_multiProc = multiProc;
      // The command has each single quote doubled, while the program parms below have each quote
      // written four times.
      m_command = quoteIt(command);
      m_options = options;
      m_user = user;
      
      // fix-up the environment variables
      if (libPath.length() > 0)
      { 
         String keyVal = "LIBPATH=" + libPath;
         m_envVars = keyVal + " " + m_envVars;
      }

      // Each quote that appears in the program parms is written four times
      if ( (m_pgmParms.length() > 0) && (m_pgmParms.indexOf('\'') >= 0) )
      {
         // Starts at twice the original length.
         StringBuffer buf = new StringBuffer(m_pgmParms.length()*2);
         for (int i=0, j=m_pgmParms.length(); i<j; ++i)
         {
            char c = m_pgmParms.charAt(i);
            buf.append(c);
            if (c == '\'')
            {
               buf.append(c);
               buf.append(c);
               buf.append(c);
            }
         }
         m_pgmParms = buf.toString();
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

      // pgm path, pgm parms, env vars, src path, pid
      size += cl.writeSize(m_pgmPath);
      // Sizes are taken from the already escaped parms and command, so they match exactly what
      // write sends.
      size += cl.writeSize(m_pgmParms);
      size += cl.writeSize(m_envVars);
      size += cl.writeSize(m_srcPath);
      size += cl.writeSize(m_pid);

      // multi-process flag
      size += CommLink.INT_SIZE;

      // command
      size += cl.writeSize(m_command);

      // options
      size += CommLink.INT_SIZE;

      // user name
      size += cl.writeSize(m_user);

      // return the total serialized size
      return size;
   }


   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      // Write the pgm path etc

      cl.writeString(m_pgmPath);
      cl.writeString(m_pgmParms);
      cl.writeString(m_envVars);
      cl.writeString(m_srcPath);
      cl.writeString(m_pid);
      cl.writeInt(m_multiProc);
      cl.writeString(m_command);
      cl.writeInt(m_options);

      // OS/400 does not like lowercase user name, so need to send uppercase name.
      cl.writeString(Util.upper(m_user));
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
      m_user = null;
   } 


   // Doubles up every quote in the given string
   private String quoteIt(String input)
   { 
      // Input with no quote is returned unchanged. For example, a'b becomes a''b. A null input
      // throws NullPointerException.
      if ( (input.length() > 0) && (input.indexOf('\'') >= 0) )
      {
         StringBuffer buf = new StringBuffer(input.length()*2);
         for (int i=0, j=input.length(); i<j; ++i)
         {
            char c = input.charAt(i);
            buf.append(c);
            if (c == '\'')
            {
               buf.append(c);
            }
         }
         input = buf.toString();
      }
      return input;
   }

}
