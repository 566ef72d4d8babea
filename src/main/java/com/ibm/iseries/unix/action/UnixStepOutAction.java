/*
 * Issues a step-out to the debuggee: if the context allows a run action, it starts the animation,
 * flags the run as initiated and then sends a step-out request for the active source's view.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixStepRequest;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class UnixStepOutAction extends Action implements DebugConstants
{
	public static final String GIF = "/com/ibm/iseries/debug/dbg081.gif";

	public UnixStepOutAction()
	{
		// Registers F11 with the Ctrl modifier as the key.
		super("stepout", MRI.get("DBG_STEP_OUT_MENU"),
			MRI.getIcon(0, GIF), KeyEvent.VK_F11,
			ActionEvent.CTRL_MASK, false);
	}

	public boolean isOffWhilePgmRunning()
	{
		return true;
	}

	public void run()
	{
		// A refused run leaves the timer idle and sends nothing.
		if (!m_ctxt.runActionAllowed())
			return;

		// do this as early as possible
		m_ctxt.startAnimationTimer();
		m_ctxt.runActionInitiated(5);

		// Get sourceId from current source
		DebugSource src = m_ctxt.getActiveSource();

		// step type 4: step out
		UnixStepRequest stepRequest = 
			new UnixStepRequest(
				UnixStepRequest.STEP_OUT, src!=null?src.getViewId():"");
	
		m_ctxt.sendRequest(stepRequest);
	}
}
