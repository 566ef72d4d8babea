/*
 * Base for packets sent to the debug manager: it keeps the numeric type that identifies the packet
 * and leaves reading the body to subclasses.
 */
package com.ibm.iseries.debugmanager.packet;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Packet;

import java.io.IOException;

public abstract class DebugManagerPacket implements Packet
{
  /**
   * These type codes are what DebugManagerPacketInflater matches to choose LogPacket or
   * GraphicalDebugPacket.
   */
  public static final int LOG =  1000;
  public static final int GRAPHICAL_DEBUG =  1001;


  private int m_type = -1;

  public DebugManagerPacket(int type)
  {
    m_type = type;
  }

  public void setContext(DebugContext context)
  {
  }

  public int getType()
  {
    return m_type;
  }

  public void cleanUp()
  {
  }

  public abstract void read(CommLink commLink, int numLL) throws IOException;


}
