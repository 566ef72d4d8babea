package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for the files panel: go to source, find and help.
 */
public class UnixFilesContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // goto line action...
        addAction(actions, "gosrc");		// goto source for line.
        addSeparator();

        // goto find action...
        addAction(actions, "find");
        addSeparator();

        // Help action...
        addAction(actions, "helpp");        // display Help Wizard.
    }
}
