/*
 * Deletes breakpoint groups chosen in the action group. If the selection is as large as the
 * manager's whole group count it shows an error. Otherwise it lists the names in a confirmation
 * dialog and removes only the ones still selected there, then marks the program environment
 * unsaved.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 *  Delete one or more breakpoint groups.
 *
 */
public class DltBrkGrpAction extends Action
{
	//
	// Constants.
	//

	public static final String GIF = "/com/ibm/iseries/debug/dbg044.gif";


	//
	// Constructors.
	//

	public DltBrkGrpAction()
	{
		super("dgrp", MRI.get("DBG_DELETE_GROUP_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F8, KeyEvent.SHIFT_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		BreakpointGroupManager groupmgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
		ArrayList groupNames = m_ctxt.getActionGroup().m_groups;

		// Cannot delete all of the groups...
		int cnt = groupNames.size();
		// Only counts are compared: with 3 groups defined and 3 selected the error shows and
		// nothing is deleted, but with 2 of 3 selected the dialog opens.
		if (cnt == groupmgr.getGroupCount())
		{
			String title = MRI.get("DBG_DELETE_GROUP_DIALOG_TITLE");
			String msg = MRI.get("DBG_DELETE_ALL_GROUPS_ERROR");
			Util.errorMessage(m_ctxt.getJFrame(), title, msg);
			return;
		}

		String[] groups = new String[cnt];
		for (int i = 0; i < cnt; i++)
		{
			// Each element is cast to String, so the action group's list must hold group names.
			groups[i] = (String)groupNames.get(i);
		}

		PickFromListDialog dialog = new PickFromListDialog(m_ctxt.getJFrame(), MRI.get("DBG_CONFIRM_DLT_DIALOG_TITLE"), MRI.get("DBG_GROUPS_TO_DELETE_LABEL"), MRI.get("DBG_DELETE"), "dbgrmvgrp", groups, PickFromListDialog.SELECT_ALL);

		// Perform a delete if the user OKd a removal.
		dialog.display(m_ctxt);
		if (!dialog.wasCanceled())
		{
			// Uses the dialog's selection instead of the original list, so names the user
			// deselects are kept.
			groupmgr.removeGroups(dialog.getSelectedItems(), true);
			m_ctxt.getPgmEnv().setSaved(false);
		}
	}
}
