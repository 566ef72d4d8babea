/*
 * Builds the Program I/O panel's context menu with the same keys, in the same order, as the Debug
 * Console menu.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Program I/O panel. */
public class IOContextMenu extends ContextMenu {

    /**
     * A change to this list leaves ConsoleContextMenu as it is, so the two menus stop matching.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "clrcon");
        addSeparator();
        addAction(actionGroup, "find");
        addAction(actionGroup, "cpypnl");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
