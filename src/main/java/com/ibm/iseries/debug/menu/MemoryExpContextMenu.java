package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Memory Exp panel when looking by exp. */
public class MemoryExpContextMenu extends ContextMenu {

    /**
     * Has fewer items than the address-view menu; built from action keys in display order.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "cpypnl");
        addSeparator();
        addAction(actionGroup, "supd");
        addAction(actionGroup, "rupd");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
