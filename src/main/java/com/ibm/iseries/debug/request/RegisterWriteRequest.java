package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.register.RegisterDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 A request has been made to write the contents of a register view to the system.
 */
public class RegisterWriteRequest extends DebuggerRequest
{
  private RegisterDescriptor m_descriptor = null;


  public RegisterWriteRequest( RegisterDescriptor descriptor )
  {
    super( REGISTER_WRITE ) ;

    m_descriptor = descriptor;
  }


  /**
   * The descriptor writes its own fields, and writeSize asks the same descriptor, so the two stay
   * in step. It must not be null.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write the descriptor
    m_descriptor.write( remote );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Descriptor size
    size += m_descriptor.writeSize( remote );

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_descriptor = null;
  }
}
