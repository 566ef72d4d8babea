package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for the call stack panel; the update actions suspend and resume refreshes of the
 * panel.
 */
public class UnixCallStackContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // goto line action...
        addAction(actions, "gosrc");		// goto source for the function.
        addSeparator();

        // Format menu actions...
        addAction(actions, "cols");			// select columns dialog
        addSeparator();

        // Copy panel action...
        addAction(actions, "cpypnl");       // copy panel to clip board.
        addSeparator();

        // Update actions...
        addAction(actions, "supd");         // suspend update of variables.
        addAction(actions, "rupd");         // resume update of variables.
        addSeparator();

        // Help action...
        addAction(actions, "helpp");        // display Help Wizard.
    }
}
