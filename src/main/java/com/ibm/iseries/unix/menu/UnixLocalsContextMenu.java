package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for the locals panel; it includes a format submenu for hex display.
 */
public class UnixLocalsContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // Variable actions...
        addAction(actions, "dref");         // toggle pointer value/address display
        addAction(actions, "abnds");        // toggle array bounds display
        addAction(actions, "reset");        // reset pointer/array bounds
        addSeparator();

        // Monitor actions
        addAction(actions, "gotomem");      // goto variable in the memory panel.
        addAction(actions, "newmem");       // goto address in a new memory tab.
        // The submenu is built before the separators, but it is added after the first separator so
        // that it sits in its own group.
        UnixFormatMenu formatMenu = new UnixFormatMenu(actions, false);
        addSeparator();
        add(formatMenu);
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
