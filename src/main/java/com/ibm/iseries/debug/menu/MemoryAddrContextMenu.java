/*
 * Builds the Memory Exp panel's context menu for viewing by address; the expression view's menu
 * keeps only the "cpypnl", "supd", "rupd" and "helpp" keys.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Memory Exp panel when looking by address. */
public class MemoryAddrContextMenu extends ContextMenu {

    /**
     * The first group holds four keys, "gotomem" through "find"; the groups after "godsm" match
     * the expression view's menu.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "gotomem");
        addAction(actionGroup, "gotooff");
        addAction(actionGroup, "newmem");
        addAction(actionGroup, "find");
        addSeparator();
        addAction(actionGroup, "godsm");
        addSeparator();
        addAction(actionGroup, "cpypnl");
        addSeparator();
        addAction(actionGroup, "supd");
        addAction(actionGroup, "rupd");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
