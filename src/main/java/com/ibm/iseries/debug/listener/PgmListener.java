package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.PgmEvent;

/**
 * Notified when programs are added, updated or removed.
 */
public interface PgmListener
{
  public void programAdded(PgmEvent event);

  public void programUpdated(PgmEvent event);

  public void programRemoved(PgmEvent event);

  /**
   * Clearing has its own callback, separate from removing one program.
   */
  public void programsCleared(PgmEvent event);
}
