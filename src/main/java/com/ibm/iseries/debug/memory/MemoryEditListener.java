package com.ibm.iseries.debug.memory;

/**
 * Notified when the user starts, commits or aborts an edit of the
 * memory data shown in a MemoryView.
 */
public interface MemoryEditListener
{
  /**
   * No callback carries a source, so a listener serves a single view.
   */
  public void memoryEditInitiated();

  public void memoryEditCommitted();

  public void memoryEditAborted();
}
