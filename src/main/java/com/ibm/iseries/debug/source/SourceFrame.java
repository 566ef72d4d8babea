/*
 * Wraps a SourcePane in an internal frame and answers the DebugSource calls by passing them to the
 * pane. The frame itself keeps only the full path, used for the title and accessibility, and an
 * active flag. When a view covers only part of a source, setSourceCode retitles the frame with the
 * range shown. cleanUp detaches the frame from the context's active source and drops the pane,
 * after which the frame is not meant to be used.
 */
package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.beans.PropertyVetoException;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

public class SourceFrame
    extends JInternalFrame
    implements DebugSource
{
  private String            m_completePath;
  private SourcePane        m_srcPane;
  private boolean           m_isActive;


  public SourceFrame( DebugContext ctxt, SourceViewEvent event, String path )  {
    // The arguments after the empty title make the frame resizable, closable, maximizable and
    // iconifiable; the path becomes the title below.
    super( "", true, true, true, true );
    setDefaultCloseOperation( JInternalFrame.DISPOSE_ON_CLOSE );

    m_completePath = path;
    m_srcPane = new SourcePane( ctxt, event );
    m_srcPane.setAccessibleDescription( m_completePath );
    Util.setOrientation( this );
    Util.setAccessible( this, MRI.get("DBG_SOURCE_CODE_VIEW"), m_completePath );
    setTitle( m_completePath );
    setContentPane( m_srcPane.getComponent() );
  }
  //********************************************************************
  //********** DebugSource interface methods implemented **************
  public void lookAndFeelModifications()  {
    m_srcPane.lookAndFeelModifications();
  }
  /**
   * The pane updates first, then a visible frame repaints its visible area.
   */
  public void settingsChanged( int modifier )  {
    m_srcPane.settingsChanged( modifier );
    if ( isVisible() == true )
      repaint( getVisibleRect() );
  }
  public JComponent getComponent()        { return this; }
  public JComponent getViewComponent()    { return m_srcPane.getViewComponent(); }
  public void clear()  {
      m_srcPane.clearSourceCode();
  }
  public void cleanUp()  {
    // The context is read from the pane before the pane is dropped. Clearing the active source
    // only when it is this frame leaves any other active source untouched.
    DebugContext ctxt = m_srcPane.getContext();
    if ( ctxt.getActiveSource() == this )
      ctxt.setActiveSource( (DebugSource) null );

    m_srcPane.cleanUp();
    m_srcPane   = null;
    m_completePath   = null;
  }
  public String getCompletePath()               { return m_completePath; }
  public void setViewId( String viewId )        { m_srcPane.setViewId( viewId ); }
  public String getViewId()                     { return m_srcPane.getViewId(); }
  public boolean isAssembler()                  { return m_srcPane.isAssembler(); }
  public void setSourceCode( SourceViewEvent event )
     { m_srcPane.setSourceCode( event ); updateTitle( event ); }
  public int getCursorLineNum()                 { return m_srcPane.getCursorLineNum(); }
  public void setActiveLineNum( int lineNum )   { m_srcPane.setActiveLineNum( lineNum ); }
  public void resetActiveLineNum()              { m_srcPane.resetActiveLineNum(); }
  public boolean isFullSource()  {
    return ( ((m_srcPane.getStartLineNum() == 1) &&
              (m_srcPane.getEndLineNum()   == m_srcPane.getTotalLineCount())) ? true : false );
  }
  public int getStartLineNum()                  { return m_srcPane.getStartLineNum(); }
  public int getEndLineNum()                    { return m_srcPane.getEndLineNum(); }
  public int getTotalLineCount()                { return m_srcPane.getTotalLineCount(); }
  /**
   * Inclusive range over the pane's start and end lines.
   */
  public boolean containsLineNum( int lineNum )  {
    return ( (lineNum >= m_srcPane.getStartLineNum()) &&
             (lineNum <= m_srcPane.getEndLineNum()) );
  }
  public boolean isLineNumVisible( int lineNum )  { return m_srcPane.isLineNumVisible(lineNum); }
  public void scrollToLineNum( int lineNum )     { m_srcPane.scrollToLineNum( lineNum ); }
  public void scrollToLineNum( int lineNum, boolean active )
      { m_srcPane.scrollToLineNum( lineNum, active ); }
  public String getSelectedText()                { return m_srcPane.getSelectedText(); }
  public int findText( String text, int direction, boolean caseSensitive, boolean wrapAround )
      { return( m_srcPane.findText(text, direction, caseSensitive, wrapAround) ); }
  public int findTextInLine( String text, int lineNum, boolean caseSensitive, boolean wrapAround )
      { return( m_srcPane.findTextInLine(text, lineNum, caseSensitive, wrapAround) ); }
  public void gotoLine( int lnum )               { m_srcPane.gotoLine( lnum ); }
  public void copy()  {
    m_srcPane.copy();
  }
  public void displayAutoEvalTooltip( String message )  {
    m_srcPane.displayAutoEvalTooltip( message );
  }
  public boolean viewHasFocus()         { return ( m_srcPane.viewHasFocus() ); }
  public void viewRequestFocus()        { m_srcPane.viewRequestFocus(); }
  /**
   * Acts only on a change, so repeated activation does not keep requesting focus for the view.
   */
  public void setActiveSource( boolean active )  {
    if ( active != m_isActive )  {
      m_isActive = active;
      if ( m_isActive == true )
        m_srcPane.viewRequestFocus();
    }
  }
  public boolean isActiveSource()       { return ( m_isActive ); }
  //********** DebugSource interface methods implemented **************
  //********************************************************************


  protected void updateTitle( SourceViewEvent event )  {
    if ( isFullSource() == false )  {
      String title;
      if ( event.isAssemblerSource() == true )  {
        MemoryAddress addr = event.getStartAddress();
        Object[] args = { m_completePath, addr.toString(),
                          addr.add((m_srcPane.getEndLineNum() - m_srcPane.getStartLineNum()) * 4).toString() };
        title = MessageFormat.format( MRI.get("DBG_DSM_WINDOW_TITLE_FMT"), args );
      }
      else  {
        Object[] args = { m_completePath, new Integer(m_srcPane.getStartLineNum()),
                          new Integer(m_srcPane.getEndLineNum()), new Integer(m_srcPane.getTotalLineCount()) };
        title = MessageFormat.format( MRI.get("DBG_SOURCE_WINDOW_TITLE_FMT"), args );
      }
      setTitle( title );
    }
  }
  public void setSelected( boolean sel ) throws PropertyVetoException  {
    // viewIgnoreFocus is set for the duration of the selection change and cleared after it. The
    // pane is null before the constructor assigns it and after cleanUp, so in those cases the
    // plain call is made.
    if ( m_srcPane != null )  {
      m_srcPane.viewIgnoreFocus( true );
      super.setSelected( sel );
      m_srcPane.viewIgnoreFocus( false );
    }
    else
      super.setSelected( sel );
  }
}
