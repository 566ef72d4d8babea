/*
 * Base for requests sent from the debug manager to the host: each subclass reports its body size
 * through writeSize and emits that body through write, so the two must agree field for field.
 */
package com.ibm.iseries.debugmanager.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Request;

import java.io.IOException;

public abstract class DebugManagerRequest implements Request
{
  public static final int REGISTER = 1;
  public static final int DEREGISTER = 2;

  private int m_type = -1;

  public DebugManagerRequest(int type)
  {
    m_type = type;
  }

  public int getType()
  {
    return m_type;
  }

  public void cleanUp()
  {
  }

  public abstract int writeSize(CommLink commLink);
  public abstract void write(CommLink commLink) throws IOException;

}
