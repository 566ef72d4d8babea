/*
 * Modal dialog that edits a batch of breakpoint descriptors at once. The constructor builds a
 * read-only table of the descriptors, and addComponents builds a column of check boxes, each
 * paired with a control for group, style, condition, thread or user, seeded from values the
 * descriptors share. Each check box enables its control through actionPerformed, and a style
 * change swaps the thread row for the user row in doStyle. On OK, doOk moves breakpoints between
 * groups, applies the checked settings to new descriptors built from the originals, and hands the
 * enabled and disabled results to the "ebrk" and "dbrk" actions. The inner table, model and
 * renderers read m_descriptors and the group and program managers directly.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.BreakpointSwatchIcon;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Check box and combo box events are routed to actionPerformed by the action command strings
 * below. Style, condition, thread and user changes are written to new descriptors in doOk, while
 * group moves act on the listed descriptors themselves.
 */
public class BreakpointEditDialog extends Dialog implements DebugConstants {
    // action commands
    private static final String GROUP_CHECK  = "grpchk";
    /**
     * Fired by the group combo box; receiving it sets m_groupChanged, so doOk only moves
     * breakpoints after a group has actually been picked.
     */
    private static final String GROUP        = "grp";
    private static final String STYLE_CHECK  = "stylechk";
    private static final String STYLE        = "style";
    private static final String COND_CHECK   = "condchk";
    private static final String THD_CHECK    = "thdchk";
    private static final String USER_CHECK   = "userchk";

    // column count
    private static final int COL_COUNT = 5;
    // column offsets
    private static final int GROUP_COL     = 0;
    /**
     * These are model column indices in the range 0 to COL_COUNT-1. TblModel.getColumnName,
     * TblModel.getValueAt and Tbl.getCellRenderer all switch on them, so adding a column means
     * changing COL_COUNT and each of those switches.
     */
    private static final int PGM_COL       = 1;
    private static final int MODULE_COL    = 2;
    private static final int LINE_COL      = 3;
    private static final int STYLE_COL     = 4;
    // definitions
    private DebugContext                m_ctxt;
    /**
     * Fetched once in the constructor and used by the table model and renderers to map group ids
     * to names and colors, and view ids to program and module names.
     */
    private BreakpointGroupManager      m_brkGrpMgr;
    private PgmManager                  m_pgmMgr;
    private JPanel                      m_panel;
    private JPanel                      m_basePanel;
    private JPanel                      m_labelPanel;
    private JPanel                      m_ctrlPanel;
    private Tbl                         m_table;
    private TblModel                    m_tableModel;
    private JScrollPane                 m_scrollPane;
    private JCheckBox                   m_groupCheck;
    private JCheckBox                   m_styleCheck;
    private JComboBox                   m_styleCtrl;
    /**
     * Last style index applied to the layout; doStyle compares it with the combo selection so rows
     * are swapped only on a real change.
     */
    private int                         m_style;
    private JComboBox                   m_groupCtrl;
    private JCheckBox                   m_conditionCheck;
    private JTextField                  m_conditionCtrl;
    private JCheckBox                   m_threadCheck;
    private JComboBox                   m_threadCtrl;
    private JCheckBox                   m_userCheck;
    private JTextField                  m_userCtrl;
    /**
     * Raw list of BreakpointDescriptor; row i of the table is element i, and doOk walks the same
     * list in the same order.
     */
    private ArrayList                   m_descriptors;
    
    /**
     * Set in the constructor before addComponents, which depends on it. When false, m_styleCheck,
     * m_styleCtrl, m_userCheck and m_userCtrl are never created, so uses of them are guarded by
     * this flag or reached only through events those controls fire.
     */
    private boolean                     m_svcEntryPtSupported;
    /**
     * Stays true once any group selection event arrives, even if the original group is reselected;
     * doOk still compares group names before moving anything.
     */
    private boolean                     m_groupChanged;
    /**
     * In doOk, for service entry point breakpoints, decides whether the condition text is kept;
     * when false the condition is forced to empty.
     */
    private boolean                     m_condSepSupported;

