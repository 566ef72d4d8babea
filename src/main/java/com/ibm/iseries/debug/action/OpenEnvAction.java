package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugPgmEnv;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;

/**
* This action opens a program environment file chosen by the user, after
* auto-saving the current one.
**/
public class OpenEnvAction extends Action
{
	public OpenEnvAction()
   {
		super("oenv", MRI.get("DBG_OPEN_MENU"), KeyEvent.VK_O,
            KeyEvent.CTRL_MASK, false);
	}
	public void run()
   {
      DebugPgmEnv env = m_ctxt.getPgmEnv();
      // The current environment is auto-saved before the chooser opens, so this happens even if
      // the user cancels.
      env.autoSave();
      JFileChooser chooser = env.getEnvChooser();
      if (chooser.showOpenDialog(m_ctxt.getJFrame()) == JFileChooser.APPROVE_OPTION) {
         // Only an approved choice updates the directory and opens the file; cancel leaves the
         // environment as it is.
         env.setDirectory(chooser.getCurrentDirectory());
         env.open(chooser.getSelectedFile());
      }
	}
}
