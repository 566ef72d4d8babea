package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 A request has been made to reload the context information.
 */
public class RefreshContextRequest extends DebuggerRequest
{


  public RefreshContextRequest()
  {
    super( REFRESH_CONTEXT ) ;
  }


  public void write( CommLink remote ) throws IOException
  {
    // Nothing else to write.
  }


  /**
   * Zero, because write sends nothing beyond the request type given to the superclass.
   */
  public int writeSize( CommLink remote )
  {
    return 0;
  }


}
