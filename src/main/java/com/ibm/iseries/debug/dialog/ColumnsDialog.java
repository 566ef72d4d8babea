/*
 * Lets the user choose and order the columns a TabPanel shows by moving names between two lists.
 * The left list holds the panel's available columns, kept sorted. The right list holds the current
 * columns in display order. Add before, Add after and Remove move one name at a time; each move
 * rebuilds both JList models from the backing ArrayLists and recomputes which buttons are enabled
 * from the two selections. OK refuses an empty column list and writes the selected list back to
 * the panel only when a move was made.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to both lists' selection models so button enablement follows every selection change in
 * either list.
 */
public class ColumnsDialog extends Dialog implements ListSelectionListener
{
    /**
     * Action commands of the three move buttons, dispatched in actionPerformed.
     */
    private static final String BEFORE = "before";
    private static final String AFTER = "after";
    private static final String REMOVE = "remove";

    private TabPanel m_dbgPanel;
    private JPanel m_panel;
    private JPanel m_availablePanel;
    private JPanel m_buttonPanel;
    private JPanel m_selectedPanel;
    private JList m_availableList;
    private JList m_selectedList;
    private JButton m_addBefore;
    private JButton m_addAfter;
    private JButton m_remove;
    /**
     * Backing data for the left list; it is sorted once in addComponents and kept sorted by
     * doRemove's binary-search insert.
     */
    private ArrayList m_available;
    /**
     * Backing data for the right list, in column display order; this same object is handed to
     * setCurrentColumns on OK.
     */
    private ArrayList m_selected;
    /**
     * Set by any add or remove, even one later undone by the opposite move, so doOk skips
     * setCurrentColumns only when no move happened at all.
     */
    private boolean m_modified;

    public ColumnsDialog(TabPanel dbgPanel)
    {
        // call parent
        super(dbgPanel.getContext().getJFrame(), MRI.get("DBG_COLUMNS_DIALOG_TITLE"), true, "dbgcolumns"); //$NON-NLS-1$
        m_dbgPanel = dbgPanel;
        m_panel = new JPanel(new BorderLayout());
        m_availablePanel = new JPanel();
        m_buttonPanel = new JPanel();
        m_selectedPanel = new JPanel();
        m_availablePanel.setLayout(new BoxLayout(m_availablePanel, BoxLayout.Y_AXIS));
        m_buttonPanel.setLayout(new BoxLayout(m_buttonPanel, BoxLayout.Y_AXIS));
        m_selectedPanel.setLayout(new BoxLayout(m_selectedPanel, BoxLayout.Y_AXIS));
        m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
        m_availablePanel.setBorder(getEmptyBorder(10, 10, 10, 10));
        // The larger top inset of 50 lowers the button column relative to the two list panels.
        m_buttonPanel.setBorder(getEmptyBorder(50, 10, 10, 10));
        m_selectedPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
        // The available and selected panels swap sides when m_isLtoR is false, mirroring the
        // layout for right-to-left orientation.
        m_panel.add(m_availablePanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
        m_panel.add(m_buttonPanel, BorderLayout.CENTER);
        m_panel.add(m_selectedPanel, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);
        m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH); //$NON-NLS-1$
        setContentPane(m_panel);
        addComponents();
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_dbgPanel = null;
        m_panel = null;
        m_availablePanel = null;
        m_buttonPanel = null;
        m_selectedPanel = null;
        m_availableList = null;
        m_selectedList = null;
        m_addBefore = null;
        m_addAfter = null;
        m_remove = null;
        m_available = null;
        m_selected = null;
    }

