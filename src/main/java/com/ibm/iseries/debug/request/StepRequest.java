package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;

import java.io.IOException;

/**
 Execute the next one or more statements.
 */
public class StepRequest extends DebuggerRequest
{
  /** Step over the next statement */
  public static final int STEP_OVER      = 1;
  /** Step over the next statement, skipping breakpoints */
  public static final int STEP_OVER_SKIP_BREAKPOINTS = 2;
  /** Step into the next function/method */
  public static final int STEP_INTO      = 3;
  /** Step out of the current function/method */
  public static final int STEP_OUT       = 4;
  /** Step out of the current function/method, skipping breakpoints */
  public static final int STEP_OUT_SKIP_BREAKPOINTS  = 5;
  /** Step over the next statement in the disassembled code */
  public static final int STEP_ASM       = 6;

  /**
   * One of the STEP_* values. It is not checked before sending.
   */
  private int            m_action;
  // The view id to step in.
  private String         m_viewId;


  /**
   * With no view id given, an empty string is sent whenever the view id field is supported.
   */
  public StepRequest( int action )
  {
    super( STEP ) ;

    m_action = action;
    m_viewId = "";
  }


  // Constructor that also sets the view id; null becomes an empty string.
  public StepRequest( int action, String viewId )
  {
    super( STEP ) ;

    m_action = action;
    m_viewId = viewId;
    if ( m_viewId == null )
    {
      m_viewId = "";
    }
  }


  /**
   * The view id follows the action only when a context is set and it supports SQL_STEP at its
   * system version. writeSize applies the same test so the size and the bytes agree.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write the action
    remote.writeInt( m_action );

    // The correct ClientImpl context is sent. Check the version
    // and if it is supported write the ViewId to the message.
    if ( m_ctxt != null )
    {
      // Write the ViewId
      if ( m_ctxt.isSupported( DebugContext.SQL_STEP, m_ctxt.getSystemVersion() ) )
      {
        remote.writeString( m_viewId );
      }
    }
  }


  /**
   * At least INT_SIZE for the action. The view id is added under the same condition as in write.
   */
  public int writeSize( CommLink remote )
  {
    // The size of the action
    int size = CommLink.INT_SIZE;

    // The correct ClientImpl context is sent. Check the version
    // and if it is supported get the size of the ViewId.
    if ( m_ctxt != null )
    {
      // The size of the ViewId
      if ( m_ctxt.isSupported( DebugContext.SQL_STEP, m_ctxt.getSystemVersion() ) )
      {
        size += remote.writeSize( m_viewId );
      }
    }

    return size;
  }
}
