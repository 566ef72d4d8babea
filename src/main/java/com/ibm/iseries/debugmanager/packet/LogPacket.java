/*
 * Carries one line of text from the host that the debug manager shows in its log.
 */
package com.ibm.iseries.debugmanager.packet;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debugmanager.DebugManager;

import java.io.IOException;

public class LogPacket extends DebugManagerPacket
{
    private String m_logMsg = "";
    public LogPacket()
    {
      super(DebugManagerPacket.LOG);     
    }

    public void read(CommLink commLink, int numLL) throws IOException
    {
      // The whole body is a single string, and numLL is not consulted.
      m_logMsg = commLink.readString();
    }

    public void run()
    {
      // Logged as received, with no formatting, while the debug manager is open.
      if (DebugManager.instanceValid())
        DebugManager.instance().logMsg(m_logMsg);     
    }
}
