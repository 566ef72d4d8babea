/*
 * Defines a TRANSLATE_PID debugger request whose only payload is one int process id; write sends
 * it and writeSize reports the matching byte count.
 */
package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class TranslatePidRequest extends DebuggerRequest
{
  private int m_pid;


  public TranslatePidRequest(int pid)
  {
    super(TRANSLATE_PID);
    m_pid = pid;
  }


  public void write(CommLink link) throws IOException
  {
    link.writeInt(m_pid);
  }

  public int writeSize(CommLink link)
  {
    int size = 0;                  // Current size of request info structure
    size += CommLink.INT_SIZE;     // m_pid (int)
    return size;
  }
}