    /**
     * Builds both lists from the panel's data; it needs m_dbgPanel and the three sub-panels
     * already set, which the constructor does before calling it.
     */
    private void addComponents()
    {
        listenForEscape(m_panel);
        m_available = m_dbgPanel.getAvailableColumns();
        // Sorting here is required because doRemove uses binarySearch, which needs m_available in
        // natural order.
        Collections.sort(m_available);
        JLabel availableLabel = Util.getAccessibleLabel(MRI.get("DBG_COLUMNS_AVAILABLE_LABEL")); //$NON-NLS-1$
        // The JList gets its own Vector, so every change to m_available must be followed by
        // setListData before it shows.
        m_availableList = new JList(new Vector(m_available));
        m_availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_availableList.getSelectionModel().addListSelectionListener(this);
        JScrollPane availableScrollPane = new JScrollPane(m_availableList);
        availableScrollPane.setPreferredSize(new Dimension(200, 250));
        availableScrollPane.setMinimumSize(new Dimension(200, 250));
        availableScrollPane.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        availableLabel.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_availablePanel.add(availableLabel);
        m_availablePanel.add(Box.createRigidArea(new Dimension(0, 5)));
        m_availablePanel.add(availableScrollPane);
        JLabel selectedLabel = Util.getAccessibleLabel(MRI.get("DBG_COLUMNS_SELECTED_LABEL")); //$NON-NLS-1$
        // Current columns keep their display order; unlike the available list they are not sorted.
        m_selected = m_dbgPanel.getCurrentColumns();
        m_selectedList = new JList(new Vector(m_selected));
        m_selectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_selectedList.getSelectionModel().addListSelectionListener(this);
        JScrollPane selectedScrollPane = new JScrollPane(m_selectedList);
        selectedScrollPane.setPreferredSize(new Dimension(200, 250));
        selectedScrollPane.setMinimumSize(new Dimension(200, 250));
        selectedScrollPane.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        selectedLabel.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_selectedPanel.add(selectedLabel);
        m_selectedPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        m_selectedPanel.add(selectedScrollPane);
        String beforeStr = MRI.get("DBG_ADD_BEFORE_BUTTON"); //$NON-NLS-1$
        String afterStr = MRI.get("DBG_ADD_AFTER_BUTTON"); //$NON-NLS-1$
        String removeStr = MRI.get("DBG_REMOVE_BUTTON"); //$NON-NLS-1$
        m_addBefore = new JButton(beforeStr);
        // All move buttons start disabled because neither list has a selection yet;
        // redoButtonEnablement turns them on.
        m_addBefore.setEnabled(false);
        m_addBefore.setActionCommand(BEFORE);
        m_addBefore.addActionListener(this);
        m_addAfter = new JButton(afterStr);
        m_addAfter.setEnabled(false);
        m_addAfter.setActionCommand(AFTER);
        m_addAfter.addActionListener(this);
        m_remove = new JButton(removeStr);
        m_remove.setEnabled(false);
        m_remove.setActionCommand(REMOVE);
        m_remove.addActionListener(this);
        Dimension d1 = m_addBefore.getMaximumSize();
        Dimension d2 = m_addAfter.getMaximumSize();
        Dimension d3 = m_remove.getMaximumSize();
        // Raise the shared width to the widest of the three maximum widths so all buttons get the
        // same limit; e.g. widths 90, 110 and 80 all become 110.
        if (d1.width < d2.width)
        {
            d1.width = d2.width;
        }
        if (d1.width < d3.width)
        {
            d1.width = d3.width;
        }
        m_addBefore.setMaximumSize(d1);
        m_addAfter.setMaximumSize(d1);
        m_remove.setMaximumSize(d1);
        m_buttonPanel.add(m_addBefore);
        m_buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        m_buttonPanel.add(m_addAfter);
        m_buttonPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        m_buttonPanel.add(m_remove);
        Util.setAccessible(m_availableList, availableLabel);
        Util.setAccessible(m_selectedList, selectedLabel);
        Util.setAccessible(m_addAfter, afterStr);
        Util.setAccessible(m_addBefore, beforeStr);
        Util.setAccessible(m_remove, removeStr);
        Util.setOrientation(m_availableList, availableLabel);
        Util.setOrientation(m_selectedList, selectedLabel);
        Util.setOrientation(m_addAfter);
        Util.setOrientation(m_addBefore);
        Util.setOrientation(m_remove);
    }

