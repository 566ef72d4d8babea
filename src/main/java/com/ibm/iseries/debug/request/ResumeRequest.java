package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 This class represents a request for the debug server to resume the debugger.
 */
public class ResumeRequest extends DebuggerRequest
{


  public ResumeRequest()
  {
    super( RESUME ) ;
  }


  /**
   * Zero, matching write, which sends nothing after the request type.
   */
  public int writeSize( CommLink remote )
  {
    return 0;
  }


  public void write( CommLink remote ) throws IOException
  {
    // Nothing to write.
  }


}
