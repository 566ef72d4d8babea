package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 This class represents a request to send options to StartDebug.
 */
public class SetOptionsRequest extends DebuggerRequest
{
  // The options (bits to set)
  private int     m_options;
  private String  m_data;


  public SetOptionsRequest( int options )
  {
    super( SET_OPTIONS ) ;

    m_options = options;

    // Create data field
    m_data = "";
  }


  /**
   * The data string is always empty but is still counted and sent, so the receiver sees an options
   * int followed by a string field.
   */
  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Options
    size += CommLink.INT_SIZE;

    // Data Length
    size += remote.writeSize( m_data );

    return size;
  }


  public void write( CommLink remote )
    throws IOException
  {
    // Options
    remote.writeInt( m_options );

    // Write the data
    remote.writeString( m_data );
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_data = null;
  }
}
