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
    // Every packet built by this inflater is given this same context before its fields are read.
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
    // Stays null for an unrecognized type, and null is what the caller gets back in that case.
    Packet packetObj = null;

    // Each case only builds an empty packet of the matching subclass. The packet's own read()
    // consumes its packetLen bytes below, so a new type needs a case here and a read() that takes
    // exactly what the daemon sends.
    switch (packetType)
    {
      case DebuggerPacket.START_DEBUG:
        packetObj = new StartDebugPacket();
        break;

      case DebuggerPacket.END_DEBUG:
        packetObj = new EndDebugPacket();
        break;

      case DebuggerPacket.ADD_PGM:
        packetObj = new AddPgmPacket();
        break;

      case DebuggerPacket.RMV_PGM:
        packetObj = new RmvPgmPacket();
        break;

      case DebuggerPacket.SOURCE_VIEW:
        packetObj = new SourceViewPacket();
        break;

      case DebuggerPacket.LINE_BREAK:
        packetObj = new LnBrkPacket();
        break;

      case DebuggerPacket.CONTEXT:
        packetObj = new ContextPacket();
        break;

      case DebuggerPacket.CONSOLE:
        packetObj = new ConsolePacket();
        break;

      case DebuggerPacket.LOCALS:
        packetObj = new LocalsPacket();
        break;

      case DebuggerPacket.CALL_STACK:
        packetObj = new CallStackPacket();
        break;

      case DebuggerPacket.THREADS:
        packetObj = new ThreadsPacket();
        break;

      case DebuggerPacket.MONITORS:
        packetObj = new MonitorsPacket();
        break;

      case DebuggerPacket.DSPMODSRC:
        packetObj = new DspmodsrcPacket();
        break;

      case DebuggerPacket.MODIFY_VAR:
        packetObj = new ModifyVarPacket();
        break;

      case DebuggerPacket.EVAL_VAR:
        packetObj = new EvalVarPacket();
        break;

      case DebuggerPacket.MODIFY_THREAD:
        packetObj = new ModifyThreadPacket();
        break;

      case DebuggerPacket.PGM_COMPLETED:
        packetObj = new PgmCompletedPacket();
        break;

      case DebuggerPacket.WATCH:
        packetObj = new WatchPacket();
        break;

      case DebuggerPacket.AUTO_EVAL:
        packetObj = new AutoEvalPacket();
        break;

      case DebuggerPacket.CLEAR_PGM:
        packetObj = new ClearPgmPacket();
        break;

      case DebuggerPacket.CLEAR_WATCH_ALL:
        packetObj = new ClearWatchAllPacket();
        break;

      case DebuggerPacket.INFO:
        packetObj = new InfoPacket();
        break;

      case DebuggerPacket.LIST_JOB:
        packetObj = new ListJobPacket();
        break;

      case DebuggerPacket.FIND:
        packetObj = new FindPacket();
        break;

      case DebuggerPacket.MEMORY_ADDR:
        packetObj = new MemoryAddrPacket();
        break;

      case DebuggerPacket.REGISTERS:
        packetObj = new RegistersPacket();
        break;

      case DebuggerPacket.ASSEMBLER_VIEW:
        packetObj = new AssemblerViewPacket();
        break;

      case DebuggerPacket.MEMORY_EXP:
        packetObj = new MemoryExpPacket();
        break;

      case DebuggerPacket.REMOTE_ATTACH:
        packetObj = new RemoteAttachPacket();
        break;

      case DebuggerPacket.OPER_PROGRESS:
        packetObj = new OperationProgressPacket();
        break;

      case DebuggerPacket.SET_OPTIONS:
        packetObj = new SetOptionsPacket();
        break;

      case DebuggerPacket.REDIRECT_IO:
        packetObj = new RedirectIOPacket();
        break;

      case DebuggerPacket.TRANSLATE_PID:
        packetObj = new TranslatePidPacket();
        break;

      case DebuggerPacket.HEART_BEAT:
        packetObj = new HeartBeatPacket();
        break;

      default:
        // Received a packet type that this class cannot handle.
        System.out.println("DebuggerPacketInflater.inflatePacket()  received " +
                           "unrecognized packet type=" + packetType);

        // The payload of an unknown type is still read and thrown away. This keeps the stream in
        // step, so the next header starts at the right byte.
        try
        {
          // Read the bytes for this packet so they don't get misconstrued as
          // part of the next packet.
          byte[] data = new byte[packetLen];
          // A packetLen of 0 reads nothing. A negative length fails when the array is created, and
          // that failure is caught below like any read error.
          link.readBytes(data);
        }
        catch (Throwable ex)
        {
          ex.printStackTrace();
        }

        break;
    }

    // Only recognized packets get a context and read their own payload.
    if (packetObj != null)
    {
      try
      {
        // The context is set before read() so that the packet is fully prepared when it is run
        // later.
        packetObj.setContext(m_ctxt);
        packetObj.read(link, packetLen);
      }
      catch (IOException ex)
      {
        // The packet is still returned after a read failure, with only the fields read before the
        // exception filled in.
        System.out.println("DebuggerPacketInflater.inflatePacket  " +
                           "caught exception: " + ex.toString());
      }
    }

    return packetObj;
  }
}
