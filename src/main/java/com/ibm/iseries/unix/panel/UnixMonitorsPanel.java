/*
 * Extends the monitors tree with a read-only, fixed-pitch text area below it, and places both in a
 * vertical split pane. The text area shows the trimmed bounds text of each monitor. Incoming
 * variable events and monitor creation or deletion rebuild that text in full. Monitors loaded by
 * openEnvironment get a provisional view id, and m_fixCount tracks how many of them
 * variablesAvailable still has to reconcile with the ids the event reports. canDoCopy and copy
 * share the m_copyText flag, so copy acts on whichever pane the preceding canDoCopy call chose.
 */
package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.MonitorDescriptor;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugFile;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

public class UnixMonitorsPanel extends MonitorsPanel
{
    private JSplitPane m_splitPane;
    private JScrollPane m_scrollPane;
    private MonitorText m_textArea;

    /**
     * Counts loaded monitors whose provisional view id has not yet been replaced. It is reset to 0
     * when loading starts and when every monitor is deleted, and it is counted down in
     * variablesAvailable.
     */
    private int m_fixCount;
    /**
     * Written only by canDoCopy and read only by copy, so copy follows the result of the most
     * recent canDoCopy call.
     */
    private boolean m_copyText;

    public UnixMonitorsPanel()
    {
        m_textArea = new MonitorText();
        m_scrollPane = new JScrollPane(m_textArea);
        m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                     getMonitorPane(),
                                     m_scrollPane);

        // restoreSettings later sets a saved pixel position here, or 100 when none is saved.
        m_splitPane.setDividerLocation(0.5);
        m_splitPane.setOneTouchExpandable(true);

        // The panel is registered on both the text area and its viewport, so a click or focus
        // change anywhere in the lower pane reaches the same handlers as the tree does.
        m_textArea.addMouseListener(this);
        m_scrollPane.getViewport().addMouseListener(this);

        m_textArea.addFocusListener(this);
        m_scrollPane.getViewport().addFocusListener(this);

