/*
 * Declares three callbacks, each taking a RegisterEvent, that listeners implement to receive
 * register updates.
 */
package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.RegisterEvent;

/**
 * Notified when register values change.
 */
public interface RegisterListener
{
  public void registersChanged(RegisterEvent event);

  public void registerChanged(RegisterEvent event);

  public void registerNotChanged(RegisterEvent event);
}
