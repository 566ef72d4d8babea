package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.ColumnsDialog;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Action to display the column selection dialog for the active panel.
 */
public class ColumnsAction extends Action
{
	//
	// Constructors.
	//

	public ColumnsAction()
	{
		super("cols", MRI.get("DBG_COLUMNS_MENU"), KeyEvent.VK_C, KeyEvent.SHIFT_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// Returns early because the columns dialog is built from the active panel and needs one.
		if (m_ctxt.getActivePanel() == null) { return; }
		ColumnsDialog dialog = new ColumnsDialog(m_ctxt.getActivePanel());
		dialog.display(m_ctxt);
	}
}
