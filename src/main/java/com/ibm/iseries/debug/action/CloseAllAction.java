/*
 * Closes everything on the desktop in one call, acting on the desktop rather than the context as
 * CloseAction does.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
 *  Action for Close All.
 */
public class CloseAllAction extends Action
{
	//
	// Constructors.
	//

	public CloseAllAction()
	{
		super("clsa", MRI.get("DBG_CLOSE_ALL_MENU"), 0, 0, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		m_ctxt.getDesktop().closeAll();
	}
}
