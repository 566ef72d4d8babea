package com.ibm.iseries.debug.memory;

/**
 * Notified when the user starts, commits or aborts an edit of the
 * address offset in a MemoryOffsetControl.
 */
public interface MemoryOffsetEditListener
{
  /**
   * Each callback receives the control whose offset is being edited.
   */
  public void offsetEditInitiated(MemoryOffsetControl control);

  public void offsetEditCommitted(MemoryOffsetControl control);

  public void offsetEditAborted(MemoryOffsetControl control);
}
