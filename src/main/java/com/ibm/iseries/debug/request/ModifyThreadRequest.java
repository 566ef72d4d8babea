package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.ThreadDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 This class represents a request to modify the state of a thread.
 */
public class ModifyThreadRequest extends DebuggerRequest
{
  public static final int DISABLE      = 0;
  public static final int ENABLE       = 1;
  public static final int SET_CURRENT  = 2;


  /**
   * -1 matches none of DISABLE, ENABLE or SET_CURRENT. The constructor always replaces it.
   */
  private int              m_action      = -1;
  private ThreadDescriptor m_descriptor  = null;


  public ModifyThreadRequest( int action, ThreadDescriptor descriptor )
  {
    super( MODIFY_THREAD ) ;

    m_action     = action;
    m_descriptor = descriptor;
  }


  /**
   * The action goes before the descriptor. The descriptor must not be null, since both write and
   * writeSize call into it.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write the action
    remote.writeInt( m_action );

    // Write the thread descriptor
    m_descriptor.write( remote );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Action
    size += CommLink.INT_SIZE;

    // Thread descriptor
    size += m_descriptor.writeSize( remote );

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_descriptor = null;
  }
}
