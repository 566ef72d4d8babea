/*
 * Builds the source view's context menu, the longest here, with ten separator-divided groups of
 * action keys from the given action group.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * The source context menu.
 */
public class SourceContextMenu extends ContextMenu {

    /**
     * The first groups match the Breakpoints menu, but "abrk" comes first and there is no
     * "editbrk". The five step keys form the largest group, and "newmon" is shared with the
     * Monitors menu.
     */
    public void init(ActionGroup actionGroup) {
        addAction(actionGroup, "abrk");
        addAction(actionGroup, "ebrk");
        addAction(actionGroup, "dbrk");
        addSeparator();
        addAction(actionGroup, "rbrk");
        addAction(actionGroup, "rabrk");
        addSeparator();
        addAction(actionGroup, "brkp");
        addSeparator();
        addAction(actionGroup, "pauset");
        addSeparator();
        addAction(actionGroup, "pause");
        addAction(actionGroup, "resume");
        addSeparator();
        addAction(actionGroup, "stepover");
        addAction(actionGroup, "stepoversb");
        addAction(actionGroup, "stepin");
        addAction(actionGroup, "stepout");
        addAction(actionGroup, "stepoutsk");
        addSeparator();
        addAction(actionGroup, "rtoc");
        addAction(actionGroup, "rtocsb");
        addSeparator();
        addAction(actionGroup, "newmon");
        addSeparator();
        addAction(actionGroup, "find");
        addAction(actionGroup, "goline");
        addAction(actionGroup, "chgview");
        addSeparator();
        addAction(actionGroup, "helpp");
    }
    
}
