package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 This class represents a request to get source view data.
 */
public class SourceViewRequest extends DebuggerRequest
{
  private String  m_viewId       = "";
  private int     m_startLineNum = 1;
  private int     m_endLineNum   = 0;
  private boolean m_sendAsUnicode = true;


  /**
   * Line numbers are passed through unchecked.
   */
  public SourceViewRequest( String viewId, int startLineNum, int endLineNum, boolean sendAsUnicode )
  {
    super( SOURCE_VIEW ) ;

    m_viewId = viewId;
    m_startLineNum = startLineNum;
    m_endLineNum   = endLineNum;
    m_sendAsUnicode = sendAsUnicode;
  }


  /**
   * The boolean travels as an int, 1 for Unicode and 0 otherwise, so writeSize counts it as
   * INT_SIZE.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write view id
    remote.writeString( m_viewId );

    // Write start line num
    remote.writeInt( m_startLineNum );

    // Write end line num
    remote.writeInt( m_endLineNum );

    // Write 1 to send as Unicode, otherwise 0
    remote.writeInt( m_sendAsUnicode ? 1 : 0 );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // View id
    size += remote.writeSize( m_viewId );

    // Start line number
    size += CommLink.INT_SIZE;

    // End line number
    size += CommLink.INT_SIZE;

    // Send as Unicode
    size += CommLink.INT_SIZE;

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_viewId = null;
  }
}
