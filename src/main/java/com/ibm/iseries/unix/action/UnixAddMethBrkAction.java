/*
 * Prompts for a method name and sends a request to resolve it as a breakpoint. The last name
 * entered is kept so the next prompt starts with it.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.request.UnixResolveMethodRequest;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixAddMethBrkAction</code> class defines the Debug->Add
 * Method Breakpoint action.
 */
public class UnixAddMethBrkAction
    extends Action
{

  /**
   * Holds the previous method name, used as the dialog's default text. It starts empty and changes
   * only after a non-empty name has been sent.
   */
  private String      m_lastMethod  = "";


  public UnixAddMethBrkAction()
  {
    super("addmbrk", MRI.get("DBG_ADD_METHOD_BRK_MENU"), KeyEvent.VK_F6,
        KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK, false);
  }


  public void run()
  {
    String methodName = Util.getInput(m_ctxt.getJFrame(),
        MRI.get("DBG_ADD_METHOD_BRK_DIALOG_TITLE"),
        MRI.get("DBG_ENTER_METHOD_LABEL"), m_lastMethod);
    // A null result or an empty string sends nothing and leaves the remembered name as it was.
    if (methodName != null && methodName.length() > 0)
    {
      m_ctxt.postClock();
      UnixResolveMethodRequest req = new UnixResolveMethodRequest(
          UnixResolveMethodRequest.BRKPT, methodName);
      m_ctxt.sendRequest(req);
      m_lastMethod = methodName;
    }
  }
}
