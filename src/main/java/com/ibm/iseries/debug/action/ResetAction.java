package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.panel.VariablesPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action be taken to forget the attributes of a variable that has changed
* such as display base.
**/
public class ResetAction extends Action
{
	public ResetAction()
   {
		super("reset", MRI.get("DBG_RESET_MENU"),
            KeyEvent.VK_R, KeyEvent.CTRL_MASK, false);
	}
	public void run()
   {
      ActionGroup ag = m_ctxt.getActionGroup();
      // Nothing to reset without a selected variable.
      if (ag.m_var == null) return;
      // The cast assumes the active panel is a VariablesPanel whenever the action group holds a
      // variable.
      VariablesPanel panel = (VariablesPanel)m_ctxt.getActivePanel();
      panel.forgetAllAttributes((VariableDescriptor)ag.m_var);
	}
}
