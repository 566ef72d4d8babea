/*
 * Opens a disassembly view at an address. The address comes from the cursor in the memory panel,
 * or from the address stored in the action group when another panel is active. Both paths go
 * through GotoDsmFromAddress, which turns a byte count into a line count for the source view
 * request.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.request.SourceViewRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 * The <code>UnixGotoDsmAction</code> class defines the Goto
 * Disassembly action.
 */
public class UnixGotoDsmAction
    extends Action
{

  public UnixGotoDsmAction()
  {
    super("godsm", MRI.get("DBG_GOTO_DSM_MENU"), KeyEvent.VK_G,
        KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK, false);
  }


  public void run()
  {
    m_ctxt.clearMessage();
    TabPanel panel = m_ctxt.getActivePanel();
    if (panel != null)
    {
      // In the memory panel, the address at the cursor is aligned to four bytes and the panel's
      // byte count sets the span.
      if (panel.getKey().equals("memory"))
      {
        MemoryAddrPanel memPanel = (MemoryAddrPanel)panel;
        MemoryAddress addr = memPanel.getAddressAtCursor().align(4);
        if (addr != null)
          GotoDsmFromAddress(addr.toString(), memPanel.getByteCount());
      }
      else
      {
        // Other panels use the action group's address, and a null or empty address sends nothing.
        // The span comes from the user config key "asmMaxLines", which defaults to 200.
        String address = m_ctxt.getActionGroup().m_address;
        if (address != null && address.length() > 0)
        {
          GotoDsmFromAddress(address, m_ctxt.getUserConfig().getInt(
              "asmMaxLines", 200));
        }
      }
    }
  }


  /**
   * Prefixes the address with "0x" and asks for byteCount / 4 lines starting at 0. A byte count of
   * 256 requests 64 lines, and the default of 200 requests 50.
   */
  protected void GotoDsmFromAddress(String address, int byteCount)
  {
    SourceViewRequest req = new SourceViewRequest("0x" + address, 0,
        byteCount / 4, SourceViewManager.getUnicodeSrc());
    m_ctxt.sendRequest(req);
  }
}
