package com.ibm.iseries.debug.memory;

/**
 * Notified when the user starts, commits or aborts an edit of the
 * address in a MemoryAddrControl.
 */
public interface MemoryAddrEditListener
{
  /**
   * Each callback gets the control, so one listener can serve several controls.
   */
  public void addressEditInitiated(MemoryAddrControl control);

  public void addressEditCommitted(MemoryAddrControl control);

  public void addressEditAborted(MemoryAddrControl control);
}
