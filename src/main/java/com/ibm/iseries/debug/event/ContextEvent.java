/*
 * Describes a position in the debugged program and the reasons behind it. The position is a source
 * view id and line, plus an optional assembler view id, line and address. The reasons are a bit
 * mask. Constructors that take a mask fix the event code at CONTEXT_CHANGE, while the others take
 * the code from the caller and leave the mask at zero. Each isXxxMask method tests one bit, and
 * isAsmMask tests whether any assembler bit is present.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.ISeriesMessage;

public class ContextEvent extends DebuggerEvent
{

  public static final int    CONTEXT_CHANGE           = 0;
  public static final int    CONTEXT_REFRESH          = 1;
  public static final int    CONTEXT_CALLSTACK        = 2;
  public static final int    PROGRAM_RUNNING          = 3;
  public static final int    PROGRAM_COMPLETED        = 4;
 
  /*
   * Masks
   */
  public static final int    MASK_EXCEPTION           = 0x00001;        // Information about exception handler
  public static final int    MASK_BRK                 = 0x00002;        // Breakpoint hit
  public static final int    MASK_STEP                = 0x00004;        // Step complete
  public static final int    MASK_BRK_ERROR           = 0x00008;        // Error on Breakpoint
  public static final int    MASK_WATCH               = 0x00010;        // Watch hit
  public static final int    MASK_WATCH_ERROR         = 0x00020;        // Error on Watch
  public static final int    MASK_HALT                = 0x00040;        // Program ended
  public static final int    MASK_CURRENT_THREAD      = 0x01000;
  
  /**
   * These bits repeat the source-view reasons for the assembler view in the 0x10000 to 0x80000
   * range, so a mask of 0x20002 makes both isBreakMask and isAsmBreakMask true.
   */
  public static final int    MASK_ASM_EXCEPTION       = 0x10000;        // Information about exception handler (assembler view)
  public static final int    MASK_ASM_BRK             = 0x20000;        // Breakpoint hit (assembler view)
  public static final int    MASK_ASM_STEP            = 0x40000;        // Step complete
  public static final int    MASK_ASM_HALT            = 0x80000;        // Assembler View Program ended
  /**
   * 0xf0000 is the OR of the four assembler bits, so isAsmMask is true when any of them is set and
   * ignores all source-view bits.
   */
  public static final int    MASK_ASM                 = 0xf0000;
  
  private String m_viewId;
  private int m_lineNum;
  private String m_asmViewId;
  private int m_asmLineNum;
  private String m_asmAddress;
  private int m_mask;
  private int m_watchNum;
  private ISeriesMessage m_msgObj;
  private int m_pgmType;
  private String m_pgmName;
  private String m_moduleName;

  /**
   * Uses empty view ids and line -1 rather than nulls, so the ids can be compared without a null
   * check; the mask stays 0 and the address and program fields stay null.
   */
  public ContextEvent(Object source, int value)
  {
    super(source, value);
    m_viewId = "";
    m_lineNum = -1;
    m_asmViewId = "";
    m_asmLineNum = -1;
  }

  /**
   * Marks the assembler position as absent with an empty id and line -1, the same way the
   * two-argument constructor does.
   */
  public ContextEvent(Object source, int value, String viewId, int lineNum)
  {
    super(source, value);
    m_viewId     = viewId;
    m_lineNum    = lineNum;
    m_asmViewId  = "";
    m_asmLineNum = -1;
  }

  /**
   * Every constructor that accepts a mask passes CONTEXT_CHANGE, so any event built with a mask
   * carries that code.
   */
  public ContextEvent(Object source, String viewId, int lineNum,
                      int mask, int watchNum, ISeriesMessage msgObj)
  {
    super(source, CONTEXT_CHANGE);
    m_viewId     = viewId;
    m_lineNum    = lineNum;
    m_asmViewId  = "";
    m_asmLineNum = -1;
    m_mask = mask;
    m_watchNum = watchNum;
    m_msgObj = msgObj;
  }

  /**
   * Sets the mask to 0 explicitly, so none of the mask tests are true for events built this way.
   */
  public ContextEvent(Object source, int value, String viewId, int lineNum, String asmViewId, int asmLineNum)
  {
    super(source, value);
    m_viewId = viewId;
    m_lineNum = lineNum;
    m_asmViewId = asmViewId;
    m_asmLineNum = asmLineNum;
    m_mask = 0;
  }

  /**
   * Only this constructor sets the assembler address; getAsmAddress returns null for events built
   * any other way.
   */
  public ContextEvent(Object source, String viewId, int lineNum, String asmViewId, int asmLineNum, String asmAddress,
                      int mask, int watchNum, ISeriesMessage msgObj)
  {
    super(source, CONTEXT_CHANGE);
    m_viewId = viewId;
    m_lineNum = lineNum;
    m_asmViewId = asmViewId;
    m_asmLineNum = asmLineNum;
    m_asmAddress = asmAddress;
    m_mask = mask;
    m_watchNum = watchNum;
    m_msgObj = msgObj;
  }
  
  /**
   * Only this constructor records program type, program name and module name; elsewhere the type
   * stays 0 and the names stay null.
   */
  public ContextEvent(Object source, int pgmType, String pgmName, String moduleName,
                      String viewId, int lineNum, int mask, int watchNum, ISeriesMessage msgObj)
  {
    super(source, CONTEXT_CHANGE);
    m_pgmType = pgmType;
    m_pgmName = pgmName;
    m_moduleName = moduleName;
    m_viewId     = viewId;
    m_lineNum    = lineNum;
    m_asmViewId  = "";
    m_asmLineNum = -1;
    m_mask = mask;
    m_watchNum = watchNum;
    m_msgObj = msgObj;
  }

  public String getViewId()
  {
    return (m_viewId);
  }

  public int getLineNum()
  {
    return (m_lineNum);
  }

  public String getAsmViewId()
  {
    return (m_asmViewId);
  }

  public int getAsmLineNum()
  {
    return (m_asmLineNum);
  }

  public String getAsmAddress()
  {
    return (m_asmAddress);
  }

  public int getMask()
  {
    return (m_mask);
  }
  
  public int getPgmType()
  {
    return (m_pgmType);
  }
  
  public String getPgmName()
  {
    return (m_pgmName);
  }
  
  public String getModuleName()
  {
    return (m_moduleName);
  }

  public boolean isExceptionMask()
  {
    return (m_mask & MASK_EXCEPTION) != 0;
  }

  public boolean isBreakMask()
  {
    return (m_mask & MASK_BRK) != 0;
  }

  public boolean isStepMask()
  {
    return (m_mask & MASK_STEP) != 0;
  }

  public boolean isWatchMask()
  {
    return (m_mask & MASK_WATCH) != 0;
  }

  public boolean isHaltMask()
  {
    return (m_mask & MASK_HALT) != 0;
  }
  
  public boolean isCurrentThreadMask()
  {
    return (m_mask & MASK_CURRENT_THREAD) != 0;
  }
  
  public boolean isAsmExceptionMask()
  {
    return (m_mask & MASK_ASM_EXCEPTION) != 0;
  }

  public boolean isAsmBreakMask()
  {
    return (m_mask & MASK_ASM_BRK) != 0;
  }

  public boolean isAsmStepMask()
  {
    return (m_mask & MASK_ASM_STEP) != 0;
  }

  public boolean isAsmHaltMask()
  {
    return (m_mask & MASK_ASM_HALT) != 0;
  }

  public boolean isAsmMask()
  {
    return (m_mask & MASK_ASM) != 0;
  }
  
  /**
   * Static form lets code test a raw mask value without an event; 0x00002 gives false and 0x40004
   * gives true.
   */
  public static boolean isAsmMask(int aMask)
  {
    return (aMask & MASK_ASM) != 0;
  }

  public int getWatchNum()
  {
    return (m_watchNum);
  }

  public ISeriesMessage getMsgObj()
  {
    return (m_msgObj);
  }

  /**
   * Clears only the reference fields; line numbers, mask, watch number and program type keep their
   * values.
   */
  public void cleanUp()
  {
    m_viewId = null;
    m_asmViewId = null;
    m_asmAddress = null;
    m_msgObj = null;
    m_pgmName = null;
    m_moduleName = null;
  }
}
