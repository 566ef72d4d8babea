/*
 * Copies from the active tab panel when there is one, and from the active source view otherwise,
 * so an active panel always takes priority over source text.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 *  Perform a copy operation.
 */
public class    CopyAction
	extends     Action
{
	//
	// Constructors.
	//

	public CopyAction()
	{
		super("copy", MRI.get("DBG_COPY_MENU"), KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	// Depends on the current selection.
	public boolean isSelectionDependent()
	{
		return true;
	}

	public void   run()
	{
		TabPanel panel = m_ctxt.getActivePanel();

		// Once a panel is active the source is never consulted, even when the panel's canDoCopy
		// returns false.
		if (panel == null)
		{
			DebugSource src = m_ctxt.getActiveSource();
			if (src != null) { src.copy(); }
		}
		else if (panel.canDoCopy())
		{
			panel.copy();
		}
	}
}
