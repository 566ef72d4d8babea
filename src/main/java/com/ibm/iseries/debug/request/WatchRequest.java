/*
 * Builds a WATCH request that adds or removes a watch, writing the action code, then the variable
 * descriptor, then the watch number, in that fixed order; writeSize sums the same three parts in
 * step with write.
 */
package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class WatchRequest extends DebuggerRequest
{
  public static final int RMV_WATCH = 0;
  public static final int ADD_WATCH = 1;

  private int          m_action   = -1;
  private VariableDescriptor m_variable = null;
  private int          m_watchNum = -1;


  public WatchRequest(int action, VariableDescriptor variable, int watchNum)
  {
    super(WATCH);
    
    m_action   = action;
    m_variable = variable;
    m_watchNum = watchNum;
  }


  public void write(CommLink link) throws IOException
  {
    link.writeInt(m_action);
    // The descriptor writes itself and must be non-null; cleanUp sets it to null, so write and
    // writeSize belong before cleanUp.
    m_variable.write(link);
    link.writeInt(m_watchNum);
  }

  public int writeSize(CommLink link)
  {
    int size = 0;                  // Current size of request info structure
    size += CommLink.INT_SIZE;     // m_action (int)
    size += m_variable.writeSize(link);
    size += CommLink.INT_SIZE;     // m_watchNum (int)
    
    return size;
  }
  
  public void cleanUp()
  {
    super.cleanUp();
    m_variable = null;
  }
}
