/*
 * Declares the memory callbacks: five receive a MemoryEvent, one receives the new address and
 * offset sizes in bits, and two take no arguments for the manager's clear and cleanup.
 */
package com.ibm.iseries.debug.listener;

import com.ibm.iseries.debug.event.MemoryEvent;

/**
 * Notified of memory reads, writes and changes.
 */
public interface MemoryListener
{
  public void memoryAvailable(MemoryEvent event);

  public void memoryNotAvailable(MemoryEvent event);

  public void memoryPossiblyChanged(MemoryEvent event);

  public void memoryChanged(MemoryEvent event);

  public void memoryNotChanged(MemoryEvent event);

  public void memoryAddressSizeChanged(int addrSizeInBits, int addrOffsetSizeInBits);

  public void memoryMgrClear();

  public void memoryMgrCleanUp();
}
