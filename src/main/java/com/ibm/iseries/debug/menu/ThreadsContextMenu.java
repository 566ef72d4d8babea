/*
 * Builds the Threads panel's context menu from action keys in the given action group.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Threads panel. */
public class ThreadsContextMenu extends ContextMenu {

    /**
     * After the leading "curthd" group, it follows the Call Stack menu's tail: "cols", "cpypnl",
     * the "supd"/"rupd" pair, then "helpp".
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "curthd");
        addSeparator();
        addAction(actionGroup, "cols");
        addSeparator();
        addAction(actionGroup, "cpypnl");
        addSeparator();
        addAction(actionGroup, "supd");
        addAction(actionGroup, "rupd");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
