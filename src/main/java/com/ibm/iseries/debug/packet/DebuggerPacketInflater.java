package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.PacketInflater;

import java.io.IOException;

/**
 *  PacketInflater implementation that is used to inflate packets being received
 *  from the debugger daemon.
 */
public class DebuggerPacketInflater implements PacketInflater
{
  /** The debug context associated this packet inflater. */
  protected DebugContext m_ctxt = null;

  /**
   *  Constructs an instance of this class.
   *
   *  @param  ctxt the debug context associated with this packet inflater
   */
  public DebuggerPacketInflater(DebugContext ctxt)
  {
    m_ctxt = ctxt;
  }

  /**
   *  Given an iSeries Debugger packet type, and the length of the packet,
   *  inflates the appropriate packet subclass.
   *
   *  @param  link the communications link
   *  @param  packetType the type of the packet to be inflated
   *  @param  packetLen the length of the data following the packet header which
   *           had already been read
   *  @return the packet that was inflated<br>
   *           <b>null</b>, if inflatePacket() did not recognize the packet type
   */
  public Packet inflatePacket(CommLink link, int packetType, int packetLen)
  {
    Packet packetObj = null;

    switch (packetType)
    {
      case 1500:
        packetObj = new StartDebugPacket();
        break;

      case 1501:
        packetObj = new EndDebugPacket();
        break;

      case 1502:
        packetObj = new AddPgmPacket();
        break;

      case 1503:
        packetObj = new RmvPgmPacket();
        break;

      case 1504:
        packetObj = new SourceViewPacket();
        break;

      case 1505:
        packetObj = new LnBrkPacket();
        break;

      case 1506:
        packetObj = new ContextPacket();
        break;

      case 1507:
        packetObj = new ConsolePacket();
        break;

      case 1508:
        packetObj = new LocalsPacket();
        break;

      case 1509:
        packetObj = new CallStackPacket();
        break;

      case 1510:
        packetObj = new ThreadsPacket();
        break;

      case 1511:
        packetObj = new MonitorsPacket();
        break;

      case 1512:
        packetObj = new DspmodsrcPacket();
        break;

      case 1513:
        packetObj = new ModifyVarPacket();
        break;

      case 1514:
        packetObj = new EvalVarPacket();
        break;

      case 1515:
        packetObj = new ModifyThreadPacket();
        break;

      case 1516:
        packetObj = new PgmCompletedPacket();
        break;

      case 1517:
        packetObj = new WatchPacket();
        break;

      case 1518:
        packetObj = new AutoEvalPacket();
        break;

      case 1519:
        packetObj = new ClearPgmPacket();
        break;

      case 1520:
        packetObj = new ClearWatchAllPacket();
        break;

      case 1521:
        packetObj = new InfoPacket();
        break;

      case 1522:
        packetObj = new ListJobPacket();
        break;

      case 1523:
        packetObj = new FindPacket();
        break;

      case 1525:
        packetObj = new MemoryAddrPacket();
        break;

      case 1526:
        packetObj = new RegistersPacket();
        break;

      case 1527:
        packetObj = new AssemblerViewPacket();
        break;

      case 1528:
        packetObj = new MemoryExpPacket();
        break;

      case 1529:
        packetObj = new RemoteAttachPacket();
        break;

      case 1530:
        packetObj = new OperationProgressPacket();
        break;

      case 1531:
        packetObj = new SetOptionsPacket();
        break;

      case 1532:
        packetObj = new RedirectIOPacket();
        break;

      case 1533:
        packetObj = new TranslatePidPacket();
        break;

      case 1534:
        packetObj = new HeartBeatPacket();
        break;

      default:
        // Received a packet type that this class cannot handle.
        System.out.println("DebuggerPacketInflater.inflatePacket()  received " +
                           "unrecognized packet type=" + packetType);

        try
        {
          // Read the bytes for this packet so they don't get misconstrued as
          // part of the next packet.
          byte[] data = new byte[packetLen];
          link.readBytes(data);
        }
        catch (Throwable ex)
        {
          ex.printStackTrace();
        }

        break;
    }

    if (packetObj != null)
    {
      try
      {
        packetObj.setContext(m_ctxt);
        packetObj.read(link, packetLen);
      }
      catch (IOException ex)
      {
        System.out.println("DebuggerPacketInflater.inflatePacket  " +
                           "caught exception: " + ex.toString());
      }
    }

    return packetObj;
  }
}
