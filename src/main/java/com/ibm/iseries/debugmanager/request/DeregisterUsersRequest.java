/*
 * Sends the host a list of user names to deregister, written as a count followed by each name in
 * order.
 */
package com.ibm.iseries.debugmanager.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

public class DeregisterUsersRequest extends DebugManagerRequest
{
  private String[] m_users = null;

  public DeregisterUsersRequest(String[] users)
  {
    super(DebugManagerRequest.DEREGISTER);
    m_users = users;
  }

  /**
   * Must match write: for two users the size is INT_SIZE plus writeSize of each name, and an empty
   * array gives INT_SIZE alone with a count of zero.
   */
  public int writeSize(CommLink commLink)
  {
    int size = 0;
    size += CommLink.INT_SIZE; // m_users.length
    for (int i = 0; i < m_users.length; i++)
    {
      size += commLink.writeSize(m_users[i]);
    }
    return size;
  }

  public void write(CommLink commLink) throws IOException
  {
    commLink.writeInt(m_users.length);
    for (int i = 0; i < m_users.length; i++)
    {
      commLink.writeString(Util.upper(m_users[i]));
    }
  }

}
