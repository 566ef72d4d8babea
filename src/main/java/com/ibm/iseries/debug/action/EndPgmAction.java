package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.request.EndPgmRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Request that the program end.
 */
public class EndPgmAction extends Action
{
	//
	// Constructors.
	//

	public EndPgmAction()
	{
		super("endpgm", MRI.get("DBG_END_PROGRAM_MENU"), KeyEvent.VK_F3, KeyEvent.SHIFT_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// Issue a request to end the program.
		EndPgmRequest stopRequest = new EndPgmRequest();
		// Only sends the request; the program actually ends when the server acts on it.
		m_ctxt.sendRequest(stopRequest);
	}
}
