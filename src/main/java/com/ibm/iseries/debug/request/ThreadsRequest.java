/*
 * Defines a THREADS debugger request whose only payload is one int action code, MINIMAL or
 * EXTENDED; write sends that int and writeSize reports its byte count.
 */
package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class ThreadsRequest extends DebuggerRequest
{
  public final static int MINIMAL  = 1;
  public final static int EXTENDED = 2;

  /**
   * Stays -1 only until the constructor runs; any int passed in is sent as given.
   */
  private int m_action = -1;


  public ThreadsRequest(int action)
  {
    super(THREADS);
    m_action = action;
  }


  public void write(CommLink link) throws IOException
  {
    link.writeInt(m_action);
  }

  public int writeSize(CommLink link)
  {
    int size = 0;                  // Current size of request info structure
    size += CommLink.INT_SIZE;     // m_action (int)
    return size;
  }
}
