/*
 * Draws a narrow gutter beside a source view, one row per source line, with a right-aligned label
 * and a breakpoint icon on rows where the view's breakpoint set has an entry; it also turns mouse
 * presses into breakpoint actions. init must run first because it fetches the settings manager
 * that the click timer reads, and settingsChanged must load a font before painting or sizing do
 * anything. setSourceInfo binds the gutter to a line range and that view's breakpoints, and
 * clearSourceInfo empties it. A press on a row starts a timer: if it expires, the single-click
 * action runs, while a second press on the same row before then runs the double-click action
 * instead.
 */
package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.BreakpointIcon;
import com.ibm.iseries.debug.Breakpoints;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class SourceBreakpointHeader
    extends JPanel
    implements SourceRowHeader, MouseListener
{
  /**
   * Pixel gaps: the icon is drawn LEFT_MARGIN from the left edge, and labels end RIGHT_MARGIN
   * short of the right edge.
   */
  protected static final int LEFT_MARGIN  = 2;
  protected static final int RIGHT_MARGIN = 8;
  protected static final String EMPTY_VALUE = "";


  protected DebugContext          m_ctxt;
  protected SettingsManager       m_settingsMgr;
  protected BreakpointGroupManager m_brkgrpMgr;
  protected Breakpoints           m_breakpoints;
  protected FontUIResource        m_font;
  protected FontMetrics           m_fontMetrics;
  protected ContextMenu           m_contextMenu;

  protected int                   m_fontHeight;
  protected int                   m_fontAscent;

  /**
   * Number of rows shown: endLine - startLine + 1 after setSourceInfo and 0 after clearSourceInfo.
   * At 0, paint draws no rows and mousePressed ignores left presses, so neither touches the null
   * breakpoints.
   */
  protected int                   m_lineCount;
  protected int                   m_width;
  /**
   * Vertical offset of the icon inside a row and its edge length in pixels; both are recomputed
   * whenever the font changes.
   */
  protected int                   m_iconOffset;
  protected int                   m_iconSize;

  protected BreakpointIcon        m_icon;
  /**
   * Tells single from double presses; setMouseBehavior creates it only once.
   */
  protected MouseClickTimer       m_timer;

  protected String                m_viewId        = "";
  protected int                   m_startLine     = 1;
  protected int                   m_endLine;

  /**
   * Scratch descriptor that prepareBreakpointDescriptor fills for lines with no breakpoint, so the
   * context and actions have a descriptor to work on; the same instance is handed out on every
   * such click.
   */
  protected BreakpointDescriptor  m_descriptor    = new BreakpointDescriptor();


  public String getViewId()                       { return m_viewId; }
  public JComponent getComponent()                { return this; }
  /**
   * settingsChanged dereferences m_timer when its general branch is taken, so this call is meant
   * to follow init, which creates the timer.
   */
  public void lookAndFeelModifications( ContextMenu contextMenu )  {
    m_contextMenu = contextMenu;
    setBackground( UIManager.getColor("TextArea.background") );
    setForeground( UIManager.getColor("TextArea.foreground") );
    settingsChanged( 15 );
  }
  public void settingsChanged( int modifier )  {
    // A general change updates the double-click window from the settings; a font change recomputes
    // every metric used for painting, hit testing and sizing.
    if ( SettingsEvent.generalChanged(modifier) == true )
      m_timer.setDelay( m_settingsMgr.m_srcDblClick );

    if ( SettingsEvent.fontsChanged(modifier) == true )  {
      m_font       = m_settingsMgr.m_srcFont;
      m_fontMetrics= getFontMetrics( m_font );
      m_fontHeight = m_fontMetrics.getHeight();
      m_fontAscent = m_fontMetrics.getMaxAscent();

      // The icon spans the font's ascent plus descent, is made odd by dropping one pixel, and sits
      // one pixel above the row bottom. Example: ascent 11, descent 3 and height 16 give size 14,
      // then 13, and offset 16 - 13 - 1 = 2.
      m_iconSize   = m_fontMetrics.getAscent() + m_fontMetrics.getDescent();
      if ( (m_iconSize % 2) == 0 ) m_iconSize--;
      m_iconOffset = m_fontHeight - m_iconSize - 1;
      if ( m_icon == null )
        m_icon     = new BreakpointIcon( m_iconSize );
      else
        m_icon.setSize( m_iconSize );

      // Resizes because the row height and label widths depend on the font.
      adjustWidth();
    }
  }
  public void init( DebugContext ctxt, SourceView view )  {
    m_ctxt      = ctxt;
    // The settings manager must be fetched before setMouseBehavior, since the MouseClickTimer
    // constructor reads its double-click delay.
    m_brkgrpMgr = (BreakpointGroupManager) m_ctxt.getManager( "brkgrpmgr" );
    m_settingsMgr = (SettingsManager) m_ctxt.getManager( "settmgr" );
    setMouseBehavior();
    // Registering with the ToolTipManager makes Swing call getToolTipText for hovered rows;
    // cleanUp unregisters it.
    ToolTipManager.sharedInstance().registerComponent( this );
  }
  public void cleanUp()  {
    ToolTipManager.sharedInstance().unregisterComponent( this );
    m_ctxt          = null;
    m_brkgrpMgr     = null;
    m_settingsMgr   = null;
    m_contextMenu   = null;
    m_font          = null;
    m_fontMetrics   = null;
    m_timer         = null;
    m_breakpoints   = null;
    m_icon          = null;
    m_descriptor    = null;
  }
  public void setAccessibleDescription( String sourceName )  {
    Util.setAccessible( this, MRI.get("DBG_SOURCE_CODE_VIEW"), sourceName );
  }
  public void setSourceInfo( SourceViewEvent event )  {
    BreakpointManager brkMgr = (BreakpointManager) m_ctxt.getManager( "brkmgr" );
    m_viewId    = event.getViewId();
    m_startLine = event.getStartLineNum();
    m_endLine   = event.getEndLineNum();
    m_lineCount = (m_endLine - m_startLine) + 1;
    m_breakpoints = brkMgr.getBreakpoints( m_viewId );

    adjustWidth();
    repaint();
  }
  /**
   * A start of 1 and an end of 0 make an empty range, so containsLineNum is false for every line.
   */
  public void clearSourceInfo()  {
    m_viewId    = EMPTY_VALUE;
    m_startLine = 1;
    m_endLine   = 0;
    m_lineCount = 0;
    m_breakpoints = null;
    repaint();
  }
  public boolean containsLineNum( int lineNum )  {
    return ( ((lineNum >= m_startLine) && (lineNum <= m_endLine)) ? true : false );
  }
  /**
   * Limits repainting to the visible part of the gutter, which can be as tall as a long source.
   */
  public void repaint()  {
    repaint( getVisibleRect() );
  }
  public void paint(Graphics g)  {
    super.paint( g );
    // Nothing can be drawn or measured until settingsChanged has loaded a font.
    if ( m_font == null ) return;
    g.setFont( m_font );

    // Only rows crossing the clip are drawn. Example: row height 16, clip y 40 and height 50 give
    // rows 2 through 5, and the loop also stops at m_lineCount.
    Rectangle clipRect = g.getClipBounds();
    int start = (clipRect.y / m_fontHeight);
    int end   = ((clipRect.y + clipRect.height) / m_fontHeight);

    for ( int ii = start; (ii <= end) && (ii < m_lineCount); ii++ )  {
      String val       = getDisplayValue( m_startLine + ii );
      int fontWidth    = m_fontMetrics.stringWidth( val );
      // Labels are right-aligned against RIGHT_MARGIN, so shorter numbers line up under longer
      // ones.
      int textStartPos = (m_width - fontWidth) - RIGHT_MARGIN;
      int yPos         = (ii * m_fontHeight);
      // drawString takes a baseline, so the max ascent is added to the row top.
      g.drawString( val, textStartPos, yPos + m_fontAscent );

      // Descriptors are looked up by the real line number, hence the m_startLine offset. The icon
      // color comes from the breakpoint's group, and its look from the enabled and service entry
      // point flags.
      if ( m_breakpoints.getCount() > 0 )  {
        BreakpointDescriptor descriptor = m_breakpoints.getDescriptor( m_startLine + ii );
        if ( descriptor != null )  {
          m_icon.setGradient( descriptor.isServiceEntryPoint() );
          m_icon.paint( descriptor.isEnabled(), m_brkgrpMgr.getGroupColor(descriptor.getGroupId()),
                        g, LEFT_MARGIN, yPos + m_iconOffset );
        }
      }
    }
  }
  public String getToolTipText( MouseEvent event )  {
    int lnum = m_startLine + (event.getY() / m_fontHeight);
    if ( m_breakpoints != null )  {
      BreakpointDescriptor descriptor = m_breakpoints.getDescriptor( lnum );
      if ( descriptor != null )
        return ( descriptor.toString() );
    }
    return ( null );
  }

  /**
   * The base gutter shows no text; subclasses return a label per line, which paint draws and
   * adjustWidth measures.
   */
  protected String getDisplayValue( int lineNum )  {
    return ( EMPTY_VALUE );
  }
  protected void adjustWidth()  {
    if ( m_lineCount > 0 )  {
      String maxLNum = getDisplayValue( m_startLine + m_lineCount );
      m_width = LEFT_MARGIN + m_iconSize + 4 +
                m_fontMetrics.stringWidth(maxLNum) +
                RIGHT_MARGIN;
      Dimension size = new Dimension( m_width, (m_fontHeight * m_lineCount) );
      setPreferredSize( size );
      setSize( size );
    }
  }
  /**
   * The null check keeps repeated init calls from adding the listener twice.
   */
  protected void setMouseBehavior()  {
    if ( m_timer == null )  {
      m_timer = new MouseClickTimer();
      addMouseListener( this );
    }
  }
  /**
   * Hook for refusing breakpoints on some lines; the base accepts every line, so clicks and the
   * popup always act on it.
   */
  protected boolean isValidBreakpointLineNum( int lineNum )  {
    return ( true );
  }
  /**
   * Fills the scratch descriptor for a line with no breakpoint: the current view, the clicked
   * line, the current group and the REMOVED state.
   */
  protected void prepareBreakpointDescriptor( int lineNum, BreakpointDescriptor descriptor )  {
    descriptor.setViewId( m_viewId );
    descriptor.setLineNum( lineNum );
    descriptor.setGroupId( m_brkgrpMgr.getCurrentGroupId() );
    descriptor.setState( BreakpointDescriptor.REMOVED );
  }
  /**
   * Swing reports the popup trigger on press on some platforms and on release on others, so both
   * handlers call this. It clears the line breakpoint context, then for a valid line sets it to
   * the existing breakpoint or the prepared scratch one before showing the menu;
   * updateBreakpointActions receives null when the line has no breakpoint.
   */
  protected boolean handlePopupMenu( MouseEvent event )  {
    boolean handled = false;
    if ( event.isPopupTrigger() == true )  {
      int lineNum = m_startLine + (event.getY() / m_fontHeight);

      m_ctxt.getActionGroup().clearLnBrkContext();
      if ( (m_breakpoints != null) && (isValidBreakpointLineNum(lineNum) == true) )  {
        BreakpointDescriptor descriptor = m_breakpoints.getDescriptor(lineNum);
        m_ctxt.updateBreakpointActions( descriptor );
        if ( descriptor == null )  {
          descriptor = m_descriptor;
          prepareBreakpointDescriptor( lineNum, descriptor );
        }
        m_ctxt.getActionGroup().setLnBrkContext( descriptor.getViewId(), descriptor.getLineNum(), descriptor );
      }
      else  {
        m_ctxt.updateBreakpointActions();
      }
      m_contextMenu.show( this, event.getX(), event.getY() );
      handled = true;
    }
    return ( handled );
  }
  public void mouseClicked( MouseEvent event )  {}
  /**
   * A left press on a loaded view makes this view the active source, then feeds the click timer.
   */
  public void mousePressed( MouseEvent event )  {
    if ( handlePopupMenu(event) == true )
      return;

    if ( SwingUtilities.isLeftMouseButton(event) && (m_lineCount != 0) )  {
      m_ctxt.setActiveSource( this.m_viewId );
      int lineNum = m_startLine + (event.getY() / m_fontHeight);
      if ( isValidBreakpointLineNum(lineNum) == true )  {
        // A press while the timer runs counts as a second click. The timer is stopped either way,
        // so a second press on a different line drops both clicks; only the same line runs
        // doubleClick.
        if ( m_timer.m_tm.isRunning() == true )  {
          m_timer.m_tm.stop();
          if ( lineNum == m_timer.m_lineNum )
            m_timer.doubleClick();
        }
        else  {
          // The first press remembers the line and starts the countdown; if it ends with no
          // further press, actionPerformed runs singleClick.
          m_timer.m_lineNum = lineNum;
          m_timer.m_tm.restart();
        }
      }
    }
  }
  public void mouseReleased( MouseEvent event )   {
    if ( handlePopupMenu(event) == true )
      return;
  }
  public void mouseEntered( MouseEvent event )  {}
  public void mouseExited( MouseEvent event )   {}
  
  /**
   * Separates single from double presses on a line with one Swing timer whose delay is the
   * configured double-click time. It reads and writes the enclosing header's fields.
   */
  protected class MouseClickTimer implements ActionListener
  {
    public Timer      m_tm = null;
    public int        m_lineNum = -1;

    public MouseClickTimer()                   { m_tm = new Timer(m_settingsMgr.m_srcDblClick, this); }
    /**
     * Both delays are set because restart waits for the initial delay.
     */
    public void setDelay( int delay )          { m_tm.setDelay(delay); m_tm.setInitialDelay(delay); }
    /**
     * Runs the action registered as abrk when the line has no breakpoint and rbrk when it has one,
     * after pointing the line breakpoint context at the descriptor. An action the context does not
     * return is skipped.
     */
    public void singleClick()    {
      Action action = null;
      BreakpointDescriptor descriptor = m_breakpoints.getDescriptor( m_lineNum );
      if ( descriptor == null )  {
        action = m_ctxt.getAction( "abrk" );
        descriptor = m_descriptor;
        prepareBreakpointDescriptor( m_lineNum, descriptor );
      }
      else  {
        action = m_ctxt.getAction( "rbrk" );
      }
      m_ctxt.getActionGroup().clearLnBrkContext();
      m_ctxt.getActionGroup().setLnBrkContext( descriptor.getViewId(), descriptor.getLineNum(), descriptor );
      if ( action != null )
        action.run();
    }
    /**
     * Same as singleClick for an empty line. For an existing breakpoint it picks dbrk when ENABLED
     * and ebrk when DISABLED; any other state leaves no action, though the context is still set.
     */
    public void doubleClick()    {
      Action action = null;
      BreakpointDescriptor descriptor = m_breakpoints.getDescriptor( m_lineNum );
      if ( descriptor == null )  {
        action = m_ctxt.getAction( "abrk" );
        descriptor = m_descriptor;
        prepareBreakpointDescriptor( m_lineNum, descriptor );
      }
      else  {
        // toggle an ENABLED or DISABLED breakpoint
        switch ( descriptor.getState() )  {
          case BreakpointDescriptor.ENABLED:
            action = m_ctxt.getAction( "dbrk" ); break;
          case BreakpointDescriptor.DISABLED:
            action = m_ctxt.getAction( "ebrk" ); break;
        }
      }
      m_ctxt.getActionGroup().clearLnBrkContext();
      m_ctxt.getActionGroup().setLnBrkContext( descriptor.getViewId(), descriptor.getLineNum(), descriptor );
      if ( action != null )
        action.run();
    }
    /**
     * Fires once the delay passes with no second press; stopping the timer keeps it from
     * repeating.
     */
    public void actionPerformed( ActionEvent event )  {
      m_tm.stop();
      singleClick();
    }
  }
}
