/*
 * Keeps a fixed table of register definitions indexed by integer id: 73 root registers (32
 * general, 32 floating and nine special) and 77 child fields taken as bit ranges from the CR, MSR,
 * XER and FPSCR roots. Root values are stored as descriptors passed to setDescriptor. Child values
 * are never stored: getDescriptor and setDescriptor read and write them inside the parent's
 * descriptor through its child-value helpers. The constructor runs configRegs once, which builds
 * every definition and then fills a name map whose keys are the strings getRegisterName produces.
 * After cleanUp all fields are null, so any later call fails with a NullPointerException.
 */
package com.ibm.iseries.unix;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.register.RegisterDefinition;
import com.ibm.iseries.debug.register.RegisterDescriptor;
import com.ibm.iseries.debug.register.RegisterSet;

import java.util.HashMap;

/**
 * This is the register set for Unix systems.
 * It is used to create the display that shows the register values when debugging.
 *
 */
public class UnixRegisterSet implements RegisterSet, DebugConstants
{
	// One for each register in this set.
	public static final int GPR      =   0;      // GPR reg - up to 32 of them, 0-31
	/**
	 * The FPR block starts right after the 32 GPR ids, so GPR n has id n and FPR n has id 32 + n;
	 * getRegisterName subtracts these bases to print the index.
	 */
	public static final int FPR      =  32;      // FPR reg - up to 32 of them, 32-63
	/**
	 * IAR doubles as the exclusive upper bound of the FPR range in getRegisterName, so ids 32
	 * through 63 are the only ones formatted as FPR[n].
	 */
	public static final int IAR      =  64;
	public static final int MSR      =  65;
	public static final int CR	     =  66;
	public static final int LR	     =  67;
	public static final int CTR	     =  68;
	public static final int XER	     =  69;
	public static final int MQ	     =  70;
	public static final int FPSCR   =  71;
	/**
	 * FPSCRX is the last root id, which is why BASE_REG_COUNT is one more than it, at 73.
	 */
	public static final int FPSCRX  =  72;

	/**
	 * CR_LT equals BASE_REG_COUNT; getDescriptor and setDescriptor treat every id at or above 73
	 * as a child that has no stored descriptor of its own.
	 */
	public static final int CR_LT	=  73;			// Children of CR
	public static final int CR_GT	=  74;
	public static final int CR_EQ	=  75;
	public static final int CR_SO	=  76;
	public static final int CR_FX	=  77;
	public static final int CR_FEX	=  78;
	public static final int CR_VX	=  79;
	public static final int CR_OX	=  80;

	/**
	 * MSR children take ids 81 to 103, 23 entries, all stored in the definitions array after the
	 * CR children.
	 */
	public static final int MSR_SF	=  81;			// Children of MSR
	public static final int MSR_TA	=  82;
	public static final int MSR_MXA	=  83;
	public static final int MSR_MXE	=  84;
	public static final int MSR_C2	=  85;
	public static final int MSR_POW	=  86;
	public static final int MSR_ILE	=  87;
	public static final int MSR_EE	=  88;
	public static final int MSR_PR	=  89;
	public static final int MSR_FP	=  90;
	public static final int MSR_ME	=  91;
	public static final int MSR_FE0	=  92;
	public static final int MSR_SE	=  93;
	public static final int MSR_BE	=  94;
	public static final int MSR_FE1	=  95;
	public static final int MSR_US	=  96;
	public static final int MSR_IP	=  97;
	public static final int MSR_IR	=  98;
	public static final int MSR_DR	=  99;
	public static final int MSR_FC	= 100;
	public static final int MSR_MM	= 101;
	public static final int MSR_RI	= 102;
	public static final int MSR_LE	= 103;

	/**
	 * XER children take ids 104 to 117, 14 entries.
	 */
	public static final int XER_DC	= 104;		// Children of XER
	public static final int XER_SO	= 105;
	public static final int XER_OV	= 106;
	public static final int XER_CA	= 107;
	public static final int XER_OC	= 108;
	public static final int XER_FXCC= 109;
	public static final int XER_LT	= 110;
	public static final int XER_GT	= 111;
	public static final int XER_EQ	= 112;
	public static final int XER_IC	= 113;
	public static final int XER_DS	= 114;
	public static final int XER_T02	= 115;
	public static final int XER_T07	= 116;
	public static final int XER_TAG	= 117;