    /**
    * Edit breakpoint constructor.
    * @param ctxt The context object.
    * @param title The title of this dialog.
    * @param descriptors List of breakpoint descriptors
    */
    public BreakpointEditDialog( DebugContext   ctxt,
                                 String         title,
                                 ArrayList      descriptors )
    {	
        // Modal dialog owned by the debugger frame.
        super(ctxt.getJFrame(), title, true, "dbgeditbrk");

        // save arguments
        m_ctxt = ctxt;
        // Stored before the table model is created, because the model and the Tbl constructor path
        // read it to count and render rows.
        m_descriptors = descriptors;
        m_brkGrpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
        m_pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
 
        // Init all the panels.
        m_panel       = new JPanel(new BorderLayout());
        m_basePanel   = new JPanel(new BorderLayout());
        // Both panels use one column with a 3 pixel gap, so check box i lines up with control i
        // only while both panels receive their components in the same order.
        m_labelPanel  = new JPanel(new GridLayout(0, 1, 0, 3));
        m_ctrlPanel   = new JPanel(new GridLayout(0, 1, 0, 3));

        // Init the table.
        m_tableModel = new TblModel();
        m_table = new Tbl(m_tableModel);
        m_scrollPane = new JScrollPane(m_table);
        // The table and scroll pane exist here, before addComponents calls setColumnWidths, which
        // needs the table's font metrics and model.
        m_table.getPreferredSize();
        
        // Set the borders. Adjust the top of the label and control panes
        // so that they are aligned with table rows.
        m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
        m_labelPanel.setBorder(getEmptyBorder(30, 10, 10, 10));
        m_ctrlPanel.setBorder(getEmptyBorder(30, 10, 10, 10));

        // Add the controls to the panel.
        m_basePanel.add(m_scrollPane, BorderLayout.NORTH);
        // m_isLtoR is inherited from Dialog; labels sit on the west side for left-to-right layouts
        // and on the east side otherwise.
        m_basePanel.add(m_labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
        m_basePanel.add(m_ctrlPanel, BorderLayout.CENTER);

        // Place the panel in the content panel.
        m_panel.add(m_basePanel, BorderLayout.NORTH);
        m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH);
        setContentPane(m_panel);

        // Find out if the current end system level supports service entry point breakpoints 
        m_svcEntryPtSupported = m_ctxt.isSupported(DebugContext.SVC_ENTRY_PT, m_ctxt.getSystemVersion());

        // Find out if the current back end supports separate run time condition.
        m_condSepSupported = m_ctxt.isSupported(DebugContext.COND_SEP, m_ctxt.getSystemVersion());
                        
        // Add components.
        addComponents();
    }

    /**
    * Dispose of any resources.
    */
    public void cleanUp()
    {	
        // The parent cleanup runs first; the references are then dropped so the dialog no longer
        // holds the context, managers or descriptor list.
        super.cleanUp();
        m_ctxt = null;
        m_brkGrpMgr = null;
        m_pgmMgr = null;
        m_panel = null;
        m_basePanel = null;
        m_labelPanel = null;
        m_ctrlPanel = null;
        m_table = null;
        m_tableModel = null;
        m_groupCheck = null;
        m_groupCtrl = null;
        m_styleCheck = null;
        m_styleCtrl = null;
        m_conditionCheck = null;
        m_conditionCtrl = null;
        m_threadCheck = null;
        m_threadCtrl = null;
        m_userCheck = null;
        m_userCtrl = null;
        m_descriptors = null;
    }

