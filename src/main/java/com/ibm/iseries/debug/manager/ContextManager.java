/*
 * Tracks where the debugged program is stopped and turns incoming context events into status
 * feedback. fireContextEvent is the hub. It stores the source and disassembly location from the
 * event and notifies each registered ContextListener. For CONTEXT_CHANGE it then picks one branch
 * by the event mask, which sets the debug icon, message, dialogs and active source. A run counter
 * is raised by runInitiated and lowered when a CONTEXT_CHANGE arrives; together with a 100 offset
 * added by allowRun(false), it decides runAllowed. A partner-step flag, set by
 * initializePartnerStep or synchronizePartnerStep, changes how the next halt and run completion
 * treat the partner context.
 */
package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.Breakpoints;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.request.MapContextRequest;
import com.ibm.iseries.debug.request.PauseRequest;
import com.ibm.iseries.debug.request.RefreshContextRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.text.MessageFormat;

public class ContextManager extends Manager implements DebugConstants
{
  /**
   * Key returned by getKey; managers are looked up on the DebugContext by such keys, as this class
   * does with "brkmgr" for breakpoints.
   */
  public static final String KEY = "ctxtmgr";

  protected DebugContext m_ctxt;
  /**
   * Current source view id; together with m_contextLineNum, "" and -1 mean no location, which
   * isValidContext rejects.
   */
  protected String m_contextViewId = "";
  protected int m_contextLineNum = -1;
  /**
   * Disassembly view and line, stored from each location event alongside the source view and line.
   */
  protected String m_asmContextViewId = "";
  protected int m_asmContextLineNum = -1;
  /**
   * True until the first CONTEXT_CHANGE after construction, clear or PROGRAM_COMPLETED, so
   * firstContextEvent is called once per program.
   */
  protected boolean m_firstContext = true;
  /**
   * Count of pending runs, plus 100 while runs are blocked by allowRun(false); runAllowed needs it
   * to be exactly 0.
   */
  protected int m_runCount;
  /**
   * Set while a partner-synchronized step is under way; cleared by clear or by the halt event that
   * ends the step.
   */
  protected boolean m_partnerSync;

  public ContextManager( DebugContext ctxt )
  {
    m_ctxt = ctxt;
  }

  public String getKey()
  {
    return KEY;
  }

  public void clear()
  {
    super.clear();
    m_contextViewId = "";
    m_contextLineNum = -1;
    m_asmContextViewId = "";
    m_asmContextLineNum = -1;
    m_firstContext = true;
    m_partnerSync = false;
    // Dropping the count to 0 also lifts any block set by allowRun(false).
    resetRunAllowed();
  }

  public void cleanUp()
  {
    super.cleanUp();
    m_ctxt = null;
    m_contextViewId = null;
    m_asmContextViewId = null;
  }

  /**
   * The 100 offset keeps a block apart from the pending-run count. For example, with one run
   * pending (1), allowRun(false) gives 101 and allowRun(true) brings it back to 1. Repeating a
   * call with the same flag changes nothing, because of the threshold checks.
   */
  public synchronized void allowRun( boolean allow )
  {
    if (allow)
    {
      if (m_runCount >= 100)
      {
        m_runCount -= 100;
        if (m_runCount < 0 )
        {
          m_runCount = 0;
        }
      }
    }
    else
    {
      if (m_runCount < 100)
      {
        m_runCount += 100;
      }
    }
  }

  public synchronized boolean runAllowed()
  {
    // True only when no run is pending and no block is in place.
    return (m_runCount == 0);
  }

  protected synchronized void resetRunAllowed()
  {
    m_runCount = 0;
  }

  /**
   * Every call should be matched by a CONTEXT_CHANGE context event, which calls runCompleted.
   */
  public synchronized void runInitiated()
  {
    // If the partner context may take run actions, its action group is marked not running while
    // this context runs; runCompleted sets it back to running.
    m_runCount++;
    if (m_ctxt.hasPartnerContext() && m_ctxt.getPartnerContext().runActionAllowed())
    {
      m_ctxt.getPartnerContext().getActionGroup().setPgmRunning(false);
    }
  }

