/*
 * Shows registers in a debugger tab as label and control pairs placed by absolute coordinates on a
 * null-layout panel inside a scroll pane. configureRegisters does nothing here, so a layout comes
 * from an override that calls beginLayout, then addColumn, addRow and the spacer methods, then
 * endLayout. Those methods share a cursor (m_x, m_y) and a reached extent (m_boundsX, m_boundsY)
 * that become the panel's preferred size. Context, register, settings and look-and-feel events
 * arrive through listeners registered in init. Focus and mouse events on controls turn the memory
 * actions on or off, depending on whether the chosen register is address-sized.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.RegisterEvent;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.RegisterListener;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.manager.RegisterManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.register.RegisterControl;
import com.ibm.iseries.debug.register.RegisterDefinition;
import com.ibm.iseries.debug.register.RegisterDescriptor;
import com.ibm.iseries.debug.register.RegisterEditListener;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * init must run before any event or layout call, since it fetches the managers and registers this
 * panel with them; cleanUp removes the same four registrations.
 */
public class RegistersPanel extends TabPanel
    implements ContextListener, RegisterListener, RegisterEditListener,
        SettingsListener, LAFListener, MouseListener
{
  public static final String KEY        = "registers";

  private static final String GIF       = "/com/ibm/iseries/debug/dbg075.gif";

  /**
   * BORDER is also the spacer unit: column gaps and vertical spacers are BORDER * 3 (15 px), large
   * spacers BORDER * 6 (30 px).
   */
  protected static final int BORDER       = 5;
  protected static final int X_GAP        = 5;
  protected static final int Y_GAP        = 3;

  protected SettingsManager m_settingsMgr;
  protected RegisterManager m_regMgr;
  protected JPanel          m_panel;
  protected TabScrollPane   m_scrollPane;
  protected ContextMenu     m_contextMenu;

  /**
   * m_x and m_y mark where the next column or row starts; m_boundsX and m_boundsY hold the
   * furthest right and bottom edge placed so far, and the preferred size adds BORDER to each.
   */
  protected int             m_x           = BORDER;
  protected int             m_y           = BORDER;
  protected int             m_boundsX     = BORDER;
  protected int             m_boundsY     = BORDER;

  /**
   * m_labels keeps every label so visibility can be toggled; m_regs maps the Integer register id
   * to its control, so a duplicate id replaces the earlier map entry while its component stays on
   * the panel.
   */
  protected ArrayList       m_labels;
  protected HashMap         m_regs;

  /**
   * Remembers the last enabled state so enableRegisters skips walking the controls when nothing
   * changes.
   */
  protected boolean         m_regsEnabled = true;

  public RegistersPanel(String title)
  {
    super(title, MRI.getIcon(0, GIF));

    // With no layout manager, every child is placed by setBounds and the preferred size must be
    // set by hand for the scroll pane to know the extent.
    m_panel = new JPanel(null);
    m_scrollPane = new TabScrollPane(m_panel);
    // The panel listens too, so a press on empty space activates the tab and clears the action
    // context.
    m_panel.addMouseListener(this);
    m_panel.addFocusListener(this);

    m_labels = new ArrayList();
    m_regs = new HashMap();

    Util.setOrientation(m_scrollPane);
  }

  protected void lookAndFeelModifications()
  {
    createContextMenu();
  }

  /**
   * The menu class name comes from the configuration; with no entry m_contextMenu keeps its old
   * value. It is rebuilt on every look-and-feel change.
   */
  protected void createContextMenu()
  {
    String name = m_ctxt.getConfig().getString("registersContextMenu", null);

    if (name != null)
    {
      m_contextMenu = (ContextMenu)Util.loadObject(name);
      m_contextMenu.init(getActionGroup());
    }
  }

  /**
   * setSuspended uses this to choose between showing hidden controls and building them.
   */
  protected boolean isConfigured()
  {
    return m_regs.size() > 0;
  }

  protected void configureRegisters()
  {
  }

  /**
   * Detaches this panel from each control before removing all children, then resets cursor and
   * extent to BORDER, giving a preferred size of 10 by 10.
   */
  protected void clearRegisters()
  {
    Collection values = m_regs.values();
    Iterator it = values.iterator();

    while (it.hasNext())
    {
      cleanUpRegister((RegisterControl)it.next());
    }

    m_panel.removeAll();
    m_panel.repaint(m_panel.getVisibleRect());
    m_scrollPane.revalidate();

    m_labels.clear();
    m_regs.clear();

    m_y = m_boundsY = m_x = m_boundsX = BORDER;
    m_panel.setPreferredSize(new Dimension(m_boundsX + BORDER, m_boundsY + BORDER));
  }

  protected void requestRegisters()
  {
    m_regMgr.requestRegisters();
  }

  /**
   * Copies the manager's current descriptor into each shown control with the same id; ids missing
   * from the set leave their control unchanged.
   */
  protected void refreshRegisters()
  {
    RegisterSet regs = m_regMgr.getRegisterSet();
    Collection values = m_regs.values();
    Iterator it = values.iterator();

    while (it.hasNext())
    {
      RegisterControl reg = (RegisterControl)it.next();
      RegisterDescriptor rd = regs.getDescriptor(reg.getId());

      if (rd != null)
      {
        reg.setDescriptor(rd);
      }
    }
  }

  protected void enableRegisters(boolean enabled)
  {
    if (enabled != m_regsEnabled)
    {
      m_regsEnabled = enabled;
      Collection values = m_regs.values();
      Iterator it = values.iterator();

      while (it.hasNext())
      {
        ((RegisterControl)it.next()).setEnabled(enabled);
      }
    }
  }

  /**
   * Hides rather than removes, so showing again needs no layout: the preferred size drops to 5 by
   * 5 while hidden and is rebuilt from the stored extent when shown.
   */
  protected void setRegistersVisible(boolean visible)
  {
    int i, size = m_labels.size();

    for (i = 0; i < size; i++)
    {
      JLabel label = (JLabel)m_labels.get(i);
      label.setVisible(visible);
    }

    Collection regs = m_regs.values();
    Iterator it = regs.iterator();

    while (it.hasNext())
    {
      RegisterControl reg = (RegisterControl)it.next();
      reg.getComponent().setVisible(visible);
    }

    if (visible)
    {
      m_panel.setPreferredSize(new Dimension(m_boundsX + BORDER, m_boundsY + BORDER));
    }
    else
    {
      m_panel.setPreferredSize(new Dimension(BORDER, BORDER));
    }

    m_panel.repaint(m_panel.getVisibleRect());
    m_scrollPane.revalidate();
  }

  protected RegisterControl getRegister(int id)
  {
    return (RegisterControl)m_regs.get(new Integer(id));
  }

  /**
   * Stores the control under its id, applies the changed-value colours from settings and routes
   * its edit, mouse and focus events to this panel; cleanUpRegister undoes the listeners.
   */
  protected void setUpRegister(RegisterControl reg)
  {
    m_regs.put(new Integer(reg.getId()), reg);
    reg.setDynamicColors(m_settingsMgr.m_regChangedFg, m_settingsMgr.m_regChangedBg);
    reg.setEditListener(this);
    reg.getComponent().addMouseListener(this);
    reg.getComponent().addFocusListener(this);
  }

  protected void cleanUpRegister(RegisterControl reg)
  {
    reg.getComponent().removeMouseListener(this);
    reg.getComponent().removeFocusListener(this);
    reg.cleanUp();
  }

  /**
   * Unlike clearRegisters, the extent starts at 0 here, so the first column or row sets it.
   */
  protected void beginLayout()
  {
    m_x = m_y = BORDER;
    m_boundsX = m_boundsY = 0;
  }

  protected void endLayout()
  {
    m_panel.setPreferredSize(new Dimension(m_boundsX + BORDER, m_boundsY + BORDER));
    m_panel.repaint(m_panel.getVisibleRect());
    m_scrollPane.revalidate();
  }

  /**
   * A first pass finds the widest label in the register font, so all controls line up; for example
   * m_x 5 and a widest label of 40 put every control at x 50.
   */
  protected void addColumn(ArrayList defs, int alignment)
  {
    FontMetrics fm = m_panel.getFontMetrics(RegisterControl.getRegFont());
    int i, y, width = 0, size = defs.size();

    for (i = 0; i < size; i++)
    {
      Object o = defs.get(i);

      if (o instanceof RegisterDefinition)
      {
        int w = fm.stringWidth(((RegisterDefinition)o).getLabel());

        if (w > width)
        {
          width = w;
        }
      }
    }

    int x = m_x + width + X_GAP;
    y = m_y;

    for (i = 0; i < size; i++)
    {
      Object obj = defs.get(i);

      if (obj instanceof RegisterDefinition)
      {
        RegisterDefinition def = (RegisterDefinition)obj;
        RegisterControl reg = new RegisterControl(def);
        JLabel label = new RegisterLabel(def.getLabel());
        label.setHorizontalAlignment(alignment);

        Dimension d = reg.getComponent().getPreferredSize();
        label.setBounds(m_x, y, width, d.height);
        reg.getComponent().setBounds(x, y, d.width, d.height);

        m_panel.add(label);
        m_panel.add(reg.getComponent());

        // Each entry takes its control's preferred height plus Y_GAP.
        y += d.height + Y_GAP;

        if (x + d.width > m_boundsX) { m_boundsX = x + d.width; }

        m_labels.add(label);
        setUpRegister(reg);
      }
      else
      {
        // Any entry that is not a definition leaves a 15 px vertical gap.
        y += BORDER * 3;
      }
    }

    if (y + Y_GAP > m_boundsY) { m_boundsY = y + Y_GAP; }

    // The next column starts 10 px right of the widest control so far, e.g. at 130 when the extent
    // is 120.
    m_x = m_boundsX + BORDER * 2;
  }

  /**
   * Places entries left to right at the current bottom extent. Type 1 stacks the label over the
   * control, centring the narrower one; any other type puts the label left of the control.
   */
  protected void addRow(ArrayList defs, int type)
  {
    m_x = m_y = BORDER;
    m_y = m_boundsY;
    m_panel.getFontMetrics(RegisterControl.getRegFont());
    int i, size = defs.size();
    int x = m_x, y = m_y + Y_GAP;

    for (i = 0; i < size; i++)
    {
      Object o = defs.get(i);

      if (o instanceof RegisterDefinition)
      {
        RegisterDefinition def = (RegisterDefinition)o;
        RegisterControl reg = new RegisterControl(def);
        JLabel label = new RegisterLabel(def.getLabel());
        Dimension d1 = label.getPreferredSize();
        Dimension d2 = reg.getComponent().getPreferredSize();

        // type 1 places the label above its register
        if (type == 1)
        {
          if (d2.width > d1.width)
          {
            // Example: label 30 and control 50 wide at x 5 put the label at 15 and the control at
            // 5, and x moves to 65.
            label.setBounds(x + (d2.width - d1.width) / 2, y, d1.width, d1.height);
            reg.getComponent().setBounds(x, y + d1.height + Y_GAP, d2.width, d2.height);
            x += d2.width + X_GAP * 2;
          }
          else
          {
            label.setBounds(x, y, d1.width, d1.height);
            reg.getComponent().setBounds(x + (d1.width - d2.width) / 2, y + d1.height + Y_GAP, d2.width, d2.height);
            x += d1.width + X_GAP * 2;
          }
        }
        else
        {
          // Example: label 30 and control 50 wide at x 5 put the control at 40, and x moves by 35
          // + 60 to 100.
          label.setBounds(x, y, d1.width, d2.height);
          reg.getComponent().setBounds(x + (d1.width + X_GAP), y, d2.width, d2.height);
          x += (d1.width + X_GAP) + (d2.width + X_GAP * 2);
        }

        m_panel.add(label);
        m_panel.add(reg.getComponent());

        if (x > m_boundsX) { m_boundsX = x; }

        // Only the last entry sets the row height, from its own sizes plus the label height for
        // type 1; if the final entry is not a definition, this branch never runs and the vertical
        // extent stays where it was.
        if (i == size - 1)
        {
          if (type == 1)
          {
            y += d1.height + Y_GAP;
          }

          y += d2.height + Y_GAP * 2;

          if (y > m_boundsY)
          {
            m_boundsY = y;
            m_y = y;
          }
        }

        m_labels.add(label);
        setUpRegister(reg);
      }
      else
      {
        // A non-definition entry in a row widens it by 15 px.
        x += BORDER * 3;
      }
    }
  }

  /**
   * Moves the cursor 15 px below the extent and grows the extent to match, back at the left
   * border; the large spacer does the same with 30 px.
   */
  protected void addVerticalSpacer()
  {
    m_y = m_boundsY + BORDER * 3;
    m_boundsY += BORDER * 3;
    m_x = BORDER;
  }

  protected void addLargeVerticalSpacer()
  {
    m_y = m_boundsY + BORDER * 6;
    m_boundsY += BORDER * 6;
    m_x = BORDER;
  }

  protected void clearActionContext()
  {
    m_ctxt.enableAction("gotomem",  false);
    m_ctxt.enableAction("newmem",   false);
    m_ctxt.enableAction("godsm",    false);
  }

  /**
   * A register counts as an address when its bit size equals the context's address size; its value
   * becomes the address context before the three memory actions are enabled, and a null register
   * disables them.
   */
  protected void prepareActionContext(RegisterControl reg)
  {
    if (reg != null)
    {
      boolean isAddress = reg.getDefinition().getSizeInBits() == m_ctxt.getAddrSizeInBits();

      if (isAddress)
      {
        m_ctxt.getActionGroup().setAddressContext(reg.getValue());
      }

      m_ctxt.enableAction("gotomem",  isAddress);
      m_ctxt.enableAction("newmem",   isAddress);
      m_ctxt.enableAction("godsm",    isAddress);
    }
    else
    {
      clearActionContext();
    }
  }

  /**
   * The context menu is built before the managers are fetched, since createContextMenu needs only
   * the context.
   */
  public void init(DebugContext ctxt, TabbedPane parent)
  {
    super.init(ctxt, parent);
    lookAndFeelModifications();
    m_settingsMgr = (SettingsManager)m_ctxt.getManager("settmgr");
    m_regMgr = (RegisterManager)m_ctxt.getManager("regmgr");
    m_ctxt.getManager("ctxtmgr").addListener(this);
    m_ctxt.getManager("regmgr").addListener(this);
    m_ctxt.getManager("settmgr").addListener(this);
    m_ctxt.getManager("lafmgr").addListener(this);
  }

  /**
   * Every field is nulled afterwards, so the panel cannot be used again after this call.
   */
  public void cleanUp()
  {
    m_ctxt.getManager("ctxtmgr").removeListener(this);
    m_ctxt.getManager("regmgr").removeListener(this);
    m_ctxt.getManager("settmgr").removeListener(this);
    m_ctxt.getManager("lafmgr").removeListener(this);
    m_panel.removeFocusListener(this);

    Collection regs = m_regs.values();
    Iterator it = regs.iterator();

    while (it.hasNext())
    {
      cleanUpRegister((RegisterControl)it.next());
    }

    m_labels.clear();
    m_regs.clear();

    m_settingsMgr = null;
    m_regMgr = null;
    m_panel = null;
    m_scrollPane = null;
    m_contextMenu = null;
    m_labels = null;
    m_regs = null;

    super.cleanUp();
  }

  public String getHelpId()
  {
    return "dbgregs_p";
  }

  public String getKey()
  {
    return KEY;
  }

  public JComponent getComponent()
  {
    return m_scrollPane;
  }

  /**
   * A soft clear only hides the controls so they can be shown again; a hard clear destroys them.
   * Both disable the memory actions.
   */
  public void clear(boolean soft)
  {
    if (soft)
    {
      setRegistersVisible(false);
    }
    else
    {
      clearRegisters();
    }

    clearActionContext();
  }

  public void setActivePanel(boolean active)
  {
    super.setActivePanel(active);

    if (!active)
    {
      clearActionContext();
    }
  }

  public boolean canDoSuspend()
  {
    return true;
  }

  /**
   * Giving the panel focus takes it from any register, whose focusLost then accepts a pending
   * edit.
   */
  public void setSuspended(boolean suspended)
  {
    super.setSuspended(suspended);

    if (suspended) // suspended
    {
      clear(true);
      m_panel.requestFocus();
    }
    else // resumed
    {
      if (isConfigured())
      {
        setRegistersVisible(true);
      }
      else
      {
        configureRegisters();
      }

      requestRegisters();
    }

    // The scroll pane shows the suspended message, and null removes it on resume.
    m_scrollPane.setText(suspended ? MRI.get("DBG_SUSPENDED") : null);
  }

  // ContextListener
  public void contextChanged(ContextEvent evt)
  {
    // A change or refresh fetches new values and re-enables editing; a running program disables
    // editing; a completed one hides the controls.
    switch (evt.getType())
    {
    case ContextEvent.CONTEXT_CHANGE:
    case ContextEvent.CONTEXT_REFRESH:
      requestRegisters();
      enableRegisters(true);
      break;
    case ContextEvent.PROGRAM_RUNNING:
      enableRegisters(false);
      break;
    case ContextEvent.PROGRAM_COMPLETED:
      clear(true);
      break;
    }
  }

  // RegisterListener
  public void registersChanged(RegisterEvent evt)
  {
    switch (evt.getType())
    {
    case RegisterEvent.CONFIGURE:
      configureRegisters();
      break;
    case RegisterEvent.CLEAR:
      clearRegisters();
      break;
    case RegisterEvent.REFRESH:
      refreshRegisters();
      break;
    }
  }

  /**
   * A single update is matched by id; ids with no control are ignored.
   */
  public void registerChanged(RegisterEvent evt)
  {
    RegisterDescriptor rd = evt.getDescriptor();
    RegisterControl reg = (RegisterControl)m_regs.get(new Integer(rd.getId()));

    if (reg != null)
    {
      reg.setDescriptor(rd);
    }
  }

  public void registerNotChanged(RegisterEvent evt)
  {
    refreshRegisters();
  }

  // RegisterEditListener
  public void registerEditInitiated(RegisterControl reg)
  {
  }

  public void registerEditCommitted(RegisterControl reg)
  {
    m_regMgr.requestRegisterWrite(reg.getDescriptor());
  }

  public void registerEditAborted(RegisterControl reg)
  {
    m_ctxt.setMessage(MRI.get("DBG_REGISTER_EDIT_CANCELED"));
  }

  // SettingsListener
  public void settingsChanged(SettingsEvent evt)
  {
    // Only colour changes matter here: each control gets the new changed-value colours and
    // repaints.
    if (evt.colorsChanged())
    {
      Collection regs = m_regs.values();
      Iterator it = regs.iterator();

      while (it.hasNext())
      {
        RegisterControl reg = (RegisterControl)it.next();
        reg.setDynamicColors(m_settingsMgr.m_regChangedFg, m_settingsMgr.m_regChangedBg);
        reg.repaint();
      }
    }
  }

  // LAFListener
  public void lookAndFeelChanged(LAFEvent evt)
  {
    lookAndFeelModifications();
  }

  // FocusListener
  public void focusGained(FocusEvent evt)
  {
    // A register given the focus back with its window does not replace the one a press here chose.
    if (evt.getSource() instanceof RegisterControl
        && !(evt.getCause() == FocusEvent.Cause.ACTIVATION && isActivePanel()))
    {
      prepareActionContext((RegisterControl)evt.getSource());
    }

    super.focusGained(evt);
  }

  public void focusLost(FocusEvent evt)
  {
    if (evt.getSource() instanceof RegisterControl)
    {
      RegisterControl reg = (RegisterControl)evt.getSource();

      // Leaving a control that is being edited accepts the edit instead of dropping it.
      if (reg.isEditing())
      {
        reg.acceptEdit();
      }
    }

    super.focusLost(evt);
  }

  // MouseListener
  private boolean handlePopupMenu(MouseEvent evt)
  {
    // Returns true on a popup trigger even with no menu, which stops mousePressed before the
    // double-click step; press and release both check, since Swing platforms differ on which event
    // carries the trigger.
    boolean handled = false;

    if (evt.isPopupTrigger())
    {
      if (m_contextMenu != null)
      {
        m_contextMenu.show((JComponent)evt.getSource(), evt.getX(), evt.getY());
      }
      handled = true;
    }

    return handled;
  }

  /**
   * A single press activates this tab, focuses the pressed component and sets the action context;
   * a double press on a control runs gotomem, only when that action is enabled, that is, for an
   * address-sized register.
   */
  public void mousePressed(MouseEvent evt)
  {
    JComponent c = (JComponent)evt.getSource();
    int clicks = evt.getClickCount();

    if (clicks == 1)
    {
      m_ctxt.setActivePanel(this);
      c.requestFocus();

      if (c instanceof RegisterControl)
      {
        prepareActionContext((RegisterControl)c);
      }
      else
      {
        clearActionContext();
      }
    }

    if (handlePopupMenu(evt))
      return;

    if (clicks == 2)
    {
      if (c instanceof RegisterControl)
      {
        Action action = m_ctxt.getAction("gotomem");

        if (action != null && action.isEnabled())
        {
          action.run();
        }
      }
    }
  }

  public void mouseReleased(MouseEvent evt)
  {
    handlePopupMenu(evt);
  }

  public void mouseClicked(MouseEvent evt)
  {
  }

  public void mouseEntered(MouseEvent evt)
  {
  }

  public void mouseExited(MouseEvent evt)
  {
  }

  /**
   * updateUI reapplies the register font so a look-and-feel switch does not reset it; the text is
   * also passed to Util.setAccessible.
   */
  protected class RegisterLabel extends JLabel
  {
    public RegisterLabel(String text)
    {
      super(text);
      Util.setAccessible(this, text);
    }

    public void updateUI()
    {
      super.updateUI();
      setFont(RegisterControl.getRegFont());
    }
  }

  /**
   * addColumn and addRow treat any entry that is not a RegisterDefinition as a gap, so instances
   * of these empty marker classes can sit in the definition lists.
   */
  protected class VerticalSpacer
  {
    public VerticalSpacer()
    {
    }
  }

  protected class HorizontalSpacer
  {
    public HorizontalSpacer()
    {
    }
  }
}
