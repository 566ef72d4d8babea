package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.request.EndDebugRequest;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * This packet is sent from that gateway to notify the debugger that the program has completed.
 */
public class PgmCompletedPacket extends DebuggerPacket implements DebugConstants
{
  /**
   * Set by read() and only true when the gateway sends exactly 1; any other value means the job is
   * still alive.
   */
  private boolean m_jobTerminated;

  /**
   * Constructor
   */
  public PgmCompletedPacket()
  {
    super(DebuggerPacket.PGM_COMPLETED);
  }

  /**
   * Reads <code>PgmCompletedPacket</code> data.
   * @param commLink CommLink object
   * @param packetLen the length of the data following the packet header
   */
  public void read(CommLink commLink, int packetLen) throws IOException
  {
    m_jobTerminated = (commLink.readInt() == 1);
  }

  /**
   * Runs <code>PgmCompletedPacket</code> logic.
   */
  public void run()
  {
    // A packet that arrives after the context was closed is dropped before any event or message is
    // produced.
    if (m_ctxt.isClosed())
    {
      return;
    }

    ContextManager ctxtMgr = (ContextManager)m_ctxt.getManager("ctxtmgr");
    if (ctxtMgr == null)
    {
      return;
    }

    // Fire context event to indicate that the program has completed.
    ctxtMgr.fireContextEvent(new ContextEvent(this, ContextEvent.PROGRAM_COMPLETED));

    // The message is built before the desktop is cleared so the program path and job id are read
    // while the context still holds them.
    String msg = "";
    Object[] args;

    // Create a status message.
    if (m_ctxt.getPgmPath().length() > 0)
    {
      // Program completed.
      args = new Object[] {m_ctxt.getPgmPath()};
      msg = MessageFormat.format(MRI.get("DBG_PGM_COMPLETED_FMT"), args);
    }
    else
    {
      // Process completed.
      args = new Object[] {m_ctxt.getJobId()};
      msg = MessageFormat.format(MRI.get("DBG_PROCESS_COMPLETED_FMT"), args);
    }

    if (m_jobTerminated)
    {
      // Clear the desktop.
      m_ctxt.getDesktop().clear();
    }

    // Stop the animation of the active debug icon.
    m_ctxt.stopAnimation();

    // Set the active debug icon to the program completed icon.
    m_ctxt.setDebugIcon(6);

    // Display a status message.
    m_ctxt.setMessage(msg);

    // Determine if we should acknowledge the completion of the program.
    boolean ack = m_ctxt.getUserConfig().getBool("ackPgmCompletion", true);

    // With a partner, only the master shows the completion dialog and removes the partner; the
    // slave only disables the partner's run action and posts its clock.
    if (m_ctxt.hasPartnerContext())
    {
      if (m_ctxt.isMasterContext())
      {
        // Stop the animation of the active debug icon for the partner.
        m_ctxt.getPartnerContext().stopAnimation();

        // Set the active debug icon to the program completed icon for the partner.
        m_ctxt.getPartnerContext().setDebugIcon(6);

        if (ack)
        {
          // Display a message indicating that the program has ended.
          Util.infoMessage(m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), msg);
        }

        // Only when the job has ended; the acknowledgement setting only decides on the dialog.
        if (m_jobTerminated)
        {
          // Remove the partner.
          m_ctxt.removePartnerContext();
        }
      }
      else if (m_ctxt.isSlaveContext())
      {
        // Prevent the partner context from issuing a run request.
        m_ctxt.getPartnerContext().allowRunAction(false);

        // Post the clock.
        m_ctxt.getPartnerContext().postClock();
      }
    }
    else
    {
      if (ack)
      {
        // Display a message indicating that the program has ended.
        Util.infoMessage(m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), msg);
      }
    }

    // With or without a partner, one end debug request is sent per completed job.
    if (m_jobTerminated)
    {
      // Set the program environment to auto save.
      m_ctxt.getPgmEnv().autoSave();

      // Send an end debug request to the gateway.
      m_ctxt.sendRequest(new EndDebugRequest());
    }
    // Reset the decryption attempt counter.
    SourceViewPacket.m_decTimes = 0;
  }
}
