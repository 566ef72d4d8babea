/*
 * Builds the General tab of a preferences dialog, showing stored debugger settings in check boxes,
 * combo boxes and a slider, and writing changes back to a shared Settings object. The constructor
 * reads each key with its default into its control. doOk rereads the stored values, compares them
 * with the controls, and for each difference either removes the key (when the new value equals the
 * default) or stores it. actionPerformed only resets the controls to the defaults, and nothing is
 * saved until doOk runs. cleanUp nulls the control fields, so doOk and actionPerformed must not be
 * called after it.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Debugger 'General' page.
 */
public class PreferencesGeneralPage extends DialogTabPanel
	implements ActionListener
{
    //
    // Private data
    //

    private Settings m_userCfg;
    /**
     * Root component returned by getComponent; it holds m_basePanel at its north edge.
     */
    private JPanel m_panel;
    // The basePanel makes it vertical-stretching resistant
    private JPanel m_basePanel;
    /**
     * Each control below maps to one settings key. The constructor, doOk and actionPerformed must
     * agree on each default: true for the boolean keys, 8 for pgmEnvMax and pgmMax, 5000 for
     * srcMaxLines, 4 for srcTabSize and 250 for srcDoubleClick.
     */
    private JCheckBox m_autoOpen;
    private JCheckBox m_autoSave;
    /**
     * Items are the strings "1" through MAX_RECENT, so the selected index is always the count
     * minus one.
     */
    private JComboBox m_recentEnv;
    private JComboBox m_recentPgm;
    /**
     * Items run from "1000" to "10000" in steps of 1000, so index = lines / 1000 - 1.
     */
    private JComboBox m_maxLines;
    private JComboBox m_tabSize;
    /**
     * Position 1 is the slow end and 8 the fast end; a higher position means a shorter
     * double-click time.
     */
    private JSlider m_dblClick;
    private JCheckBox m_pgmCmpl;
    private JCheckBox m_flyoverEval;

    //
    // Public methods
    //

    public PreferencesGeneralPage(Settings s)
    {
        // The title and the SettingsEvent.GENERAL id go to DialogTabPanel, which also supplies the
        // inherited m_isLtoR flag and the border helpers used below.
        super(MRI.get("DBG_GENERAL"), SettingsEvent.GENERAL);
        m_userCfg = s;

        m_panel = new JPanel(new BorderLayout());
        m_basePanel = new JPanel();
        m_basePanel.setLayout(new BoxLayout(m_basePanel, BoxLayout.Y_AXIS));
        m_panel.setBorder(getEmptyBorder(5, 5, 5, 5));
        // A BorderLayout gives its NORTH child only its preferred height, so extra dialog height
        // is left empty below instead of stretching the rows.
        m_panel.add(m_basePanel, BorderLayout.NORTH);

        String autoOpenText = MRI.get("DBG_AUTO_OPEN");
        String autoSaveText = MRI.get("DBG_AUTO_SAVE");
        JPanel p0, p00; // panels

        // Program environment
        JLabel envLab;
        JLabel pgmLab;
        JPanel p01;
        {
            // One column with any number of rows and a 3-pixel vertical gap; every row gets the
            // same height.
            p0 = new JPanel(new GridLayout(0, 1, 0, 3)); // Top-level panel
            p00 = new JPanel(new BorderLayout());
            m_autoOpen = new JCheckBox(autoOpenText);
            m_autoSave = new JCheckBox(autoSaveText);
            p00.setBorder(getTitledBorder(MRI.get("DBG_PROGRAM_ENVIRONMENT")));
            p00.add(p0, BorderLayout.CENTER);

            // Create top panel
            p0.setBorder(getEmptyBorder(0, 5, 0, 5));
            p0.add(m_autoOpen);
            p0.add(m_autoSave);
            // Initialize
            m_autoOpen.setSelected(m_userCfg.getBool("autoOpenEnvironment", true));
            m_autoSave.setSelected(m_userCfg.getBool("autoSaveEnvironment", true));

            // Adjust alignment so buttons are in a pretty column
            m_autoOpen.setHorizontalAlignment(m_isLtoR ? JCheckBox.LEFT : JCheckBox.RIGHT);
            m_autoSave.setHorizontalAlignment(m_isLtoR ? JCheckBox.LEFT : JCheckBox.RIGHT);

            // Number of entries to save in "recent" environment list
            envLab = Util.getAccessibleLabel(MRI.get("DBG_RECENT_ENV_LABEL"));
            p01 = new JPanel();
            m_recentEnv = new JComboBox();
            m_recentEnv.setRenderer(new DummyRenderer());
            m_recentEnv.setMaximumRowCount(10);
            p01.setLayout(new BoxLayout(p01, BoxLayout.X_AXIS));
            // For right-to-left the combo box is added first, so the label still comes first in
            // reading order.
            p01.add((m_isLtoR ? envLab : m_recentEnv));
            p01.add(Box.createRigidArea(new Dimension(20, 0)));
            p01.add((m_isLtoR ? m_recentEnv : envLab));
            p0.add(p01);
            // Add selectable integers to combo box
            for (int i = 1; i <= SettingsManager.MAX_RECENT; ++i)
                m_recentEnv.addItem(String.valueOf(i));
            // The stored count selects index count - 1. Values outside 1..MAX_RECENT have no
            // matching item in the list.
            m_recentEnv.setSelectedIndex(m_userCfg.getInt("pgmEnvMax", 8) - 1);

            // Number of entries to save in "recent" program list
            pgmLab = Util.getAccessibleLabel(MRI.get("DBG_RECENT_PGM_LABEL"));
            p01 = new JPanel();
            m_recentPgm = new JComboBox();
            m_recentPgm.setRenderer(new DummyRenderer());
            m_recentPgm.setMaximumRowCount(10);
            p01.setLayout(new BoxLayout(p01, BoxLayout.X_AXIS));
            p01.add((m_isLtoR ? pgmLab : m_recentPgm));
            p01.add(Box.createRigidArea(new Dimension(20, 0)));
            p01.add((m_isLtoR ? m_recentPgm : pgmLab));
            p0.add(p01);
            // Add selectable integers to combo box
            for (int i = 1; i <= SettingsManager.MAX_RECENT; ++i)
                m_recentPgm.addItem(String.valueOf(i));
            // With the default of 8 this selects index 7, the item "8".
            m_recentPgm.setSelectedIndex(m_userCfg.getInt("pgmMax", 8) - 1);

            // Fixup label lengths so fields line up nicely
            Dimension d1 = envLab.getPreferredSize();
            Dimension d3 = pgmLab.getPreferredSize();
            // Widens the narrower label to the wider one's width so both combo boxes start at the
            // same x; for example, with widths 120 and 90 the program label becomes 120 wide.
            if (d1.width > d3.width) {
                d3.width = d1.width;
                pgmLab.setPreferredSize(d3);
            }
            else {
                d1.width = d3.width;
                envLab.setPreferredSize(d1);
            }
        }

        // Source code viewer
        JPanel p1, p1a, p1b, p1c;
        JLabel lab0, lab1, lab2;
        JLabel fastLabel, slowLabel;
        String fy;
        {
            p1 = new JPanel(new GridLayout(0, 1, 0, 3));
            p1a = new JPanel(new GridLayout(0, 1, 0, 3));
            p1c = new JPanel(new BorderLayout());
            p1c.setBorder(getTitledBorder(MRI.get("DBG_SOURCE_CODE_VIEW")));
            // The label column sits on the leading side and the field column fills the center, so
            // the two columns meet at the middle.
            p1c.add(p1, (m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST));
            p1c.add(p1a, BorderLayout.CENTER);

            // The same 3-pixel spacer goes between rows in both the label and the field columns,
            // so their rows stay in step.
            Dimension d2 = new Dimension(0, 3);
            // Create labels
            lab0 = Util.getAccessibleLabel(MRI.get("DBG_MAX_LINES_LABEL"));
            lab1 = Util.getAccessibleLabel(MRI.get("DBG_SPACES_PER_TAB_LABEL"));
            lab2 = Util.getAccessibleLabel(MRI.get("DBG_DBL_CLICK_LABEL"));
            // Adjust alignment so labels are in a pretty column
            lab0.setAlignmentX(m_isLtoR ? JLabel.LEFT_ALIGNMENT : JLabel.RIGHT_ALIGNMENT);
            lab1.setAlignmentX(m_isLtoR ? JLabel.LEFT_ALIGNMENT : JLabel.RIGHT_ALIGNMENT);
            lab2.setAlignmentX(m_isLtoR ? JLabel.LEFT_ALIGNMENT : JLabel.RIGHT_ALIGNMENT);
            p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
            p1.setBorder(getEmptyBorder(0, 5, 0, 10));
            p1.add(lab0);
            p1.add(Box.createRigidArea(d2));
            p1.add(lab1);
            p1.add(Box.createRigidArea(d2));
            p1.add(lab2);
            p1.add(Box.createVerticalGlue());

            // Maximum lines field
            m_maxLines = new JComboBox();
            m_maxLines.setMaximumRowCount(10);
            m_maxLines.setAlignmentX(m_isLtoR ? JComboBox.LEFT_ALIGNMENT : JComboBox.RIGHT_ALIGNMENT);
            // Add selectable integers to combo box
            for (int i=1000; i<=10000; i+=1000)
                m_maxLines.addItem(String.valueOf(i));
            // For example, a stored 5000 gives 5000 / 1000 - 1 = 4, the item "5000". Integer
            // division means a stored 5500 also selects index 4, and doOk then writes 5000 back
            // because it differs.
            m_maxLines.setSelectedIndex(m_userCfg.getInt("srcMaxLines",
                    5000) / 1000 - 1);

            // Tab spacings field
            m_tabSize = new JComboBox();
            m_tabSize.setRenderer(new DummyRenderer());
            m_tabSize.setMaximumRowCount(10);
            m_tabSize.setAlignmentX(m_isLtoR ? JComboBox.LEFT_ALIGNMENT : JComboBox.RIGHT_ALIGNMENT);
            // Add selectable integers to combo box
            for (int i=1; i<=10; ++i)
                m_tabSize.addItem(String.valueOf(i));
            // The default 4 selects index 3, the item "4".
            m_tabSize.setSelectedIndex(m_userCfg.getInt("srcTabSize",
                    4) - 1);

            fastLabel = Util.getAccessibleLabel(MRI.get("DBG_FAST"));
            slowLabel = Util.getAccessibleLabel(MRI.get("DBG_SLOW"));
            Hashtable sliderLabels = new Hashtable();
            // Only the two ends are labelled: value 1 is slow and value 8 is fast.
            sliderLabels.put(new Integer(1), slowLabel);
            sliderLabels.put(new Integer(8), fastLabel);

            // Double-click speed slider
            m_dblClick = new JSlider(JSlider.HORIZONTAL, 1, 8, mapDblClickTime(-1));
            m_dblClick.setPaintTicks(true);
            m_dblClick.setMajorTickSpacing(1);
            // A tick spacing of 1 with snapping limits the value to whole positions 1 to 8, which
            // the 50 ms conversion in doOk expects.
            m_dblClick.setSnapToTicks(true);
            m_dblClick.setLabelTable(sliderLabels);
            m_dblClick.setPaintLabels(true);
            m_dblClick.setAlignmentX(m_isLtoR ? JSlider.LEFT_ALIGNMENT : JSlider.RIGHT_ALIGNMENT);
            // Don't make slider too wide
            Dimension d4 = m_dblClick.getPreferredSize();
            // Caps the preferred width at 125 pixels and leaves the height unchanged.
            if (d4.width > 125) {
                d4.width = 125;
                m_dblClick.setPreferredSize(d4);
            }

            // Match label height to field height
            Dimension d5 = lab0.getPreferredSize();
            Dimension d6 = m_maxLines.getPreferredSize();
            // Each label is given its field's preferred height. Together with the matching
            // spacers, this keeps the two vertical BoxLayout columns aligned row by row.
            d5.height = d6.height;
            lab0.setPreferredSize(d5);
            d5 = lab1.getPreferredSize();
            d6 = m_tabSize.getPreferredSize();
            d5.height = d6.height;
            lab1.setPreferredSize(d5);
            d5 = lab2.getPreferredSize();
            d6 = m_dblClick.getPreferredSize();
            d5.height = d6.height;
            lab2.setPreferredSize(d5);

            p1a.setLayout(new BoxLayout(p1a, BoxLayout.Y_AXIS));
            p1a.setBorder(getEmptyBorder(0, 10, 0, 5));
            p1a.add(m_maxLines);
            p1a.add(Box.createRigidArea(d2));
            p1a.add(m_tabSize);
            p1a.add(Box.createRigidArea(d2));
            p1a.add(m_dblClick);
            p1a.add(Box.createVerticalGlue());

            // Enable/disable program value evaluation
            fy = MRI.get("DBG2_FLYOVER_EVAL");
            p1b = new JPanel(new BorderLayout());
            m_flyoverEval = new JCheckBox(fy);
            p1b.setBorder(getEmptyBorder(0, 5, 0, 5));
            p1b.add(m_flyoverEval);
            // Initialize
            m_flyoverEval.setSelected(m_userCfg.getBool("flyoverEval", true));
            // Adjust alignment so buttons are in a pretty column
            m_flyoverEval.setHorizontalAlignment(m_isLtoR ? JCheckBox.LEFT : JCheckBox.RIGHT);
            // The flyover check box spans the bottom of the group, below both columns.
            p1c.add(p1b, BorderLayout.SOUTH);
        }

        // Program completion flag
        JPanel p3 = new JPanel(new BorderLayout());
        m_pgmCmpl = new JCheckBox(
                MRI.get("DBG_PGM_COMPLETION_DIALOG_ENABLED"),
                m_userCfg.getBool("ackPgmCompletion", true));
        m_pgmCmpl.setHorizontalAlignment(m_isLtoR ? JCheckBox.LEFT : JCheckBox.RIGHT);
        p3.add(m_pgmCmpl, (m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST));

        // 'Restore Defaults' button
        JButton restoreBtn = null;
        {
            String rd = MRI.get("DBG_RESTORE_DEFAULTS");
            restoreBtn = new JButton(rd);
            restoreBtn.setAlignmentX(JButton.CENTER_ALIGNMENT);
            // This page listens only to this button, and actionPerformed does not check the event
            // source.
            restoreBtn.addActionListener(this);

            // Setup accessibility features
            Util.setAccessible(m_autoOpen, autoOpenText);
            Util.setAccessible(m_autoSave, autoSaveText);
            Util.setAccessible(m_flyoverEval, fy);
            Util.setAccessible(m_recentEnv, envLab);
            Util.setAccessible(m_recentPgm, pgmLab);
            Util.setAccessible(m_maxLines, lab0);
            Util.setAccessible(m_tabSize, lab1);
            Util.setAccessible(m_dblClick, lab2);
            Util.setAccessible(m_pgmCmpl, m_pgmCmpl.getText());
            Util.setAccessible(restoreBtn, rd);

            // Orientation of components
            fastLabel.setLabelFor(m_dblClick);
            slowLabel.setLabelFor(m_dblClick);
            Util.setOrientation(m_autoOpen);
            Util.setOrientation(m_autoSave);
            Util.setOrientation(m_flyoverEval);
            Util.setOrientation(m_recentEnv, envLab);
            Util.setOrientation(m_recentPgm, pgmLab);
            Util.setOrientation(m_maxLines, lab0);
            Util.setOrientation(m_tabSize, lab1);
            Util.setOrientation(m_dblClick, lab2);
            Util.setOrientation(restoreBtn);
            Util.setOrientation(fastLabel);
            Util.setOrientation(slowLabel);
            Util.setOrientation(m_pgmCmpl);
        }

        // Final panel layout and prepare component update scheme
        m_basePanel.add(p00);
        // Rigid gaps of 10, 10 and 40 pixels separate the groups, and the glue takes up any
        // leftover height.
        m_basePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        m_basePanel.add(p1c);
        m_basePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        m_basePanel.add(p3);
        m_basePanel.add(Box.createRigidArea(new Dimension(0, 40)));
        m_basePanel.add(restoreBtn);
        m_basePanel.add(Box.createVerticalGlue());
    }

    /**
     * Returns null once cleanUp has run.
     */
    public JComponent getComponent()
    {
        return m_panel;
    }

    public void cleanUp()
    {
        // Releases the panel and control references. Afterwards, doOk and actionPerformed would
        // dereference null fields.
        m_panel = null;
        m_basePanel = null;
        m_autoOpen = null;
        m_autoSave = null;
        m_flyoverEval = null;
        m_recentEnv = null;
        m_recentPgm = null;
        m_maxLines = null;
        m_tabSize = null;
        m_dblClick = null;
        m_pgmCmpl = null;
    }

    // Called when the dialog's 'OK' button is pressed
    public boolean doOk()
    {
        // Set to true as soon as any key is written or removed, so the caller can tell whether
        // anything changed.
        boolean rc = false;

        // The original settings
        boolean o_autoOpen = m_userCfg.getBool("autoOpenEnvironment", true);
        boolean o_autoSave = m_userCfg.getBool("autoSaveEnvironment", true);
        boolean o_flyoverEval = m_userCfg.getBool("flyoverEval", true);
        int o_recentEnv = m_userCfg.getInt("pgmEnvMax", 8);
        int o_recentPgm = m_userCfg.getInt("pgmMax", 8);
        int o_maxLines = m_userCfg.getInt("srcMaxLines", 5000);
        int o_tabSize = m_userCfg.getInt("srcTabSize", 4);
        // The stored time is converted to a slider position so the comparison happens in slider
        // units. For example, a stored 260 maps to 7; if the slider is left at 7 nothing is
        // written, so 260 survives even though position 7 would otherwise save 250.
        int o_dblClick = mapDblClickTime(-1);
        boolean o_pgmCmpl = m_userCfg.getBool("ackPgmCompletion", true);

        // New settings
        boolean n_autoOpen = m_autoOpen.isSelected();
        boolean n_autoSave = m_autoSave.isSelected();
        boolean n_flyoverEval = m_flyoverEval.isSelected();
        // Adding 1 reverses the index = count - 1 mapping used in the constructor; for example,
        // index 7 gives 8.
        int n_recentEnv = m_recentEnv.getSelectedIndex() + 1;
        int n_recentPgm = m_recentPgm.getSelectedIndex() + 1;
        // For example, index 4 gives (4 + 1) * 1000 = 5000.
        int n_maxLines = (m_maxLines.getSelectedIndex() + 1) * 1000;
        int n_tabSize = m_tabSize.getSelectedIndex() + 1;
        int n_dblClick = m_dblClick.getValue();
        boolean n_pgmCmpl = m_pgmCmpl.isSelected();

        // Process new autoOpen setting
        if (n_autoOpen != o_autoOpen) {
            // Choosing the default removes the key, so later reads fall back to the default true;
            // only false is stored explicitly.
            if (n_autoOpen == true)
                m_userCfg.remove("autoOpenEnvironment");
            else
                m_userCfg.setBool("autoOpenEnvironment", n_autoOpen);
            rc = true;
        }

        // Process new autoSave setting
        if (n_autoSave != o_autoSave) {
            if (n_autoSave == true)
                m_userCfg.remove("autoSaveEnvironment");
            else
                m_userCfg.setBool("autoSaveEnvironment", n_autoSave);
            rc = true;
        }

        // Process new flyoverEval setting
        if (n_flyoverEval != o_flyoverEval) {
            if (n_flyoverEval == true)
                m_userCfg.remove("flyoverEval");
            else
                m_userCfg.setBool("flyoverEval", n_flyoverEval);
            rc = true;
        }

        // Process new "recent environment" setting
        if (n_recentEnv != o_recentEnv) {
            // 8 is the default, so the key is removed rather than stored. The same pattern applies
            // to the integer keys below.
            if (n_recentEnv == 8)
                m_userCfg.remove("pgmEnvMax");
            else
                m_userCfg.setInt("pgmEnvMax", n_recentEnv);
            rc = true;
        }

        // Process new "recent program" setting
        if (n_recentPgm != o_recentPgm) {
            if (n_recentPgm == 8)
                m_userCfg.remove("pgmMax");
            else
                m_userCfg.setInt("pgmMax", n_recentPgm);
            rc = true;
        }

        // Process new srcMaxLines setting
        if (n_maxLines != o_maxLines) {
            if (n_maxLines == 5000)
                m_userCfg.remove("srcMaxLines");
            else
                m_userCfg.setInt("srcMaxLines", n_maxLines);
            rc = true;
        }

        // Process new srcTabSize setting
        if (n_tabSize != o_tabSize) {
            if (n_tabSize == 4)
                m_userCfg.remove("srcTabSize");
            else
                m_userCfg.setInt("srcTabSize", n_tabSize);
            rc = true;
        }

        // Process new srcDoubleClick setting
        if (n_dblClick != o_dblClick) {
            // Converts the position back to milliseconds as 200 + (8 - position) * 50, with a
            // maximum of 8. Position 7 gives 250, the default, so the key is removed; 1 gives 550
            // and 8 gives 200.
            n_dblClick = 200 + (m_dblClick.getMaximum() - n_dblClick) * 50;
            if (n_dblClick == 250)
                m_userCfg.remove("srcDoubleClick");
            else
                m_userCfg.setInt("srcDoubleClick", n_dblClick);
            rc = true;
        }

        // Process new ackPgmCompletion setting
        if (n_pgmCmpl != o_pgmCmpl) {
            if (n_pgmCmpl == true)
                m_userCfg.remove("ackPgmCompletion");
            else
                m_userCfg.setBool("ackPgmCompletion", n_pgmCmpl);
            rc = true;
        }

        // A false return means the Settings object was not touched.
        return rc;
    }

    // Return slider equivalent value for a specified double click time setting
    public int mapDblClickTime(int tm)
    {
        // Any negative argument means "use the stored setting", which defaults to 250.
        if (tm < 0)
            tm = m_userCfg.getInt("srcDoubleClick", 250);

        int v;
        // Maps times to positions in 50 ms bands, with longer times giving lower positions. 550 or
        // more gives 1, 250 to 299 gives 7, and anything under 250 gives 8. Times between steps
        // round down to their band, so 320 gives 6, which doOk would save as 300.
        if (tm >= 550) v = 1;
        else if (tm >= 500) v = 2;
        else if (tm >= 450) v = 3;
        else if (tm >= 400) v = 4;
        else if (tm >= 350) v = 5;
        else if (tm >= 300) v = 6;
        else if (tm >= 250) v = 7;
        else v = 8;

        return v;
    }

    // ===========================================================
    // ActionListener support
    // ===========================================================

    // The method called when the button is pressed.
    public void actionPerformed(ActionEvent ae)
    {
        // Restore default settings
        m_autoOpen.setSelected(true);
        m_autoSave.setSelected(true);
        m_flyoverEval.setSelected(true);
        // Index 7 is the item "8", the default count.
        m_recentEnv.setSelectedIndex(7);
        m_recentPgm.setSelectedIndex(7);
        // Index 4 is "5000" and index 3 on the next line is "4", matching the defaults that doOk
        // removes.
        m_maxLines.setSelectedIndex(4);
        m_tabSize.setSelectedIndex(3);
        // mapDblClickTime(250) returns 7, the position doOk converts back to 250.
        m_dblClick.setValue(mapDblClickTime(250));
        m_pgmCmpl.setSelected(true);
    }

    // Dummy combo box cell renderer
    private class DummyRenderer extends DefaultListCellRenderer
    {
        /**
         * Adds no behavior to DefaultListCellRenderer; each combo box that uses it gets its own
         * instance of the default list rendering.
         */
        public DummyRenderer()
        {
            super();
        }
    }

} // end of class
