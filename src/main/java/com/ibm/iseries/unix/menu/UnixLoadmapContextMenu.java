package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for the load map panel, offering both source and pseudo source navigation.
 */
public class UnixLoadmapContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // goto source for the load map entry...
        addAction(actions, "gosrc");
        addAction(actions, "godsm");
        addSeparator();

        // resolve source...
        addAction(actions, "rslvsrc");
        addSeparator();

        // goto find action...
        addAction(actions, "find");
        addSeparator();

        // Help action...
        addAction(actions, "helpp");        // display Help Wizard.
    }
}
