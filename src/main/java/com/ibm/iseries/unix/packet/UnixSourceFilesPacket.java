/*
 * Receives the list of source file names from the server, sorts it, and hands it to the files
 * panel when that panel exists; otherwise it shows the server's message.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.unix.panel.UnixFilesPanel;

import java.io.IOException;

/**
 * UnixSourceFilesPacket.java
 */
public class UnixSourceFilesPacket
extends    UnixPacket {

   private java.util.ArrayList m_files; // the list of strings (files)
   private ISeriesMessage m_msgObj;


   public UnixSourceFilesPacket() {
      super(UnixPacket.SOURCE_FILES);
   }


   /**
    * Calls clear on the list, so read must have run first.
    */
   public void cleanUp() {
      super.cleanUp();
      m_files.clear();
      m_files = null;
      m_msgObj = null;
   }


   public void read(CommLink link, int pktSize)
   throws IOException {
      int size;

      size = link.readInt();
      m_files = new java.util.ArrayList(size);

      for (int i = 0; i < size; ++i) {
         m_files.add(link.readString());
      } // for

      // The names are sorted by natural String order, which is case-sensitive, before the panel
      // sees them.
      java.util.Collections.sort(m_files);

      if (link.readInt() == 1) {
         m_msgObj = new ISeriesMessage();
         m_msgObj.read(link);
      } // if
   }


   public void run() {
      UnixFilesPanel filesPanel;

      if (m_msgObj == null) {
         filesPanel = (UnixFilesPanel)(m_ctxt.getPanel("files"));

         // When there is no files panel, the list is simply dropped.
         if (filesPanel != null) {
            filesPanel.setFiles(m_files);
         } // if
      }

      else {
         displayMessage(m_msgObj);
      }

      cleanUp();
   }

}
