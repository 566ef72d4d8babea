/*
 * Switches how the communication link decodes strings: a mode of 1 turns Unicode strings on, and
 * any other value turns them off. Links other than UnixCommLink are left as they are. The change
 * takes effect inside read, so every string read afterwards uses it; run only cleans up.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.unix.UnixCommLink;

import java.io.IOException;

/**
 * UnixStringModePacket.java
 */
public class UnixStringModePacket
extends    UnixPacket {

   private final static int UNICODE = 1;
   private final static int ASCII   = 2;


   public UnixStringModePacket() {
      super(UnixPacket.STRING_MODE);
   }


   public void read(CommLink link, int pktSize)
   throws IOException {
      int mode;

      mode = link.readInt();

      if (link instanceof UnixCommLink) {
         ((UnixCommLink)link).setUnicodeStrings(mode == UNICODE);
      } // if
   }


   public void run() {
      cleanUp();
   }

}
