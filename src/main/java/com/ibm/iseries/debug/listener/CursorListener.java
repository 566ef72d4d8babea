package com.ibm.iseries.debug.listener;


/**
 * Notified to show or hide the wait cursor.
 */
public interface CursorListener
{
  /**
   * The int type is the only argument; no event object is passed.
   */
  public void postCursor(int type);
}
