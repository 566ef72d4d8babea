/*
 * Shows a modal dialog for editing one existing breakpoint's group, style, condition, thread and
 * user. The constructor builds two parallel grid columns, labels and controls, and addComponents
 * fills them according to whether the system supports service entry points and the breakpoint's
 * current style. Picking a new style runs doStyle, which swaps the condition and thread rows for
 * the user row and repacks the dialog. OK, or Enter in the condition or user field, runs doOk.
 * doOk moves the breakpoint to a newly chosen group at once. It then re-sets a changed copy of the
 * descriptor only if something it edits differs, followed by the enable or disable action that
 * matches the original state.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.BreakpointSwatchIcon;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BreakpointDialog extends Dialog implements DebugConstants {
  /**
   * Action commands that tag events from the condition field, the user field and the style combo,
   * so actionPerformed can route each one.
   */
  private static final String CONDITION = "cond";
  private static final String USER      = "user";
  private static final String STYLE     = "style";

  private DebugContext        m_ctxt;
  private JPanel              m_panel;
  private JPanel              m_basePanel;
  private JPanel              m_labelPanel;
  private JPanel              m_ctrlPanel;
  private JLabel              m_styleLabel;
  private JComboBox           m_styleCtrl;
  private JComboBox           m_groupCtrl;
  private JLabel              m_conditionLabel;
  private JTextField          m_conditionCtrl;
  private JLabel              m_threadLabel;
  private JComboBox           m_threadCtrl;
  private JLabel              m_userLabel;
  private JTextField          m_userCtrl;
  private BreakpointDescriptor m_descriptor; 
  /**
   * Computed once in the constructor from the context and system version. The first flag gates the
   * style and user controls; the second decides whether a service entry point keeps its condition.
   */
  private boolean             m_svcEntryPtSupported;
  private boolean             m_condSepSupported;
  /**
   * m_origStyle is the style when the dialog opened. m_style follows the style combo's index and
   * is updated by doStyle, and doOk compares the two to tell whether the style changed.
   */
  private int                 m_origStyle;
  private int                 m_style;

  /**
   * BreakpointDialog.
   */
  public BreakpointDialog(DebugContext ctxt, String title, BreakpointDescriptor descriptor) {
    super(ctxt.getJFrame(), title, true, "dbgbrkprop");
    m_ctxt                = ctxt;
    m_descriptor          = descriptor;
    // m_style must be set before addComponents runs, because it picks the style combo's initial
    // index and the initial user text.
    m_origStyle           = m_descriptor.getStyle();
    m_style               = m_origStyle;
    m_panel               = new JPanel(new BorderLayout());
    m_basePanel           = new JPanel(new BorderLayout());
    // One column with any number of rows and a 3-pixel vertical gap. A label lines up with its
    // control only while both panels get their items in the same order.
    m_labelPanel          = new JPanel(new GridLayout(0,1,0,3));
    m_ctrlPanel           = new JPanel(new GridLayout(0,1,0,3));
    m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
    m_labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
    m_ctrlPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
    // The label column goes west for left-to-right layouts and east otherwise, with the controls
    // filling the center.
    m_basePanel.add(m_labelPanel, (m_isLtoR) ? BorderLayout.WEST : BorderLayout.EAST);
    m_basePanel.add(m_ctrlPanel, BorderLayout.CENTER);
    m_panel.add(m_basePanel, BorderLayout.NORTH);
    m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH);
    setContentPane(m_panel);
    // SVC_ENTRY_PT: service entry points; COND_SEP: separate condition for service entry points
    m_svcEntryPtSupported = m_ctxt.isSupported(DebugContext.SVC_ENTRY_PT, m_ctxt.getSystemVersion());
    m_condSepSupported = m_ctxt.isSupported(DebugContext.COND_SEP, m_ctxt.getSystemVersion());
    // Must run after both support flags are set, since addComponents reads them to decide which
    // rows exist.
    addComponents();
  }

  /**
   * cleanUp.
   */
  public void cleanUp() {
    // Releases the references the dialog holds after the superclass cleanup; the boolean flags and
    // style ints are left as they are.
    super.cleanUp();
    m_ctxt                = null;
    m_panel               = null;
    m_basePanel           = null;
    m_labelPanel          = null;
    m_ctrlPanel           = null;
    m_styleLabel          = null;
    m_styleCtrl           = null;
    m_groupCtrl           = null;
    m_conditionLabel      = null;
    m_conditionCtrl       = null;
    m_threadLabel         = null;
    m_threadCtrl          = null;
    m_userLabel           = null;
    m_userCtrl            = null;
    m_descriptor           = null;
  }

  /**
   * Add labels and controls.
   */
  private void addComponents() {
    listenForEscape(m_panel);
    PgmManager pgmMgr      = (PgmManager)m_ctxt.getManager("pgmmgr");
    PgmDescriptor program     = pgmMgr.getProgram(m_descriptor.getViewId());
    JLabel        bpNameLabel   = Util.getAccessibleLabel(MRI.get("DBG_BREAKPOINT_LABEL"));
    JLabel        brkGrpLabel   = Util.getAccessibleLabel(MRI.get("DBG_BREAKPOINT_GROUP_LABEL"));
    m_conditionLabel      = Util.getAccessibleLabel(MRI.get("DBG_CONDITION_LABEL"));
    m_threadLabel         = Util.getAccessibleLabel(MRI.get("DBG_THREAD_LABEL"));
    if (m_svcEntryPtSupported) {
      m_styleLabel        = Util.getAccessibleLabel(MRI.get("DBG_BREAKPOINT_STYLE_LABEL"));
      m_userLabel         = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
    }
    JLabel   pgmLabel;
    JLabel   moduleLabel;
    JLabel   locationLabel;
    JLabel   nameLabel;

    // Non-Java programs show the program path and the module name of the breakpoint's view. Java
    // classes show the program library under a package label and the program name under a class
    // label.
    if (!program.isJavaClass()) {
      pgmLabel          = Util.getAccessibleLabel(MRI.get("DBG_PROGRAM_LABEL"));
      moduleLabel       = Util.getAccessibleLabel(MRI.get("DBG_MODULE_LABEL"));
      locationLabel     = Util.getAccessibleLabel(program.getPgmPath());
      nameLabel         = Util.getAccessibleLabel(pgmMgr.getModuleName(m_descriptor.getViewId()));
    } else {
      pgmLabel          = Util.getAccessibleLabel(MRI.get("DBG_PACKAGE_LABEL"));
      moduleLabel       = Util.getAccessibleLabel(MRI.get("DBG_CLASS_NAME_LABEL"));
      locationLabel     = Util.getAccessibleLabel(program.getPgmLibrary());
      nameLabel         = Util.getAccessibleLabel(program.getPgmName());
    }

    m_labelPanel.add(pgmLabel);
    m_labelPanel.add(moduleLabel);
    m_labelPanel.add(bpNameLabel);
    m_labelPanel.add(brkGrpLabel);

    // With service entry point support, a style row follows, then either condition and thread
    // (default style) or user (other style). Without support, only condition and thread appear.
    // The control panel repeats this branching below, so both must change together.
    if (m_svcEntryPtSupported) {
      m_labelPanel.add(m_styleLabel);
      if (m_descriptor.isDefaultStyle()) {
        m_labelPanel.add(m_conditionLabel);
        m_labelPanel.add(m_threadLabel);
      } else {
        m_labelPanel.add(m_userLabel);
      }
    } else {
      m_labelPanel.add(m_conditionLabel);
      m_labelPanel.add(m_threadLabel);
    }

    BreakpointGroupManager bgManager       = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
    BreakpointGroup           brkGroup        = bgManager.getGroup(m_descriptor.getGroupId());
    ArrayList                 groups          = bgManager.getGroups();
    int                       groupCount      = groups.size();
    JLabel                    bpNameCtrl      = Util.getAccessibleLabel(m_descriptor.toString());

    if (m_svcEntryPtSupported) {
      m_styleCtrl           = new JComboBox();
      m_styleCtrl.setRenderer(new DummyRenderer());
      m_styleCtrl.addItem(MRI.get("DBG_DEFAULT"));
      m_styleCtrl.addItem(MRI.get("DBG_SERVICE_ENTRY_POINT"));
      // Selecting by m_style treats the combo index as the style, so the order of the two addItem
      // calls matters. The listener is attached after the selection, so setting it up fires no
      // STYLE event.
      m_styleCtrl.setSelectedIndex(m_style);
      m_styleCtrl.setActionCommand(STYLE);
      m_styleCtrl.addActionListener(this);
      // Prefilled with the descriptor's user for a service entry point, otherwise with the
      // context's user passed through Util.firstUpper.
      m_userCtrl            = new JTextField(((m_style == BreakpointDescriptor.SERVICE_ENTRY_POINT) ? m_descriptor.getUser() : Util.firstUpper(m_ctxt.getUser())));
      m_userCtrl.setActionCommand(USER);
      m_userCtrl.addActionListener(this);
    }

    m_groupCtrl           = new JComboBox();
    m_groupCtrl.setRenderer(new ComboRenderer());
    // The list shows at most 20 rows before scrolling; for example 35 groups show 20 rows and 4
    // groups show 4.
    m_groupCtrl.setMaximumRowCount((groupCount > 20) ? 20 : groupCount);
    for (int i = 0; i < groupCount; i++) {
      BreakpointGroup breakpointGroup = (BreakpointGroup)groups.get(i);
      m_groupCtrl.addItem(breakpointGroup.getGroupName());
    }
    // The combo holds group names, not group objects, so doOk maps the selected name back to a
    // group through getGroup(name).
    m_groupCtrl.setSelectedItem(brkGroup.getGroupName());
    m_conditionCtrl       = new JTextField(m_descriptor.getCondition());
    m_conditionCtrl.setActionCommand(CONDITION);
    m_conditionCtrl.addActionListener(this);

    String                    thread          = m_descriptor.getThreadId();
    m_threadCtrl          = new JComboBox();
    m_threadCtrl.setRenderer(new DummyRenderer());
    m_threadCtrl.addItem(MRI.get("DBG_APPLY_TO_ALL_THREADS"));
    m_threadCtrl.addItem(MRI.get("DBG_APPLY_TO_CURRENT_THREAD"));
    // An empty thread id means all threads and selects index 0. A non-empty id adds a third,
    // formatted item and selects it, so index 2 exists only when the descriptor carried an id.
    if (thread.length() > 0) {
      Object[] objs = {thread};
      String   text = MessageFormat.format(MRI.get("DBG_APPLY_TO_THREAD_FMT"), objs);
      m_threadCtrl.addItem(text);
      m_threadCtrl.setSelectedIndex(2);
    } else {
      m_threadCtrl.setSelectedIndex(0);
    }
    // Add controls to the panel in the same row order as the labels.
    m_ctrlPanel.add(locationLabel);
    m_ctrlPanel.add(nameLabel);
    m_ctrlPanel.add(bpNameCtrl);
    m_ctrlPanel.add(m_groupCtrl);
    if (m_svcEntryPtSupported) {
      m_ctrlPanel.add(m_styleCtrl);
      if (m_descriptor.isDefaultStyle()) {
        m_ctrlPanel.add(m_conditionCtrl);
        m_ctrlPanel.add(m_threadCtrl);
      } else {
        m_ctrlPanel.add(m_userCtrl);
      }
    } else {
      m_ctrlPanel.add(m_conditionCtrl);
      m_ctrlPanel.add(m_threadCtrl);
    }
    // Accessibility and orientation of labels and controls.
    // Format: setAccessible(control, label);
    Util.setAccessible(locationLabel, pgmLabel);
    Util.setAccessible(nameLabel, moduleLabel);
    Util.setAccessible(bpNameCtrl, bpNameLabel);
    Util.setAccessible(m_groupCtrl, brkGrpLabel);
    Util.setAccessible(m_conditionCtrl, m_conditionLabel);
    Util.setAccessible(m_threadCtrl, m_threadLabel);
    if (m_svcEntryPtSupported) {
      Util.setAccessible(m_styleCtrl, m_styleLabel);
      Util.setAccessible(m_userCtrl, m_userLabel);
    }
    Util.setOrientation(locationLabel, pgmLabel);
    Util.setOrientation(nameLabel, moduleLabel);
    Util.setOrientation(bpNameCtrl, bpNameLabel);
    Util.setOrientation(m_groupCtrl, brkGrpLabel);
    Util.setOrientation(m_conditionCtrl, m_conditionLabel);
    Util.setOrientation(m_threadCtrl, m_threadLabel);
    if (m_svcEntryPtSupported) {
      Util.setOrientation(m_styleCtrl, m_styleLabel);
      Util.setOrientation(m_userCtrl, m_userLabel);
    }
  }

  /**
   * Performed when OK button is pressed.
   */
  public void doOk() {
    BreakpointGroupManager bgManager       = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
    BreakpointGroup           oldGroup        = bgManager.getGroup(m_descriptor.getGroupId());
    String                    newGroupName    = (String) m_groupCtrl.getSelectedItem();
    String                    condition       = m_conditionCtrl.getText().trim();
    int                    threadIndex     = m_threadCtrl.getSelectedIndex();
    String                    thread          = null;
    boolean                   needToSet       = true;
    BreakpointDescriptor      newDescriptor    = null;

    // The group move happens immediately and regardless of needToSet, before any other change is
    // computed.
    if (!newGroupName.equals(oldGroup.getGroupName())) {
      BreakpointGroup newGroup = bgManager.getGroup(newGroupName);
      ArrayList          list     = new ArrayList();
      list.add(m_descriptor);
      bgManager.moveBreakpoints(oldGroup.getGroupId(), newGroup.getGroupId(), list);
    }   

    switch (threadIndex) {
      case 0 : thread = ""; break;        // all threads
      case 1 : thread = "*CURRENT"; break; // current thread
      case 2 : thread = m_descriptor.getThreadId(); break; // specific thread
    }
    // m_style holds the combo index, which is the style: DEFAULT or SERVICE_ENTRY_POINT.
    // needToSet becomes false only when nothing the dialog edits has changed. In that case no new
    // descriptor is built and the breakpoint is not set again.
    switch (m_style) {
      // Switching to default copies the descriptor with the new style, condition and thread, and
      // clears the user. Staying default compares the trimmed condition and the thread: if the
      // field holds " x>1 " and the descriptor has "x>1" with the same thread, needToSet becomes
      // false.
      case BreakpointDescriptor.DEFAULT : if (m_style != m_origStyle) {   // default style
                       newDescriptor = new BreakpointDescriptor(m_descriptor);
                       newDescriptor.setStyle(m_style);
                       newDescriptor.setCondition(condition);
                       newDescriptor.setThreadId(thread);
                       newDescriptor.setUser("");
                     } else {
                       if (condition.equals(m_descriptor.getCondition()) &&
                           thread.equals(m_descriptor.getThreadId())) {
                         needToSet = false;
                       } else {
                         newDescriptor = new BreakpointDescriptor(m_descriptor);
                         newDescriptor.setCondition(condition);
                         newDescriptor.setThreadId(thread);
                       }
                     }
                     break;
      // An empty user field falls back to the context's user as is, without the first-letter
      // upper-casing applied to the prefill. Switching to this style always clears the thread, and
      // keeps the condition only when separate conditions are supported.
      case BreakpointDescriptor.SERVICE_ENTRY_POINT : String        user      = m_userCtrl.getText().trim();   // service entry point
                     if (user.length() == 0) {
                       user = m_ctxt.getUser();
                     }
                     if (m_style != m_origStyle) {
                       newDescriptor = new BreakpointDescriptor(m_descriptor);
                       newDescriptor.setStyle(m_style);
                       newDescriptor.setCondition((m_condSepSupported) ? condition : "");
                       newDescriptor.setThreadId("");
                       newDescriptor.setUser(user);
                     } else {
                       // Only user and condition decide whether anything changed here, because the
                       // thread is not shown for this style.
                       if (user.equals(m_descriptor.getUser()) &&
                           condition.equals(m_descriptor.getCondition())) {
                         needToSet = false;
                       } else {
                         newDescriptor = new BreakpointDescriptor(m_descriptor);
                         newDescriptor.setCondition((m_condSepSupported) ? condition : "");
                         newDescriptor.setUser(user);
                       }
                     }
                     break;
    }
    if (needToSet) {
      // The line-breakpoint context takes the new descriptor's view and line. The action then run
      // is chosen by the original descriptor's state, and a state other than ENABLED or DISABLED
      // runs neither.
      m_ctxt.getActionGroup().setLnBrkContext(newDescriptor.getViewId(), newDescriptor.getLineNum(), newDescriptor);
      switch (m_descriptor.getState()) {
        case BreakpointDescriptor.ENABLED : m_ctxt.getAction("ebrk").run(); break;   // active
        case BreakpointDescriptor.DISABLED : m_ctxt.getAction("dbrk").run(); break;   // inactive
      }
    }
    // Reached whether or not anything was set, so the dialog always closes as not canceled after
    // OK.
    setCanceled(false);
    dispose();
  }

  /**
   * Execute action associated with the style combo box.
   */
  private void doStyle() {
    // The selected combo index is the style. Nothing happens if it is unchanged, so reselecting
    // the same entry does not rebuild the rows.
    int newStyle               = m_styleCtrl.getSelectedIndex();
    
    if (m_style != newStyle) {
      m_style = newStyle;
      switch (m_style) {
        // Removed rows are appended back at the end. This works because the style-dependent rows
        // are always the last rows of both panels.
        case BreakpointDescriptor.DEFAULT : m_labelPanel.remove(m_userLabel);
                                      m_ctrlPanel.remove(m_userCtrl);
                                      m_labelPanel.add(m_conditionLabel);
                                      m_labelPanel.add(m_threadLabel);
                                      m_ctrlPanel.add(m_conditionCtrl);
                                      m_ctrlPanel.add(m_threadCtrl);
                                      m_conditionCtrl.requestFocus();
                                      break;
        case BreakpointDescriptor.SERVICE_ENTRY_POINT : m_labelPanel.remove(m_conditionLabel);
                                      m_labelPanel.remove(m_threadLabel);
                                      m_ctrlPanel.remove(m_conditionCtrl);
                                      m_ctrlPanel.remove(m_threadCtrl);
                                      m_labelPanel.add(m_userLabel);
                                      m_ctrlPanel.add(m_userCtrl);
                                      m_userCtrl.requestFocus();
                                      break;
      }
      // pack resizes the dialog for the new row count before the panel is repainted.
      pack();
      m_panel.repaint(m_panel.getVisibleRect());
    }
  }
  
  /**
  * This method processes the events generated by the input controls.
  *
  * @param e The ActionEvent.
  */
  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    String cmd = e.getActionCommand();
    // Enter in the condition or user field acts like OK; a STYLE event only rearranges rows and
    // does not close the dialog.
    if (cmd.equals("doit") || cmd.equals(CONDITION) || cmd.equals(USER)) {
      doOk();
    } else if (cmd.equals(STYLE)) {
      doStyle();
    }
  }

  // Dummy renderer class
  private class DummyRenderer extends DefaultListCellRenderer {
    public DummyRenderer() {}
  }

  /**
   * Class ComboRenderer.
   */
  @SuppressWarnings("rawtypes")
  private class ComboRenderer extends DefaultListCellRenderer { 
    private BreakpointSwatchIcon m_icon = null;

    /**
     * ComboRenderer.
     */
    public ComboRenderer() {
      // Reads m_groupCtrl's font, so it must be built after m_groupCtrl is assigned. The swatch is
      // 4 pixels shorter than a text line; a font height of 16 gives a 12-pixel icon.
      int h = m_groupCtrl.getFontMetrics(m_groupCtrl.getFont()).getHeight() - 4;
      m_icon = new BreakpointSwatchIcon(h);
    }

    /**
     * getListCellRendererComponent.
     */
    public Component getListCellRendererComponent(JList f_list, Object f_breakpointGroupName, int f_index, boolean f_isSelected, boolean f_cellHasFocus) {
      // One shared icon is recolored for each cell and set every time. A null value keeps the
      // color from the last cell drawn.
      super.getListCellRendererComponent(f_list, f_breakpointGroupName, f_index, f_isSelected, f_cellHasFocus); 
      if (f_breakpointGroupName != null)
      {
        // The color is looked up by group name from the manager on every render, so a cell shows
        // the group's current color.
        BreakpointGroupManager bgManager = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
        m_icon.setColor(bgManager.getGroupColor((String)f_breakpointGroupName));
      }
      setIcon(m_icon);
      return this;
    } 
  } // end class ComboRenderer
}
