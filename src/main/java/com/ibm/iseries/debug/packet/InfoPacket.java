package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.panel.UnixLoadmapPanel;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 *  InfoPacket represents a "Information" packet sent from the iSeries debugger daemon.
 */
public class InfoPacket extends DebuggerPacket
{
  /** An action value indicating the packet's not-authorized condition. */
  private static final int NOT_AUTHORIZED = 1;

  /** An action value indicating that a thread is not under debug. */
  private static final int THREAD_NOT_DEBUGGABLE = 2;

  /** An action value indicating that the job is held. */
  private static final int JOB_IS_HELD = 3;

  /** An action value indicating that the job queue is held. */
  private static final int JOB_QUEUE_IS_HELD = 4;

  /** An action value indicating that a program was dynamically loaded. */
  private static final int PROGRAM_DYNAMICALLY_LOADED = 5;

  /** An action value indicating that a program was dynamically un-loaded. */
  private static final int PROGRAM_DYNAMICALLY_UNLOADED = 6;

  /** The form of an optionally library-qualified object name. */
  private static final Pattern QUALIFIED_OBJECT_NAME = Pattern.compile(
    "(\\*?[A-Za-z$#@][A-Za-z0-9$#@_.]{0,9}/)?[A-Za-z$#@][A-Za-z0-9$#@_.]{0,9}");

  /** The action for this information packet. */
  private int m_action;

  /** The data for this packet. */
  private String m_data;

  /** The communications link. */
  private CommLink m_commLink;

  /**
   *  Constructs an instance of this class.  This constructor fulfills the
   *  Packet interface requirement that every Packet subclass has a public
   *  no-parm constructor.
   */
  public InfoPacket()
  {
    // Only the action and the data string come from the stream. m_commLink is kept so that run()
    // can read its secure-connection preference later.
    super(DebuggerPacket.INFO);
  }

  /**
   *  Releases the resources held by this Packet.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_data = null;
  }

  /**
   *  Reads in the remaining fields of this Packet from the data stream.
   *
   *  @param  link the communications link
   *  @param  packetLen the length of the data following the packet header
   */
  public void read(CommLink link, int packetLen) throws IOException
  {
    // The data string means different things per action: a thread for THREAD_NOT_DEBUGGABLE, a job
    // queue path for JOB_QUEUE_IS_HELD, and a program for the load and unload actions.
    m_action = link.readInt();
    m_data   = link.readString();
    m_commLink = link;
  }

  /**
   *  Processing required after the packet is inflated and read.  We handle
   *  the condition indicated by the packet's action.
   */
  public void run()
  {
    // Action values without a case, including 0, are ignored.
    switch (m_action)
    {
      case NOT_AUTHORIZED:
        notAuthorized();
        break;

      case THREAD_NOT_DEBUGGABLE:
        threadNotDebuggable();
        break;

      case JOB_IS_HELD:
        jobIsHeld( m_commLink );
        break;

      case JOB_QUEUE_IS_HELD:
        jobQueueIsHeld( m_commLink );
        break;

      case PROGRAM_DYNAMICALLY_LOADED:
        programLoaded();
        break;

      case PROGRAM_DYNAMICALLY_UNLOADED:
        programUnloaded();
        break;
    }
  }

