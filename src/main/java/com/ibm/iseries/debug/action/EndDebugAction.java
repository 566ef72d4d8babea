package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.request.EndDebugRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Finish a debug request.
 *
 * @see EndDebugRequest
 */
public class EndDebugAction extends Action
{
	//
	// Constants.
	//

	public static final String GIF = "/com/ibm/iseries/debug/dbg054.gif";


	//
	// Constructors.
	//

	public EndDebugAction()
	{
		super("enddbg", MRI.get("DBG_END_DEBUG_MENU"), MRI.getIcon(0, GIF), KeyEvent.VK_F4, KeyEvent.SHIFT_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// Auto-save the program environment before finishing, if appropriate.
		m_ctxt.getPgmEnv().autoSave();

		EndDebugRequest endDebugRequest = new EndDebugRequest();
		m_ctxt.sendRequest(endDebugRequest);

		// Ask the partner server to end debug if there is one.
		if (m_ctxt.hasPartnerContext())
		{
			EndDebugRequest endPartnerRequest = new EndDebugRequest();
			// A partner context has its own server session and needs its own end request.
			m_ctxt.getPartnerContext().sendRequest(endPartnerRequest);
		}

		// Blank out the decryption key and IASP name.
		m_ctxt.setDcrptKey("");
		// Clears the stored decryption key and IASP name so they do not carry into a later
		// session.
		m_ctxt.setIASPName("");
	}
}
