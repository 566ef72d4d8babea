/*
 * Shows disassembled code as a DebugSource: a panel with a custom title bar above a SourcePane, to
 * which most DebugSource calls are forwarded unchanged. The constructor moves the source pane's
 * context-manager registration to this pane, so context events reach the source pane through
 * contextChanged, and program completion also clears the view and the title. Settings events are
 * filtered before they are forwarded. The title bar shows the program path and address range,
 * switches colors and the sync button between active and inactive, and a press on it makes this
 * pane the active source.
 */
package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The disassembly pane shows the disassemblies for the pseudo-source.
 */
public class DisassemblyPane implements DebugSource, ContextListener, SettingsListener
{
  /**
   * Classpath resource paths for the title-bar button icons, loaded through MRI.getIcon.
   */
  private final static String UP_GIF   = "/com/ibm/iseries/debug/dbg079.gif";
  private final static String DOWN_GIF = "/com/ibm/iseries/debug/dbg080.gif";
  private final static String HIDE_GIF = "/com/ibm/iseries/debug/dbg083.gif";

  // Local Variables //

  private DebugContext  m_ctxt    = null;
  private JPanel        m_panel   = null;
  private TitleBar      m_titleBar = null;
  private SourcePane    m_srcPane = null;

  private boolean       m_isActive = false;
  /**
   * Read once; it decides the title alignment and which side the buttons sit on in TitleBar.
   */
  private boolean       m_isLtoR = MRI.isLtoR();
  /**
   * The sync button switches between these two icons as the pane becomes active or inactive.
   */
  private ImageIcon     m_upIcon   = MRI.getIcon(0, UP_GIF);
  private ImageIcon     m_downIcon = MRI.getIcon(0, DOWN_GIF);


  // Constructors //
  // ============ //

  public DisassemblyPane(DebugContext ctxt)
  {
    ContextManager ctxtMgr = (ContextManager)ctxt.getManager("ctxtmgr");

    m_ctxt = ctxt;

    m_panel = new JPanel(new BorderLayout());
    // Uses the context manager's assembler view id, so the pane shows the disassembly view.
    m_srcPane = new SourcePane(m_ctxt, ctxtMgr.getAsmContextViewId(), true);
    // Built after m_ctxt is assigned, because the TitleBar constructor looks up its button actions
    // in m_ctxt.
    m_titleBar = new TitleBar();

    m_srcPane.setFollowContext(true);

    // The source pane is unregistered and this pane registers instead; the source pane then gets
    // context events only through contextChanged below.
    ctxtMgr.removeListener(m_srcPane);
    ctxtMgr.addListener(this);

    m_panel.add(m_titleBar, BorderLayout.NORTH);
    m_panel.add(m_srcPane.getComponent(), BorderLayout.CENTER);

    m_ctxt.getManager("settmgr").addListener(this);
  }


  // DebugSource Implementation //
  // ========================== //

  public void clear()
  {
    // The title also falls back to the plain label.
    m_srcPane.clearSourceCode();
    m_titleBar.setTitle();
  }


  /**
   * Both listener registrations are removed before the fields are nulled, so no later event
   * reaches a dismantled pane; active-source status is released if this pane holds it.
   */
  public void cleanUp()
  {
    m_ctxt.getManager("ctxtmgr").removeListener(this);
    m_ctxt.getManager("settmgr").removeListener(this);

    if (m_ctxt.getActiveSource() == this)
    {
      m_ctxt.setActiveSource((DebugSource)null);
    }

    m_titleBar.cleanUp();
    m_srcPane.cleanUp();

    m_ctxt     = null;
    m_panel    = null;
    m_titleBar = null;
    m_srcPane  = null;
    m_upIcon   = null;
    m_downIcon = null;
  }


  public void lookAndFeelModifications()
  {
    m_srcPane.lookAndFeelModifications();
  }


  /**
   * Forwards any settings type without filtering, unlike the SettingsEvent overload below.
   */
  public void settingsChanged(int settingsType)
  {
    m_srcPane.settingsChanged(settingsType);
  }


  public JComponent getComponent()
  {
    return m_panel;
  }

  public JComponent getViewComponent()
  {
    return m_srcPane.getViewComponent();
  }

  public void setViewId(String srcViewId)
  {
    m_srcPane.clearSourceCode();
    m_srcPane.setViewId(srcViewId);
  }

  public String getViewId()
  {
    return m_srcPane.getViewId();
  }


  public String getCompletePath()
  {
    return "";
  }

  public void setSourceCode(SourceViewEvent event)
  {
    m_srcPane.setSourceCode(event);
    // The title comes after the source pane has loaded the event, because TitleBar.setTitle
    // computes the end address from the pane's new start and end line numbers.
    m_titleBar.setTitle(event);
  }

  public int getStartLineNum()
  {
    return m_srcPane.getStartLineNum();
  }


  public int getEndLineNum()
  {
    return m_srcPane.getEndLineNum();
  }


