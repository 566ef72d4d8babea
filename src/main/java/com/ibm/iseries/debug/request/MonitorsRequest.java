/*
 * Builds a MONITORS request holding an action, a variable mask and a list of monitor descriptors,
 * then serializes them to a CommLink. writeSize must count the same fields in the same order as
 * write: three ints, then each descriptor's own size. The list constructor keeps the caller's list
 * itself, so later changes to that list change what is sent.
 */
package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.MonitorDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
 This class represents a request to create/update one or more monitors.
 */
public class MonitorsRequest extends DebuggerRequest
{
  public static final int CREATE = 0;
  public static final int UPDATE = 1;

  private int       m_action = -1;
  private int       m_varMask = 0;
  private ArrayList m_descriptors = null;


  public MonitorsRequest( int action, int varMask, MonitorDescriptor monitor )
  {
    super( MONITORS ) ;

    m_action = action;
    m_varMask = varMask;
    m_descriptors = new ArrayList( 1 );
    m_descriptors.add( monitor );
  }


  public MonitorsRequest( int action, int varMask, ArrayList monitors )
  {
    super( MONITORS ) ;

    m_action = action;
    m_varMask = varMask;
    m_descriptors = monitors;
  }


  public void write( CommLink remote ) throws IOException
  {
    // Write the action
    remote.writeInt( m_action );

    // Write the variable mask
    remote.writeInt( m_varMask );

    // Write # of monitors
    int sz = m_descriptors.size();
    // The count goes before the descriptors so the receiver knows how many follow; an empty list
    // writes 0 and nothing after it.
    remote.writeInt( sz );

    // Write each monitor
    for( int i = 0; i < sz; i++ )
    {
      // Every element must be a MonitorDescriptor, or the cast throws ClassCastException.
      MonitorDescriptor descriptor = (MonitorDescriptor) m_descriptors.get( i );

      descriptor.write( remote );
    }
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Action
    size += CommLink.INT_SIZE;

    // Variable mask
    size += CommLink.INT_SIZE;

    // # of monitors
    size += CommLink.INT_SIZE;

    // Two monitors sized 20 and 30 give 3 * INT_SIZE + 50.
    int sz = m_descriptors.size();
    for ( int i = 0; i < sz; i++ )
    {
      MonitorDescriptor descriptor = (MonitorDescriptor) m_descriptors.get( i );

      size += descriptor.writeSize( remote );
    }

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    // After this, write and writeSize throw NullPointerException.
    m_descriptors = null;
  }
}