	/**
	 * FPSCR children take ids 118 to 149, 32 entries, the last block of ids.
	 */
	public static final int FPSCR_FX	= 118;	// Children of FPSCR
	public static final int FPSCR_FEX	= 119;
	public static final int FPSCR_VX	= 120;
	public static final int FPSCR_OX	= 121;
	public static final int FPSCR_UX	= 122;
	public static final int FPSCR_ZX	= 123;
	public static final int FPSCR_XX	= 124;
	public static final int FPSCR_VXSNAN= 125;
	public static final int FPSCR_VXISI	= 126;
	public static final int FPSCR_VXIDI	= 127;
	public static final int FPSCR_VXZDZ	= 128;
	public static final int FPSCR_VXIMZ	= 129;
	public static final int FPSCR_VXVC	= 130;
	public static final int FPSCR_FR	= 131;
	public static final int FPSCR_FI	= 132;
	public static final int FPSCR_FPFR	= 133;
	public static final int FPSCR_C		= 134;
	public static final int FPSCR_FPCC	= 135;
	public static final int FPSCR_FLORLT= 136;
	public static final int FPSCR_FGORGT= 137;
	public static final int FPSCR_FEOREQ= 138;
	public static final int FPSCR_FUORQU= 139;
	public static final int FPSCR_VXSOFT= 140;
	public static final int FPSCR_VXSQRT= 141;
	public static final int FPSCR_VXCVI	= 142;
	public static final int FPSCR_VE	= 143;
	public static final int FPSCR_OE	= 144;
	public static final int FPSCR_UE	= 145;
	public static final int FPSCR_ZE	= 146;
	public static final int FPSCR_XE	= 147;
	public static final int FPSCR_NI	= 148;
	/**
	 * FPSCR_RN is the highest id, and TOTAL_REG_COUNT and CHILD_REG_COUNT are derived from it, so
	 * an id added after it must replace it in those formulas.
	 */
	public static final int FPSCR_RN	= 149;

	// Number of registers to show in root display.
	public static final int BASE_REG_COUNT = 73;

	/**
	 * 149 - 73 + 1 = 77 children, which matches 8 CR, 23 MSR, 14 XER and 32 FPSCR entries.
	 */
	public static final int CHILD_REG_COUNT = FPSCR_RN - CR_LT + 1;			// Total count of children

	// Total of base + child registers, which must be the size of member arrays.
	public static final int TOTAL_REG_COUNT	= FPSCR_RN + 1;

	/**
	 * Sized to TOTAL_REG_COUNT (150) and indexed directly by register id, covering both root and
	 * child entries.
	 */
	private RegisterDefinition[] m_regDefinitions;		// Static modeling the registers
	/**
	 * Only root ids 0 to 72 have a slot here; entries stay null until setDescriptor stores one.
	 */
	private RegisterDescriptor[] m_regDescriptors;		// Modeling state of the actual registers, dynamic
	/**
	 * Keys are display names such as "GPR[3]", "CR_LT" or "IAR", not the raw labels held by the
	 * definitions.
	 */
	private HashMap m_regNameToDef;
	/**
	 * Width given to GPR, IAR, LR and CTR definitions; the other registers use fixed widths.
	 */
	private int m_addrSizeInBits;

	/**
	 * Construct register set object with correct address size, 32 or 64.
	 */
	public UnixRegisterSet(int addr_size_bits)
	{
		// The arrays, the map and the address width must all be set before configRegs runs,
		// because it writes into the arrays and map and reads the width.
		m_regDefinitions = new RegisterDefinition[TOTAL_REG_COUNT];
		m_regDescriptors = new RegisterDescriptor[BASE_REG_COUNT];
		m_regNameToDef = new HashMap();
		m_addrSizeInBits = addr_size_bits;
		configRegs();
	}

	/**
	 * Dispose of all resources.
	 */
	public void cleanUp()
	{
		// One loop clears both arrays; the descriptor array is shorter, so it is only touched for
		// the first 73 indexes.
		for (int i = 0; i < TOTAL_REG_COUNT; i++)
		{
			m_regDefinitions[i] = null;
			if (i < BASE_REG_COUNT)
				m_regDescriptors[i] = null;
		}
		// Clearing and then nulling the map leaves this object unusable; every getter dereferences
		// these fields.
		m_regNameToDef.clear();
		m_regNameToDef = null;
		m_regDefinitions = null;
		m_regDescriptors = null;
	}

