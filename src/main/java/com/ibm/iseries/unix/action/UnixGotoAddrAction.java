/*
 * Maps an address typed by the user to a line in the active source view's module and moves there.
 * The module's start and end addresses fill the prompt label and also bound the address dialog.
 * The line is either shown locally or, when the view does not hold it, requested from the source
 * view manager.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.dialog.UnixAddressDialog;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;

/**
 * The <code>UnixGotoAddrAction</code> class generates the Goto Address
 * action.
 */
public class UnixGotoAddrAction
    extends Action
{


  public UnixGotoAddrAction()
  {
    super("goaddr", MRI.get("DBG_GOTO_ADDRESS_MENU"), KeyEvent.VK_A,
        KeyEvent.SHIFT_MASK, false);
  }


  public void run()
  {
    DebugSource source = m_ctxt.getActiveSource();
    // Nothing happens when there is no active source.
    if (source != null)
    {
      String sourceViewId = source.getViewId();
      ModuleDescriptor module = ((PgmManager)m_ctxt.getManager("pgmmgr"))
          .getModule(sourceViewId);
      Object[] args = new Object[2];
      // The module is used without a null check, so the view id must map to a module known to the
      // program manager.
      args[0] = module.getStartAddress();
      args[1] = module.getEndAddress();
      String inputLabel = MessageFormat.format(
          MRI.get("DBG_ENTER_ADDRESS_LABEL_FMT"), args);
      UnixAddressDialog dlg = new UnixAddressDialog(m_ctxt,
          MRI.get("DBG_GOTO_ADDRESS"), inputLabel, module.getStartAddress(),
          module.getEndAddress());
      dlg.display(m_ctxt);
      if (!dlg.wasCanceled())
      {
        int byteOffset = dlg.getAddress().difference(module.getStartAddress());
        int lineNum = (byteOffset / 4) + 1;
        // A full source, or one that already holds the line, jumps to it directly; otherwise the
        // manager requests the part of the view that contains the line.
        if (source.isFullSource() || source.containsLineNum(lineNum))
          source.gotoLine(lineNum);
        else
          ((SourceViewManager)m_ctxt.getManager("srcmgr"))
              .requestSourceViewLineNum(sourceViewId, lineNum);
      }
    }
  }
}
