/*
 * Issues a step-over: if the context allows a run action, it starts the animation, flags the run
 * as initiated and sends a step-over request for the active source's view.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixStepRequest;

import java.awt.event.KeyEvent;

public class UnixStepOverAction extends Action implements DebugConstants
{
	public static final String GIF = "/com/ibm/iseries/debug/dbg007.gif";

	public UnixStepOverAction()
	{
		// Plain F11 with no modifier; the step-over variant that skips breakpoints adds Alt.
		super("stepover", MRI.get("DBG_STEP_OVER_MENU"),
			MRI.getIcon(0, GIF), KeyEvent.VK_F11,
			0, false);
	}

	public boolean isOffWhilePgmRunning()
	{
		return true;
	}
	
	public void run()
	{
		if (!m_ctxt.runActionAllowed())
			return;

		// do this as early as possible
		m_ctxt.startAnimationTimer();
		m_ctxt.runActionInitiated(2);

		// Get sourceId from current source
		DebugSource src = m_ctxt.getActiveSource();

		// step type 1: step over
		UnixStepRequest stepRequest = 
			new UnixStepRequest(
				UnixStepRequest.STEP_OVER, src!=null?src.getViewId():"");
	
		// Sent last, after the timer and run flag are set.
		m_ctxt.sendRequest(stepRequest);
	}
}
