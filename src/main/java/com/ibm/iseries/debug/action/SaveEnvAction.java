package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
* This action be taken when Save Environment is to be done.
* Saves the current workspace settings to a workspace file.
**/
public class SaveEnvAction extends Action
{
	public SaveEnvAction()
   {
		super("senv", MRI.get("DBG_SAVE_MENU"),
            KeyEvent.VK_S, KeyEvent.CTRL_MASK, false);
	}
	public void run()
   {
      // Saves without asking for a file, unlike Save As.
      m_ctxt.getPgmEnv().save();
	}
}
