package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.SourceViewEvent;

/**
 * Notified when source view text is available.
 */
public interface SourceViewListener
{
  /**
   * The only callback; a listener gets no notice when text goes away.
   */
  public void sourceViewAvailable(SourceViewEvent event);
}