        Util.setAccessible(m_textArea, m_name);
        Util.setOrientation(m_scrollPane);
    }

    /**
     * Once the superclass has removed the monitor, the text is cleared if none are left; otherwise
     * the text is rebuilt from the remaining tree nodes.
     */
    public void deleteMonitor()
    {
        super.deleteMonitor();

        if (getMonitorCount() == 0)
        {
            m_textArea.setText("");
            m_fixCount = 0;
        }
        else
            formatMonitors();
    }

    public void deleteAllMonitors()
    {
        super.deleteAllMonitors();

        m_textArea.setText("");
        m_fixCount = 0;
    }

    /**
     * The two columns are the ones isValidColId accepts.
     */
    protected int maxColCount()
    {
        return 2;
    }

    protected boolean isValidColId(int colId)
    {
        // Only the address column (0) and the watch column (WATCH_COL) exist here, which matches
        // the two columns given by maxColCount.
        return ((colId == 0) || (colId == MonitorsPanel.WATCH_COL));
    }

    /**
     * Any id other than the two valid columns yields an empty name.
     */
    protected String getColumnNameFromId(int colId)
    {
        String ret = "";

        switch (colId)
        {
           case 0:
               ret = MRI.get("DBG_ADDRESS");
               break;
           case MonitorsPanel.WATCH_COL:
               ret = MRI.get("DBG_WATCH");
               break;
        }

        return ret;
    }

    public void saveSettings()
    {
        super.saveSettings();

        // Stores the divider position in pixels under "monitorsDiv", the key restoreSettings reads
        // back.
        m_userCfg.setInt("monitorsDiv", m_splitPane.getDividerLocation());
    }

    public void restoreSettings()
    {
        super.restoreSettings();

        int div = m_userCfg.getInt("monitorsDiv", 100);
        m_splitPane.setDividerLocation(div);
    }

    protected void lookAndFeelModifications()
    {
        super.lookAndFeelModifications();

        // This uses the same font that MonitorText.updateUI reapplies, so the text stays
        // fixed-pitch after a look and feel change.
        m_textArea.setFont(SettingsManager.getFixedPitchFont());
    }

    public void init(DebugContext ctxt, TabbedPane tabbedPane)
    {
        super.init(ctxt, tabbedPane);
    }

    public void cleanUp()
    {
        m_textArea.removeFocusListener(this);
        m_scrollPane.getViewport().removeFocusListener(this);

        m_splitPane = null;
        m_scrollPane = null;
        m_textArea = null;

        super.cleanUp();
    }

    public JComponent getComponent()
    {
        return m_splitPane;
    }

    public void clear(boolean active)
    {
        super.clear(active);

        m_textArea.setText("");
    }

    public boolean canDoColumns()
    {
        return false;
    }

    /**
     * While the text area has focus, copying is possible only with selected text there, and the
     * answer is remembered for copy. Otherwise the flag is cleared, and the tree's rules decide.
     */
    public boolean canDoCopy()
    {
        if (m_textArea.hasFocus())
        {
            m_copyText = (m_textArea.getSelectedText() != null);
            return m_copyText;
        }

        m_copyText = false;
        return super.canDoCopy();
    }

    public void copy()
    {
        if (m_copyText)
            m_textArea.copy();
        else
            super.copy();
    }

    public int openEnvironment(DebugFile df, String oldName, String newName)
    throws IOException
    {
        int rc = 0;
        boolean renameVar = (oldName.length() > 0 && newName.length() > 0);

        int varCnt = df.readInt();

        m_fixCount = 0;

        for (int idx=0; idx<varCnt; idx++)
        {
            // The layout MonitorsPanel.saveEnvironment writes.
            String pgmLib = df.readString();
            String pgmName = df.readString();
            int type = df.readInt();
            String scope = df.readString();
            String name = df.readString();
            int lineNum = df.readInt();
            int varType = df.readInt();

            // Renaming applies only when both names are non-empty, and it changes every saved
            // monitor whose library equals oldName.
            if (renameVar && pgmLib.equals(oldName))
                pgmLib = newName;

            MonitorDescriptor md = new MonitorDescriptor(lineNum, pgmLib, pgmName, type,
                                                         scope, name, varType);

            String viewId;

            if (name.indexOf(' ') >= 0)
                viewId = "\""+name+"\" "+scope+" "+lineNum+" "+type+" "+0;
            else
                viewId = name+" "+scope+" "+lineNum+" "+type+" "+0;

            md.setViewId(viewId);
            m_monitors.add(md);

            VariableDescriptor vd = new VariableDescriptor(md.getViewId(), md.getLineNum(),
                                                           md.getName(), md.getName(),
                                                           md.getVarType());

            // The node is inserted at the same index the monitor takes in m_monitors, which keeps
            // the tree order and list order aligned.
            insertVariableNode(m_root, vd, idx, true);
            rc++;
            m_fixCount++;
        }

        // The tree model is reloaded once, after all inserts, and only if something was added.
        if (rc > 0)
            m_treeModel.reload();

        return rc;
    }

    /**
     * Reconciliation pairs the event's descriptor at each index with the monitor at the same index
     * in m_monitors. The event must therefore list monitors in m_monitors order and hold no more
     * entries than m_monitors does.
     */
    public void variablesAvailable(VariableEvent e)
    {
        StringBuffer buf = new StringBuffer(500);
        int cnt = e.getDescriptorCount();

        VariableDescriptor vd;
        MonitorDescriptor md;

        if (m_fixCount > 0)
        {
            // Loop through the event and step through the monitors.
            for (int idx=0; idx<cnt; idx++)
            {
                vd = e.getDescriptorAt(idx);
                md = (MonitorDescriptor)m_monitors.get(idx);

                // If the view ids are not equal, we fix things up.
                if (!(md.getViewId().equals(vd.getViewId())))
                {
                    // The old id is passed before setViewId overwrites it, so updateVariableNode
                    // can still locate the node under the id it was inserted with.
                    updateVariableNode(vd, md.getViewId());
                    md.setViewId(vd.getViewId());

                    // The count drops only on a mismatch, so a monitor whose provisional id
                    // already matched leaves m_fixCount above zero and the loop runs again on
                    // later events.
                    m_fixCount--;
                }
            }
        }

        super.variablesAvailable(e);

        // Loop through the event and step through the monitors.
        for (int idx=0; idx<cnt; idx++)
        {
            vd = e.getDescriptorAt(idx);

            formatMonitor(buf, vd);
        }

        m_textArea.setText(buf.toString());
    }

    public void monitorCreated(VariableEvent e)
    {
        super.monitorCreated(e);

        formatMonitors();
    }

    /**
     * Rebuilds the text in tree-child order, from each node's stored descriptor, for when no
     * variable event is at hand.
     */
    private void formatMonitors()
    {
        StringBuffer buf = new StringBuffer(500);
        DefaultMutableTreeNode node;
        VariableDescriptor vd;
        int cnt = m_root.getChildCount();

        for (int i=0; i<cnt; ++i)
        {
            node = (DefaultMutableTreeNode)m_root.getChildAt(i);
            vd = (VariableDescriptor)node.getUserObject();

            formatMonitor(buf, vd);
        }

        m_textArea.setText(buf.toString());
    }

    /**
     * An empty bounds string appends nothing. Bounds of up to 100 characters are appended and end
     * with a newline. Longer bounds get a blank line before them when the buffer ends in exactly
     * one newline, and a blank line after them. For example, buffer "a\n" plus 150-character
     * bounds gives "a\n\n", then the bounds, then "\n\n".
     */
    private void formatMonitor(StringBuffer buf, VariableDescriptor vd)
    {
        String bounds = vd.getBounds().trim();
        int len = bounds.length();

        int bufLen = buf.length();

        if (len > 0)
        {
            // We use a rule of > 100 char's to decide that the monitor
            // value was large enough to space it out.

            if (bounds.length() > 100)
            {
                // If the buffer ends in a single newline, add another to
                // separate us from the previous monitor.

                if (bufLen > 1 &&
                    buf.charAt(bufLen-1) == '\n' &&
                    buf.charAt(bufLen-2) != '\n'     )
                {
                    buf.append('\n');  // 2nd newline for a space.
                }
                buf.append(bounds);    // Insert the bounds.
                if (bounds.charAt(len-1) != '\n')
                    buf.append('\n');  // End with a newline.

                buf.append('\n');  // 2nd newline for a space.
            }
            else
            {
                buf.append(bounds);    // Insert the bounds.

                // If we didn't end in a newline, add one.
                if (bounds.charAt(len-1) != '\n')
                    buf.append('\n');
            }
        }
    }

    /**
     * A read-only, line-wrapping text area. It reports itself as not focus-traversable, so focus
     * traversal passes over it.
     */
    public class MonitorText extends JTextArea
    {
        public MonitorText()
        {
            setEditable(false);
            setLineWrap(true);
        }

        public void clear()
        {
            setText("");
        }

        public boolean isFocusTraversable()
        {
            return false;
        }

        public boolean isManagingFocus()
        {
            return false;
        }

        /**
         * A look and feel change resets the font through updateUI, so the fixed-pitch font is set
         * again after it.
         */
        public void updateUI()
        {
            super.updateUI();

            setFont(SettingsManager.getFixedPitchFont());
        }
    }
}