  /**
   *  Handle a Not Authorized condition.
   */
  private void notAuthorized()
  {
    // Any open dialog is disposed before the error is shown, so the error is not hidden behind it.
    Dialog activeDialog = m_ctxt.getActiveDialog();

    if (activeDialog != null)
    {
      activeDialog.dispose();
    }

    String message = MRI.get("DBG_NOT_AUTHORIZED");
    m_ctxt.setMessage(message);
    Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), message);
  }

  /**
   *  Handle a Thread Not Debuggable condition.
   */
  private void threadNotDebuggable()
  {
    Object[] msgParms   = { m_data };
    String   dialogMsg  = MessageFormat.format(MRI.get("DBG_THREAD_NOT_UNDER_DEBUG_FMT"), msgParms);

    Util.infoMessage( m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), dialogMsg );
  }

  /**
   *  Handle a Job Is Held condition for any debugger.
   *
   *  @param commLink The CommLink to use
   */
  private void jobIsHeld( CommLink commLink )
  {
    Object[] msgParms   = { m_ctxt.getJobId() };
    String   dialogMsg  = MessageFormat.format(MRI.get("DBG_JOB_IS_HELD_FMT"), msgParms);

    // The job is released only if the user answers YES. Any other answer leaves it held and shows
    // no clock.
    int confirm = Util.confirm( m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), dialogMsg );
    if( confirm == Util.YES )
    {
      m_ctxt.postClock();

      try
      {
        String system   = m_ctxt.getSystem();
        String user     = m_ctxt.getUser();
        String totp = null;
        // This is the default when no link was kept. Otherwise the link's own secure preference is
        // used for the new connection.
        int secureOption = PreferencesSecurityPage.TLS_USER_SETTING;
        if( commLink != null )
        {
          secureOption = commLink.getSecurePreference();
        }
        com.ibm.as400.access.AS400 as400;
        // A null AS400 skips the command and its messages, and only the clock is retracted.
        as400 = Toolbox.instance().getAS400( system, user, totp, secureOption, m_ctxt );
        if( as400 != null )
        {
          com.ibm.as400.access.CommandCall callObject = new com.ibm.as400.access.CommandCall( as400 );
          if( callObject.run( "QSYS/RLSJOB JOB(" + m_ctxt.getJobId() + ")" ) )
          {
            // Success.  Get the message.
            com.ibm.as400.access.AS400Message[] msglst = callObject.getMessageList();
            String message;
            if( msglst.length > 0 )
            {
              // The last message in the list is the one shown.
              message = msglst[msglst.length-1].getText();
            }
            else
            {
              message = MessageFormat.format( MRI.get( "DBG_JOB_RELEASED_OK_FMT" ), msgParms );
            }
            m_ctxt.setMessage( message );
          }
          else
          {
            // Call failed.  Get the error text.
            com.ibm.as400.access.AS400Message[] msglst = callObject.getMessageList();
            if( msglst.length > 0 )
            {
              ISeriesMessageDialog dialog;
              String message = msglst[msglst.length-1].getText();
              String help;
              try
              {
                // If loading the help fails, that failure is ignored, and whatever getHelp()
                // returns is still shown with the text.
                msglst[msglst.length-1].load();
              }
              catch( Throwable ex )
              {
              }
              help    = msglst[msglst.length-1].getHelp();
              dialog  = new ISeriesMessageDialog( m_ctxt, message, help );

              dialog.display( m_ctxt );
            }
            else
            {
              String message = MessageFormat.format( MRI.get( "DBG_JOB_RELEASED_ERROR_FMT" ), msgParms );
              m_ctxt.setMessage( message );
              Util.errorMessage( m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), message );
            }
          }
        }
      }
      catch( Throwable ex )
      {
        ex.printStackTrace();
      }
      // Reached after success, failure or an exception, so the clock posted above is always taken
      // down once the user has said yes.
      m_ctxt.retractClock();
    }
  }

  /**
   *  Handle a Job Queue Is Held condition for any debugger.
   *
   *  @param commLink The CommLink to use
   */
  private void jobQueueIsHeld( CommLink commLink )
  {
    // The path is shown with its first letter uppercased, but the command itself uses m_data
    // unchanged.
    Object[] msgParms   = { Util.firstUpperObjectPath(m_data) };
    String   dialogMsg  = MessageFormat.format(MRI.get("DBG_JOBQ_IS_HELD_FMT"), msgParms);

    int confirm = Util.confirm( m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), dialogMsg );
    if( confirm == Util.YES )
    {
      m_ctxt.postClock();

      try
      {
        String system   = m_ctxt.getSystem();
        String user     = m_ctxt.getUser();
        String totp = null;
        int secureOption = PreferencesSecurityPage.TLS_USER_SETTING;
        if( commLink != null )
        {
          secureOption = commLink.getSecurePreference();
        }
        com.ibm.as400.access.AS400 as400;
        as400 = Toolbox.instance().getAS400( system, user, totp, secureOption, m_ctxt );
        if( as400 != null )
        {
          com.ibm.as400.access.CommandCall callObject = new com.ibm.as400.access.CommandCall( as400 );
          // m_data is placed inside the command string. It is checked first, so only a plain name,
          // or a library/name pair, can reach the command. A value that fails the check goes to
          // the failure branch without running the command.
          if( isQualifiedObjectName( m_data ) &&
              callObject.run( "QSYS/RLSJOBQ JOBQ(" + m_data + ")" ) )
          {
            // Success.  Get the message.
            com.ibm.as400.access.AS400Message[] msglst = callObject.getMessageList();
            String message;
            if( msglst.length > 0 )
            {
              message = msglst[msglst.length-1].getText();
            }
            else
            {
              message = MessageFormat.format( MRI.get( "DBG_JOBQ_RELEASED_OK_FMT" ), msgParms );
            }
            m_ctxt.setMessage( message );
          }
          else
          {
            // Call failed.  Get the error text.
            com.ibm.as400.access.AS400Message[] msglst = callObject.getMessageList();
            if( msglst.length > 0 )
            {
              ISeriesMessageDialog dialog;
              String message = msglst[msglst.length-1].getText();
              String help;
              try
              {
                msglst[msglst.length-1].load();
              }
              catch( Throwable ex )
              {
              }
              help    = msglst[msglst.length-1].getHelp();
              dialog  = new ISeriesMessageDialog( m_ctxt, message, help );
              dialog.display( m_ctxt );
            }
            else
            {
              String message = MessageFormat.format( MRI.get( "DBG_JOBQ_RELEASED_ERROR_FMT" ), msgParms );
              m_ctxt.setMessage( message );
              Util.errorMessage( m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), message );
            }
          }
        }
      }
      catch( Throwable ex )
      {
        ex.printStackTrace();
      }
      m_ctxt.retractClock();
    }
  }

  /**
   *  Determines whether the given text is an optionally library-qualified
   *  object name.
   *
   *  @param path the text to examine
   *  @return true, if the text is an object name
   */
  private static boolean isQualifiedObjectName( String path )
  {
    // Null never matches. Each part is 1 to 10 characters and starts with a letter, $, # or @. For
    // example, "QGPL/MYJOBQ" and "*LIBL/MYJOBQ" match, but "MYJOBQ X" and an 11-character name do
    // not.
    return path != null && QUALIFIED_OBJECT_NAME.matcher( path ).matches();
  }

  /**
   *  Handle a Program Loaded condition for a UNIX Debugger.
   */
  private void programLoaded()
  {
    // If the context has no "loadmap" panel, the notice is not shown at all.
    UnixLoadmapPanel loadmapPanel = (UnixLoadmapPanel) m_ctxt.getPanel("loadmap");

    if (loadmapPanel != null)
    {
      // The panel is exposed before the modal notice, so it is visible while the message is
      // displayed.
      loadmapPanel.expose();

      Object[] msgParms   = { m_data };
      String message  = MessageFormat.format(MRI.get("DBG_PGM_DYNAMIC_LOAD_FMT"), msgParms);

      Util.infoMessage( m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), message );
    }
  }

  /**
   *  Handle a Program Unloaded condition for a UNIX Debugger.
   */
  private void programUnloaded()
  {
    // This mirrors programLoaded(), using the unload message.
    UnixLoadmapPanel loadmapPanel = (UnixLoadmapPanel) m_ctxt.getPanel("loadmap");

    if (loadmapPanel != null)
    {
      loadmapPanel.expose();

      Object[] msgParms   = { m_data };
      String message  = MessageFormat.format(MRI.get("DBG_PGM_DYNAMIC_UNLOAD_FMT"), msgParms);

      Util.infoMessage( m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), message );
    }
  }
}