    /**
    * Add the dialog controls.
    */
    private void addComponents()
    {	
        listenForEscape(m_panel);
        // Column widths are sized from the table contents before any control is built; only the
        // table and model are needed.
        setColumnWidths();
        // styleSetCount counts default-style descriptors and styleUnsetCount the rest. The thread
        // counters are taken only over default-style ones. Example: three default (two with empty
        // thread id) and one service entry point gives 3, 1, 2, 1, which shows the thread row with
        // "all threads" preselected.
        int styleSetCount = 0;
        int styleUnsetCount = 0;
        int runThreadCount = 0;
        int curThreadCount = 0;
        boolean doGroup = true;
        // -1 means no shared group has been found yet, and it is the value that later makes the
        // combo fall back to the current group.
        int groupId = -1;
        boolean doCondition = true;
        String condition = "";
        
        boolean doUser = true;
        String user = "";      
        // Get info on breakpoints.
        for (int i=0; i < m_descriptors.size(); i++) {        	
            BreakpointDescriptor bd = (BreakpointDescriptor)m_descriptors.get(i);
            
            // The first descriptor's group id is recorded; any descriptor with another id turns
            // sharing off and resets the id to -1. Example: groups 2, 2, 5 end with groupId -1 and
            // doGroup false.
            if (doGroup) {
            	if (groupId == -1) {
                    // Set the group id.
                	groupId = bd.getGroupId();
            	} else if (bd.getGroupId() != groupId) {
                	// Turn off.
                    doGroup = false;
            		groupId = -1;
                }
            }
            
            if (doCondition) {

                // Get the condition.
                String bdCond = bd.getCondition();
                // An empty string counts as not yet seen, so empty conditions never turn sharing
                // off. Example: "", "x>1", "x>1" leaves "x>1" in the field, while "a", "b" turns
                // sharing off and leaves "".
                if (condition.length() == 0) {
                    condition = bdCond;
                } else if (!bdCond.equals(condition)) {
                    // Turn off.
                    doCondition = false;
                    condition = "";
                }
            }
            // An empty thread id is counted as applying to all threads; any other value counts
            // toward the current thread choice.
            if (bd.isDefaultStyle()) {
                styleSetCount++;
                if (bd.getThreadId().length() == 0) {
                    runThreadCount++;
                } else {
                    curThreadCount++;
                }
            } else {
                styleUnsetCount++;
                // The user value is gathered only from non-default-style descriptors, using the
                // same empty-means-unset rule as the condition.
                if (doUser) {
                    // Get the user.
                    String u = bd.getUser();
                    if (user.length() == 0) {
                        user = u;
                    } else if (!u.equals(user)) {
                        // Turn off.
                        doUser = false;
                        user = "";
                    }                             
                }
            }
        }
        
        // General options.
        m_groupCheck = new JCheckBox(MRI.get("DBG_BREAKPOINT_GROUP_LABEL"));
        m_groupCheck.setActionCommand(GROUP_CHECK);
        m_groupCheck.addActionListener(this);
        
        m_conditionCheck = new JCheckBox(MRI.get("DBG_CONDITION_LABEL"));
        m_conditionCheck.setActionCommand(COND_CHECK);
        m_conditionCheck.addActionListener(this);         
        // With service entry point support, the condition and thread check boxes start disabled
        // and are enabled only once the style check box is selected.
        m_conditionCheck.setEnabled(!m_svcEntryPtSupported);

        m_threadCheck = new JCheckBox(MRI.get("DBG_THREAD_LABEL"));
        m_threadCheck.setActionCommand(THD_CHECK);
        m_threadCheck.addActionListener(this);
        m_threadCheck.setEnabled(!m_svcEntryPtSupported);
        
        if (m_svcEntryPtSupported) {
            m_styleCheck = new JCheckBox(MRI.get("DBG_BREAKPOINT_STYLE_LABEL"));
            m_styleCheck.setActionCommand(STYLE_CHECK);
            m_styleCheck.addActionListener(this);     
    
            m_userCheck = new JCheckBox(MRI.get("DBG_USER_LABEL"));
            m_userCheck.setActionCommand(USER_CHECK);
            m_userCheck.addActionListener(this);     
            // Starts disabled for the same reason; the style check box handler enables it.
            m_userCheck.setEnabled(false); 
        }
        
        // The order of additions here must match the order in m_ctrlPanel below: group, then style
        // if supported, then condition, then thread or user.
        m_labelPanel.add(m_groupCheck);

        if (m_svcEntryPtSupported) {
            m_labelPanel.add(m_styleCheck);
            m_labelPanel.add(m_conditionCheck);
            // Ties go to the default style. Example: two default and two service entry point
            // descriptors show the thread row rather than the user row.
            if (styleSetCount >= styleUnsetCount) {
                m_labelPanel.add(m_threadCheck);
            } else {
                m_labelPanel.add(m_userCheck);
            }
        } else {
            m_labelPanel.add(m_conditionCheck);
            m_labelPanel.add(m_threadCheck); 
        }
        
        BreakpointGroupManager grpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr"); 
        grpMgr.getCurrentGroup();
        ArrayList grps = grpMgr.getGroups();
        int numGrps = grps.size(); 
        
        if (m_svcEntryPtSupported) {
            // DEFAULT or SERVICE_ENTRY_POINT, as the combo box index
            m_style = styleSetCount >= styleUnsetCount ? BreakpointDescriptor.DEFAULT
                                                       : BreakpointDescriptor.SERVICE_ENTRY_POINT;
            m_styleCtrl = new JComboBox();
            // DummyRenderer adds nothing to DefaultListCellRenderer, so the style items render as
            // plain text.
            m_styleCtrl.setRenderer(new DummyRenderer());
            m_styleCtrl.addItem(MRI.get("DBG_DEFAULT"));
            m_styleCtrl.addItem(MRI.get("DBG_SERVICE_ENTRY_POINT"));
            m_styleCtrl.setSelectedIndex(m_style);
            m_styleCtrl.setActionCommand(STYLE);
            m_styleCtrl.addActionListener(this);
            // Disabled until the style check box is selected.
            m_styleCtrl.setEnabled(false);

            // Default to the current user.
            if (user.length() == 0) {
                user = m_ctxt.getUser();
                user = Util.firstUpper(user);
            }
            m_userCtrl = new JTextField(user);
            m_userCtrl.setEnabled(false);
        }
        m_groupCtrl = new JComboBox();
        m_groupCtrl.setRenderer(new ComboRenderer());
        // The drop-down shows at most 20 rows; more groups scroll.
        m_groupCtrl.setMaximumRowCount(numGrps > 20 ? 20 : numGrps);
        m_groupCtrl.setEnabled(false);
        m_groupCtrl.setActionCommand(GROUP);
        m_groupCtrl.addActionListener(this);
        
        // Items are group names in the manager's order; ComboRenderer maps each name back to its
        // group color.
        for (int i=0; i < numGrps; i++) {
        	BreakpointGroup group = (BreakpointGroup)grps.get(i);
        	m_groupCtrl.addItem(group.getGroupName());
        }
                
        // Set the group name.
        m_groupCtrl.setSelectedItem(groupId >= 0 ? grpMgr.getGroupName(groupId) : grpMgr.getCurrentGroupName());
        
        // Moving requires a target group other than the current one, so the check box is usable
        // only when there are at least two groups.
        m_groupCheck.setEnabled(numGrps > 1);

        m_conditionCtrl = new JTextField(condition);
        m_conditionCtrl.setEnabled(false);
        // Transparent while disabled.
        m_conditionCtrl.setOpaque(false);

        m_threadCtrl = new JComboBox();
        m_threadCtrl.setRenderer(new DummyRenderer());
        m_threadCtrl.addItem(MRI.get("DBG_APPLY_TO_ALL_THREADS"));
        m_threadCtrl.addItem(MRI.get("DBG_APPLY_TO_CURRENT_THREAD"));
        m_threadCtrl.setEnabled(false);
        // Index 0 (all threads) wins ties. Example: one all-threads and one current-thread
        // descriptor select index 0.
        m_threadCtrl.setSelectedIndex(runThreadCount >= curThreadCount ?
                                   0 : 1);

        // Add the controls to the panel.
        m_ctrlPanel.add(m_groupCtrl);
        if (m_svcEntryPtSupported) {
            m_ctrlPanel.add(m_styleCtrl);
            // Constraint pane.
            m_ctrlPanel.add(m_conditionCtrl);
            if (styleSetCount >=  styleUnsetCount) {
                m_ctrlPanel.add(m_threadCtrl);
            } else {
                m_ctrlPanel.add(m_userCtrl);
            }
        } else {
            m_ctrlPanel.add(m_conditionCtrl);
            m_ctrlPanel.add(m_threadCtrl);
        }

        // Set accessible names.
        Util.setAccessible(m_groupCheck, m_groupCheck.getText());
        Util.setAccessible(m_groupCtrl, m_groupCheck.getText());
        Util.setAccessible(m_conditionCheck, m_conditionCheck.getText());
        Util.setAccessible(m_conditionCtrl, m_conditionCheck.getText());
        Util.setAccessible(m_threadCheck, m_threadCheck.getText());
        Util.setAccessible(m_threadCtrl, m_threadCheck.getText());
        
        if (m_svcEntryPtSupported) {
            Util.setAccessible(m_styleCheck, m_styleCheck.getText());
            Util.setAccessible(m_styleCtrl, m_styleCheck.getText());
            Util.setAccessible(m_userCheck, m_userCheck.getText());
            Util.setAccessible(m_userCtrl, m_userCheck.getText());
        }

        // Set bidi form and text orientation.
        Util.setOrientation(m_groupCheck);
        Util.setOrientation(m_groupCtrl);
        Util.setOrientation(m_conditionCheck);
        Util.setOrientation(m_conditionCtrl);
        Util.setOrientation(m_threadCheck);
        Util.setOrientation(m_threadCtrl);
        
        if (m_svcEntryPtSupported) {
            Util.setOrientation(m_styleCheck);
            Util.setOrientation(m_styleCtrl);
            Util.setOrientation(m_userCheck);
            Util.setOrientation(m_userCtrl);
        }
    }
        
