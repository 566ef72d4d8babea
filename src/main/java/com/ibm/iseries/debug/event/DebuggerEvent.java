package com.ibm.iseries.debug.event;

import java.util.EventObject;

/**
 * Base class of the debugger's events: a source and an event type.
 */
public class DebuggerEvent extends EventObject
{
  /**
   * Protected so subclasses read it directly; SettingsEvent tests it as a bit mask.
   */
  protected int m_type;

  public DebuggerEvent(Object source, int type)
  {
    super(source);
    m_type = type;
  }

  /**
   * 
   * @return the event type
   */
  public int getType()
  {
    return (m_type);
  }

  public void setType(int type)
  {
    m_type = type;
  }
}
