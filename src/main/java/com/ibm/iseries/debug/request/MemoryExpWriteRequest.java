package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 A request has been made to write the contents of a expression view to the system.
 */
public class MemoryExpWriteRequest extends DebuggerRequest
{
  private String m_exp;
  private String m_viewId;
  private int    m_lineNum;
  private String m_hexData;
  private String m_tags;

  /**
   * Holds one write of expression view data. Nothing is checked here, so the caller supplies the
   * exact strings that go on the wire.
   */
  public MemoryExpWriteRequest( String exp, String viewId, int lineNum, String hexData, String tags )
  {
    super( MEMORY_EXP_WRITE ) ;

    m_exp     = exp;
    m_viewId  = viewId;
    m_lineNum = lineNum;
    m_hexData = hexData;
    m_tags    = tags;
  }


  /**
   * Field order is the wire layout: expression, view id, line number, hex data, tags. writeSize
   * counts the same fields, so change both together.
   */
  public void write( CommLink remote )
    throws IOException
  {
    // Write the expression
    remote.writeString( m_exp );

    // Write the view id
    remote.writeString( m_viewId );

    // Write the line number
    remote.writeInt( m_lineNum );

    // Write the data
    remote.writeString( m_hexData );

    // Write the tags data
    remote.writeString( m_tags );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Size of the expression
    size += remote.writeSize( m_exp );

    // Size of the view id
    size += remote.writeSize( m_viewId );

    // Size of the line number
    size += CommLink.INT_SIZE;

    // Size of the data
    size += remote.writeSize( m_hexData );

    // Size of the tags data
    size += remote.writeSize( m_tags );

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_exp    = null;
    m_viewId = null;
    m_hexData = null;
    m_tags = null;
  }


}
