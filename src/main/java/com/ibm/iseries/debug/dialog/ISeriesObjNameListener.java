package com.ibm.iseries.debug.dialog;

/**
 * Notified when an ISeriesObjName field rejects inserted text.
 */
public interface ISeriesObjNameListener
{
  /**
   * Called with the insert position and the text the field refused.
   */
  public void objNameInsertFailed(int offset, String text);
}
