package com.ibm.iseries.debug.register;

/**
 * Notified when the user starts, commits or aborts an edit of the
 * value in a RegisterControl.
 */
public interface RegisterEditListener
{
  /**
   * Each callback receives the control whose register value is being edited.
   */
  public void registerEditInitiated(RegisterControl control);

  public void registerEditCommitted(RegisterControl control);

  public void registerEditAborted(RegisterControl control);
}
