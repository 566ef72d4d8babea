/*
 * Reports a change to breakpoint groups under one of the BRK_GROUP codes and can name the affected
 * group. The five-argument constructor also keeps the group's previous name and color, so a
 * listener can compare old and new values. The other constructors leave those fields null.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.BreakpointGroup;

import javax.swing.plaf.ColorUIResource;

public class BreakpointGroupEvent extends DebuggerEvent
{
  public static final int    BRK_GROUPS_RESTORED      = 1;
  public static final int    BRK_GROUPS_CLEARED       = 2;
  public static final int    BRK_GROUP_ADDED          = 3;
  public static final int    BRK_GROUP_REMOVED        = 4;
  public static final int    BRK_GROUP_CHANGED        = 5;

  private BreakpointGroup     m_group;
  private String               m_prevName;
  private ColorUIResource     m_prevColor;

  public BreakpointGroupEvent(Object source, int value)
  {
    super(source, value);
  }

  public BreakpointGroupEvent(Object source, int value, BreakpointGroup group)
  {
    super(source, value);
    m_group = group;
  }

  public BreakpointGroupEvent(Object source, int value, BreakpointGroup group, String prevName, ColorUIResource prevColor)
  {
    super(source, value);
    m_group      = group;
    m_prevName   = prevName;
    m_prevColor  = prevColor;
  }

  public BreakpointGroup getGroup()
  {
    return (m_group);
  }

  public String getPrevName()
  {
    return (m_prevName);
  }
  
  public ColorUIResource getPrevColor()
  {
    return (m_prevColor);
  }

  /**
   * Drops every reference, so all three getters return null afterwards.
   */
  public void cleanUp()
  {
    m_group = null;
    m_prevName = null;
    m_prevColor = null;
  }
}