    public void doOk()
    {
        if (m_selected.size() == 0)
        {
            getToolkit().beep();
            Util.errorMessage(this, MRI.get("DBG_ERROR"), MRI.get("DBG_NO_ITEMS_SELECTED_ERROR")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        if (m_modified)
        {
            m_dbgPanel.setCurrentColumns(m_selected);
        }
        setCanceled(false);
        dispose();
    }

    /**
     * Moves the selected available name into the selected list at the selected row's index plus
     * offset: 0 inserts before that row, 1 after it. E.g. with [A,B,C] and B (index 1) selected,
     * offset 1 puts X at index 2, giving [A,B,X,C] with X selected. With no row selected on the
     * right the name is appended and scrolled into view. Nothing happens when no available name is
     * selected.
     */
    private void doAddBefore(int offset)
    {
        int idx = m_availableList.getSelectedIndex();
        // Read before any setListData call, since replacing a JList's model clears its selection.
        int idx2 = m_selectedList.getSelectedIndex();
        if (idx >= 0)
        {
            String str = (String) m_available.get(idx);
            m_available.remove(idx);
            m_availableList.setListData(new Vector(m_available));
            int size = m_availableList.getModel().getSize();
            // Keeps a selection in the left list so repeated adds work: the same index if it still
            // exists, else the new last row. E.g. taking index 2 of 3 items leaves size 2, so
            // index 1 is selected.
            if (size > 0)
            {
                if (idx < size)
                {
                    m_availableList.setSelectedIndex(idx);
                }
                else
                {
                    m_availableList.setSelectedIndex(idx - 1);
                }
            }
            if (idx2 >= 0)
            {
                m_selected.add(idx2 + offset, str);
                m_selectedList.setListData(new Vector(m_selected));
                m_selectedList.setSelectedIndex(idx2 + offset);
            }
            else
            {
                m_selected.add(str);
                m_selectedList.setListData(new Vector(m_selected));
                m_selectedList.setSelectedValue(str, true);
            }
            m_availableList.repaint(m_availableList.getVisibleRect());
            m_selectedList.repaint(m_selectedList.getVisibleRect());
            // Enablement depends on the selections set above, so it must run after them.
            redoButtonEnablement();
            m_modified = true;
        }
    }

    /**
     * Same move as Add before with offset 1, so the name lands just below the selected row.
     */
    private void doAddAfter()
    {
        doAddBefore(1);
    }

    /**
     * Moves the selected right-hand name back into the available list at its sorted position and
     * selects it there, then keeps a selection on the right at the same row, or the previous one
     * when the last row was removed.
     */
    private void doRemove()
    {
        int idx = m_selectedList.getSelectedIndex();
        if (idx >= 0)
        {
            String str = (String) m_selected.get(idx);
            m_selected.remove(idx);
            m_selectedList.setListData(new Vector(m_selected));
            int index = Collections.binarySearch(m_available, str);
            // binarySearch returns -(insertion point) - 1 when the name is absent; negating and
            // subtracting one recovers the point. E.g. available [A,C] and name B gives -2, so
            // index is 1 and the list becomes [A,B,C]. A non-negative result means an equal name
            // is already present, and the new one goes at that position.
            if (index < 0)
            {
                index = index * -1 - 1;
            }
            m_available.add(index, str);
            m_availableList.setListData(new Vector(m_available));
            m_availableList.setSelectedIndex(index);
            int size = m_selectedList.getModel().getSize();
            if (size > 0)
            {
                if (idx < size)
                {
                    m_selectedList.setSelectedIndex(idx);
                }
                else
                {
                    m_selectedList.setSelectedIndex(idx - 1);
                }
            }
            m_availableList.repaint(m_availableList.getVisibleRect());
            m_selectedList.repaint(m_selectedList.getVisibleRect());
            redoButtonEnablement();
            m_modified = true;
        }
    }

    /**
     * The add buttons need a selected row on the left and Remove needs one on the right; an empty
     * list counts as no selection.
     */
    private void redoButtonEnablement()
    {
        boolean enabled = m_availableList.getModel().getSize() > 0
            && m_availableList.getSelectedIndex() >= 0;
        m_addBefore.setEnabled(enabled);
        m_addAfter.setEnabled(enabled);
        enabled = m_selectedList.getModel().getSize() > 0
            && m_selectedList.getSelectedIndex() >= 0;
        m_remove.setEnabled(enabled);
    }

    /**
     * The parent handler runs first; then "doit" runs doOk and the three button commands run their
     * moves, with Add before passing offset 0.
     */
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        String cmd = e.getActionCommand();
        if (cmd.equals("doit")) //$NON-NLS-1$
        {
            doOk();
        }
        else if (cmd.equals(BEFORE))
        {
            doAddBefore(0);
        }
        else if (cmd.equals(AFTER))
        {
            doAddAfter();
        }
        else if (cmd.equals(REMOVE))
        {
            doRemove();
        }
    }

    /**
     * Fires for either list, so both button groups are recomputed each time.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        redoButtonEnablement();
    }
}
