/*
 * Carries a list of variable descriptors tagged with a requester id and a unique id, under codes
 * such as VARIABLES_EVALED or MONITOR_CREATED. The list is a raw ArrayList, and elements are read
 * through a cast to VariableDescriptor.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.VariableDescriptor;

import java.util.ArrayList;

public class VariableEvent extends DebuggerEvent
{
  public static final int   VARIABLES_AVAILABLE      = 0;
  public static final int   VARIABLES_EVALED         = 1;
  public static final int   VARIABLE_MODIFIED        = 2;
  public static final int   MONITOR_CREATED          = 3;
  public static final int   REFRESH                  = 4;
  public static final int   DISPLAY_MASK             = 5;
  
  private int m_requesterId;
  private ArrayList m_descriptors;
  private int m_uniqueId;

  public VariableEvent(Object source, int type)
  {
    super(source, type);
  }

  /**
   * Keeps the caller's list itself rather than a copy.
   */
  public VariableEvent(Object source, int type, int requesterId, ArrayList descriptors, int uniqueId)
  {
    super(source, type);
    m_requesterId = requesterId;
    m_descriptors = descriptors;
    m_uniqueId = uniqueId;
  }

  /**
   * Wraps one descriptor in a one-element list so getDescriptorAt(0) works; the unique id stays 0.
   */
  public VariableEvent(Object source, int type, int requesterId, VariableDescriptor desc)
  {
    super(source, type);
    m_requesterId = requesterId;
    m_descriptors = new ArrayList(1);
    m_descriptors.add(desc);
  }

  public void cleanUp()
  {
    m_descriptors = null;
  }

  public int getRequesterId()
  {
    return (m_requesterId);
  }

  /**
   * Throws NullPointerException for events built with only a type, and after cleanUp.
   */
  public int getDescriptorCount()
  {
    return (m_descriptors.size());
  }

  public ArrayList getDescriptors()
  {
    return (m_descriptors);
  }

  public VariableDescriptor getDescriptorAt(int idx)
  {
    // An element that is not a VariableDescriptor throws ClassCastException here.
    return ((VariableDescriptor)m_descriptors.get(idx));
  }

  public int getUniqueId()
  {
    return (m_uniqueId);
  }
}