  public int getTotalLineCount()
  {
    return m_srcPane.getTotalLineCount();
  }


  public boolean isFullSource()
  {
    return (m_srcPane.getStartLineNum()==1 &&
            m_srcPane.getEndLineNum()==m_srcPane.getTotalLineCount());
  }


  public boolean isAssembler()
  {
    return m_srcPane.isAssembler();
  }


  /**
   * Tests the loaded line range, inclusive at both ends, not what is scrolled into view.
   */
  public boolean containsLineNum(int lineNum)
  {
    return (lineNum >= m_srcPane.getStartLineNum() &&
            lineNum <= m_srcPane.getEndLineNum());
  }
  
  public boolean isLineNumVisible(int lineNum)
  {
    return m_srcPane.isLineNumVisible(lineNum);
  }

  public int getCursorLineNum()
  {
    return m_srcPane.getCursorLineNum();
  }

  public void setActiveLineNum(int lineNum)
  {
    m_srcPane.setActiveLineNum(lineNum);
  }

  public void resetActiveLineNum()
  {
    m_srcPane.resetActiveLineNum();
  }

  public void scrollToLineNum(int lineNum)
  {
    m_srcPane.scrollToLineNum(lineNum);
  }

  public void scrollToLineNum(int lineNum, boolean active)
  {
    m_srcPane.scrollToLineNum(lineNum, active);
  }

  public String getSelectedText()
  {
    return m_srcPane.getSelectedText();
  }

  public int findText(String str, int direction, boolean caseSensitive,
                      boolean wrapAround)
  {
    return m_srcPane.findText(str, direction, caseSensitive, wrapAround);
  }

  public int findTextInLine(String str, int lineNum, boolean caseSensitive,
                            boolean wrapAround)
  {
    return m_srcPane.findTextInLine(str, lineNum, caseSensitive, wrapAround);
  }

  public void gotoLine(int lineNum)
  {
    m_srcPane.gotoLine(lineNum);
  }

  public void copy()
  {
    m_srcPane.copy();
  }


  public void displayAutoEvalTooltip(String expr)
  {
    m_srcPane.displayAutoEvalTooltip(expr);
  }


  public boolean viewHasFocus()
  {
    return m_srcPane.viewHasFocus();
  }


  public void viewRequestFocus()
  {
    m_srcPane.viewRequestFocus();
  }


  /**
   * Acts only on a real change, so repeated calls do not request focus again.
   */
  public void setActiveSource(boolean active)
  {
    if (active != m_isActive)
    {
      // Assigned before the title bar is told, because TitleBar.setActive reads this field rather
      // than its argument.
      m_isActive = active;

      m_titleBar.setActive(m_isActive);

      if (m_isActive)
      {
        m_srcPane.viewRequestFocus();
      }
    }
  }


  public boolean isActiveSource()
  {
    return m_isActive;
  }


  // ContextListener Implementation //
  // ============================== //

  public void contextChanged(ContextEvent event)
  {
    // The source pane sees every event first; then PROGRAM_COMPLETED also clears this pane.
    m_srcPane.contextChanged(event);

    // The source pane sees every event first; PROGRAM_COMPLETED also clears this pane's view and
    // title.
    switch(event.getType())
    {
      case ContextEvent.PROGRAM_COMPLETED:
        clear();
        break;
    }
  }


  // SettingsListener Implementation //
  // =============================== //

  public void settingsChanged(SettingsEvent event)
  {
    // Only general, color or font changes reach the source pane; other setting kinds stop here.
    if (event.generalChanged() ||
        event.colorsChanged()  ||
        event.fontsChanged())
    {
      m_srcPane.settingsChanged(event.getType());
    }
  }


  // Helper Classes //
  // ============== //

  protected class TitleBar extends JPanel
    implements LayoutManager, MouseListener
  {
    /**
     * Painted by paintComponent and replaced by both setTitle overloads.
     */
    private String m_title = "";
    private TitleBarButton m_hide = null;
    private TitleBarButton m_sync = null;


    public TitleBar()
    {
      // The null layout is replaced at once by the bar itself, which places both buttons in
      // layoutContainer.
      super(null);

      setLayout(this);

      setFont(UIManager.getFont("InternalFrame.titleFont"));
      setBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));
      setForeground(UIManager.getColor("InternalFrame.inactiveTitleForeground"));

      m_hide = new TitleBarButton(MRI.getIcon(0, HIDE_GIF));
      m_hide.setToolTipText(MRI.get("DBG_HIDE_DISASSEMBLY"));
      // Each button's behaviour comes from an action that the debug context looks up by name.
      m_hide.addActionListener(m_ctxt.getAction("hidedsm"));

      m_sync = new TitleBarButton(m_downIcon);
      m_sync.setMargin(new Insets(0, 0, 0, 0));
      m_sync.addActionListener(m_ctxt.getAction("syncsrc"));
      m_sync.setToolTipText(MRI.get("DBG_SYNC_DISASSEMBLY_WITH_SRC"));