    /**
    * Set the column widths for the table.
    */
    private void setColumnWidths()
    {	
        // Get the row and column counts.
        int rowCount = m_tableModel.getRowCount();
        int colCount = m_tableModel.getColumnCount();

	// Running sum of the chosen column widths, passed to the table as its optimum width.
	int optWidth = 0;
        FontMetrics fm = m_table.getFontMetrics(m_table.getFont());

        // Cycle through the columns.
        for (int colNum=0; colNum < colCount; colNum++) {
            // Find the largest value.
            String head = m_tableModel.getColumnName(colNum);
            // The header text plus 20 pixels of padding is the minimum width. Example: a 40 pixel
            // header and a longest cell of 85 pixels give 105 pixels for that column.
            int len = fm.stringWidth(head) + 20;
            for (int rowNum=0; rowNum < rowCount; rowNum++) {
                // Get the value.
                String s = m_tableModel.getValueAt(rowNum, colNum).toString();
                int strWidth = fm.stringWidth(s) + 20;
		if (colNum == GROUP_COL) {
                    // The group column also draws a color swatch icon, so the icon width is added
                    // to each of its cells.
                    strWidth += m_table.getIconWidth(); 
     	        }
                if (strWidth > len) {
                    len = strWidth;
                }
            }
            m_table.getColumnModel().getColumn(colNum).setPreferredWidth(len);
            optWidth += len;
        }	
	// Tbl keeps this width only if it fits within the dialog's parent.
	m_table.setOptimumWidth(optWidth);
    }

