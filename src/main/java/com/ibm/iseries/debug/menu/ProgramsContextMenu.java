/*
 * Builds the Programs panel's context menu, the only menu here with the "strdbg" and "rmvpgm"
 * keys.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/** The context menu for the Programs panel. */
public class ProgramsContextMenu extends ContextMenu {

    /**
     * "chgview" also appears in the Source menu, and "find" sits alone in its own group.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "strdbg");
        addAction(actionGroup, "addpgm");
        addAction(actionGroup, "rmvpgm");
        addSeparator();
        addAction(actionGroup, "gosrc");
        addAction(actionGroup, "chgview");
        addSeparator();
        addAction(actionGroup, "find");
        addSeparator();
        addAction(actionGroup, "helpp");
    }

}
