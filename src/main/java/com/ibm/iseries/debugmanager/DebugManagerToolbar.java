package com.ibm.iseries.debugmanager;

import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debugmanager.action.DebugManagerActionGroup;

/**
 * Tool bar of the Debug Manager, holding the actions that have an icon.
 */
public class DebugManagerToolbar extends Toolbar
{
    /**
     * Creates the tool bar.
     *
     * @param actionGroup The action group holding the Debug Manager actions.
     */
    public DebugManagerToolbar(DebugManagerActionGroup actionGroup)
    {
        // Each key names an action put by the action group. The separators split debug start,
        // systems and users.
        addAction(actionGroup, "strdbg2");
        addAction(actionGroup, "strpasedbg");
        addSeparator();
        addAction(actionGroup, "addsys");
        addAction(actionGroup, "rmvsys");
        addSeparator();
        addAction(actionGroup, "addusr");
        addAction(actionGroup, "rmvusr");
    }
}