  protected synchronized void runCompleted()
  {
    // Clamped at 0 so that an unmatched completion cannot leave the count at -1, where runAllowed
    // would report false.
    if (--m_runCount < 0)
    {
      m_runCount = 0;
    }

    if (m_ctxt.hasPartnerContext())
    {
      DebugContext partner = m_ctxt.getPartnerContext();

      // During a partner-synchronized step the partner's "pauset" action is not re-enabled here;
      // the halt branch of fireContextEvent clears the flag, so the next completion re-enables it.
      if (!m_partnerSync)
      {
        partner.supportAction("pauset", true);
      }
      
      if (partner.runActionAllowed())
      {
        partner.getActionGroup().setPgmRunning(true);
      }
    }
  }

  public boolean isValidContext()
  {
    // Requires a nonempty view id and a positive line; the initial "" and -1 fail both tests.
    return (m_contextViewId.length() > 0) && (m_contextLineNum > 0);
  }

  public String getContextViewId()
  {
    return m_contextViewId;
  }

  public int getContextLineNum()
  {
    return m_contextLineNum;
  }

  public String getAsmContextViewId()
  {
    return m_asmContextViewId;
  }

  public int getAsmContextLineNum()
  {
    return m_asmContextLineNum;
  }

  /**
   * With false, no request is sent; the stored location is replayed to listeners as a
   * CONTEXT_REFRESH event, which updates no message or icon.
   */
  public void refreshContext( boolean sendRequest )
  {
    if (sendRequest)
    {
      m_ctxt.sendRequest(new RefreshContextRequest());
    }
    else
    {
      fireContextEvent(new ContextEvent(this, ContextEvent.CONTEXT_REFRESH, m_contextViewId, m_contextLineNum));
    }
  }

  public void mapContext( String oldName, String newName )
  {
    if (isValidContext())
    {
      String viewId = m_contextViewId.equals(oldName) ? newName : m_contextViewId;
      MapContextRequest request = new MapContextRequest(m_contextViewId, m_contextLineNum, viewId);
      m_ctxt.sendRequest(request);
    }
  }

  public void initializePartnerStep()
  {
    // Marks the next halt as partner-synchronized without sending a pause, unlike
    // synchronizePartnerStep.
    m_partnerSync = true;
  }

  public void synchronizePartnerStep()
  {
    /* start the synchronized step for a partner thread */
    m_partnerSync = true;
    m_ctxt.sendRequest(new PauseRequest());
  }

