package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 A request has been made to pause the debugger.
 */
public class PauseRequest extends DebuggerRequest
{


  public PauseRequest()
  {
    super( PAUSE ) ;
  }


  /**
   * No payload follows the request type, so the size is 0 to match the empty write.
   */
  public int writeSize( CommLink remote )
  {
    return 0;
  }


  public void write( CommLink remote ) throws IOException
  {
    // Nothing else to write.
  }


}
