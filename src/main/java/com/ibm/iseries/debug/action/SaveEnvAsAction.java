package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugPgmEnv;
import com.ibm.iseries.debug.util.MRI;

import javax.swing.JFileChooser;

/**
* This action be taken when Save As Environment is to be done.
* Allows the user to select a workspace file to save the current workspace
* settings to.
**/
public class SaveEnvAsAction extends Action
{
	public SaveEnvAsAction()
   {
		super("senvas", MRI.get("DBG_SAVE_AS_MENU"), 0, 0, false);
	}
	public void run()
   {
      DebugPgmEnv env = m_ctxt.getPgmEnv();
      JFileChooser chooser = env.getEnvChooser();
      // Unlike open, nothing is auto-saved first. Cancel leaves both the directory and the
      // environment unchanged.
      if (chooser.showSaveDialog(m_ctxt.getJFrame()) == JFileChooser.APPROVE_OPTION) {
         env.setDirectory(chooser.getCurrentDirectory());
         env.save(chooser.getSelectedFile());
      }
	}
}
