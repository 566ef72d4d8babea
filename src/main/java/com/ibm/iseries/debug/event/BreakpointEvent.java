/*
 * Carries one or more breakpoint descriptors with a change code such as BRK_ADDED or BRK_DISABLED.
 * Each constructor turns its input into one descriptor array. The indexed getters read that array,
 * and removeDescriptorAt replaces it with a shorter copy. cleanUp nulls the array, so no getter
 * may be called after it.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.BreakpointDescriptor;

import java.util.ArrayList;

public class BreakpointEvent extends DebuggerEvent
{
  public static final int    BRK_ADDED                = 1;
  public static final int    BRK_REMOVED              = 2;
  public static final int    BRK_ENABLED              = 3;
  public static final int    BRK_DISABLED             = 4;
  public static final int    BRK_REMOVED_FROM_GROUP   = 5;
  public static final int    BRK_ADDED_TO_GROUP       = 6;

  private BreakpointDescriptor m_descriptors[];

  /**
   * Wraps the single descriptor in a one-element array so the indexed accessors work the same way
   * for one breakpoint as for many.
   */
  public BreakpointEvent(Object source, int value, BreakpointDescriptor descriptor)
  {
    super(source, value);
    m_descriptors = new BreakpointDescriptor[1];
    m_descriptors[0] = descriptor;
  }

  /**
   * Stores the caller's array itself, so later writes by either side, including those done by
   * cleanUp, are seen by both.
   */
  public BreakpointEvent(Object source, int value, BreakpointDescriptor descriptors[])
  {
    super(source, value);
    m_descriptors = descriptors;
  }

  /**
   * Copies the list into an array, casting each element; an element of another type throws
   * ClassCastException.
   */
  public BreakpointEvent(Object source, int value, ArrayList descriptors)
  {
    super(source, value);
    int size = descriptors.size();
    m_descriptors = new BreakpointDescriptor[size];
    for (int ii = 0; ii < size; ++ii)
      m_descriptors[ii] = (BreakpointDescriptor)descriptors.get(ii);
  }

  public void cleanUp()
  {
    for (int ii = 0; ii < m_descriptors.length; ii++)
      m_descriptors[ii] = null;
    m_descriptors = null;
  }

  public int getCount()
  {
    return (m_descriptors.length);
  }

  public BreakpointDescriptor[] getDescriptors()
  {
    return (m_descriptors);
  }

  public BreakpointDescriptor getDescriptorAt(int idx)
  {
    return (m_descriptors[idx]);
  }

  public String getViewId(int idx)
  {
    return (m_descriptors[idx].getViewId());
  }

  public int getLineNum(int idx)
  {
    return (m_descriptors[idx].getLineNum());
  }

  public int getGroupId(int idx)
  {
    return (m_descriptors[idx].getGroupId());
  }

  public int getGroupState(int idx)
  {
    return (m_descriptors[idx].getState());
  }

  public void removeDescriptorAt(int idx)
  {
    // Builds a copy one slot shorter that skips idx; for example, length 3 and idx 1 keeps entries
    // 0 and 2. An idx outside the array overruns the copy and throws, and an empty array gives a
    // negative size.
    BreakpointDescriptor newDesc[] = new BreakpointDescriptor[m_descriptors.length - 1];
    int rover = 0;
    for (int ii = 0; ii < m_descriptors.length; ++ii)
      if (ii != idx)
        newDesc[rover++] = m_descriptors[ii];
    m_descriptors = newDesc;
  }
}
