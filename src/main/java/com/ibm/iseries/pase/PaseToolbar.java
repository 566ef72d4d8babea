package com.ibm.iseries.pase;

import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.BreakpointSwatchIcon;
import com.ibm.iseries.debug.event.BreakpointGroupEvent;
import com.ibm.iseries.debug.listener.BreakpointGroupListener;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Debug toolbar holding the common actions plus a combo box for picking the current breakpoint
 * group. It stays in sync with the breakpoint group manager through its events.
 */
public class PaseToolbar extends Toolbar implements BreakpointGroupListener, ActionListener
{
    private ComboBox                 m_groupCtrl; // Breakpoint Group Control
    private ComboRenderer            m_renderer;
    private BreakpointGroupManager   m_brkgrpMgr;


    // This method is where we initiallize our toolbar.
    public void init(DebugContext ctxt)
    {
        ActionGroup actions = ctxt.getActionGroup();
        
        // Let's populate the Unix Model Debug toolbar
        addAction(actions, "strdbg");
        addAction(actions, "enddbg");
        addSeparator();
        addAction(actions, "pause");
        addAction(actions, "resume");
        addSeparator();
        addAction(actions, "stepover");
        addAction(actions, "stepoversb");
        addAction(actions, "stepin");
        addAction(actions, "stepout");
        addAction(actions, "stepoutsk");
        addAction(actions, "rtoc"); 
        addAction(actions, "rtocsb");
        addAction(actions, "stepasm");
        addSeparator();
        addAction(actions, "pauset");
        addSeparator();
        addAction(actions, "newmon");
        addSeparator();
        addAction(actions, "abrk");
        addAction(actions, "ebrk");
        addAction(actions, "dbrk");
        addAction(actions, "rbrk");
        addAction(actions, "rabrk");
        addAction(actions, "ngrp");
        addAction(actions, "dgrp");

        // Build the group combo for the toolbar.
        JPanel groupPanel  = new JPanel(new BorderLayout());
    	addSeparator();
        add(groupPanel);

        // Label for toolbar item
        String tlabel = MRI.get("DBG_CURRENT_GROUP");

        // The combo must exist before the renderer is built, because the renderer's constructor
        // reads this combo's font metrics.
        m_groupCtrl        = new ComboBox(); // Hack to add space to our final preferred size
        m_renderer        = new ComboRenderer();
     
        m_groupCtrl.setAlignmentY(0.5f);
        m_groupCtrl.setRenderer(m_renderer);
        m_groupCtrl.setToolTipText(tlabel);
        m_groupCtrl.setMaximumRowCount(20); // Show 20 rows max before adding scroll bar
     
        groupPanel.add(m_groupCtrl, BorderLayout.WEST);
     
        // Make sure this is added so that screen readers will describe it
        Util.setAccessible(m_groupCtrl, tlabel);
        
        // The combo is left empty here and only fills when the manager sends a group event that
        // leads to initGroups.
        Util.setOrientation(m_groupCtrl); // for Bi-Di support
     
        // Register ourself with the breakpoint group mgr, so we can receive event notifications...
        m_brkgrpMgr = (BreakpointGroupManager)ctxt.getManager("brkgrpmgr");
        // Any group event from now on uses m_groupCtrl and m_brkgrpMgr, so both must already be
        // set.
        m_brkgrpMgr.addListener(this);

    }

    /**
     * Events that arrive after this call would hit null fields, so unregistering comes first.
     */
    @Override
    public void cleanUp()
    {
        // Unregister us as a BreakpointGroup Listener
        m_brkgrpMgr.removeListener(this);
        m_brkgrpMgr = null;
        m_groupCtrl = null;
    }

