package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.LAFEvent;

/**
 * Notified when the look and feel changes.
 */
public interface LAFListener
{
  /**
   * Read the new look and feel class name from event.getLookAndFeel().
   */
  public void lookAndFeelChanged(LAFEvent event);
}
