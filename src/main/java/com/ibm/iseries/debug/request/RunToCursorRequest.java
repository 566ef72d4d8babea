package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 Run to a designated line.
 */
public class RunToCursorRequest extends DebuggerRequest
{
  /** Stop at the given statement number (honor breakpoints) */
  public static final int HONOR_BREAKPOINTS     = 0;
  /** Skip breakpoints, just stop at the given statement number */
  public static final int SKIP_BREAKPOINTS      = 1;


  private String m_viewId;
  private int    m_lineNum;
  private int    m_isBreakAtLineNum;
  private int    m_action;


  /**
   * isBreakAtLineNum and action are sent as plain ints. Action is one of HONOR_BREAKPOINTS or
   * SKIP_BREAKPOINTS and is not checked.
   */
  public RunToCursorRequest( String viewId, int lineNumber, int isBreakAtLineNum, int action )
  {
    super( RUN_TO_CURSOR ) ;

    m_viewId = viewId;
    m_lineNum = lineNumber;
    m_isBreakAtLineNum = isBreakAtLineNum;
    m_action = action;
  }


  /**
   * Wire order is view id, line, isBreakAtLineNum, action. writeSize counts one string and three
   * ints to match.
   */
  public void write( CommLink remote )
    throws IOException
  {
    // Write the view id
    remote.writeString( m_viewId );

    // Write the line number
    remote.writeInt( m_lineNum );

    // Write the isBreakAtLineNum
    remote.writeInt( m_isBreakAtLineNum );

    // Write the action
    remote.writeInt( m_action );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Size of the view id
    size += remote.writeSize( m_viewId );

    // Size of the line number
    size += CommLink.INT_SIZE;

    // Size of the isBreakAtLineNum
    size += CommLink.INT_SIZE;

    // Size of the action
    size += CommLink.INT_SIZE;

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_viewId = null;
  }
}
