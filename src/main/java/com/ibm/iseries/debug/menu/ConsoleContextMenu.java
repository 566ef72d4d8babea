/*
 * Builds the Debug Console panel's context menu; its keys and their order match the Program I/O
 * menu exactly.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Debug Console panel. */
public class ConsoleContextMenu extends ContextMenu {

    /**
     * Entries appear in call order, so moving a call moves the item.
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
