package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixResolveSourceRequest
//
//  Description: An instance of this class represents a request to obtain the 
//               source file contents for the given file names.
//

public class UnixResolveSourceRequest extends UnixRequest 
{
   // Instance variables  
   private String[] m_filenames;


   /**
    * Ctor
    */
   public UnixResolveSourceRequest(String[] filenames)
   {
      super(RESOLVE_SOURCE);
      m_filenames = filenames;
   }
    

   /**
    * Write the request object out in "wire" format.
    *
    * @param cl The CommLink to write to.
    */
   public void write(CommLink cl) throws IOException 
   {
      // A null array throws here; an empty array sends just a count of 0.
      int len = m_filenames.length;

      // number of filenames
      cl.writeInt(len);

      // filenames 
      for (int i =0;i < len; ++i)
         cl.writeString(m_filenames[i]);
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
      // Four bytes for the filename count, then each string's encoded size.
      size += CommLink.INT_SIZE;
      for (int i =0;i < m_filenames.length; ++i)
         size += cl.writeSize(m_filenames[i]);
      return size;
   }


   /**
    * Clean up the members, to remove any refs to objects that are not needed.
    */
   public void cleanUp()
   {
      m_filenames = null;
   } 
}
