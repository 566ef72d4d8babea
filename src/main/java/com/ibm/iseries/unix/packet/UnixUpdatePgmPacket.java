/*
 * Receives an updated list of program descriptors from the server and passes it on as one
 * program-updated event marked as coming from the server. read sorts the descriptors by their
 * natural order. run copies them into an array for PgmEvent and fires the event through the
 * program manager, and then both the event and the packet are cleaned up.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * UnixUpdatePgmPacket.java
 */
public class UnixUpdatePgmPacket
extends    UnixPacket
implements DebugConstants {

   private ArrayList m_descriptors;
   private ISeriesMessage m_msgObj; // optional exception message


   public UnixUpdatePgmPacket() {
      super(UnixPacket.UPDATE_PGM);
   }


   /**
    * Calls clear on the list, so read must have run first.
    */
   public void cleanUp() {
      super.cleanUp();
      m_descriptors.clear();
      m_descriptors = null;
      m_msgObj = null;
   }


   public void read(CommLink link, int pktSize)
   throws IOException {
      int size;
      PgmDescriptor desc;

      size = link.readInt();
      m_descriptors = new ArrayList(size);

      for (int i = 0; i < size; ++i) {
         desc = new PgmDescriptor();
         desc.read(link);
         m_descriptors.add(desc);
      } // for

      // PgmDescriptor's own ordering decides the sequence in the array handed to the event.
      Collections.sort(m_descriptors);

      if (link.readInt() == 1) {
         m_msgObj = new ISeriesMessage();
         m_msgObj.read(link);
      } // if
   }


   public void run() {
      PgmDescriptor[] descList;
      PgmEvent event;

      if (m_msgObj == null) {
         descList = new PgmDescriptor[m_descriptors.size()];

         for (int i = 0; i < descList.length; ++i) {
            descList[i] = (PgmDescriptor)(m_descriptors.get(i));
         } // for

         event = new PgmEvent(this, PgmEvent.PGM_UPDATED, descList, PgmEvent.FROM_SERVER);
         ((PgmManager)(m_ctxt.getManager("pgmmgr"))).
            fireProgramUpdatedEvent(event);

         // The event is released as soon as fireProgramUpdatedEvent returns.
         event.cleanUp();
      }

      else {
         displayMessage(m_msgObj);
      }

      cleanUp();
   }

}
