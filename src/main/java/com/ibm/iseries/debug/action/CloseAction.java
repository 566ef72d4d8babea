/*
 * Closes the debug context by handing the request to its close method.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

/**
 *  Action for Close.
 */
public class CloseAction extends Action
{
	//
	// Constructors.
	//

	public CloseAction()
	{
		super("close", MRI.get("DBG_CLOSE_MENU"), 0, 0, true);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// Delegates entirely to the context; nothing is confirmed or saved here.
		m_ctxt.close();
	}
}
