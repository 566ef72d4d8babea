/*
 * Builds the Locals panel's context menu, mixing action keys with a nested FormatMenu that reads
 * the user's variable display settings.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Locals panel. */
public class LocalsContextMenu extends ContextMenu {

    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "dref");
        addAction(actionGroup, "abnds");
        addAction(actionGroup, "reset");
        addSeparator();
        addAction(actionGroup, "gotomem");
        // Constructing the FormatMenu does not place it; its position comes from the add call
        // after the separator, and false builds it as a non-popup submenu.
        FormatMenu format = new FormatMenu(actionGroup, false);
        addSeparator();
        add(format);
        addSeparator();
        addAction(actionGroup, "cpypnl");
        addSeparator();
        addAction(actionGroup, "supd");
        addAction(actionGroup, "rupd");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
