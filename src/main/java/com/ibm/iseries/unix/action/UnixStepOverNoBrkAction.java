/*
 * Issues a step-over that skips breakpoints: when the context permits a run action, it starts the
 * animation, flags the run as initiated and then sends the step request for the active source's
 * view.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.request.UnixStepRequest;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class UnixStepOverNoBrkAction extends Action implements DebugConstants
{
	public static final String GIF = "/com/ibm/iseries/debug/dbg008.gif";

	public UnixStepOverNoBrkAction()
	{
		// F11 with Alt, so it differs from plain step-over by that modifier alone.
		super("stepoversb", MRI.get("DBG_STEP_OVER_NO_BRK_MENU"),
			MRI.getIcon(0, GIF), KeyEvent.VK_F11,
			ActionEvent.ALT_MASK, false);
	}

	public boolean isOffWhilePgmRunning()
	{
		return true;
	}
	
	public void run()
	{
		// Returns early when the context forbids running, before any timer starts.
		if (!m_ctxt.runActionAllowed())
			return;

		// do this as early as possible
		m_ctxt.startAnimationTimer();
		m_ctxt.runActionInitiated(3);

		// Get sourceId from current source
		DebugSource src = m_ctxt.getActiveSource();

		// step type 2: step over, skipping breakpoints
		UnixStepRequest stepRequest = 
			new UnixStepRequest(
				UnixStepRequest.STEP_OVER_SKIP_BREAKPOINTS,
				src!=null?src.getViewId():"");
	
		m_ctxt.sendRequest(stepRequest);
	}
}