      add(m_hide);
      add(m_sync);

      // Starts with the plain label until source arrives.
      setTitle();
      addMouseListener(this);
    }


    public void cleanUp()
    {
      removeMouseListener(this);

      m_hide  = null;
      m_sync  = null;
      m_title = null;
    }


    public void setTitle()
    {
      m_title = MRI.get("DBG_DISASSEMBLY_LABEL");

      repaint(getVisibleRect());
    }


    public void setTitle(SourceViewEvent event)
    {
      PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
      PgmDescriptor pd  = pgmMgr.getProgram(event.getViewId());
      MemoryAddress sa  = event.getStartAddress();
      MemoryAddress ea  = sa.add((m_srcPane.getEndLineNum()-m_srcPane.getStartLineNum()) * 4);
      
      // Retrieve formatted title; substitute parameters.
      Object values[] = new Object[] { pd.getPgmPath(), sa.toString(), ea.toString() };
      // The values fill the localized format's arguments in order: program path, start address,
      // end address.
      m_title = MessageFormat.format(MRI.get("DBG_DISASSEMBLY_TITLE_FMT"), values);
      
      repaint(getVisibleRect());
    }


    public void setActive(boolean active)
    {
      // Active: active title colors, the up icon, and a tooltip about syncing the source with the
      // disassembly.
      if (m_isActive)
      {
        setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
        setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));

        m_sync.setIcon(m_upIcon);
        m_sync.setToolTipText(MRI.get("DBG_SYNC_SRC_WITH_DISASSEMBLY"));
        
        // If no disassembly source, disable sync function.
        if (m_srcPane.getTotalLineCount() == 0)
          m_sync.setEnabled(false);
      }

      else
      {
        setBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));
        setForeground(UIManager.getColor("InternalFrame.inactiveTitleForeground"));

        m_sync.setIcon(m_downIcon);
        m_sync.setToolTipText(MRI.get("DBG_SYNC_DISASSEMBLY_WITH_SRC"));
        // Re-enables a sync button that activation may have disabled for an empty pane.
        m_sync.setEnabled(true);
      }
    }


    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);

      FontMetrics fm = g.getFontMetrics();
      int fh = fm.getHeight()-fm.getLeading();
      int xo = 2;
      // Centers the text in the fixed 18-pixel bar; ascent 11, descent 3 and leading 1 give height
      // 15 and fh 14, so yo = 2 + 11 + 1 = 14.
      int yo = (18-fh)/2 + fm.getAscent() + fm.getLeading();

      // Right-to-left: the title is right-aligned with a 2-pixel margin.
      if (!m_isLtoR)
        xo = getWidth() - 2 - SwingUtilities.computeStringWidth(fm, m_title);

      g.drawString(m_title, xo, yo);
    }


    // LayoutManager Implementation //

    public void addLayoutComponent(String name, Component comp)
    {
    }


    public void removeLayoutComponent(Component comp)
    {
    }


    public Dimension preferredLayoutSize(Container parent)
    {
      // Fixed 100x18; the 18 matches the height paintComponent centers the title in.
      return new Dimension(100, 18);
    }


    public Dimension minimumLayoutSize(Container parent)
    {
      return preferredLayoutSize(parent);
    }


    public void layoutContainer(Container parent)
    {
      // The hide button sits at the trailing edge with a 2-pixel margin, and sync sits 18 pixels
      // inward; width 300 left-to-right gives hide at 282 and sync at 264, and right-to-left gives
      // 2 and 20.
      int nxo = (m_isLtoR) ? getWidth() - 16 - 2 : 2;
      int sxo = (m_isLtoR) ? -18 : 18;

      m_hide.setBounds(nxo, 2, 16, 14);
      m_sync.setBounds(nxo+sxo, 2, 16, 14);
    }


    // MouseListener Implementation //

    public void mouseClicked(MouseEvent me)
    {
    }


    public void mouseEntered(MouseEvent me)
    {
    }


    public void mouseExited(MouseEvent me)
    {
    }


    public void mousePressed(MouseEvent me)
    {
      // Only the first press of a click sequence activates the pane; a double-click's second press
      // has count 2 and is ignored.
      if (me.getClickCount() == 1)
      {
        m_ctxt.setActiveSource(DisassemblyPane.this);
      }
    }


    public void mouseReleased(MouseEvent me)
    {
    }
  }


  protected class TitleBarButton extends JButton
  {
    public TitleBarButton(Icon icon)
    {
      super(null, icon);

      setFocusPainted(false);
      setMargin(new Insets(0, 0, 0, 0));
    }


    /**
     * Kept out of focus traversal; requestFocus below likewise does nothing.
     */
    public boolean isFocusTraversable()
    {
      return false;
    }

    public void requestFocus()
    {
      // Do nothing; ignore request.
    }

    public boolean isOpaque()
    {
      return true;
    }
  }
}
