package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.event.WatchEvent;

/**
 * Notified of variable, monitor and watch results; getId matches a listener to its own requests.
 */
public interface VariableListener
{
  public int getId();

  public void variablesAvailable(VariableEvent event);

  public void variablesEvaled(VariableEvent event);

  public void variableModified(VariableEvent event);

  public void monitorCreated(VariableEvent event);

  public void variablesRefresh(VariableEvent event);

  public void displayMaskChanged(VariableEvent event);

  /**
   * Watch callbacks take a WatchEvent; every other callback here takes a VariableEvent.
   */
  public void watchAdded(WatchEvent event);

  public void watchRemoved(WatchEvent event);

  public void watchError(WatchEvent event);

  public void allWatchesRemoved(WatchEvent event);
}
