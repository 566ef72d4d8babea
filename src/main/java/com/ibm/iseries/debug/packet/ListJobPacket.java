package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.JobDescriptor;
import com.ibm.iseries.debug.dialog.BrowseJobDialog;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debugmanager.DebugManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 *  ListJobPacket represents a "List Jobs" packet sent from the daemon.
 *  We process a ListJobPacket by passing the jobs to an active browse job
 *  dialog.
 */
public class ListJobPacket extends DebuggerPacket
{
  /** This is an ArrayList of JobDescriptors for the listed jobs. */
  private ArrayList m_jobs;

  /** The iSeries message object. */
  private ISeriesMessage m_msgObj;

  /**
   *  Constructs an instance of this class.  This constructor fulfills the
   *  Packet interface requirement that every Packet subclass has a public
   *  no-parm constructor.
   */
  public ListJobPacket()
  {
    super(DebuggerPacket.LIST_JOB);
  }

  /**
   *  Releases the resources held by this Packet.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_jobs = null;
    m_msgObj = null;
  }

  /**
   *  Reads in the remaining fields of this Packet from the data stream.
   *
   *  @param  link the communications link
   *  @param  packetLen the length of the data following the packet header
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
    // The number of jobs is followed by that number of JobDescriptors.
    int i = 0;
    // A count of 0 gives an empty job list, but the message flag is still read after it.
    int max = link.readInt();
    m_jobs = new ArrayList(max);

    for (; i < max; ++i)
    {
      JobDescriptor jobDes = new JobDescriptor();
      jobDes.read(link);

      m_jobs.add(jobDes);
    }

    // The jobs are sorted by JobDescriptor's natural order, so JobDescriptor must be Comparable.
    Collections.sort(m_jobs);

    // Now, process any messages sent from the daemon.
    if (link.readInt() == 1)
    {
      m_msgObj = new ISeriesMessage();
      m_msgObj.read(link);
    }
  }

  /**
   *  Processing required after the packet is inflated and read.  We display
   *  any message and hand the jobs to an active browse job dialog.
   */
  public void run()
  {
    // A packet can arrive without a debug context, for example before a job is attached. The debug
    // manager window then owns any dialogs.
    DebugWindow owner = m_ctxt;
    if (owner ==  null)
    {
      owner = DebugManager.instance();
    }

    Dialog activeDialog = owner.getActiveDialog();
    if (m_msgObj != null)
    {
      String message   = Toolbox.instance().getMsgText(owner, m_msgObj);
      String msgHelp   = Toolbox.instance().getMsgHelp( m_msgObj );

      // A message is shown over the active dialog if there is one. Without a dialog, it is shown
      // only when a context exists, so with neither, the message is not displayed.
      if (activeDialog != null)
      {
        ISeriesMessageDialog msgDialog = new ISeriesMessageDialog(activeDialog, message, msgHelp);
        msgDialog.display();
      }
      else if (m_ctxt != null)
      {
        ISeriesMessageDialog msgDialog = new ISeriesMessageDialog(owner, message, msgHelp);
        msgDialog.display(owner);
      }
    }

    // The jobs go only to an active browse job dialog, and the instanceof test also rules out
    // null. They are handed over before cleanUp() clears the field.
    if (activeDialog != null &&
        activeDialog instanceof BrowseJobDialog)
    {
      ((BrowseJobDialog) activeDialog).setJobs(m_jobs);
    }

    cleanUp();
  }
}
