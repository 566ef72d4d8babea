package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.panel.VariablesPanel;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
 *  EvalVarPacket represents a "Evaluate a Variable" packet sent from the
 *  debugger daemon.  We process an EvalVarPacket by invoking our
 *  VariableManager to notify it of the event.  If the packet had indicated an
 *  error occurred, then the message is displayed instead.
 */
public class EvalVarPacket extends DebuggerPacket  implements DebugConstants
{
  /** The symbolic ID of the panel that originated this request to evaluate a
   *  variable. */
  private int m_panelId;

  /** The variable mask of the variables being evaluated. */
  private int m_varMask;

  /** This is an ArrayList of VariableDescriptors for the variables which were
   *  evaluated on this packet. */
  private ArrayList m_descriptors;

  /** The iSeries message object. */
  private ISeriesMessage m_msgObj;

  /**
   *  Constructs an instance of this class.  This constructor fulfills the
   *  Packet interface requirement that every Packet subclass has a public
   *  no-parm constructor.
   */
  public EvalVarPacket()
  {
    super(DebuggerPacket.EVAL_VAR);
  }

  /**
   *  Releases the resources held by this Packet.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_descriptors = null;
    m_msgObj      = null;
  }

  /**
   *  Reads in the remaining fields of this Packet from the data stream.
   *
   *  @param  link the communications link
   *  @param  packetLen the length of the data following the packet header
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
    // Fields are read in wire order: panel id, variable mask, count, descriptors, message flag,
    // and the optional message.
    m_panelId = link.readInt();
    m_varMask = link.readInt();

    // The number of variables is followed by that number of VariableDescriptors.
    int i = 0;
    // A count of 0 gives an empty list and reads no descriptors.
    int max = link.readInt();
    m_descriptors = new ArrayList(max);

    for (; i < max; ++i)
    {
      VariableDescriptor varObj = new VariableDescriptor();
      varObj.read(link);

      m_descriptors.add(varObj);
    }

    // Now, process any messages sent from the daemon.
    if (link.readInt() == 1)
    {
      m_msgObj = new ISeriesMessage();
      // The message is read only when the flag is 1. Any other flag value means no message bytes
      // follow.
      m_msgObj.read(link);
    }
  }

  /**
   *  Processing required after the packet is inflated and read.  We use the
   *  variable manager to update a VariablesPanel for our event.
   */
  public void run()
  {
    // A daemon message replaces the eval event, so listeners are not notified when an error
    // message came back.
    if (m_msgObj != null)
    {
      displayMessage(m_msgObj);

      // With exactly one variable, the originating panel drops that variable's dereference and
      // bounds state. Panel id 1 selects "locals" and 2 selects "monitors".
      if (m_descriptors.size() == 1)
      {
        VariablesPanel panel = null;

        switch (m_panelId)
        {
          case 1:
            panel = (VariablesPanel) m_ctxt.getPanel("locals");
            break;

          case 2:
            panel = (VariablesPanel) m_ctxt.getPanel("monitors");
            break;
        }

        panel.forgetDerefed((VariableDescriptor) m_descriptors.get(0));
        panel.forgetBounded((VariableDescriptor) m_descriptors.get(0));
      }
    }
    else
    {
      // Fire an eval event, if no message was returned from the daemon on
      // this packet.
      VariableManager varMgr = (VariableManager) m_ctxt.getManager("varmgr");
      varMgr.fireVariableEvent(new VariableEvent(this, VariableEvent.VARIABLES_EVALED,
                               m_panelId, m_descriptors, 0));
    }
    // The clock is retracted on both paths, and cleanUp() runs last so nothing is used after the
    // fields are cleared.
    m_ctxt.retractClock();
    cleanUp();
  }
}
