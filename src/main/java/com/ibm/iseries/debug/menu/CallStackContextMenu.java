/*
 * Builds the Call Stack panel's context menu from action keys in the given action group, in six
 * groups divided by separators.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Call Stack panel. */
public class CallStackContextMenu extends ContextMenu {

    /**
     * "supd" and "rupd" form the only two-entry group, and "helpp" closes the menu as it does in
     * every menu here.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "gosrc");
        addSeparator();
        addAction(actionGroup, "addpgm");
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
