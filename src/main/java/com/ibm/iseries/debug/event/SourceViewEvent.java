/*
 * Delivers a block of source or assembler text for a view, with the line range it covers and the
 * view's total line count. The constructor chosen sets the event code to SOURCE_VIEW or
 * ASSEMBLER_VIEW, and only the assembler constructor stores a start address. The range setters let
 * the block's range be changed after creation, and isFullSource and containsLineNum read that
 * range.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.memory.MemoryAddress;

public class SourceViewEvent extends DebuggerEvent
{
  public static final int    SOURCE_VIEW              = 1;
  public static final int    ASSEMBLER_VIEW           = 2;

  private String m_viewId;
  private String m_source;
  private MemoryAddress m_startAddr;
  private int m_startLineNum;
  private int m_endLineNum;
  private int m_lineCount;

  public SourceViewEvent(Object source, String viewId, String viewData, int startLineNum, int endLineNum, int lineCount)
  {
    super(source, SOURCE_VIEW);
    m_viewId = viewId;
    m_source = viewData;
    m_startLineNum = startLineNum;
    m_endLineNum = endLineNum;
    m_lineCount = lineCount;
  }
  
  public SourceViewEvent(Object source, String viewId, String viewData, MemoryAddress startAddr, int startLineNum, int endLineNum, int lineCount)
  {
    super(source, ASSEMBLER_VIEW);
    m_viewId      = viewId;
    m_source      = viewData;
    m_startAddr   = startAddr;
    m_startLineNum = startLineNum;
    m_endLineNum = endLineNum;
    m_lineCount = lineCount;
  }

  public void cleanUp()
  {
    m_viewId      = null;
    m_source      = null;
    m_startAddr   = null;
  }

  /**
   * 
   * @return the view id of the view
   */
  public String getViewId()
  {
    return (m_viewId);
  }

  public boolean isAssemblerSource()
  {
    // Compares the inherited m_type with ASSEMBLER_VIEW, the code that the assembler constructor
    // passes to the superclass.
    return (m_type == ASSEMBLER_VIEW);
  }

  public String getSourceCode()
  {
    return (m_source);
  }
  
  /**
   * 
   * @return the starting address for an assembler view
   */
  public MemoryAddress getStartAddress()
  {
    return (m_startAddr);
  }

  public int getStartLineNum()
  {
    return (m_startLineNum);
  }
  
  public void setStartLineNum(int lineNum)
  {
    m_startLineNum = lineNum;
  }

  public int getEndLineNum()
  {
    return (m_endLineNum);
  }
  
  public void setEndLineNum(int lineNum)
  {
    m_endLineNum = lineNum;
  }

  public int getTotalLineCount()
  {
    return (m_lineCount);
  }
  
  public void setTotalLineCount(int count)
  {
    m_lineCount = count;
  }
  
  public boolean isFullSource()
  {
    // Lines count from 1, so start 1, end 200 and count 200 give true, while end 150 with the same
    // count gives false.
    return (m_startLineNum == 1 && m_endLineNum == m_lineCount);
  }
  
  public boolean containsLineNum(String viewId, int lineNum)
  {
    // Both bounds are inclusive, so a range of 10 to 20 contains 10 and 20; a null m_viewId, as
    // after cleanUp, throws NullPointerException.
    return (lineNum >= m_startLineNum && lineNum <= m_endLineNum && m_viewId.equals(viewId));
  }
}