  /**
   * CONTEXT_CHANGE, CONTEXT_REFRESH and CONTEXT_CALLSTACK store the new location,
   * PROGRAM_COMPLETED resets the first-context flag and the run count, and other types change no
   * state. State is updated before listeners run, so their getters see the new location. Only
   * CONTEXT_CHANGE goes on to the message and icon handling.
   */
  public void fireContextEvent( ContextEvent event )
  {
    int type = event.getType();
    switch (type)
    {
    case ContextEvent.CONTEXT_REFRESH:
    case ContextEvent.CONTEXT_CALLSTACK:
      // Refresh and call-stack events move the stored location but touch neither the first-context
      // flag nor the run count.
      m_contextViewId = event.getViewId();
      m_contextLineNum = event.getLineNum();
      m_asmContextViewId = event.getAsmViewId();
      m_asmContextLineNum = event.getAsmLineNum();
      break;
    case ContextEvent.CONTEXT_CHANGE:
      m_contextViewId = event.getViewId();
      m_contextLineNum = event.getLineNum();
      m_asmContextViewId = event.getAsmViewId();
      m_asmContextLineNum = event.getAsmLineNum();
      if (m_firstContext)
      {
        // The flag is cleared before the callback, so a nested CONTEXT_CHANGE raised during the
        // callback would not repeat it.
        m_firstContext = false;
        m_ctxt.firstContextEvent();
      }
      // CONTEXT_CHANGE marks the end of a run, so the run count drops here.
      runCompleted();
      break;
    case ContextEvent.PROGRAM_COMPLETED:
      m_firstContext = true;
      // Program end lifts any run block and pending count, and re-arms the first-context callback.
      resetRunAllowed();
      break;
    }

    // Listeners are notified for every event type, and only after the stored state has been
    // updated.
    for (int ii = 0, size = m_listeners.size(); ii < size; ++ii)
    {
      ((ContextListener)m_listeners.get(ii)).contextChanged(event);
    }

    // Mask feedback applies only to CONTEXT_CHANGE. The branches below are tested in order and the
    // first matching mask wins, so an event with a zero mask changes nothing further.
    if (type != ContextEvent.CONTEXT_CHANGE)
    {
      return;
    }

    int mask = event.getMask();

    if (event.isExceptionMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      ISeriesMessage msg = event.getMsgObj();
      String text = null;
      if (msg != null)
      {
        text = Toolbox.instance().getMsgText(m_ctxt, msg);
      }
      // If the message object yields no text, a line-number text is used instead and msg is
      // dropped. The plain error dialog is then shown rather than the message dialog with help.
      if ((text == null) || (text.length() == 0))
      {
        Object[] arguments = { new Integer(event.getLineNum()) };
        text = MessageFormat.format(MRI.get("DBG_EXCEPTION_AT_FMT"), arguments);
        msg = null;
      }
      m_ctxt.setDebugIcon(2, text);
      m_ctxt.setMessage(text);

      String msgText;
      // The dialog names the program path when one is set, otherwise the job id.
      if (m_ctxt.getPgmPath().length() > 0)
      {
        Object[] arguments = { m_ctxt.getPgmPath(), text };
        msgText = MessageFormat.format(MRI.get("DBG_EXCEPTION_DIALOG_FMT"), arguments);
      }
      else
      {
        Object[] arguments = { m_ctxt.getJobId(), text };
        msgText = MessageFormat.format(MRI.get("DBG_PROCESS_EXCEPTION_DIALOG_FMT"), arguments);
      }

      if (msg != null)
      {
        (new ISeriesMessageDialog(m_ctxt, msgText, Toolbox.instance().getMsgHelp(msg))).display(m_ctxt);
      }
      else
      {
        Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), msgText);
      }
    }
    else if (event.isBreakMask())
    {
      // look up breakpoint, see if it has a condition
      String condition = "";
      // Condition and thread id stay "" when no breakpoint is recorded at this view and line,
      // which selects the plain format.
      String threadId = "";
      BreakpointManager mgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
      Breakpoints breakpoints = mgr.getBreakpoints(event.getViewId());
      if (breakpoints != null)
      {
        BreakpointDescriptor desc = breakpoints.getDescriptor(event.getLineNum());
        if (desc != null)
        {
          condition = desc.getCondition();
          threadId = desc.getThreadId();
          ((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).selectBreakpoint(desc);
        }
      }

      String text;
      if (condition.length() > 0)
      {
        Object[] arguments = { new Integer(event.getLineNum()), condition, threadId };
        if (threadId.length() > 0)
        {
          text = MessageFormat.format(MRI.get("DBG_COND_TBREAK_AT_FMT"), arguments);
        }
        else
        {
          text = MessageFormat.format(MRI.get("DBG_COND_BREAK_AT_FMT"), arguments);
        }
      }
      else
      {
        Object[] arguments = { new Integer(event.getLineNum()), threadId };
        if (threadId.length() > 0)
        {
          text = MessageFormat.format(MRI.get("DBG_TBREAK_AT_FMT"), arguments);
        }
        else
        {
          text = MessageFormat.format(MRI.get("DBG_BREAK_AT_FMT"), arguments);
        }
      }
      m_ctxt.setDebugIcon(5, text);
      m_ctxt.setMessage(text);
      // A breakpoint hit raises the window even without a peer context, unlike most branches here.
      m_ctxt.bringToFront();
    }
    else if (event.isStepMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      Object[] arguments = { new Integer(event.getLineNum()) };
      String text = MessageFormat.format(MRI.get("DBG_STEP_COMPLETED_FMT"), arguments);
      m_ctxt.setDebugIcon(0, text);
      m_ctxt.setMessage(text);
    }
    else if (event.isWatchMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      // A watch hit is named from the monitors panel; an empty name falls back to showing the
      // watch number.
      String name = ((MonitorsPanel)m_ctxt.getPanel("monitors")).getWatchName(event.getWatchNum());
      Object[] arguments = null;
      String text;
      if (name.length() > 0)
      {
        arguments = new Object[] { new Integer(event.getLineNum()), name };
        text = MessageFormat.format(MRI.get("DBG_WATCH_AT_FMT"), arguments);
      }
      else
      {
        arguments = new Object[] { new Integer(event.getLineNum()), new Integer(event.getWatchNum()) };
        text = MessageFormat.format(MRI.get("DBG_WATCH_NUM_AT_FMT"), arguments);
      }
      m_ctxt.setDebugIcon(4, text);
      m_ctxt.setMessage(text);
    }
    else if (event.isHaltMask())
    {
      String text = null;
      // The signal number travels in the event's watch number field.
      int signal = event.getWatchNum();
      if (m_partnerSync)
      {
        /* step into the next statement for a thread synchronized halt */
        m_partnerSync = false; // reset before init step
        m_ctxt.getAction("stepin").run();
      }
      else
      {
        if (signal > 0)
        {
          if (m_ctxt.hasPeerContext())
          {
            m_ctxt.bringToFront();
          }

          // The warning dialog is titled with the signal name; for example, signal 11 gives
          // "SIGSEGV".
          String signalName = translateSignalName(signal);
          Object[] arguments = { String.valueOf(signal), signalName };
          text = MessageFormat.format(MRI.get("DBG_PGM_RECEIVED_SIGNAL_FMT"), arguments);
          Util.warnMessage(m_ctxt.getJFrame(), signalName, text);
        }
        else if (event.getLineNum() > 0)
        {
          if (m_ctxt.hasPeerContext())
          {
            m_ctxt.bringToFront();
          }

          Object[] arguments = { new Integer(event.getLineNum()) };
          text = MessageFormat.format(MRI.get("DBG_STOP_API_FMT"), arguments);
        }
        else if (event.getAsmLineNum() > 0)
        {
          // With only a disassembly line, text stays null, so the icon and message below receive
          // null.
          if (m_ctxt.hasPeerContext())
          {
            m_ctxt.bringToFront();
          }
        }
        m_ctxt.setDebugIcon(3, text);
        m_ctxt.setMessage(text);
      }
    }
    else if (event.isAsmExceptionMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      // A disassembly-level exception makes the disassembly the active source if it is shown but
      // not active.
      if (m_ctxt.isDisassemblyShown() && !m_ctxt.isDisassemblyActive())
      {
        m_ctxt.setActiveSource(m_ctxt.getDisassembly());
      }

      ISeriesMessage msg = event.getMsgObj();
      String text = null;
      if (msg != null)
      {
        text = Toolbox.instance().getMsgText(m_ctxt, msg);
      }
      // Same fallback as the source exception branch, except that the text carries the disassembly
      // address instead of a line number.
      if ((text == null) || (text.length() == 0))
      {
        Object[] arguments = { event.getAsmAddress() };
        text = MessageFormat.format(MRI.get("DBG_ASM_EXCEPTION_AT_FMT"), arguments);
        msg = null;
      }
      m_ctxt.setDebugIcon(2, text);
      m_ctxt.setMessage(text);

      String msgText;
      if (m_ctxt.getPgmPath().length() > 0)
      {
        Object[] arguments = { m_ctxt.getPgmPath(), text };
        msgText = MessageFormat.format(MRI.get("DBG_EXCEPTION_DIALOG_FMT"), arguments);
      }
      else
      {
        Object[] arguments = { m_ctxt.getJobId(), text };
        msgText = MessageFormat.format(MRI.get("DBG_PROCESS_EXCEPTION_DIALOG_FMT"), arguments);
      }

      if (msg != null)
      {
        (new ISeriesMessageDialog(m_ctxt, msgText, Toolbox.instance().getMsgHelp(msg))).display(m_ctxt);
      }
      else
      {
        Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), msgText);
      }
    }
    else if (event.isAsmStepMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      Object[] arguments = { event.getAsmAddress() };
      String text = MessageFormat.format(MRI.get("DBG_ASM_STEP_COMPLETED_FMT"), arguments);
      m_ctxt.setDebugIcon(0, text);
      m_ctxt.setMessage(text);
    }
    else if (event.isAsmBreakMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      // look up breakpoint
      BreakpointManager mgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
      // The breakpoint is looked up by disassembly view and line rather than by source location.
      Breakpoints breaks = mgr.getBreakpoints(event.getAsmViewId());
      if (breaks != null)
      {
        BreakpointDescriptor desc = breaks.getDescriptor(event.getAsmLineNum());
        if (desc != null)
        {
          ((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).selectBreakpoint(desc);
        }
      }

      Object[] arguments = { event.getAsmAddress() };
      String text = MessageFormat.format(MRI.get("DBG_ASM_BREAK_AT_FMT"), arguments);
      // A hidden disassembly is opened only when the desktop has no source view for the event's
      // disassembly view id.
      if (m_ctxt.isDisassemblyShown())
      {
        if (!m_ctxt.isDisassemblyActive())
        {
          m_ctxt.getDisassembly().viewRequestFocus();
          m_ctxt.setActiveSource(m_ctxt.getDisassembly());
        }
      }
      else
      {
        if (!m_ctxt.getDesktop().sourceExists(event.getAsmViewId()))
        {
          m_ctxt.showDisassembly(true, true);
          m_ctxt.getDisassembly().viewRequestFocus();
          m_ctxt.setActiveSource(m_ctxt.getDisassembly());
        }
      }
      m_ctxt.setDebugIcon(5, text);
      m_ctxt.setMessage(text);
      m_ctxt.bringToFront();
    }
    else if (event.isAsmHaltMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }

      Object[] arguments = { event.getAsmAddress() };
      String text = MessageFormat.format(MRI.get("DBG_ASM_HALT_FMT"), arguments);
      if (m_ctxt.isDisassemblyShown() && !m_ctxt.isDisassemblyActive())
      {
        m_ctxt.setActiveSource(m_ctxt.getDisassembly());
      }
      m_ctxt.setDebugIcon(3, text);
      m_ctxt.setMessage(text);
    }
    else if (event.isCurrentThreadMask())
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }
      // A current-thread change only updates the icon tooltip; the icon and message stay as they
      // were.
      m_ctxt.setDebugIconTooltip(MRI.get("DBG_CURRENT_THREAD_CHANGED"));
    }
    else if (mask != 0)
    {
      if (m_ctxt.hasPeerContext())
      {
        m_ctxt.bringToFront();
      }
      // Any other nonzero mask resets the icon with no text and clears the message.
      m_ctxt.setDebugIcon(0, null);
      m_ctxt.clearMessage();
    }
  }

  /**
   * Maps a signal number to its name through the table below; numbers missing from it, such as 26
   * or 40, give the DBG_UNKNOWN text.
   */
  private String translateSignalName( int signal )
  {
    String signalName;
    switch (signal)
    {
    case 1:
      signalName = "SIGHUP";
      break;
    case 2:
      signalName = "SIGINT";
      break;
    case 3:
      signalName = "SIGQUIT";
      break;
    case 4:
      signalName = "SIGILL";
      break;
    case 5:
      signalName = "SIGTRAP";
      break;
    case 6:
      signalName = "SIGABRT";
      break;
    case 7:
      signalName = "SIGEMT";
      break;
    case 8:
      signalName = "SIGFPE";
      break;
    case 9:
      signalName = "SIGKILL";
      break;
    case 10:
      signalName = "SIGBUS";
      break;
    case 11:
      signalName = "SIGSEGV";
      break;
    case 12:
      signalName = "SIGSYS";
      break;
    case 13:
      signalName = "SIGPIPE";
      break;
    case 14:
      signalName = "SIGALRM";
      break;
    case 15:
      signalName = "SIGTERM";
      break;
    case 16:
      signalName = "SIGURG";
      break;
    case 17:
      signalName = "SIGSTOP";
      break;
    case 18:
      signalName = "SIGTSTP";
      break;
    case 19:
      signalName = "SIGCONT";
      break;
    case 20:
      signalName = "SIGCHLD";
      break;
    case 21:
      signalName = "SIGTTIN";
      break;
    case 22:
      signalName = "SIGTTOU";
      break;
    case 23:
      signalName = "SIGIO";
      break;
    case 24:
      signalName = "SIGXCP";
      break;
    case 25:
      signalName = "SIGXFSZ";
      break;
    case 27:
      signalName = "SIGMSG";
      break;
    case 28:
      signalName = "SIGWINCH";
      break;
    case 29:
      signalName = "SIGPWR";
      break;
    case 30:
      signalName = "SIGUSR1";
      break;
    case 31:
      signalName = "SIGUSR2";
      break;
    case 32:
      signalName = "SIGPROF";
      break;
    case 33:
      signalName = "SIGDANGER";
      break;
    case 34:
      signalName = "SIGVTALRM";
      break;
    case 35:
      signalName = "SIGMIGRATE";
      break;
    case 36:
      signalName = "SIGPRE";
      break;
    case 37:
      signalName = "SIGVIRT";
      break;
    case 38:
      signalName = "SIGALRM1";
      break;
    case 39:
      signalName = "SIGWAITING";
      break;
    case 59:
      signalName = "SIGCPUFAIL";
      break;
    case 60:
      signalName = "SIGKAP/SIGGRANT";
      break;
    case 61:
      signalName = "SIGRETRACT";
      break;
    case 62:
      signalName = "SIGSOUND";
      break;
    case 63:
      signalName = "SIGSAK";
      break;
    default:
      signalName = MRI.get("DBG_UNKNOWN");
      break;
    }
    return signalName;
  }

}
