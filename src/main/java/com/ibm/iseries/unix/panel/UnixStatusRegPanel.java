/*
 * Builds the status register display from definitions that the register manager's register set
 * looks up by key. Each row is collected in one reused list, passed to addRow and then cleared,
 * and all rows are added between beginLayout and endLayout. HorizontalSpacer entries take slots
 * inside a row, and addVerticalSpacer separates the register groups. A group's own rows follow one
 * another with no vertical space between them.
 */
package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.manager.RegisterManager;
import com.ibm.iseries.debug.panel.RegistersPanel;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.debug.util.MRI;

import java.util.ArrayList;

/**
 * The Status Register Panel is used to show the current status of the
 * Condition Register, the Machine State Register, Fixed Point Exception
 * Register, and Floating-Point Status and Control Register.
 */
public class UnixStatusRegPanel extends RegistersPanel
{
    /**
     * This value is what getKey returns.
     */
    public static final String KEY = "status";

    public UnixStatusRegPanel()
    {
        super(MRI.get("DBG_STATUS"));
    }

    /**
     * Needs m_ctxt to be set, since it reads the "regmgr" manager; each key must match a
     * definition name in the register set exactly.
     */
    protected void configureRegisters()
    {
        RegisterManager regMgr = (RegisterManager)m_ctxt.getManager("regmgr");
        RegisterSet regSet = regMgr.getRegisterSet();
        // The largest row here holds 14 entries, which the list grows past its initial capacity of
        // 10 to hold.
        ArrayList regList = new ArrayList(10);

        beginLayout();

        // The register and its fields share one row, with a spacer between the register and its
        // first field.
        regList.add(regSet.getDefinition("CR"));
        regList.add(new HorizontalSpacer());
        regList.add(regSet.getDefinition("CR_LT"));
        regList.add(regSet.getDefinition("CR_GT"));
        regList.add(regSet.getDefinition("CR_EQ"));
        regList.add(regSet.getDefinition("CR_SO"));
        regList.add(regSet.getDefinition("CR_FX"));
        regList.add(regSet.getDefinition("CR_FEX"));
        regList.add(regSet.getDefinition("CR_VX"));
        regList.add(regSet.getDefinition("CR_OX"));
        addRow(regList, 1);
        // Separates this group from the next; no spacer is added after the last row.
        addVerticalSpacer();
        regList.clear();

        // The register sits alone on its row, and its fields fill the next two rows.
        regList.add(regSet.getDefinition("MSR"));
        addRow(regList, 1);
        regList.clear();

        regList.add(regSet.getDefinition("MSR_SF"));
        regList.add(regSet.getDefinition("MSR_TA"));
        regList.add(regSet.getDefinition("MSR_MXA"));
        regList.add(regSet.getDefinition("MSR_MXE"));
        regList.add(regSet.getDefinition("MSR_C2"));
        regList.add(regSet.getDefinition("MSR_POW"));
        regList.add(regSet.getDefinition("MSR_ILE"));
        regList.add(regSet.getDefinition("MSR_EE"));
        regList.add(regSet.getDefinition("MSR_PR"));
        regList.add(regSet.getDefinition("MSR_FP"));
        regList.add(regSet.getDefinition("MSR_ME"));
        addRow(regList, 1);
        regList.clear();

        regList.add(regSet.getDefinition("MSR_FE0"));
        regList.add(regSet.getDefinition("MSR_SE"));
        regList.add(regSet.getDefinition("MSR_BE"));
        regList.add(regSet.getDefinition("MSR_FE1"));
        regList.add(regSet.getDefinition("MSR_US"));
        regList.add(regSet.getDefinition("MSR_IP"));
        regList.add(regSet.getDefinition("MSR_IR"));
        regList.add(regSet.getDefinition("MSR_DR"));
        regList.add(regSet.getDefinition("MSR_FC"));
        regList.add(regSet.getDefinition("MSR_MM"));
        regList.add(regSet.getDefinition("MSR_RI"));
        regList.add(regSet.getDefinition("MSR_LE"));
        addRow(regList, 1);
        addVerticalSpacer();
        regList.clear();

        // Three spacers in this row split the register from its fields and the fields into three
        // clusters.
        regList.add(regSet.getDefinition("XER"));
        regList.add(new HorizontalSpacer());
        regList.add(regSet.getDefinition("XER_SO"));
        regList.add(regSet.getDefinition("XER_OV"));
        regList.add(regSet.getDefinition("XER_CA"));
        regList.add(regSet.getDefinition("XER_OC"));
        regList.add(new HorizontalSpacer());
        regList.add(regSet.getDefinition("XER_FXCC"));
        regList.add(regSet.getDefinition("XER_LT"));
        regList.add(regSet.getDefinition("XER_GT"));
        regList.add(regSet.getDefinition("XER_EQ"));
        regList.add(regSet.getDefinition("XER_IC"));
        regList.add(new HorizontalSpacer());
        regList.add(regSet.getDefinition("XER_DS"));
        addRow(regList, 1);
        addVerticalSpacer();
        regList.clear();

        // As with the earlier register, it sits alone, and its fields follow on three rows.
        regList.add(regSet.getDefinition("FPSCR"));
        addRow(regList, 1);
        regList.clear();

        regList.add(regSet.getDefinition("FPSCR_FX"));
        regList.add(regSet.getDefinition("FPSCR_FEX"));
        regList.add(regSet.getDefinition("FPSCR_VX"));
        regList.add(regSet.getDefinition("FPSCR_OX"));
        // Two spacers in a row leave a double-width gap before the next cluster.
        regList.add(new HorizontalSpacer());
        regList.add(new HorizontalSpacer());
        regList.add(regSet.getDefinition("FPSCR_FPFR"));
        regList.add(regSet.getDefinition("FPSCR_C"));
        regList.add(regSet.getDefinition("FPSCR_FPCC"));
        // Keys containing symbols such as "<" are passed exactly as written.
        regList.add(regSet.getDefinition("FPSCR_FLOR<"));
        regList.add(regSet.getDefinition("FPSCR_FGOR>"));
        regList.add(regSet.getDefinition("FPSCR_FEOR="));
        regList.add(regSet.getDefinition("FPSCR_FUOR?"));
        addRow(regList, 1);
        regList.clear();

        regList.add(regSet.getDefinition("FPSCR_UX"));
        regList.add(regSet.getDefinition("FPSCR_ZX"));
        regList.add(regSet.getDefinition("FPSCR_XX"));
        regList.add(regSet.getDefinition("FPSCR_VXSNAN"));
        regList.add(regSet.getDefinition("FPSCR_VXISI"));
        regList.add(regSet.getDefinition("FPSCR_VXIDI"));
        regList.add(regSet.getDefinition("FPSCR_VXZDZ"));
        regList.add(regSet.getDefinition("FPSCR_VXIMZ"));
        regList.add(regSet.getDefinition("FPSCR_VXVC"));
        regList.add(regSet.getDefinition("FPSCR_FR"));
        regList.add(regSet.getDefinition("FPSCR_FI"));
        addRow(regList, 1);
        regList.clear();

        regList.add(regSet.getDefinition("FPSCR_VXSOFT"));
        regList.add(regSet.getDefinition("FPSCR_VXSQRT"));
        regList.add(regSet.getDefinition("FPSCR_VXCVI"));
        regList.add(regSet.getDefinition("FPSCR_VE"));
        regList.add(regSet.getDefinition("FPSCR_OE"));
        regList.add(regSet.getDefinition("FPSCR_UE"));
        regList.add(regSet.getDefinition("FPSCR_ZE"));
        regList.add(regSet.getDefinition("FPSCR_XE"));
        regList.add(regSet.getDefinition("FPSCR_NI"));
        regList.add(regSet.getDefinition("FPSCR_RN"));
        addRow(regList, 1);
        regList.clear();

        // Closes the layout opened by beginLayout at the start of this method.
        endLayout();
    }

    public String getKey()
    {
        return KEY;
    }

    /**
     * Returns the help id for this panel.
     */
    public String getHelpId()
    {
        return "dbgstatusreg_p";
    }
}