    /**
    * Do the OK function.
    */
    public void doOk()
    {	        
    	BreakpointGroupManager grpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
        // The combo is read whether or not the group check box is selected; it is used only when
        // the box is checked.
        String newGroupName = (String)m_groupCtrl.getSelectedItem();
        // Without service entry point support the style is always DEFAULT.
        int style = m_svcEntryPtSupported ? m_styleCtrl.getSelectedIndex() : BreakpointDescriptor.DEFAULT;
        String condition = m_conditionCtrl.getText().trim();
        int threadIndex = m_threadCtrl.getSelectedIndex();
        // Without service entry point support no user field exists, so the user starts empty and
        // is then defaulted.
        String user = m_svcEntryPtSupported ? m_userCtrl.getText().trim() : "";
        ArrayList enabled = new ArrayList();
        ArrayList disabled = new ArrayList();
        
        // Default to the current user
        if (user.length() == 0) {
            user = m_ctxt.getUser();
            user = Util.firstUpper(user);
        }
        
        // Cycle through the breakpoint descriptors and update them.
        for (int i=0; i < m_descriptors.size(); i++) {
            BreakpointDescriptor bd = (BreakpointDescriptor)m_descriptors.get(i);
            // Moves happen one descriptor at a time, only when the box is checked and a selection
            // event occurred. Descriptors already in the chosen group are skipped by comparing
            // names, and the move uses the original descriptor, not the edited copy.
            if (m_groupCheck.isSelected() && m_groupChanged) { 
                BreakpointGroup group = grpMgr.getGroup(bd.getGroupId()); 
                if (!newGroupName.equals(group.getGroupName())) {                     
                    BreakpointGroup newGroup = grpMgr.getGroup(newGroupName);         	    
                    ArrayList descriptors = new ArrayList(1);
                    descriptors.add(bd);
                    grpMgr.moveBreakpoints(group.getGroupId(), newGroup.getGroupId(), descriptors);
        		}            	
            }
            
            // Without service entry point support every descriptor is rebuilt and resubmitted.
            // With it, nothing but the group move applies unless the style box is checked, which
            // matches the condition and thread boxes being enabled only through the style box.
            if (!m_svcEntryPtSupported || m_styleCheck.isSelected()) {
            	// A new descriptor built from bd is edited, and only these new descriptors are
            	// passed to the actions.
            	BreakpointDescriptor bdClone = new BreakpointDescriptor(bd);
            	// set the style
                bdClone.setStyle(style);
                // Default style applies condition and thread only when their boxes are checked and
                // always clears the user.
                if (style == BreakpointDescriptor.DEFAULT) { // Default style
                    if (m_conditionCheck.isSelected()) {
                        // Set the condition
                        bdClone.setCondition(condition);
                    }
                    if (m_threadCheck.isSelected()) {
                        // Index 0 writes an empty thread id (all threads) and index 1 writes
                        // "*CURRENT"; addComponents counts an empty thread id the same way when
                        // choosing the initial index.
                        switch (threadIndex) {
                            case 0: // All threads
                                // Set the thread Id
                                bdClone.setThreadId("");
                                break;
                            case 1: // Current thread
                                // Set the thread Id
                                bdClone.setThreadId("*CURRENT");
                            default:
                    	        break;
                        }
                    }
                    // A default-style breakpoint carries no user.
                    bdClone.setUser("");
                } else {
                    // A service entry point breakpoint always ends up with a user: the field value
                    // is used when the box is checked or when the descriptor has none. Example:
                    // box unchecked and descriptor user "" gives the field text, or the context
                    // user if the field is empty.
                    if (m_userCheck.isSelected() || (bdClone.getUser().length() == 0)) {
                        // Set the user.
                        bdClone.setUser(user);
                    }
                    // Set/use the condition .
                    if (m_conditionCheck.isSelected() || !m_condSepSupported) {
                        // Reached when the box is checked or when separate conditions are
                        // unsupported; in the unsupported case the condition is cleared even if
                        // the box was left unchecked.
                        String cond = m_condSepSupported ? condition : "";
                        bdClone.setCondition(cond);
                    }
                    // Service entry point breakpoints apply to all threads, so the thread id is
                    // cleared.
                    bdClone.setThreadId("");
                }
            	// Descriptors are split by enabled state so each batch can be handed to the
            	// matching action.
            	if (bdClone.isEnabled()) {
                    enabled.add(bdClone);
                } else {
                    disabled.add(bdClone);
                } 
            }
        }
        
        // The action group context is set to the batch before each action runs, so the enabled
        // batch is submitted through "ebrk" first and the disabled batch through "dbrk" after it;
        // an empty batch skips its action.
        if (enabled.size() > 0) {
            m_ctxt.getActionGroup().setLnBrkContext(enabled);
            m_ctxt.getAction("ebrk").run();
        }
        if (disabled.size() > 0) {
            m_ctxt.getActionGroup().setLnBrkContext(disabled);
            m_ctxt.getAction("dbrk").run();
        }

        // The canceled flag is cleared before dispose so the caller can tell the dialog ended with
        // OK.
        setCanceled(false);
        dispose();
    }

