package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 This class represents a request to set a variable.
 */
public class ModifyVarRequest extends DebuggerRequest
{
  private int                m_panelType  = -1;
  private int                m_varMask    = 0;
  private VariableDescriptor m_descriptor = null;
  private String             m_newValue   = "";  // Set to empty string because it is written with writeString


  public ModifyVarRequest( int panelType, int varMask, VariableDescriptor descriptor,
                           String newValue )
  {
    super( MODIFY_VAR ) ;

    m_panelType   = panelType;
    m_varMask     = varMask;
    m_descriptor  = descriptor;
    // Stored as given, so a null argument replaces the empty-string default.
    m_newValue    = newValue;
  }


  /**
   * Layout is panel type, variable mask, descriptor, then new value. writeSize adds the same parts
   * in the same order.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write the panel type
    remote.writeInt( m_panelType );

    // Write the variable mask
    remote.writeInt( m_varMask );

    // Write the variable descriptor
    m_descriptor.write( remote );

    // Write the new value
    remote.writeString( m_newValue );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Panel type
    size += CommLink.INT_SIZE;

    // Variable mask
    size += CommLink.INT_SIZE;

    // Variable descriptor
    size += m_descriptor.writeSize( remote );

    // New value
    size += remote.writeSize( m_newValue );

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_descriptor = null;
    m_newValue = null;
  }
}
