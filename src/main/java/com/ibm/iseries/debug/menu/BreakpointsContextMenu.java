/*
 * Fills the Breakpoints panel's context menu with a fixed sequence of action keys taken from the
 * given action group, split into groups by separators in the order of the calls.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Breakpoints panel. */
public class BreakpointsContextMenu extends ContextMenu {

    /**
     * "editbrk" and "brkp" share one group, and the keys "ngrp", "dgrp" and "grpp" appear in no
     * other menu here.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "ebrk");
        addAction(actionGroup, "dbrk");
        addSeparator();
        addAction(actionGroup, "rbrk");
        addAction(actionGroup, "rabrk");
        addSeparator();
        addAction(actionGroup, "editbrk");
        addAction(actionGroup, "brkp" );
        addSeparator();
        addAction(actionGroup, "gosrc");
        addSeparator();
        addAction(actionGroup, "ngrp");
        addAction(actionGroup, "dgrp");
        addAction(actionGroup, "grpp");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