    /**
    * Do the style function.
    */
    private void doStyle()
    {	
        // The combo index equals the style constant, because items were added as DEFAULT then
        // SERVICE_ENTRY_POINT.
        int index = m_styleCtrl.getSelectedIndex();
        if (m_style != index) {
            m_style = index;
            switch (m_style) {
	        // Removing and re-adding the last row in both panels keeps label row i aligned with
	        // control row i, since the swapped rows are always the final ones.
	        case BreakpointDescriptor.DEFAULT: // Default style
                    // Remove the user panel and add the thread panel.
                    m_labelPanel.remove(m_userCheck);
                    m_ctrlPanel.remove(m_userCtrl);

                    m_labelPanel.add(m_threadCheck);
                    m_ctrlPanel.add(m_threadCtrl);

                    m_conditionCtrl.requestFocus();
                    break;
                 case BreakpointDescriptor.SERVICE_ENTRY_POINT: // Service entry point
                    // Remove the thread panel and add the user panel.
                    m_labelPanel.remove(m_threadCheck);
                    m_ctrlPanel.remove(m_threadCtrl);

                    m_labelPanel.add(m_userCheck);
                    m_ctrlPanel.add(m_userCtrl);
                    m_userCtrl.requestFocus();
                    break;
            }

            // Pack the dialog and repaint the panel.
            pack();
            m_panel.repaint(m_panel.getVisibleRect());
	}
    }

