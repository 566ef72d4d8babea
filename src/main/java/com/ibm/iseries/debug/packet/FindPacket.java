package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;

import java.awt.Toolkit;
import java.io.IOException;
import java.text.MessageFormat;

/**
 *  FindPacket represents a "Find" packet sent from the iSeries debugger daemon.
 *  If the searched-for text was found, the line where it was found is shown
 *  in the source view.  If the searched-for text was not found at all, then we
 *  display an appropriate error-type message.
 */
public class FindPacket extends DebuggerPacket
{
  /** A flag indicating that the direction of the search, should be done from
   *  the first line of the file to the last line. */
  public static final int FORWARD = 1;

  /** A flag indicating that the direction of the search, should be done from
   *  the last line of the file to the first line. */
  public static final int REVERSE = -1;

  /** The ID of the SourceView window where the find operation is being made. */
  private String m_viewId;

  /** The textual pattern being searched for. */
  private String m_text;

  /** This is the line number where the find operation started. */
  private int m_startLineNum;

  /** The direction the search pattern was done.  This will be either FORWARD
   *  or REVERSE to signify if the search direction went from the top of the
   *  file to the bottom of the file or vice-versa. */
  private int m_direction;

  /** A flag used to indicate if the search was done in a wrap-around mode. */
  private boolean m_wrap;

  /** If this value is greater than 0, then the search pattern was found.
   *  Otherwise, the search pattern was never found. */
  private int m_findLineNum;

  /**
   *  Constructs an instance of this class.  This constructor fulfills the
   *  Packet interface requirement that every Packet subclass has a public
   *  no-parm constructor.
   */
  public FindPacket()
  {
    super(DebuggerPacket.FIND);
  }

  /**
   *  Releases the resources held by this Packet.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_viewId = null;
    m_text   = null;
  }

  /**
   *  Reads in the remaining fields of this packet from its data stream.
   *
   *  @param  link the communications link
   *  @param  packetLen the length of the data following the packet header
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
    // Read order must match the daemon: view id, text, start line, direction, wrap flag, found
    // line.
    m_viewId       = link.readString();
    m_text         = link.readString();
    m_startLineNum = link.readInt();
    m_direction    = link.readInt();
    // Only the value 1 means wrap. Any other value reads as false.
    m_wrap         = (link.readInt() == 1);   // true or false
    m_findLineNum  = link.readInt();
  }

  /**
   *  Processing required after the packet is inflated and read.
   *  We examine the line number that the search text was found on.  If it was
   *  found, then the source view shows that line.  If the text was not found,
   *  then we display an appropriate error message and beep to denote that the
   *  find operation failed.
   */
  public void run()
  {
    // The clock is retracted first so that it comes down on every path through this method.
    m_ctxt.retractClock();

    // Line numbers start at 1, so 0 or a negative value means the text was not found.
    if (m_findLineNum > 0)
    {
      // Find the source being viewed and see if it contains the line number
      // where the text was found.  Otherwise, request that line from the
      // source view manager.
      DebugSource dbgSource = m_ctxt.getDesktop().getSource(m_viewId);

      if (dbgSource != null)
      {
        // The text is highlighted directly only when that line is already loaded in the view.
        // Otherwise the source view manager is asked to fetch the line and perform the find.
        if (dbgSource.containsLineNum(m_findLineNum))
        {
          dbgSource.findTextInLine(m_text, m_findLineNum, false, false);

          Object[] msgParms = {m_text, new Integer(m_findLineNum)};
          String   message  = MessageFormat.format(MRI.get("DBG_FIND_SUCCESSFUL_FMT"), msgParms);
          m_ctxt.setMessage(message);
        }
        else
        {
          SourceViewManager srcViewMgr = (SourceViewManager)
            m_ctxt.getManager("srcmgr");
          srcViewMgr.requestSourceViewFind(m_viewId, m_findLineNum, m_text);
        }
      }
    }
    else
    {
      Object[] msgParms = {m_text};
      String   message  = MessageFormat.format(MRI.get("DBG_FIND_FAILED_FMT"), msgParms);
      m_ctxt.setMessage(message);

      // Beep to indicate that the find operation failed.
      Toolkit tk = Toolkit.getDefaultToolkit();
      tk.beep();
    }

    // Fields are cleared only after every use of m_viewId and m_text above.
    cleanUp();
  }
}
