package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.ContextEvent;

/**
 * Notified when the debugger's current position changes.
 */
public interface ContextListener
{
  /**
   * One callback covers every position change; the details are in the event.
   */
  public void contextChanged(ContextEvent event);
}