    /**
    * Action performed for controls.
    * @param e Action info.
    */
    public void actionPerformed(ActionEvent e)
    {
        // Let the dialog do default actions.
        super.actionPerformed(e);
        String command = e.getActionCommand();

        if (command.equals("doit")) {
            // Do the activate.
            doOk();
        } else if (command.equals(GROUP_CHECK)) { 
            // Enable/disable the group control.
            m_groupCtrl.setEnabled(m_groupCheck.isSelected());            
        } else if (command.equals(GROUP)) { 
            // Remember that the group selection changed.
            m_groupChanged = true;
        } else if (command.equals(STYLE_CHECK)) {
            // The style box gates the style combo and the other check boxes; each field stays
            // disabled unless its own box is also checked, and opacity follows the enabled state
            // so disabled fields look transparent.
            boolean isSelected = m_styleCheck.isSelected();
            // Enable/disable Style panel.
            m_styleCtrl.setEnabled(isSelected);
            m_conditionCheck.setEnabled(isSelected);
            m_conditionCtrl.setEnabled(isSelected && m_conditionCheck.isSelected());
            // Transparent while disabled.
            m_conditionCtrl.setOpaque(isSelected && m_conditionCheck.isSelected());            
            m_threadCheck.setEnabled(isSelected);
            m_threadCtrl.setEnabled(isSelected && m_threadCheck.isSelected());
            if (m_svcEntryPtSupported) {
                m_userCheck.setEnabled(isSelected);
                m_userCtrl.setEnabled(isSelected && m_userCheck.isSelected());                
                // Transparent while disabled.
                m_userCtrl.setOpaque(isSelected && m_userCheck.isSelected());
            }
        } else if (command.equals(STYLE)) {
            // Update the Style panels.
            doStyle();
        } else if (command.equals(COND_CHECK)) {
            // Enable/disable Condition panel.
            m_conditionCtrl.setEnabled(m_conditionCheck.isSelected());
            // Transparent while disabled.
            m_conditionCtrl.setOpaque(m_conditionCheck.isSelected());
        } else if (command.equals(THD_CHECK)) {
            // Enable/disable Thread panel.
            m_threadCtrl.setEnabled(m_threadCheck.isSelected());
        } else if (command.equals(USER_CHECK)) {
            // Enable/disable User panel.
            m_userCtrl.setEnabled(m_userCheck.isSelected());
            // Transparent while disabled.
            m_userCtrl.setOpaque(m_userCheck.isSelected());
        } 
    }
    
    /**
     * Table of the descriptors that draws a group color swatch in the group column and sizes its
     * viewport to at most 20 rows.
     */
    protected class Tbl extends JTable
    {
	private int m_optimumWidth;
        private DefaultTableCellRenderer m_renderer;
        private BreakpointSwatchIcon m_icon;

        /**
        * Constructor.
        *
        * @param model Table model.
        */
        public Tbl(TblModel model)
        {	
            super(model);

            // Create the renderer.
            int groupColorWidth = getFontMetrics(getFont()).getHeight() - 4;
            m_icon = new BreakpointSwatchIcon(groupColorWidth);
            m_renderer = new DefaultTableCellRenderer();
    	    // One renderer and icon are shared by every group cell; getCellRenderer recolors the
    	    // icon before each use.
    	    m_renderer.setIcon(m_icon);
        }

        /**
         * Used by setColumnWidths to widen the group column by the swatch width.
         */
        public int getIconWidth()
        {
            return m_icon.getIconWidth();
        }

        public void setOptimumWidth(int optWidth)
        {
	    // Only accept widths that fit within the dialog's parent.
	    Container parent = BreakpointEditDialog.this.getParent();
	    // A width larger than the parent's bounds is ignored, leaving m_optimumWidth at 0, so the
	    // viewport keeps the width from the superclass.
	    Rectangle rect = parent.getBounds();
	    if (optWidth <= rect.width) {
	        m_optimumWidth = optWidth;
	    }
        } 

        /**
        * Get the preferred size of this frame.
        *
        * @return Returns the preferred scrollable viewport size.
        */
        public Dimension getPreferredScrollableViewportSize()
        {	
            Dimension pref = super.getPreferredScrollableViewportSize();
            // The height covers min(count, 20) rows. Example: 35 descriptors with 16 pixel rows
            // give 320 pixels, and the rest scroll.
            pref.height = (m_descriptors.size() < 20 ? m_descriptors.size() : 20) * getRowHeight();
            // The optimum width only ever widens the viewport, never narrows it.
            if (m_optimumWidth > pref.width) {
		pref.width = m_optimumWidth;
	    }
            return pref;
        }

        /**
        * Return the table cell renderer.
        *
        * @param row Row number to get renderer for.
        * @param col Column number to gett renderer for.
        */
        public TableCellRenderer getCellRenderer(int row, int col)
        {	
            switch (col) {
	        case GROUP_COL :
                    // The shared icon takes this row's group color just before the renderer is
                    // returned, so each cell paints with its own color.
                    BreakpointDescriptor bd = (BreakpointDescriptor)m_descriptors.get(row);
                    m_icon.setColor(m_brkGrpMgr.getGroupColor(bd.getGroupId()));
                    return m_renderer;
		    
		default :
		    break;
            }
            return super.getCellRenderer(row, col);
        }
    }
    
