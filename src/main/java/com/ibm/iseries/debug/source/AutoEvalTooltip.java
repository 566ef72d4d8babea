/*
 * Shows one expression-value tooltip at a time and hides it again after a delay, through a single
 * shared instance. The tip is a panel added to the popup layer of the hovered component's root
 * pane, not a separate window. showTooltip first hides any current tip, then places the new one 20
 * pixels below the pointer and moves it to stay inside the visible area, the screen and the
 * enclosing frame. It then restarts a Swing timer whose firing calls hideTooltip. The static hide
 * delay is pushed into that shared timer whenever it changes through its setter.
 */
package com.ibm.iseries.debug.source;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Flyover automatic evaluation tool tip class.
 */
public class AutoEvalTooltip
{
  public static final int DEFAULT_SHOW_MS = 250;
  public static final int DEFAULT_HIDE_MS = 4000;
  
  public static int SHOW_MS = DEFAULT_SHOW_MS;
  /**
   * The timer reads this once, when the shared instance is built; after that only
   * setHideTimeInMilliseconds changes the timer's delay, so assigning this public field directly
   * has no effect on it.
   */
  public static int HIDE_MS = DEFAULT_HIDE_MS;

  /**
   * Created eagerly; because HIDE_MS is initialized earlier in the class, the timer built here
   * starts with the default 4000 ms.
   */
  private static AutoEvalTooltip s_instance = new AutoEvalTooltip();

  
  public static AutoEvalTooltip instance()
  {
    return s_instance;
  }
  
  public static void setShowTimeInMilliseconds(int ms)
  {
    SHOW_MS = ms;
  }
  
  public static void setHideTimeInMilliseconds(int ms)
  {
    if (ms != HIDE_MS)
    { 
      HIDE_MS = ms;
      // Both delays are set, so the new value applies to the first firing after a restart as well
      // as to any later one.
      s_instance.m_timer.m_tm.setDelay(HIDE_MS);
      s_instance.m_timer.m_tm.setInitialDelay(HIDE_MS);
    }
  }

  private TooltipPopup m_tipWindow;
  private JToolTip     m_tip;
  private TooltipTimer m_timer = new TooltipTimer();


  private AutoEvalTooltip()
  {
  }
  
  
  public boolean isTooltipVisible()
  {
    return (m_tipWindow != null);
  }


  public void showTooltip(JComponent comp, int x, int y, String text)
  {
    
    // A component that is not showing has no screen location, and getLocationOnScreen would throw,
    // so nothing is shown.
    if (comp == null || !comp.isShowing())
    {
      return;
    }

    Point win_pos  = comp.getLocationOnScreen();
    Dimension td   = Toolkit.getDefaultToolkit().getScreenSize();
    Point real_pos = new Point();
    boolean isLtoR = comp.getComponentOrientation().isLeftToRight();

    // The previous tip is removed before the new one is built, so at most one tip panel exists at
    // a time.
    hideTooltip();

    m_tip = comp.createToolTip();
    m_tip.setTipText(text);
    Dimension pd = m_tip.getPreferredSize();

    m_tipWindow = new TooltipPopup(m_tip, pd);

    Rectangle visRect = comp.getVisibleRect();

    // Check pop-up position for overlap of viewable area.  If pop-up is
    // below the current cursor position, display it directly above
    // the cursor position.

    if ((y+pd.height+20) > (visRect.y+visRect.height))
      y -= (pd.height+20);

    // x and y are relative to comp, and the tip drops 20 pixels below them; for example, comp at
    // screen (100,200) with y=50 gives a screen y of 270.
    real_pos.x = win_pos.x + x;
    real_pos.y = win_pos.y + y + 20;

    // Check pop-up for overlap on edges of screen; adjust position accordingly.

    if (!isLtoR && real_pos.x - pd.width >= 0)
      real_pos.x -= pd.width;

    // A tip that would pass the screen's right edge is moved to end at x; with screen width 1280,
    // x 1200 and tip width 150, 1350 > 1280, so x becomes 1050.
    if ((real_pos.x + pd.width) > td.width)
      real_pos.x -= pd.width;

    // Past the screen bottom, the tip moves above the pointer, taking back its own height and the
    // 20-pixel drop.
    if ((real_pos.y + pd.height) > td.height)
      real_pos.y -= (pd.height+20);

    // Perform auto-adjustment near containing frame
    Rectangle rect = new Rectangle();
    rect.setBounds(real_pos.x, real_pos.y, m_tipWindow.getBounds().width, m_tipWindow.getBounds().height);
    // Each result is the overshoot past the enclosing frame's bottom or right edge plus a 5-pixel
    // margin, or 0 when it fits or no frame encloses comp; only positive results are applied
    // below.
    int adjustHeight = getPopupFitHeight(rect, comp);
    int adjustWidth = getPopupFitWidth(rect, comp);
    if (adjustHeight > 0) {
      real_pos.y -= adjustHeight;
    }
    if (adjustWidth > 0) {
     real_pos.x -= adjustWidth; 
    }
    m_tipWindow.showTip(comp, real_pos.x, real_pos.y);
    // Restarts the countdown, so each new tip hides HIDE_MS after it appears.
    m_timer.m_tm.restart();
  }


