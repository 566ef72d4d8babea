/*
 * Describes one communication-link event as an int type code from the constants below. It can also
 * carry a Packet, which only the three-argument constructor sets.
 */
package com.ibm.iseries.debug.util;

import java.util.EventObject;

public class CommLinkEvent extends EventObject
{
   /**
    * Codes are not listed in value order: FAILED is -1 and CLOSED is 0, while the rest run from 1
    * to 12.
    */
   public static final int FAILED = -1;
   public static final int CONNECTING = 1;
   public static final int CONNECTED = 2;
   public static final int CLOSING = 3;
   public static final int CLOSED = 0;
   public static final int DROPPED = 4;
   public static final int ACCEPTING = 5;
   public static final int ACCEPTED = 6;
   public static final int CANCELED = 7;
   public static final int PORT_NOT_MAPPED = 8;
   public static final int DEBUG_PACKET = 9;
   public static final int AUTH_FAILED = 10;
   public static final int UNREACHABLE = 11;
   public static final int REFUSED = 12;

   private int m_type;
   private Packet m_packet = null;

   public CommLinkEvent(Object source, int type)
   {
      super(source);
      m_type = type;
   }

   public CommLinkEvent(Object source, int type, Packet packet)
   {
      super(source);
      m_type = type;
      m_packet = packet;
   }

   public int getType()
   {
      return m_type;
   }

   /**
    * Null unless the event was built with a packet.
    */
   public Packet getPacket()
   {
      return m_packet;
   }

}
