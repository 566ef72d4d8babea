package com.ibm.iseries.debug;

import com.ibm.iseries.debug.event.BreakpointGroupEvent;
import com.ibm.iseries.debug.listener.BreakpointGroupListener;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Main debugger tool bar
 */
public class DebuggerToolbar extends Toolbar implements BreakpointGroupListener, ActionListener
{                
    private ComboBox m_groupCtrl;
    private ComboRenderer m_renderer;
    private BreakpointGroupManager m_brkgrpMgr;
    
    
    /**
     * Initialize the tool bar
     * @param ctxt Debugger context
     */
    public void init(DebugContext ctxt)
    {            
        //
        // Create toolbar with shared actions
        //
        ActionGroup agrp = ctxt.getActionGroup();
        addAction(agrp, "strdbg");
        addAction(agrp, "enddbg");
        addSeparator();
        addAction(agrp, "pause");
        addAction(agrp, "resume");
        addSeparator();
        addAction(agrp, "stepover");
        addAction(agrp, "stepoversb");
        addAction(agrp, "stepin");
        addAction(agrp, "stepout");
        addAction(agrp, "stepoutsk");
        addAction(agrp, "rtoc");
        addAction(agrp, "rtocsb");
        addSeparator();
        addAction(agrp, "pauset");
        addSeparator();
        addAction(agrp, "addpgm");
        addAction(agrp, "rmvpgm");        
        addSeparator();
        addAction(agrp, "newmon");
        addSeparator();
        addAction(agrp, "abrk");
        addAction(agrp, "ebrk");
        addAction(agrp, "dbrk");   
        addAction(agrp, "rbrk");
        addAction(agrp, "rabrk");    
        addAction(agrp, "ngrp");
        addAction(agrp, "dgrp");   
        
        // The combo box sits on the WEST side of a BorderLayout panel, so it keeps its preferred
        // width and is not stretched across the rest of the tool bar.
        JPanel panel = new JPanel(new BorderLayout());
        addSeparator();
        add(panel);
        
        String descrip = MRI.get("DBG_CURRENT_GROUP");
        // Created before the renderer, because the renderer constructor reads this combo box's
        // font to size its swatch.
        m_groupCtrl = new ComboBox();
        m_renderer = new ComboRenderer();
        m_groupCtrl.setAlignmentY(0.5f);
        m_groupCtrl.setRenderer(m_renderer);
        m_groupCtrl.setToolTipText(descrip);   
        // Up to 20 groups show in the drop-down before it scrolls.
        m_groupCtrl.setMaximumRowCount(20);
        panel.add(m_groupCtrl, BorderLayout.WEST);
        Util.setAccessible(m_groupCtrl, descrip);
        Util.setOrientation(m_groupCtrl);
        
        //
        // Register with breakpoint group manager
        //
        m_brkgrpMgr = (BreakpointGroupManager)ctxt.getManager("brkgrpmgr");
        // The list stays empty until the manager sends an event that triggers initGroups.
        m_brkgrpMgr.addListener(this);                                
    }
    
    
    /**
     * Perform necessary cleanup. Remove ourself as a breakpoint group
     * manager listener and release references.
     */
    public void cleanUp()
    {
        m_brkgrpMgr.removeListener(this);
        m_brkgrpMgr = null;
        m_groupCtrl = null;
    }
    
    
    /**
     * Init group choice list
     */
    private void initGroups()
    {
        // Clearing first also detaches this listener, so filling and selecting below do not fire
        // actionPerformed and send the manager its own current group back.
        clearGroups();
        ArrayList list = m_brkgrpMgr.getGroups();
        int size = list.size();
        for (int x = 0; x < size; ++x)
        {
            BreakpointGroup group = (BreakpointGroup)list.get(x);
            m_groupCtrl.addItem(group.getGroupName());
        }        
        m_groupCtrl.setSelectedItem(m_brkgrpMgr.getCurrentGroupName());    
        // Reattached only after the selection matches the manager, so only user picks reach
        // setCurrentGroup.
        m_groupCtrl.addActionListener(this);
    }
    
    
    /**
     * Clear group choice list
     */
    private void clearGroups()
    {
        // Detaching before removeAllItems keeps the selection changes caused by emptying the list
        // from reaching the manager.
        m_groupCtrl.removeActionListener(this);
        m_groupCtrl.removeAllItems();
    }
    
    
    /**
     * Breakpoint group manager has changed. Depending on the event
     * type, the group choice list is rebuilt, cleared, or has the
     * event's group removed.
     * @param e Breakpoint group event
     */
    public void breakpointGroupChanged(BreakpointGroupEvent e)
    {
        switch(e.getType()) 
        {
            // BRK_GROUPS_RESTORED, BRK_GROUP_ADDED and BRK_GROUP_CHANGED rebuild the whole list from
            // the manager; BRK_GROUPS_CLEARED empties it, and BRK_GROUP_REMOVED removes one named
            // group.
            case BreakpointGroupEvent.BRK_GROUPS_RESTORED:
                // drop thru
            case BreakpointGroupEvent.BRK_GROUP_ADDED:
                // drop thru
            case BreakpointGroupEvent.BRK_GROUP_CHANGED:
                initGroups();
                break;
            case BreakpointGroupEvent.BRK_GROUPS_CLEARED: 
                // The listener stays detached after clearing until a later rebuild calls
                // initGroups.
                clearGroups();           
                break;
            case BreakpointGroupEvent.BRK_GROUP_REMOVED:
                // The same detach-and-reattach as initGroups, so removing the item and restoring
                // the selection do not echo back to the manager.
                m_groupCtrl.removeActionListener(this);
                m_groupCtrl.removeItem(e.getGroup().getGroupName());
                m_groupCtrl.setSelectedItem(m_brkgrpMgr.getCurrentGroupName());
                m_groupCtrl.addActionListener(this);
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Items in the group choice have changed. Update manager 
     * to reflect this change
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e)
    {          
        // The cast holds because only group name strings are ever added to this combo box.
        String groupName = (String)m_groupCtrl.getSelectedItem();
        m_brkgrpMgr.setCurrentGroup(groupName);
    }
    
    
    /**
     * Group control. We override this control so that its dimension
     * take into account the space taken up by this icon.
     */
    protected class ComboBox extends JComboBox    
    {
        /**
         * Constructor
         */
        public ComboBox()
        {
            super();
        }
        
        
        /**
         * Returns our preferred size
         * @return Dimensions
         */
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            // Adds the swatch width on top of the text width so the longest group name is not cut
            // off by the icon the renderer adds.
            dim.width += m_renderer.getIconWidth();
            return dim;
        }
    }
    
        
    /**
     * Display breakpoint swatch icon in items that correspond
     * to breakpoint groups.
     */
    private class ComboRenderer extends DefaultListCellRenderer        
    {
        private BreakpointSwatchIcon m_icon = null;
        
        
        /**
         * Constructor. Size swatch similar to font.
         */
        public ComboRenderer()
        {    
            // The swatch is 4 pixels shorter than the font line height; a 16 pixel line gives a 12
            // pixel swatch.
            int height = m_groupCtrl.getFontMetrics(m_groupCtrl.getFont()).getHeight();
            m_icon = new BreakpointSwatchIcon(height - 4);
        }
        
        
        /**
         * Return the width of the swatch icon used
         * @return Width on screen
         */
        public int getIconWidth()
        {
            return m_icon.getIconWidth();
        }
        
        
        /**
         * Default list cell rendering, with a breakpoint group
         * swatch icon added.
         * @param list JList being built
         * @param value Presentation item being considered
         * @param index Index of selected item
         * @param isSelected Whether the item is selected or not
         * @param cellHasFocus Whether the cell has focus or not
         * @return Component that renders the item
         */
        public Component getListCellRendererComponent(
            JList list, 
            Object value, 
            int index, 
            boolean isSelected, 
            boolean cellHasFocus) 
        {
            // The superclass sets this label's text and colours; the swatch icon is then added to
            // that same reused component.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The value is taken as a group name string and coloured by asking the manager for
            // that group's colour.
            Color c = m_brkgrpMgr.getGroupColor((String)value);
            m_icon.setColor(c);
            setIcon(m_icon);
            return this;
        }                
    }    
}
