package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;

/**
 *  Action for goto line.
 */
public class GotoLnAction extends Action
{
	//
	// Constructors.
	//

	public GotoLnAction()
	{
		super("goline", MRI.get("DBG_GOTO_LINE_MENU"), KeyEvent.VK_L, KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		DebugSource src = m_ctxt.getDesktop().getActiveSource();
		if (src != null)
		{
			// Look up the view descriptor for the active source.
			PgmManager pgmmgr = (PgmManager)m_ctxt.getManager("pgmmgr");
			ViewDescriptor view = pgmmgr.getView(src.getViewId());
			if (view == null) { return; }

			// The prompt shows the valid range, from 1 to the total line count of the view.
			Object[] args = { "1", new Integer(view.getTotalLineCount()) };
			String msg = MessageFormat.format(MRI.get("DBG_ENTER_LINE_NUM_LABEL"), args);

			// Make sure the user entered a line number.
			String response = null;
			boolean done = false;
			while (!done)
			{
				response = Util.getInput(m_ctxt.getJFrame(), MRI.get("DBG_GOTO_LINE"), msg, "");

				// If null, the response was canceled.
				if (response == null)
				{
					done = true;
				}
				else
				{
					// Verify that the response was a proper line number.
					StringBuffer lnBuf = new StringBuffer(response);
					for (int i = 0; i < lnBuf.length(); i++)
					{
						// Non-digits are removed in place; i is decremented so the character moved
						// into the same slot is checked too. For example, "1a2" becomes "12".
						if (!Character.isDigit(lnBuf.charAt(i))) { lnBuf.deleteCharAt(i--); }
					}
					response = lnBuf.toString();
					// Input with no digits at all prompts again; only cancel leaves the loop.
					done = (response.length() > 0);
				}
			}

			if (response != null)
			{
				// Make sure the line number entered makes sense.
				int lnNum = Integer.parseInt(response);
				// Out-of-range numbers are clamped. For example, 0 becomes 1, and 5000 in a
				// 300-line view becomes 300.
				if (lnNum <= 0)
				{
					lnNum = 1;
				}
				else if (lnNum > view.getTotalLineCount())
				{
					lnNum = view.getTotalLineCount();
				}

				// Goto line for source view.
				if (src.isFullSource() || src.containsLineNum(lnNum))
				{
					src.gotoLine(lnNum);
				}
				else
				{
					//
					// If the line is not in the source for this view,
					// then it is necessary to request the view so
					// the line can be paged in.
					//

					// Send a server request to page in the correct view lines.
					SourceViewManager srcmgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
					srcmgr.requestSourceViewLineNum(src.getViewId(), lnNum);
				}
			}
		}
	}
}
