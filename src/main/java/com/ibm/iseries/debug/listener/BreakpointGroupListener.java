package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.BreakpointGroupEvent;

/**
 * Notified when a breakpoint group changes.
 */
public interface BreakpointGroupListener
{
  /**
   * The event is the only argument, so all change details come from it.
   */
  public void breakpointGroupChanged(BreakpointGroupEvent event);
}
