package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.dialog.FindDialog;
import com.ibm.iseries.debug.request.FindRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.Util;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

/**
 *  Find text in the active branch of the desktop.
 */
public class FindAction extends Action
{
	//
	// Members.
	//

	private String  m_lastFind          = "";
	/**
	 * The direction is remembered between searches and shown again when the dialog opens.
	 */
	private int     m_lastDirection     = FindRequest.FORWARD;   // 1 = forward
	private boolean m_lastWrap          = true;
	/**
	 * Panel searches keep their own last text, separate from source searches.
	 */
	private String  m_lastPanelFind     = "";


	//
	// Constructors.
	//

	public FindAction()
	{
		super("find", MRI.get("DBG_FIND_MENU"), KeyEvent.VK_F, KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void   run()
	{
		if (m_ctxt.getActivePanel() == null)
		{
			findInSource();
		}
		else
		{
			findInPanel();
		}
	}


	public String getLastFindText()
	{
		return m_lastFind;
	}


	/**
	 * The base action always searches case-insensitively; subclasses can override this.
	 */
	protected boolean isCaseSensitive()
	{
		return false;
	}


	public void findInSource()
	{
		// Retrieve the active source view object.
		DebugSource src = m_ctxt.getActiveSource();
		boolean caseSensitive = isCaseSensitive();
		if (src == null) { return; }

		// Get the selected text to find, if any.
		String findText = src.getSelectedText();
		// A selection of only a line break counts as no selection, so the dialog is shown.
		if (findText == null || findText.length() == 1 && (findText.equals("\r") || findText.equals("\n")))
		{
			FindDialog findDialog = new FindDialog(m_ctxt.getJFrame(), m_lastFind, m_lastDirection, m_lastWrap);
			findDialog.display(m_ctxt);
			// The text is reset so that cancelling the dialog ends the search below.
			findText = null;
			if (!findDialog.wasCanceled())
			{
				findText = findDialog.getText();
				m_lastDirection = findDialog.getDirection();
				m_lastWrap = findDialog.getWrap();
			}
		}

		// An empty or cancelled search leaves the previous search text unchanged.
		if (findText == null || findText.length() <= 0) { return; }
		m_lastFind = findText;

		m_ctxt.postClock();
		m_ctxt.clearMessage();

		// Wrap locally only if we hold the full source; otherwise the
		// remaining search is done on the server.
		boolean canSearchCurrentSource = src.isFullSource();
		// Local wrapping is allowed only when the whole source is loaded; a partial source would
		// wrap past unloaded lines.
		boolean canWrap = (m_lastWrap && canSearchCurrentSource);

		int actualLineNum = src.findText(findText, m_lastDirection, caseSensitive, canWrap);
		if (actualLineNum < 0)
		{
			if (canSearchCurrentSource)
			{
				// We were looking just in the source we have, and we found nothing.
				Object[] args = { findText };
				String msg = MessageFormat.format(MRI.get("DBG_FIND_FAILED_FMT"), args);
				m_ctxt.setMessage(msg);
				Toolkit.getDefaultToolkit().beep();
			}
			else
			{
				// We were not searching just the source we have on hand, send
				// off a command to keep looking on the server.
				m_ctxt.postClock();

				// In this case the text was not found so we have left to search
				// on the server.
				String systemName = Util.firstUpper(Util.getSystemShortName(m_ctxt.getSystem()));
				Object[] args = { findText, systemName };
				String msg = MessageFormat.format(MRI.get("DBG_FIND_ON_SERVER_FMT"), args);
				m_ctxt.setMessage(msg);

				// Start one line beyond the end of what we already have.
				int lineNum = (m_lastDirection == FindRequest.FORWARD) ? src.getEndLineNum() + 1 : src.getStartLineNum() - 1;
				FindRequest findRequest = new FindRequest(src.getViewId(), findText, lineNum, m_lastDirection, m_lastWrap);
				m_ctxt.sendRequest(findRequest);
			}
		}
		else
		{
			// We found what we were looking for.
			Object[] args = { findText, new Integer(actualLineNum) };
			String msg = MessageFormat.format(MRI.get("DBG_FIND_SUCCESSFUL_FMT"), args);
			m_ctxt.setMessage(msg);
		}

		// Takes down the busy clock on every path that got past the early returns.
		m_ctxt.retractClock();
	}


	private void findInPanel()
	{
		TabPanel panel = m_ctxt.getActivePanel();
		if (panel == null || !panel.canDoFind()) { return; }

		String findText = Util.getInput(m_ctxt.getJFrame(), MRI.get("DBG_FIND"), MRI.get("DBG_FIND_TEXT_LABEL"), m_lastPanelFind);

		if (findText != null && findText.length() > 0)
		{
			m_lastPanelFind = findText;
			// The panel reports whether it found the text; a miss sets a message and beeps.
			if (!panel.find(findText))
			{
				Object[] args = { findText };
				String msg = MessageFormat.format(MRI.get("DBG_FIND_FAILED_FMT"), args);
				m_ctxt.setMessage(msg);
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
