/*
 * Carries a memory read or write, or its result. The memory is named either by a MemoryAddress or
 * by an expression evaluated at a view id and line. Constructors that take data get it as a hex
 * string and derive the byte count from it. The others take the byte count directly. READ_ONLY is
 * a bit in the data flags rather than an event code, and an error message can be attached after
 * construction.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.memory.MemoryAddress;

public class MemoryEvent extends DebuggerEvent
{   
  public static final int    READ                     = 1;
  public static final int    WRITE                    = 2;
  public static final int    READ_ERROR               = 3;
  public static final int    WRITE_ERROR              = 4;
  public static final int    REFRESH                  = 5;
  public static final int    READ_ONLY                = 0x01;

  private MemoryAddress m_addr;
  private String        m_exp;
  private String        m_viewId;
  private int           m_lineNum;
  private int           m_byteCount;
  private String        m_hexData;
  private String        m_tags;
  private int           m_dataFlags;
  private String        m_errorMsg;

  public MemoryEvent(Object source, int type)
  {
    super(source, type);
  }

  public MemoryEvent(Object source, int type, MemoryAddress addr, String hexData, String tags, int dataFlags)
  {
    super(source, type);
    m_addr = addr;
    // Two hex digits encode one byte, so "0A1B2C" gives 3; an odd length rounds down, and a null
    // string throws NullPointerException.
    m_byteCount = hexData.length() / 2;
    m_hexData = hexData;
    m_tags = tags;
    m_dataFlags = dataFlags;
  }
  
  public MemoryEvent(Object source, int type, MemoryAddress addr, int byteCount)
  {
    super(source, type);
    m_addr = addr;
    m_byteCount = byteCount;
  }

  public MemoryEvent(Object source, int type, String exp, String viewId, int lineNum, String hexData, String tags, int dataFlags)
  {
    super(source, type);
    m_exp = exp;
    m_viewId = viewId;
    m_lineNum = lineNum;
    m_byteCount = hexData.length() / 2;
    m_hexData = hexData;
    m_tags = tags;
    m_dataFlags = dataFlags;
  }
  
  public MemoryEvent(Object source, int type, String exp, String viewId, int lineNum, int byteCount)
  {
    super(source, type);
    m_exp = exp;
    m_viewId = viewId;
    m_lineNum = lineNum;
    m_byteCount = byteCount;
  }

  /**
   * True whenever no expression was given; for an event built with only a type, both this method
   * and isExpression return true.
   */
  public boolean isHexAddress()
  {
    return (m_exp == null);
  }

  public boolean isExpression()
  {
    return (m_addr == null);
  }

  public MemoryAddress getAddress()
  {
    return (m_addr);
  }

  public String getExpression()
  {
    return (m_exp);
  }

  public String getViewId()
  {
    return (m_viewId);
  }

  public int getLineNum()
  {
    return (m_lineNum);
  }

  public String getHexData()
  {
    return (m_hexData);
  }

  public int getByteCount()
  {
    return (m_byteCount);
  }

  public String getTags()
  {
    return (m_tags);
  }

  public int getDataFlags()
  {
    return (m_dataFlags);
  }

  /**
   * Tests the READ_ONLY bit of the flags passed with the data; constructors without flags leave
   * them 0, so this returns false.
   */
  public boolean dataReadOnly()
  {
    return ((m_dataFlags & READ_ONLY) != 0);
  }

  public void setErrorMessage(String errorMsg)
  {
    m_errorMsg = errorMsg;
  }

  public String getErrorMessage()
  {
    return (m_errorMsg);
  }

  public void cleanUp()
  {
    m_addr = null;
    m_exp = null;
    m_hexData = null;
    m_tags = null;
    m_errorMsg = null;
  }
}
