package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for the methods panel: go to method, find and help.
 */
public class UnixMethodsContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // goto method action...
        addAction(actions, "gometh");
        addSeparator();

        // goto find action...
        addAction(actions, "find");
        addSeparator();

        // Help action...
        addAction(actions, "helpp");        // display Help Wizard.
    }
}