	/*  (non-Javadoc)
	 * @see com.ibm.iseries.debug.register.RegisterSet#getCount()
	 */
	public int getCount()
	{
		// Only the root registers are counted.
		return BASE_REG_COUNT;
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.register.RegisterSet#getDefinition(int)
	 */
	public RegisterDefinition getDefinition(int id)
	{
		// Ids outside 0 to 149 throw ArrayIndexOutOfBoundsException, and after cleanUp this throws
		// NullPointerException.
		return m_regDefinitions[id];
	}

	public RegisterDefinition getDefinition(String name)
	{
		// Returns null for an unknown name; the name must use the getRegisterName form, so
		// "GPR[0]" finds general register 0 but its label "0" finds nothing.
		return (RegisterDefinition)m_regNameToDef.get(name);
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.register.RegisterSet#getDescriptor(int)
	 */
	public RegisterDescriptor getDescriptor(int id)
	{
		// Receives the child's value as text computed from the parent, in bit or hex form
		// depending on the definition.
		String valueStr;

		// The simple case: this is a root register so look up stored value from list.
		if (id < BASE_REG_COUNT)
			return m_regDescriptors[id];

		// The complex case #1: this is a child register so get value from the parent's value.
		RegisterDefinition this_def = m_regDefinitions[id];
		// The parent's descriptor must already have been stored by setDescriptor; otherwise it is
		// null and the following call throws. Example: CR_EQ (id 75) has parent CR (id 66) and
		// uses position 2 of CR's value.
		RegisterDescriptor parent_reg_value = m_regDescriptors[this_def.getParentId()];

		// The definition chooses the form: bit children get a bit string, the others get hex text
		// built with the definition's display mode.
		if (this_def.isBitRegister())
			valueStr = parent_reg_value.getChildBitValue(this_def.getStartBit(), this_def.getEndBit());
		else
			valueStr = parent_reg_value.getChildHexValue(this_def.getStartBit(), this_def.getEndBit(), this_def.getDisplayMode());

		// A fresh descriptor is built on every call, so editing it does not change the parent; a
		// child change only takes effect when passed back through setDescriptor.
		return new RegisterDescriptor(id, valueStr);
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.register.RegisterSet#setDescriptor(com.ibm.iseries.debug.register.RegisterDescriptor)
	 */
	public void setDescriptor(RegisterDescriptor rd)
	{
		// The descriptor's id alone decides whether it replaces a root slot or is merged into a
		// parent.
		int target_id = rd.getId();

		// The simple case: just store the value in the list.
		if (target_id < BASE_REG_COUNT)
		{
			// Stores the caller's object itself, replacing the previous descriptor; later child
			// reads and writes use this object.
			m_regDescriptors[target_id] = rd;
			return;
		}

		// Complex case: this is a child register so alter the parent's value.
		RegisterDefinition rdef = m_regDefinitions[rd.getId()];
		// A child write edits the parent descriptor in place and stores nothing new, so the parent
		// root must have been set earlier or this throws NullPointerException.
		RegisterDescriptor parent_reg_value = m_regDescriptors[rdef.getParentId()];
		// Uses the same bit-or-hex choice as getDescriptor so that a value read for a child can be
		// written back in the same form.
		if (rdef.isBitRegister())
			parent_reg_value.setChildBitValue(rd.getValue(), rdef.getStartBit(), rdef.getEndBit());
		else
			parent_reg_value.setChildHexValue(rd.getValue(), rdef.getStartBit(), rdef.getEndBit(), rdef.getDisplayMode());
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.register.RegisterSet#getRegisterName(int)
	 */
	public String getRegisterName(int id)
	{
		// If it's a child of a parent reg (such as CR_LT), display as: CR_LT.
		RegisterDefinition rdef = m_regDefinitions[id];
		// The child test comes first so that children sharing a label stay distinct: CR_LT gives
		// "CR_LT" and XER_LT gives "XER_LT", which keeps their name-map keys from colliding.
		if (rdef.isChildRegister())
		{
			// Use the name of the parent and the child name separated by underscore.
			String parent_name = m_regDefinitions[rdef.getParentId()].getLabel();
			return parent_name + "_" + rdef.getLabel();
		}
		// Example: id 5 gives "GPR[5]"; the label "5" from configRegs is not used here.
		if ((id >= GPR) && (id < FPR))
		{
			// If a general purpose reg (GPR), show it as: GPR[0].
			return  "GPR[" + ((id - GPR)) + "]";
		}
		// Example: id 48 gives "FPR[" + (48 - 32) + "]", that is "FPR[16]".
		if ((id >= FPR) && (id < IAR))
		{
			// Floating point reg, show it as: FPR[16].
			return  "FPR[" + ((id - FPR)) + "]";
		}

		// Special root registers, ids 64 to 72, are shown by their label unchanged.
		return rdef.getLabel();
	}

	/**
	 * Sets up the register information based on whether we are running 32 or 64 bit.
	 */
	protected void configRegs()
	{
		// General purpose registers (32 of 'em)
		for (int i=0; i < 32; i++)
		{
			// The same index label is given to GPR n and FPR n, but getRegisterName builds their
			// display names from the id, so the two stay distinct in the name map.
			String label = String.valueOf(i);
			// General registers follow the address width passed to the constructor, 32 or 64,
			// while FPRs are always given 64.
			m_regDefinitions[GPR + i] = new RegisterDefinition(GPR + i, label, m_addrSizeInBits, 0, false);
			m_regDefinitions[FPR + i] = new RegisterDefinition(FPR + i, label, 64, 0, false);    // always 64 bit regs
		}

		// Base registers. Each of these is in the set of base regs (root regs).
		m_regDefinitions[IAR	] = new RegisterDefinition(IAR,		"IAR",		m_addrSizeInBits, 0, false);
		// The last argument is true for exactly the four roots that have child entries below: MSR,
		// CR, XER and FPSCR.
		m_regDefinitions[MSR	] = new RegisterDefinition(MSR,		"MSR",				    64, 0, true);
		m_regDefinitions[CR	] = new RegisterDefinition(CR,		"CR",				    32, 0, true);
		m_regDefinitions[LR	] = new RegisterDefinition(LR,		"LR",		m_addrSizeInBits, 0, false);
		m_regDefinitions[CTR] = new RegisterDefinition(CTR,		"CTR",		m_addrSizeInBits, 0, false);
		m_regDefinitions[XER	] = new RegisterDefinition(XER,		"XER",				    64, 0, true);
		m_regDefinitions[FPSCR] = new RegisterDefinition(FPSCR, "FPSCR",			    32, 0, true);
		// FPSCRX has no children, unlike FPSCR, so its last argument is false.
		m_regDefinitions[FPSCRX]= new RegisterDefinition(FPSCRX,"FPSCRX",			    32, 0, false);
		// Entries are placed by id constant, so the order of these statements does not affect the
		// table.
		m_regDefinitions[MQ	] = new RegisterDefinition(MQ,		"MQ",				    32, 0, false);

		// Children of CR: CR_LT, CR_GT etc. defined from left-most bit: lt, gt, eq, so

		m_regDefinitions[CR_LT	] = new RegisterDefinition(CR_LT,	CR, "LT",  0,  0, 3, 0);
		// Child entries pass the child id, the parent id, a label and two positions; for
		// single-bit fields both positions are equal, and getStartBit and getEndBit later give the
		// range used on the parent's value.
		m_regDefinitions[CR_GT	] = new RegisterDefinition(CR_GT,	CR, "GT",  1,  1, 3, 0);
		m_regDefinitions[CR_EQ	] = new RegisterDefinition(CR_EQ,	CR, "EQ",  2,  2, 3, 0);
		m_regDefinitions[CR_SO	] = new RegisterDefinition(CR_SO,	CR, "SO",  3,  3, 3, 0);
		m_regDefinitions[CR_FX	] = new RegisterDefinition(CR_FX,	CR, "FX",  4,  4, 3, 0);
		m_regDefinitions[CR_FEX	] = new RegisterDefinition(CR_FEX,	CR, "FEX", 5,  5, 3, 0);
		m_regDefinitions[CR_VX	] = new RegisterDefinition(CR_VX,	CR, "VX",  6,  6, 3, 0);
		m_regDefinitions[CR_OX	] = new RegisterDefinition(CR_OX,	CR, "OX",  7,  7, 3, 0);

		// Children of MSR

		m_regDefinitions[MSR_SF	 ] = new RegisterDefinition(MSR_SF,		MSR, "SF",	0,  0, 3, 0);
		m_regDefinitions[MSR_TA	 ] = new RegisterDefinition(MSR_TA,		MSR, "TA",	1,  1, 3, 0);
		// MSR children are spread over the 64-bit MSR with gaps, for example nothing at 2 to 29 or
		// 32; bits in a gap have no child entry and are seen only through the whole MSR value.
		m_regDefinitions[MSR_MXA ] = new RegisterDefinition(MSR_MXA,	MSR, "MXA", 30,  30, 3, 0);

		m_regDefinitions[MSR_MXE ] = new RegisterDefinition(MSR_MXE,	MSR, "MXE", 31,  31, 3, 0);
		m_regDefinitions[MSR_C2] = new RegisterDefinition(MSR_C2,		MSR, "C2", 33,  33, 3, 0);

		m_regDefinitions[MSR_POW ] = new RegisterDefinition(MSR_POW,	MSR, "POW", 45, 45, 3, 0);

		m_regDefinitions[MSR_ILE ] = new RegisterDefinition(MSR_ILE,	MSR, "ILE", 47, 47, 3, 0);
		m_regDefinitions[MSR_EE	 ] = new RegisterDefinition(MSR_EE,		MSR, "EE",	48, 48, 3, 0);
		m_regDefinitions[MSR_PR	 ] = new RegisterDefinition(MSR_PR,		MSR, "PR",	49, 49, 3, 0);
		m_regDefinitions[MSR_FP	 ] = new RegisterDefinition(MSR_FP,		MSR, "FP",	50, 50, 3, 0);
		m_regDefinitions[MSR_ME	 ] = new RegisterDefinition(MSR_ME,		MSR, "ME",	51, 51, 3, 0);
		m_regDefinitions[MSR_FE0 ] = new RegisterDefinition(MSR_FE0,	MSR, "FE0", 52, 52, 3, 0);
		m_regDefinitions[MSR_SE	 ] = new RegisterDefinition(MSR_SE,		MSR, "SE",	53, 53, 3, 0);
		m_regDefinitions[MSR_BE	 ] = new RegisterDefinition(MSR_BE,		MSR, "BE",	54, 54, 3, 0);
		m_regDefinitions[MSR_FE1 ] = new RegisterDefinition(MSR_FE1,	MSR, "FE1", 55, 55, 3, 0);
		m_regDefinitions[MSR_US	 ] = new RegisterDefinition(MSR_US,		MSR, "US",	56, 56, 3, 0);
		m_regDefinitions[MSR_IP	 ] = new RegisterDefinition(MSR_IP,		MSR, "IP",	57, 57, 3, 0);
		m_regDefinitions[MSR_IR	 ] = new RegisterDefinition(MSR_IR,		MSR, "IR",	58, 58, 3, 0);
		m_regDefinitions[MSR_DR	 ] = new RegisterDefinition(MSR_DR,		MSR, "DR",	59, 59, 3, 0);
		m_regDefinitions[MSR_FC	 ] = new RegisterDefinition(MSR_FC,		MSR, "FC",	60, 60, 3, 0);
		m_regDefinitions[MSR_MM	 ] = new RegisterDefinition(MSR_MM,		MSR, "MM",	61, 61, 3, 0);
		m_regDefinitions[MSR_RI	 ] = new RegisterDefinition(MSR_RI,		MSR, "RI",	62, 62, 3, 0);
	    m_regDefinitions[MSR_LE	 ] = new RegisterDefinition(MSR_LE,		MSR, "LE",	63, 63, 3, 0);

		// Children of XER
		m_regDefinitions[XER_DC  ] = new RegisterDefinition(XER_DC,	XER, "DC",	16, 31, 0, 0);
		// XER_DC above is the only XER child that spans a range (16 to 31) and uses 0 rather than
		// 3 in the next argument; the rest are single positions.
		m_regDefinitions[XER_SO	 ] = new RegisterDefinition(XER_SO,	XER,"SO",	 32, 32, 3, 0);
		m_regDefinitions[XER_OV	 ] = new RegisterDefinition(XER_OV,	XER,"OV",	 33, 33, 3, 0);
		m_regDefinitions[XER_CA	 ] = new RegisterDefinition(XER_CA,	XER,"CA",	 34, 34, 3, 0);
		m_regDefinitions[XER_OC	 ] = new RegisterDefinition(XER_OC,	XER,"OC",	 35, 35, 3, 0);
		// FXCC covers positions 36 to 39, which are also covered one by one by LT, GT, EQ and IC,
		// so writing either view changes the same bits of the parent XER.
		m_regDefinitions[XER_FXCC] = new RegisterDefinition(XER_FXCC, XER,"FXCC",	 36, 39, 0, 0);
		m_regDefinitions[XER_LT	 ] = new RegisterDefinition(XER_LT,	XER,"LT",	 36, 36, 3, 0);
		m_regDefinitions[XER_GT	 ] = new RegisterDefinition(XER_GT,	XER,"GT",	 37, 37, 3, 0);
		m_regDefinitions[XER_EQ	 ] = new RegisterDefinition(XER_EQ,	XER,"EQ",	 38, 38, 3, 0);
		m_regDefinitions[XER_IC	 ] = new RegisterDefinition(XER_IC,	XER,"IC",	 39, 39, 3, 0);
		m_regDefinitions[XER_DS	 ] = new RegisterDefinition(XER_DS,	XER,"DS",	 40, 40, 3, 0);
		m_regDefinitions[XER_T02 ] = new RegisterDefinition(XER_T02, XER,"T02",	 41, 41, 3, 0);
		m_regDefinitions[XER_T07 ] = new RegisterDefinition(XER_T07, XER,"T07",	 42, 42, 3, 0);
		m_regDefinitions[XER_TAG ] = new RegisterDefinition(XER_TAG, XER,"TAG",	 43, 43, 3, 0);

		// Children of FPSCR
		m_regDefinitions[FPSCR_FX	  ] = new RegisterDefinition(FPSCR_FX		, FPSCR,"FX"	 , 0,  0, 3, 0);
		m_regDefinitions[FPSCR_FEX	  ] = new RegisterDefinition(FPSCR_FEX		, FPSCR,"FEX" , 1,  1, 3, 0);
		m_regDefinitions[FPSCR_VX	  ] = new RegisterDefinition(FPSCR_VX		, FPSCR,"VX"	 , 2,  2, 3, 0);
		m_regDefinitions[FPSCR_OX	  ] = new RegisterDefinition(FPSCR_OX		, FPSCR,"OX"	 , 3,  3, 3, 0);
		m_regDefinitions[FPSCR_UX	  ] = new RegisterDefinition(FPSCR_UX		, FPSCR,"UX"	 , 4,  4, 3, 0);
		m_regDefinitions[FPSCR_ZX	  ] = new RegisterDefinition(FPSCR_ZX		, FPSCR,"ZX"	 , 5,  5, 3, 0);
		m_regDefinitions[FPSCR_XX	  ] = new RegisterDefinition(FPSCR_XX		, FPSCR,"XX"	 , 6,  6, 3, 0);
		m_regDefinitions[FPSCR_VXSNAN ] = new RegisterDefinition(FPSCR_VXSNAN	, FPSCR,"VXSNAN" , 7,  7, 3, 0);
		m_regDefinitions[FPSCR_VXISI  ] = new RegisterDefinition(FPSCR_VXISI	, FPSCR,"VXISI"	 , 8,  8, 3, 0);
		m_regDefinitions[FPSCR_VXIDI  ] = new RegisterDefinition(FPSCR_VXIDI	, FPSCR,"VXIDI"	 , 9,  9, 3, 0);
		m_regDefinitions[FPSCR_VXZDZ  ] = new RegisterDefinition(FPSCR_VXZDZ	, FPSCR,"VXZDZ"	 , 10,  10, 3, 0);
		m_regDefinitions[FPSCR_VXIMZ  ] = new RegisterDefinition(FPSCR_VXIMZ	, FPSCR,"VXIMZ"	 , 11,  11, 3, 0);
		m_regDefinitions[FPSCR_VXVC	  ] = new RegisterDefinition(FPSCR_VXVC		, FPSCR,"VXVC"	 , 12,  12, 3, 0);
		m_regDefinitions[FPSCR_FR	  ] = new RegisterDefinition(FPSCR_FR		, FPSCR,"FR"	 , 13,  13, 3, 0);
		m_regDefinitions[FPSCR_FI	  ] = new RegisterDefinition(FPSCR_FI		, FPSCR,"FI"	 , 14,  14, 3, 0);
		// FPFR spans 15 to 19 and overlaps C (15), FPCC (16 to 19) and the four single-bit fields
		// at 16 to 19; each is a separate view of the same FPSCR bits.
		m_regDefinitions[FPSCR_FPFR	  ] = new RegisterDefinition(FPSCR_FPFR		, FPSCR,"FPFR"	 , 15,  19, 1, 0);
		m_regDefinitions[FPSCR_C	  ] = new RegisterDefinition(FPSCR_C		, FPSCR,"C"		 , 15,  15, 3, 0);
		m_regDefinitions[FPSCR_FPCC	  ] = new RegisterDefinition(FPSCR_FPCC		, FPSCR,"FPCC"	 , 16,  19, 0, 0);
		m_regDefinitions[FPSCR_FLORLT ] = new RegisterDefinition(FPSCR_FLORLT	, FPSCR,"FLOR<"  , 16,  16, 3, 0);
		m_regDefinitions[FPSCR_FGORGT ] = new RegisterDefinition(FPSCR_FGORGT	, FPSCR,"FGOR>"  , 17,  17, 3, 0);
		m_regDefinitions[FPSCR_FEOREQ ] = new RegisterDefinition(FPSCR_FEOREQ	, FPSCR,"FEOR="  , 18,  18, 3, 0);
		m_regDefinitions[FPSCR_FUORQU ] = new RegisterDefinition(FPSCR_FUORQU	, FPSCR,"FUOR?"  , 19,  19, 3, 0);
		// Position 20 has no child entry, so VXSOFT starts at 21.
		m_regDefinitions[FPSCR_VXSOFT ] = new RegisterDefinition(FPSCR_VXSOFT	, FPSCR,"VXSOFT" , 21,  21, 3, 0);
		m_regDefinitions[FPSCR_VXSQRT ] = new RegisterDefinition(FPSCR_VXSQRT	, FPSCR,"VXSQRT" , 22,  22, 3, 0);
		m_regDefinitions[FPSCR_VXCVI  ] = new RegisterDefinition(FPSCR_VXCVI	, FPSCR,"VXCVI"	 , 23,  23, 3, 0);
		m_regDefinitions[FPSCR_VE	  ] = new RegisterDefinition(FPSCR_VE	    , FPSCR,"VE"	 , 24,  24, 3, 0);
		m_regDefinitions[FPSCR_OE	  ] = new RegisterDefinition(FPSCR_OE	    , FPSCR,"OE"	 , 25,  25, 3, 0);
		m_regDefinitions[FPSCR_UE	  ] = new RegisterDefinition(FPSCR_UE	    , FPSCR,"UE"	 , 26,  26, 3, 0);
		m_regDefinitions[FPSCR_ZE	  ] = new RegisterDefinition(FPSCR_ZE	    , FPSCR,"ZE"	 , 27,  27, 3, 0);
		m_regDefinitions[FPSCR_XE	  ] = new RegisterDefinition(FPSCR_XE	    , FPSCR,"XE"	 , 28,  28, 3, 0);
		m_regDefinitions[FPSCR_NI	  ] = new RegisterDefinition(FPSCR_NI	    , FPSCR,"NI"	 , 29,  29, 3, 0);
		// RN is a two-position field (30 to 31) and is the last entry. The name map is filled only
		// after this, because getRegisterName reads a child's parent definition from the array.
		m_regDefinitions[FPSCR_RN 	  ] = new RegisterDefinition(FPSCR_RN	    , FPSCR,"RN"	 , 30,  31, 3, 0);

		// Put all the reg definitions into the name lookup map.
		for (int i = 0; i < TOTAL_REG_COUNT; i++)
			m_regNameToDef.put(getRegisterName(i), m_regDefinitions[i]);
	}
}
