/*
 * Builds the floating-point register view from the register set held by the "regmgr" manager,
 * rebuilding only when the panel is not suspended. Between beginLayout and endLayout it fills one
 * reused list per column and passes it to addColumn. Register offsets 0 to 31 are dealt
 * round-robin into four columns. FPSCR then follows as a separate row.
 */
package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.manager.RegisterManager;
import com.ibm.iseries.debug.panel.RegistersPanel;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.unix.UnixRegisterSet;

import java.util.ArrayList;

public class UnixFPRPanel extends RegistersPanel
{
    public static final String KEY = "fpr";

    public UnixFPRPanel()
    {
      super("FPR");
    }

    protected void configureRegisters()
    {
        // When suspended, the whole rebuild is skipped, beginLayout and endLayout included.
        if (!isSuspended())
        {
            RegisterSet regset = ((RegisterManager)m_ctxt.getManager("regmgr")).getRegisterSet();
            // One list is refilled for each column and cleared after every addColumn or addRow. 15
            // is only a starting capacity.
            ArrayList list = new ArrayList(15);
            beginLayout();
            // Register definitions start at index FPR (32), so column one holds 32, 36, 40, ..., 60.
            for(int i = 0; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.FPR + i));
            addColumn(list, 4);
            list.clear();
            // The start offset picks the column: here 1, 5, 9, ..., 29. Across the four loops each
            // offset from 0 to 31 appears exactly once, eight per column.
            for(int i = 1; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.FPR + i));
            addColumn(list, 4);
            list.clear();
            for(int i = 2; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.FPR + i));
            addColumn(list, 4);
            list.clear();
            for(int i = 3; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.FPR + i));
            addColumn(list, 4);
            list.clear();
            // FPSCR goes in its own row below the four columns.
            list.add(regset.getDefinition(UnixRegisterSet.FPSCR));
            addRow(list, 2);
            list.clear();
            endLayout();
        }
    }

    public String getKey()
    {
        return KEY;
    }

    public String getHelpId()
    {
      return "dbgfprreg_p";
    }
}
