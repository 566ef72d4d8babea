/*
 * Carries a host request to start a graphical debugger and launches it: read takes the user and
 * job id from the link's data and the system name from the link itself, and run picks the debugger
 * by the form of the job id.
 */
package com.ibm.iseries.debugmanager.packet;

import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.debugmanager.DebugManager;
import com.ibm.iseries.pase.PaseDebugContext;

import java.io.IOException;
import java.text.MessageFormat;

public class GraphicalDebugPacket extends DebugManagerPacket
{
  private String m_user = "";
  private String m_jobId = "";
  private String m_system = "";
  public GraphicalDebugPacket()
  {
    super(DebugManagerPacket.GRAPHICAL_DEBUG);
  }

  public void read(CommLink commLink, int numLL) throws IOException
  {
    m_user = commLink.readString();
    m_jobId = commLink.readString();
    m_system = commLink.getSystem();
    // A job id containing a slash is passed through Util.firstUpperJobId; one without a slash,
    // which run sends as a process id, is kept as read.
    if(m_jobId.indexOf('/') >= 0)
    {
      m_jobId = Util.firstUpperJobId(m_jobId);
    }
  }

  public void run()
  {
    // A debug start that arrives after the debug manager closed is not acted on.
    if(!DebugManager.instanceValid())
      return;
    // The clock is shown while the debugger starts and is retracted once the launch call returns.
    DebugManager.instance().postClock();
    // A slash selects the ILE debugger with the -s, -u, -j and -p options; otherwise the id goes
    // to the PASE debugger as -pid.
    if(m_jobId.indexOf('/') >= 0)
    {
      Object[] args = {m_jobId};
      String msg = MessageFormat.format(MRI.get("DBGMGR_START_DEBUG_ISSUED_FMT"), args);
      DebugManager.instance().logMsg(msg);
      DebugManager.instance().logMsg(MRI.get("DBGMGR_STARTING_DEBUGGER"));
      IleDebugContext.createIleDebugger(new String[] {"-s", m_system, "-u", m_user, "-j", m_jobId, "-p", "        "}).bringToFront();
    }
    else
    {
      DebugManager.instance().logMsg(MRI.get("DBGMGR_STARTING_DEBUGGER"));
      PaseDebugContext.createPaseDebugger(new String[] {"-system", m_system, "-user", m_user, "-pid", m_jobId, "-reatt", "    "}).bringToFront();
    }
    DebugManager.instance().retractClock();
  }

}
