/*
 * Sends a request to end the debugged process after the user confirms a message that names the
 * current job id.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.request.UnixKillProcessRequest;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * The <code>UnixKillPrcAction</code> class defines the Debug Kill Process
 * action for Unix.
 */
public class UnixKillPrcAction
    extends Action
{

  public UnixKillPrcAction()
  {
    super("kill", MRI.get("DBG_END_PROCESS_MENU"), KeyEvent.VK_F5,
        0, false);
  }


  public void run()
  {
    Object[] args = new Object[1];
    // The job id fills the single placeholder in the formatted message.
    args[0] = m_ctxt.getJobId();
    String msg = MessageFormat.format(MRI.get("DBG_END_PROCESS_FMT"), args);

    int response = Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"),
        msg);
    // Only a Yes answer sends the request; any other answer leaves the process alone.
    if (response == JOptionPane.YES_OPTION)
    {
      UnixKillProcessRequest req = new UnixKillProcessRequest();
      m_ctxt.sendRequest(req);
    }
  }
}
