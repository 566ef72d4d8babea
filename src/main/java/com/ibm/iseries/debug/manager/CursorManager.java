/*
 * Passes a cursor type, such as the DEFAULT or CLOCK values, to each registered CursorListener in
 * list order, keeping no state of its own.
 */
package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.listener.CursorListener;
import com.ibm.iseries.debug.util.Manager;

public class CursorManager extends Manager
{
  public static final String KEY = "cursormgr";
  public static final int DEFAULT = 1;
  public static final int CLOCK = 2;

  public String getKey()
  {
    return KEY;
  }

  public void firePostCursor( int cursorType )
  {
    for (int ii = 0, size = m_listeners.size(); ii < size; ++ii)
    {
      ((CursorListener)m_listeners.get(ii)).postCursor(cursorType);
    }
  }

}
