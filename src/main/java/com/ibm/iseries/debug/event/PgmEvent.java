/*
 * Reports programs added, updated or removed, or the program list cleared, as an array of program
 * descriptors. It also records where the change was started from, which stays FROM_NOT_SURE unless
 * the four-argument constructor sets it. Event codes and origin codes share values, such as 0 for
 * both PGM_ADDED and FROM_SERVER, but are kept in separate fields.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.PgmDescriptor;

public class PgmEvent extends DebuggerEvent
{
  public static final int    FROM_NOT_SURE            = -1;
  public static final int    FROM_SERVER              = 0;
  public static final int    FROM_GUI                 = 1;

  public static final int   PGM_ADDED                = 0;
  public static final int   PGM_UPDATED              = 1;
  public static final int   PGM_REMOVED              = 2;
  public static final int   PGMS_CLEARED             = 3;

  private PgmDescriptor m_descriptors[];
  private int            m_initiatedFrom   = FROM_NOT_SURE;

  /**
   * Leaves the descriptor array null, so getCount and the indexed accessors throw
   * NullPointerException; cleanUp checks for null and handles this case.
   */
  public PgmEvent(Object source, int value)
  {
    super(source, value);
  }

  public PgmEvent(Object source, int value, PgmDescriptor objs[])
  {
    super(source, value);
    m_descriptors = objs;
  }

  public PgmEvent(Object source, int value, PgmDescriptor objs[], int initiatedFrom)
  {
    super(source, value);
    m_descriptors = objs;
    m_initiatedFrom = initiatedFrom;
  }

  public int getCount()
  {
    return (m_descriptors.length);
  }
  
  public PgmDescriptor[] getDescriptors()
  {
    return (m_descriptors);
  }

  public PgmDescriptor getDescriptorAt(int idx)
  {
    return (m_descriptors[idx]);
  }

  /**
   * Writes into the array handed to the constructor, which the caller still shares.
   */
  public void setDescriptorAt(PgmDescriptor desc, int idx)
  {
    m_descriptors[idx] = desc;
  }

  public int getInitiatedFrom()
  {
    return (m_initiatedFrom);
  }

  public void cleanUp()
  {
    if (m_descriptors != null)
      for (int ii = 0; ii < m_descriptors.length; ++ii)
        m_descriptors[ii] = null;
    m_descriptors = null;
  }
}
