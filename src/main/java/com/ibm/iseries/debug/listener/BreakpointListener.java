/*
 * Declares one callback through which listeners receive breakpoint changes as BreakpointEvents.
 */
package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.BreakpointEvent;

/**
 * Notified when breakpoints change.
 */
public interface BreakpointListener
{
  public void breakpointChanged(BreakpointEvent event);
}
