/*
 * Maps an incoming packet type code to a packet object and has that packet read its body from the
 * link, with numLL passed through unchanged. Debug manager, debugger job list and Unix process
 * list types are recognised.
 */
package com.ibm.iseries.debugmanager.packet;

import com.ibm.iseries.debug.packet.DebuggerPacket;
import com.ibm.iseries.debug.packet.ListJobPacket;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.PacketInflater;
import com.ibm.iseries.unix.packet.UnixListProcessPacket;
import com.ibm.iseries.unix.packet.UnixPacket;

import java.io.IOException;

public class DebugManagerPacketInflater implements PacketInflater
{

  public DebugManagerPacketInflater()
  {
  }

  public Packet inflatePacket(CommLink commLink, int type, int numLL)
  {
    Packet p = null;
    switch(type)
    {
      case DebugManagerPacket.LOG:
        p = new LogPacket();
        break;
      case DebugManagerPacket.GRAPHICAL_DEBUG:
        p = new GraphicalDebugPacket();
        break;
      case DebuggerPacket.LIST_JOB: // list jobs
        p = new ListJobPacket();
        break;
      case UnixPacket.LIST_PROCESS: // list processes
        p = new UnixListProcessPacket();
        break;
      // An unknown type leaves p null, so nothing is read from the link and null is returned.
      default:
    }
    if(p != null)
    {
      try
      {
        p.read(commLink, numLL);
      }
      catch (IOException e)
      {
        // A read failure is only printed, and the packet is still returned with whatever fields
        // were set before the failure.
        System.out.println("DebugManagerPacketInflater.inflatePacket " + " caught exception: " + e.toString());
      }
    }
    return p;
  }
}
