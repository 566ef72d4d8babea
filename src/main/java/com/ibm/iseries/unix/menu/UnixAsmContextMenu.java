package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/**
 * Context menu for assembler views; unlike the source menu it offers hide but no show for the
 * pseudo source view, and goto address instead of goto line.
 */
public class UnixAsmContextMenu extends ContextMenu
{
    public void init(ActionGroup actions)
    {
        // Breakpoint actions...
        addAction(actions, "abrk");         // add breakpoint at cursor line.
        addAction(actions, "ebrk");         // enable breakpoint(s) at cursor line.
        addAction(actions, "dbrk");         // disable breakpoint(s) at cursor line.
        addSeparator();                
        addAction(actions, "rbrk");         // remove breakpoint(s) at cursor line.
        addAction(actions, "rabrk");        // remove all breakpoints for this view.
        addSeparator();

        addAction(actions, "brkp");         // breakpoint properties for breakpoint(s) at cursor line.
        addSeparator();

        // Thread commands...
        addAction(actions, "pauset");       // pause selected thread.
        addSeparator();

        // Program execution commands...
        addAction(actions, "pause");        // pause the program 
        addAction(actions, "resume");       // resume execution of the program           
        addSeparator();

        addAction(actions, "stepover");     // step over current instruction.
        addAction(actions, "stepoversb");   // step over to next subroutine.
        addAction(actions, "stepin");       // step into current instruction.
        addAction(actions, "stepout");      // step out of the current function.
        addAction(actions, "stepoutsk");    // step out of the current function, skipping proc prologue.
        addSeparator();

        addAction(actions, "rtoc");         // run to selected line.
        addAction(actions, "rtocsb");       // run to selected subroutine.
        addSeparator();

        // View actions...
        addAction(actions, "hidedsm");      // hide pseudo source view
        addSeparator();

        // Goto actions...
        addAction(actions, "find");         // find string.
        addAction(actions, "goaddr");       // goto address.
        addSeparator();

        // Help actions...
        addAction(actions, "helpp");        // display Help Wizard.
    }
}
