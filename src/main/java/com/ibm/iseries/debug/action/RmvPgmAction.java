package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.request.RmvPgmRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action be taken when Remove Objects is to be done.
* Allows the user to select from a list of the modules what objects they
* would like to remove from the context.  When the OK button is pressed the
* request is created and sent.  If the Cancel button is pressed
* no request is created and no remove takes place.
**/
public class RmvPgmAction extends Action
{
   public static final String GIF = "/com/ibm/iseries/debug/dbg047.gif";
	public RmvPgmAction()
   {
		super("rmvpgm", MRI.get("DBG_REMOVE_PGM_MENU"),
            MRI.getIcon(0, GIF), KeyEvent.VK_F2, KeyEvent.SHIFT_MASK, false);
	}
	public void run()
   {
      ActionGroup group = m_ctxt.getActionGroup();
      // No dialog is shown when the group holds no programs.
      if (group.m_pgms == null || group.m_pgms.size() == 0) return;
      int len = group.m_pgms.size();
      String[] pgms = new String[len];
      for (int i = 0; i < len; i++) {
         pgms[i] = ((PgmDescriptor)group.m_pgms.get(i)).getPgmPath();
      }

      PickFromListDialog dialog = new PickFromListDialog(m_ctxt.getJFrame(),
                        MRI.get("DBG_CONFIRM_RMV_DIALOG_TITLE"),
                        MRI.get("DBG_PROGRAMS_TO_REMOVE_LABEL"),
                        MRI.get("DBG_REMOVE"), "dbgrmvobj", pgms,
                        PickFromListDialog.SELECT_ALL);
      dialog.display(m_ctxt);

      // if cancel was pressed exit function
      if (dialog.wasCanceled()) return;

      String[] selected = dialog.getSelectedItems();
      // When every item is selected, the list is sent unchanged.
      if (selected.length < len) {
         int i;
         // len is reused as the index into selected. The walk keeps programs matching the selected
         // paths in order and removes the rest. For A, B, C with A and C selected, B is removed.
         // group.m_pgms is changed in place.
         for (i = 0, len = 0; i < group.m_pgms.size(); i++) {
            // verify that the program was selected to be removed
            if (len < selected.length
                && ((PgmDescriptor)group.m_pgms.get(i)).getPgmPath().equals(selected[len])) {
               len++;
            } else {
               group.m_pgms.remove(i);
               // Step back so the element shifted into index i is checked next.
               i--;
            }
         }
      }

      // inform the host to remove the programs
      RmvPgmRequest req = new RmvPgmRequest(group.m_pgms);
      m_ctxt.sendRequest(req);

      // notify the env that it must be saved
      m_ctxt.getPgmEnv().setSaved(false);
	}
}
