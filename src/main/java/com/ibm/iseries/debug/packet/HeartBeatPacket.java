package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * Packet carrying a beat id from the daemon. It does nothing when run; the id is only read back
 * through getBeatId().
 */
public class HeartBeatPacket extends DebuggerPacket
{
  /** The id of the heart beat. */
  private int m_beatId;


  /**
   *  Constructs an instance of this class.  This constructor fulfills the Packet
   *  interface requirement that every Packet subclass has a public no-parm
   *  constructor.
   */
  public HeartBeatPacket()
  {
    super(DebuggerPacket.HEART_BEAT);
  }

  /**
   * Retrieve the id of the heart beat.
   */
  public int getBeatId()
  {
    return m_beatId;
  }

  /**
   *  Reads in the remaining fields of this Packet from the data stream.
   *
   *  @param  link the communications link
   *  @param  packetLen the length of the data following the packet header
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
    // Get the beat id.
    m_beatId = link.readInt();
  }

  /**
   * Intentionally empty. Receiving and reading the packet is all the processing it needs.
   */
  public void run()
  {
  }
}