    /**
     * Rebuilds the combo from the manager's group list. The action listener is kept off while
     * items change, so the programmatic adds and selection do not call setCurrentGroup back into
     * the manager.
     */
    private void initGroups() {

        // clearGroups also removes this listener, so the single addActionListener at the end never
        // leaves two registrations behind.
        clearGroups(); // Support being called twice!

        // Now populate our group control with the group names (inc current name)
        ArrayList brkgrpList = m_brkgrpMgr.getGroups();
        int count = brkgrpList.size();
        for (int i=0; i < count; i++) {

            // Retrieve the group at this index
            BreakpointGroup brkGroup = (BreakpointGroup) brkgrpList.get(i);

            // Add the group's name to our group control
            m_groupCtrl.addItem(brkGroup.getGroupName());
        }

        // Force our current group to be properly selected
        m_groupCtrl.setSelectedItem(m_brkgrpMgr.getCurrentGroupName());

        // Ok, we're ready to accept any changes (select a new group)
        m_groupCtrl.addActionListener(this);
    }

    private void clearGroups() {

        // Remove all of our items from the Group Control
        m_groupCtrl.removeActionListener(this);
        m_groupCtrl.removeAllItems();
    }

    // Implement BreakpointGroupListener Interface
    @Override
    public void breakpointGroupChanged(BreakpointGroupEvent evt) {

        // Restored, added and changed groups rebuild the whole list, cleared empties it, and
        // removed removes one entry. Any other type is ignored.
        switch(evt.getType()) {
            case BreakpointGroupEvent.BRK_GROUPS_RESTORED:
            case BreakpointGroupEvent.BRK_GROUP_ADDED:
            case BreakpointGroupEvent.BRK_GROUP_CHANGED:
            {
                // Update our group list with the changed content
                initGroups();
                break;
            }
            case BreakpointGroupEvent.BRK_GROUPS_CLEARED:
            {
                // Clear the group list and all it contains
                clearGroups();
                break;
            }
            // The listener is dropped for the removal and reselection for the same reason as in
            // initGroups: to avoid echoing a selection back to the manager.
            case BreakpointGroupEvent.BRK_GROUP_REMOVED:
            {
                // Remove our listener during removal
                m_groupCtrl.removeActionListener(this);

                // Remove the specified breakpoint group from our group control 
                m_groupCtrl.removeItem(evt.getGroup().getGroupName());

                // Reset our selected group to be the current group
                m_groupCtrl.setSelectedItem(m_brkgrpMgr.getCurrentGroupName());

                // Add our listener back
                m_groupCtrl.addActionListener(this);
                break;
            }
            default:
            {
                break;
            }
        }
        return;
    }

    // Implement ActionListener Interface
    // Changing our breakpoint group...
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Determine which breakpoint group we want to be current.
        String grpname = (String) m_groupCtrl.getSelectedItem();

        // Ask the breakpoint group manager to change the current group.
        m_brkgrpMgr.setCurrentGroup(grpname);
    }

    // Support for dynamically resizing our group control as group names change
    protected class ComboBox extends JComboBox {

        public ComboBox() {
            super();
        }

        @Override
        public Dimension getPreferredSize() {

            // First determine what the base size is...
            Dimension size = super.getPreferredSize();

            // Now, we're going to add room for the swatch icon
            size.width += m_renderer.getIconWidth();
            return size;
        }
    }

    // Renders each group name with a swatch icon sized from the height
    // of our combobox's font.
    private class ComboRenderer extends DefaultListCellRenderer {

        private BreakpointSwatchIcon m_icon = null;

        public ComboRenderer() {

            // Initialze our one swatch icon
            FontMetrics fm = m_groupCtrl.getFontMetrics(m_groupCtrl.getFont());
            // The swatch is 4 pixels shorter than a text line. For example, a font height of 16
            // gives a 12-pixel icon.
            int iconHeight = fm.getHeight() - 4;

            // One icon instance is shared by every cell and recoloured for each one it draws.
            m_icon  = new BreakpointSwatchIcon(iconHeight);
        }

        public int getIconWidth() {

            // Return the width of our icon so we can force proper width
            // By overriding the box size
            return m_icon.getIconWidth();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // The superclass sets the text and the selection colours. The icon is set on top of
            // that.
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            // Retrieve our color
            m_icon.setColor(m_brkgrpMgr.getGroupColor((String) value));
            setIcon(m_icon);
            return this;
        }
    }
}
