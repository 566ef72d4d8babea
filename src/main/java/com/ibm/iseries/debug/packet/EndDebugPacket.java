package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.debugmanager.DebugManager;

import java.io.IOException;
import java.text.MessageFormat;

/**
 *  EndDebugPacket represents an "End Debug" packet sent from the debugger
 *  daemon.  This packet indicates either that the user had issued the 
 *  ENDDBG command or that the end of debug was initiated from the GUI.
 */
public class EndDebugPacket extends DebuggerPacket implements DebugConstants
{
  /** A private constant used to indicate that the End Debug request had 
   *  originated from an ENDDBG command. */
  private static final int ENDDBG_CMD = 0;

  /** A private constant used to indicate that the End Debug request had
   *  originated from the user's selection on the GUI. */
  private static final int GUI = 1;

  /** Stores the value that was set in the initiatedFrom field on this packet.*/
  private int m_initiatedFrom;

  /**
   * Constructs an instance of this class.  This constructor fulfills the Packet
   * interface requirement that every Packet subclass get a public no-parm
   * constructor.
   */
  public EndDebugPacket()
  {
    // The type is fixed here, and m_initiatedFrom stays 0 until read() fills it.
    super(DebuggerPacket.END_DEBUG);
  }

  /**
   *  Reads in the remaining fields of this packet from its data stream.
   *
   *  @param  link the communications link
   *  @param  packetLen the length of the data following the packet header which
   *           have already been read
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
    // This single int is the whole payload. Only ENDDBG_CMD is tested in run(), so any other
    // value, GUI included, takes the GUI path.
    m_initiatedFrom = link.readInt();
  }

  /**
   *  Processing required after the packet is inflated and read.<br>
   *  If this packet indicates that the user had issued the ENDDBG command,
   *  then the debug context is closed.<br>
   *  Otherwise, if the context is still open, the clock is cancelled, the
   *  context is cleared and any partner context is dealt with.
   */
  public void run()
  {
    // An ENDDBG command closes the whole context. The manager message is logged first, while the
    // job id can still be read from the context.
    if (m_initiatedFrom == ENDDBG_CMD)
    {
      // Log a message in the debug manager, if one exists.
      if (DebugManager.instanceValid())
      {
        Object[] msgParms = {Util.firstUpperJobId(m_ctxt.getJobId())};
        String   message  = MessageFormat.format
                    (MRI.get("DBGMGR_END_DEBUG_ISSUED_FMT"), msgParms);

        DebugManager.instance().logMsg(message);
      }

      m_ctxt.close();
    }
    else if (! m_ctxt.isClosed())
    {
      m_ctxt.cancelClock();
      // Reached only while the context is still open, so an end request that arrives after close
      // does nothing.
      m_ctxt.clear(7);

      if (m_ctxt.hasPartnerContext())
      {
        // A master drops its partner. A slave restarts its animation instead. A context that is
        // neither gets no further step.
        if (m_ctxt.isMasterContext())
        {
          m_ctxt.removePartnerContext();
        }
        else if (m_ctxt.isSlaveContext())
        {
          m_ctxt.startAnimation();
        }
      }
    }
  }
}