    /**
     * Read-only view of m_descriptors; AbstractTableModel reports every cell as not editable by
     * default.
     */
    protected class TblModel extends AbstractTableModel
    {	
        /**
        * Return the number of columns.
        *
        * @return The number of columns (always COL_COUNT).
        */
        public int getColumnCount()
        {	
            return COL_COUNT;
        }

        /**
        * Get the number of rows.
        *
        * @return The number of rows.
        */
        public int getRowCount()
        {	
            // A null list reports no rows.
            return (m_descriptors == null) ? 0 : m_descriptors.size();
        }

        /**
        * Get a column name for the specified column number.
        *
        * @param colNum The column number to get the name for.
        * @return The column name.
        */
        public String getColumnName(int colNum)
        {	
            switch (colNum) {                           
                case GROUP_COL:
                    return MRI.get("DBG_GROUP");
                case PGM_COL :
                    return MRI.get("DBG_PROGRAM");
                case MODULE_COL :
                    return MRI.get("DBG_MODULE");
                case LINE_COL :
                    return MRI.get("DBG_LINE");
                case STYLE_COL :
                    return MRI.get("DBG_STYLE");
            }
            // Any column outside the five offsets gets an empty name.
            return "";
        }

        /**
        * Return the cell value for a specified row and column.
        *
        * @param rowNum The row number to get the data for.
        * @param colNum The column number to get the data for.
        * @return The object at the row and column.
        */
        public Object getValueAt(int rowNum, int colNum)
        {
            // The row number indexes m_descriptors directly.
            BreakpointDescriptor bd = (BreakpointDescriptor)m_descriptors.get(rowNum);
            switch (colNum) {  
                case GROUP_COL:
                    return m_brkGrpMgr.getGroupName(bd.getGroupId());
                case PGM_COL :
                    // Get the name of the program.
    		    return m_pgmMgr.getProgram(bd.getViewId()).getPgmPath();
                case MODULE_COL :
                    return m_pgmMgr.getModuleName(bd.getViewId());
                case LINE_COL :
	            String address = bd.getAddress();
                    // When the descriptor has an address, the address is shown instead of the line
                    // number.
                    if (address != null) return address;
                    return String.valueOf(bd.getLineNum());
                case STYLE_COL :
                    // Get the style.
                    int style = bd.getStyle();
                    // Any style other than DEFAULT is shown as a service entry point.
                    if (style == BreakpointDescriptor.DEFAULT) {
                        return MRI.get("DBG_DEFAULT");
                    } 
                    return MRI.get("DBG_SERVICE_ENTRY_POINT");
            }
            // Any column outside the five offsets gets an empty value.
            return "";
        }

        /**
        * Return the class of a column.
        *
        * @param columnIndex The column number to get the class for.
        * @return The column class.
        */
        public Class getColumnClass(int columnIndex)
        {	
	    // Every column reports String, so the table uses its default text renderer for columns
	    // other than the group column.
	    return String.class;
        }
    }
    /**
     * Renderer for the group combo that draws each group name next to its color swatch.
     */
    private class ComboRenderer extends DefaultListCellRenderer
    {
        private BreakpointSwatchIcon m_icon;

        public ComboRenderer()
        {
            super();
            
         	// m_groupCtrl is already assigned when this renderer is created, because setRenderer
         	// is called on it right after construction, so its font is available here.
         	int groupColorWidth = m_groupCtrl.getFontMetrics(m_groupCtrl.getFont()).getHeight() - 4;
         	m_icon = new BreakpointSwatchIcon(groupColorWidth); 
        }

        public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean hasFocus)
        {
         	super.getListCellRendererComponent(list, value, index, isSelected, hasFocus); 
         	
            // A null value leaves the icon with its previous color; the icon is set in either
            // case.
            if (value != null) {     
            	BreakpointGroupManager grpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr"); 
        	    String name = (String)value;
        	    m_icon.setColor(grpMgr.getGroupColor(name));
            }
            setIcon(m_icon);
            return this;
        }
    }
    
    /**
     * Plain list renderer with no added behavior, used for the style and thread combos.
     */
    private class DummyRenderer extends DefaultListCellRenderer {
    }
}