  public void hideTooltip()
  {
    if (m_tipWindow != null)
    {
      m_timer.m_tm.stop();
      m_tipWindow.hideTip();
      // The UI delegate is uninstalled from the discarded tooltip before the reference is dropped.
      m_tip.getUI().uninstallUI(m_tip);
      m_tip       = null;
      m_tipWindow = null;
    }
  }


  private int getHeightAdjust(Rectangle containerRect, Rectangle rect) {

    final int OFFSET = 5;

    // Returns 0 when the tip lies fully inside vertically; otherwise it returns the overshoot past
    // the bottom plus OFFSET. For example, container y 0 and height 600 with tip y 580 and height
    // 40 gives 620-600+5 = 25. A tip above the top can give a negative value, which callers
    // ignore.
    if (rect.y >= containerRect.y && rect.y + rect.height <= containerRect.y + containerRect.height) {
      return 0;
    }
    else {
      return rect.y + rect.height - (containerRect.y + containerRect.height) + OFFSET;
    }      
  }


  private int getWidthAdjust(Rectangle containerRect, Rectangle rect) {

   final int OFFSET = 5;

   // Same rule horizontally; container x 0 and width 800 with tip x 780 and width 50 gives
   // 830-800+5 = 35.
   if (rect.x >= containerRect.x && rect.x + rect.width <= containerRect.x + containerRect.width) {
     return 0;
   }
   else {
     return rect.x + rect.width - (containerRect.x + containerRect.width) + OFFSET;
   }      
 }


  private int getPopupFitHeight(Rectangle rect, Component comp) {

    Container c = comp.getParent() ;

    // Walks up the parents to the first JFrame and measures against its bounds, which are screen
    // coordinates like rect's.
    while(c != null)  {
      if (c instanceof JFrame) {
        return getHeightAdjust(((JFrame)c).getBounds(), rect);
      }
      c = c.getParent();
    }
    return 0;
  }

  private int getPopupFitWidth(Rectangle rect, Component comp) {

    Container c = comp.getParent() ;

    while(c != null)  {
      if (c instanceof JFrame) {
        return getWidthAdjust(((JFrame)c).getBounds(), rect);
      }
      c = c.getParent();
    }
    return 0;
  }
  
  
  // Helper Classes //

  private class TooltipPopup extends JPanel
  {
    public TooltipPopup(JComponent c, Dimension p)
    {
      super();

      setLayout(new BorderLayout());
      setDoubleBuffered(true);
      setOpaque(true);

      add(c, BorderLayout.CENTER);
      
      setSize(p);
    }


    public void showTip(JComponent comp, int x, int y)
    {
      Point tp = new Point(x, y);

      // The panel lives inside the layered pane, so the screen point is turned into that pane's
      // coordinates.
      SwingUtilities.convertPointFromScreen(tp, comp.getRootPane().getLayeredPane());
      setBounds(tp.x, tp.y, getSize().width, getSize().height);
      // Index 0 puts the panel in front of other components in the popup layer.
      comp.getRootPane().getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);
    }
    
    
    public void hideTip()
    {
      Container c = getParent();
      Rectangle r = getBounds();

      if (c != null)
      {
        c.remove(this);
        // The vacated area is repainted, since removing the panel does not erase what it drew.
        c.repaint(r.x, r.y, r.width, r.height);
      }
    }
  }
  
  
  private class TooltipTimer implements ActionListener 
  {
    /**
     * Used as a one-shot: the first firing stops it and hides the tip, and showTooltip restarts
     * it.
     */
    public Timer m_tm = null;
    
    public TooltipTimer()
    {
      // Uses HIDE_MS as it is at construction; later changes arrive through
      // setHideTimeInMilliseconds.
      m_tm = new Timer(HIDE_MS, this);
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
      m_tm.stop();
      hideTooltip();
    }
  }
}
