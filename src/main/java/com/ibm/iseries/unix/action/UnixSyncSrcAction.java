package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.unix.request.UnixSyncSourceRequest;

/**
 * Syncs the disassembly and a source view at the cursor line. It does nothing unless the
 * disassembly is shown.
 */
public class UnixSyncSrcAction extends Action
{
	public UnixSyncSrcAction()
	{
		super("syncsrc", "", 0, 0, true);
	}

	public void run()
	{
		if (m_ctxt.isDisassemblyShown())
		{
			DebugSource source = null;
		
			// if the disassembly is active, sync from it.  Otherwise
			// sync from active source window
			if (m_ctxt.isDisassemblyActive())
				source = m_ctxt.getDisassembly();
			else
				source = m_ctxt.getDesktop().getActiveSource();

			// sync the disassembly and the source
			if (source != null)
			{
				String sourceId = source.getViewId();
				// A view with an empty id is skipped, so neither the clock nor a request is
				// posted.
				if (sourceId.length() > 0)
				{
					m_ctxt.postClock();

					int lineNum = source.getCursorLineNum();
					UnixSyncSourceRequest syncReq =
						new UnixSyncSourceRequest(sourceId, lineNum);
					m_ctxt.sendRequest(syncReq);
				}
			}
		}
	}
}
