/*
 * Reports a watch being added, removed or failing, or all watches being cleared. It carries the
 * requester id, the watched variable's descriptor, the watch number, and the watched address as a
 * string with its length. The two-argument constructor leaves the numbers at 0 and the references
 * null.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.VariableDescriptor;

public class WatchEvent extends DebuggerEvent
{
  public static final int   WATCH_ADDED              = 0;
  public static final int   WATCH_REMOVED            = 1;
  public static final int   WATCH_ERROR              = 2;
  public static final int   CLEAR_ALL_WATCHES        = 3;
  
  private int m_requesterId;
  private VariableDescriptor m_descriptor;
  private int m_watchNum;
  private String m_watchAddr;
  private int m_watchLength;

  public WatchEvent(Object source, int type)
  {
    super(source, type);
  }

  public WatchEvent(Object source, int type, int requesterId, VariableDescriptor descriptor, int watchNum,
                    String watchAddr, int watchLength)
  {
    super(source, type);
    m_requesterId = requesterId;
    m_descriptor = descriptor;
    m_watchNum = watchNum;
    m_watchAddr = watchAddr;
    m_watchLength = watchLength;
  }

  /**
   * Clears only the references; the requester id, watch number and length remain readable.
   */
  public void cleanUp()
  {
    m_descriptor = null;
    m_watchAddr = null;
  }

  public int getRequesterId()
  {
    return (m_requesterId);
  }

  public VariableDescriptor getDescriptor()
  {
    return (m_descriptor);
  }

  public int getWatchNum()
  {
    return (m_watchNum);
  }
  
  public String getWatchAddress()
  {
    return (m_watchAddr);
  }
  
  public int getWatchLength()
  {
    return (m_watchLength);
  }
}
