package com.ibm.iseries.debug.memory;

/**
 * Notified when the user starts, commits or aborts an edit of the
 * expression in a MemoryExpControl.
 */
public interface MemoryExpEditListener
{
  /**
   * Each callback receives the control whose expression is being edited.
   */
  public void expressionEditInitiated(MemoryExpControl control);

  public void expressionEditCommitted(MemoryExpControl control);

  public void expressionEditAborted(MemoryExpControl control);
}
