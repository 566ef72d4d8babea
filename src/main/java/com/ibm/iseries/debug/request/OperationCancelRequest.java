package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/*
 A request has been made to cancel the given operation.
 */
public class OperationCancelRequest extends DebuggerRequest
{
  private int m_operation;


  public OperationCancelRequest( int operation )
  {
    super( OPER_CANCEL ) ;

    m_operation = operation;
  }


  /**
   * The payload is a single int naming the operation. writeSize returns INT_SIZE to match.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write the operation
    remote.writeInt( m_operation );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // The operation
    size += CommLink.INT_SIZE;

    return size;
  }


}
