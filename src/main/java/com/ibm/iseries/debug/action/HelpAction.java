package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.Help;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 * Help action.  This action will use the standard <code>Help</code>
 * utility.  This action is always enabled.  It uses the help set id
 * of the context to display the overview help.  See {@link Help}.
 */
public class HelpAction extends Action
{
    public HelpAction()
    {
        // Turn on the default enable flag.
        super("help", MRI.get("DBG_HELP_MENU"), KeyEvent.VK_F1, 0, true);
    }

    public void run()
    {
        // The help set comes from the context, so each context can point at its own help content.
        Help.instance(m_ctxt.getHelpSetId()).displayHelp("dbgoverview", m_ctxt);
    }

}
