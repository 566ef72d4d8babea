package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.ThreadDescriptor;
import com.ibm.iseries.debug.request.ModifyThreadRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Request that the selected thread be made the current thread.
 *
 * @see ThreadDescriptor
 * @see ModifyThreadRequest
 */
public class CurrentThreadAction extends Action
{
	//
	// Constructors.
	//

	public CurrentThreadAction()
	{
		super("curthd", MRI.get("DBG_SET_CURRENT_THREAD_MENU"), KeyEvent.VK_T, KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// The thread comes from the action group's current selection.
		ThreadDescriptor thread = (ThreadDescriptor)m_ctxt.getActionGroup().m_thread;

		// Sends no request when nothing is selected or the thread is already current.
		if (thread != null && !thread.isCurrentThread())
		{
			// Issue a request to make the selected thread the current thread.
			ModifyThreadRequest modifyThreadRequest = new ModifyThreadRequest(ModifyThreadRequest.SET_CURRENT, thread);
			// The thread becomes current only when the request is handled; nothing changes locally
			// here.
			m_ctxt.sendRequest(modifyThreadRequest);
		}
	}
}
