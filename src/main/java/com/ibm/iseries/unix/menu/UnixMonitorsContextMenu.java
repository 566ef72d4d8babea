package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for the monitors panel; like locals it creates its own format submenu instance.
 */
public class UnixMonitorsContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // Monitor actions
        addAction(actions, "gotomem");      // goto monitor in the memory panel.
        addAction(actions, "newmem");       // goto address in a new memory tab.
        // A new UnixFormatMenu reads the hex setting from the user config when it is built, so
        // each menu starts in step with it.
        UnixFormatMenu formatMenu = new UnixFormatMenu(actions, false);
        addSeparator();
        add(formatMenu);
        addSeparator();

        // Monitor actions
        addAction(actions, "newmon");      // new monitor for variable.
        addAction(actions, "dltmon");      // delete the monitor
        addAction(actions, "dltamon");     // delete all monitors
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
