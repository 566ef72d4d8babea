/*
 * Builds the general register view from the "regmgr" register set, only while the panel is not
 * suspended. The 32 general register offsets are spread round-robin over four columns between
 * beginLayout and endLayout. Each of the first three columns then gets a spacer and a pair of
 * special registers: CR and IAR, MSR and XER, CTR and LR. The fourth column adds a spacer and MQ
 * only for 32-bit addresses.
 */
package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.manager.RegisterManager;
import com.ibm.iseries.debug.panel.RegistersPanel;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.unix.UnixRegisterSet;

import java.util.ArrayList;

public class UnixGPRPanel extends RegistersPanel
{
    public static final String KEY = "gpr";

    public UnixGPRPanel()
    {
      super("GPR");
    }

    protected void configureRegisters()
    {
        if (!isSuspended())
        {
            RegisterSet regset = ((RegisterManager)m_ctxt.getManager("regmgr")).getRegisterSet();
            // A single list is reused for all four columns and cleared after each addColumn.
            ArrayList list = new ArrayList(32);
            beginLayout();
            // Column one holds 0, 4, 8, ..., 28, then CR and IAR.
            for(int i = 0; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.GPR + i));
            // The spacer separates the eight general registers from the special pair in the same
            // column, so each of the first three columns holds 11 entries.
            list.add(new RegistersPanel.VerticalSpacer());
            list.add(regset.getDefinition(UnixRegisterSet.CR));
            list.add(regset.getDefinition(UnixRegisterSet.IAR));
            addColumn(list, 4);
            list.clear();
            // Offsets 1, 5, ..., 29; the four loops cover 0 to 31 once each.
            for(int i = 1; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.GPR + i));
            list.add(new RegistersPanel.VerticalSpacer());
            list.add(regset.getDefinition(UnixRegisterSet.MSR));
            list.add(regset.getDefinition(UnixRegisterSet.XER));
            addColumn(list, 4);
            list.clear();
            for(int i = 2; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.GPR + i));
            list.add(new RegistersPanel.VerticalSpacer());
            list.add(regset.getDefinition(UnixRegisterSet.CTR));
            list.add(regset.getDefinition(UnixRegisterSet.LR));
            addColumn(list, 4);
            list.clear();
            for(int i = 3; i < 32; i += 4)
                list.add(regset.getDefinition(UnixRegisterSet.GPR + i));
            // MQ appears only when the address size is 32 bits; otherwise the fourth
            // column ends after its general registers.
            if (m_ctxt.getAddrSizeInBits() == 32) {
                list.add(new RegistersPanel.VerticalSpacer());
                list.add(regset.getDefinition(UnixRegisterSet.MQ));
            }
            // The fourth column has 10 entries at 32-bit addresses and 8 otherwise.
            addColumn(list, 4);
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
      return "dbggprreg_p";
    }
}
