/*
 * Dereferences the pointer variable chosen in a variables panel: records it on the panel, posts
 * the clock, then asks the variable manager to evaluate it with the context's current display
 * mask.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.panel.VariablesPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Action for deref pointer.
 */
public class DerefAction extends Action
{
	//
	// Constructors.
	//

	public DerefAction()
	{
		super("dref", MRI.get("DBG_DEREF_POINTER_MENU"), KeyEvent.VK_D, KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		VariablesPanel panel = (VariablesPanel)m_ctxt.getActionGroup().m_panel;
		VariableDescriptor var = (VariableDescriptor)m_ctxt.getActionGroup().m_var;
		// The panel and the variable both come from the action group; if either is missing the
		// action ends before anything is recorded or requested.
		if (panel == null || var == null) { return; }

		panel.rememberDerefed(null, var, true);
		m_ctxt.postClock();
		VariableManager varmgr = (VariableManager)m_ctxt.getManager("varmgr");
		varmgr.requestEval(panel.getId(), var, m_ctxt.getVariableDisplayMask());
	}
}
