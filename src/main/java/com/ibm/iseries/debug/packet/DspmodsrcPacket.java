package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 *  DspmodsrcPacket represents a DSPMODSRC packet sent from the debugger
 *  daemon.  When the client receives a DspmodsrcPacket, it brings itself to
 *  the front.
 */
public class DspmodsrcPacket extends DebuggerPacket implements DebugConstants
{
  /**
   * Constructs an instance of this class.  This constructor fulfills the Packet
   * interface requirement that every Packet subclass has a public no-parm
   * constructor.
   */
  public DspmodsrcPacket()
  {
    // The no-parm constructor only fixes the packet type. All other state comes from read().
    super(DebuggerPacket.DSPMODSRC);
  }

  /**
   *  Reads in the remaining fields of this packet from its data stream.  This 
   *  packet does not actually arrive with any data.
   *
   * @param  link the communications link
   * @param  packetLen the length of the data following the packet header which
   *           have already been read
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
  }

  /**
   *  Processing required after the packet is inflated and read.  The client
   *  stops the animation, resets the debug icon, and brings itself to the
   *  front.
   */
  public void run()
  {
    // Steps run in order: stop the animation, reset the icon, then raise the window.
    m_ctxt.stopAnimation();
    m_ctxt.setDebugIcon(0, null);
    m_ctxt.bringToFront();
  }
}
