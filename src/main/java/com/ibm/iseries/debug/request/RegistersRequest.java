package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 This class represents a request for the debug server to send register contents to the client.
 */
public class RegistersRequest extends DebuggerRequest
{


  public RegistersRequest()
  {
    super( REGISTERS_READ ) ;
  }


  public void write( CommLink remote ) throws IOException
  {
    // Nothing else to write.
  }


  /**
   * Zero bytes, because the request type alone asks the server for the register contents.
   */
  public int writeSize( CommLink remote )
  {
    return 0;
  }


}
