package com.ibm.iseries.debug.dialog;

/**
 * Notified when an ISeriesJobNum field rejects inserted text.
 */
public interface ISeriesJobNumListener
{
  /**
   * Called with the insert position and the text the field refused.
   */
  public void jobNumInsertFailed(int offset, String text);
}
