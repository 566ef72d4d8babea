/*
 * Labels each line of disassembled code with its memory address instead of its line number; the
 * event's start address is stored before the event is passed on to the breakpoint header.
 */
package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.memory.MemoryAddress;

/**
 * Custom source header for displaying disassembled source code.
 */
public class SourceAddrHeader extends SourceBreakpointHeader
{
  // Local Variables //

  private MemoryAddress m_startAddr = null;


  public void setSourceInfo(SourceViewEvent event)
  {
    m_startAddr = event.getStartAddress();
    
    super.setSourceInfo(event);
  }


  protected String getDisplayValue(int lineNumber)
  {
    return m_startAddr.add((lineNumber-m_startLine)*4).toString();
  }
}
