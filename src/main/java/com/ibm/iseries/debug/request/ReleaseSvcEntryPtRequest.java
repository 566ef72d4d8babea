package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 A request has been made to release the service entry point so the program can run and not continue
 to hit it just because the entry stop is enabled.
 */
public class ReleaseSvcEntryPtRequest extends DebuggerRequest
{


  public ReleaseSvcEntryPtRequest()
  {
    super( RELEASE_SVC_EPT ) ;
  }


  /**
   * The request carries no data and its type alone releases the entry point, so the size is 0.
   */
  public int writeSize( CommLink remote )
  {
    return 0;
  }


  public void write( CommLink remote ) throws IOException
  {
    // Write nothing.
  }


}
