package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.util.ArrayList;

/**
 This class represents a request to remove a program reference.
 */
public class RmvPgmRequest extends DebuggerRequest
{
  /**
   * Shared by all instances. Set once any RMV_PGM request has been written, and cleared by the
   * first isPending call.
   */
  private static boolean s_pending = false;


  /**
   * Reads and clears in one call, so only the first caller after a send sees true.
   */
  public static boolean isPending()
  {
    boolean pending = s_pending;

    // Auto-cancel
    cancelPending();

    return pending;
  }


  public static void cancelPending()
  {
    s_pending = false;
  }


  private PgmDescriptor[] m_descriptors = null;


  public RmvPgmRequest( String library, String name, int type )
  {
    super( RMV_PGM ) ;

    // Create request
    m_descriptors = new PgmDescriptor[1];
    m_descriptors[0] = new PgmDescriptor( library, name, type );
  }


  /**
   * Items are copied into an array, so later changes to the list do not affect the request. Each
   * item must be a PgmDescriptor.
   */
  public RmvPgmRequest( ArrayList list )
  {
    super( RMV_PGM ) ;

    // Create request from the list
    int sz = list.size();
    m_descriptors = new PgmDescriptor[sz];

    for ( int i = 0; i < sz; i++ )
    {
      m_descriptors[i] = (PgmDescriptor)list.get( i );
    }
  }


  /**
   * The pending flag is set only after every descriptor is written, so a write that throws leaves
   * it unchanged.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write number of descriptors
    remote.writeInt( m_descriptors.length );

    // Write all descriptors
    for ( int i = 0; i < m_descriptors.length; i++ )
    {
      m_descriptors[i].write( remote );
    }

    // Remember that we sent an RMV_PGM request...
    s_pending = true;
  }


  public int writeSize( CommLink remote )
  {
    int size = CommLink.INT_SIZE; // Number of descriptors

    // Each descriptor size
    for ( int i = 0; i < m_descriptors.length; i++ )
    {
      size += m_descriptors[i].writeSize( remote );
    }

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    for ( int i = 0; i < m_descriptors.length; i++ )
    {
      m_descriptors[i] = null;
    }

    m_descriptors = null;
  }
}
