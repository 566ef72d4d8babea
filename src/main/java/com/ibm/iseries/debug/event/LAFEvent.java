package com.ibm.iseries.debug.event;

/**
 * Event fired when the look and feel changes; carries the look and feel class name.
 */
public class LAFEvent
{
  /**
   * Not a DebuggerEvent or EventObject, so it carries no source or type.
   */
  private String m_lookAndFeel;

  public LAFEvent(String lookAndFeel)
  {
    m_lookAndFeel = lookAndFeel;
  }

  /**
   * 
   * @return the class name of the new look and feel
   */
  public String getLookAndFeel()
  {
    return (m_lookAndFeel);
  }
}
