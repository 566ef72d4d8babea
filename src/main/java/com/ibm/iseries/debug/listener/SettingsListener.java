package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.SettingsEvent;

/**
 * Notified when user settings change.
 */
public interface SettingsListener
{
  /**
   * The event's changed tests let a listener skip work for unchanged kinds.
   */
  public void settingsChanged(SettingsEvent event);
}
