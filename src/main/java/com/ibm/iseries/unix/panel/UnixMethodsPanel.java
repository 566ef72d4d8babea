package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays a list of methods in a scrollable list. A method name can also be
 * entered into a text field and the go-to-method action run on it.
 */
public class UnixMethodsPanel extends TabPanel implements LAFListener,
    DebugConstants, MouseListener, ActionListener, ListSelectionListener, ClipboardOwner
{
    public static final String KEY = "methods";

    private static final String GIF = "/com/ibm/iseries/debug/dbg084.gif";
    private static final String GO = "go";
    private static final String TEXT = "txt";

    private JPanel m_panel;
    private JList m_list;
    private JScrollPane m_scrollPane;
    private ContextMenu m_contextMenu;

    private MethodTextField m_methodCtrl;
    private JButton m_go;

    public UnixMethodsPanel()
    {
        super(MRI.get("DBG_METHODS"), MRI.getIcon(0, GIF));

        m_panel = new JPanel(new BorderLayout());
        m_list = new JList();
        m_scrollPane = new JScrollPane(m_list);

        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_list.addListSelectionListener(this);
        m_list.addMouseListener(this);

        JPanel panel = new JPanel(new BorderLayout(5, 0));

        JLabel label = Util.getAccessibleLabel(MRI.get("DBG_METHOD_LABEL"));

        m_go = new JButton(MRI.get("DBG_GO"));
        m_go.setActionCommand(GO);
        m_go.addActionListener(this);
        m_go.setMargin(new Insets(0, 2, 0, 2));

        m_methodCtrl = new MethodTextField();
        m_methodCtrl.setActionCommand(TEXT);
        m_methodCtrl.addActionListener(this);

        m_list.addFocusListener(this);
        m_scrollPane.getViewport().addFocusListener(this);
        m_methodCtrl.addFocusListener(this);
        m_go.addFocusListener(this);

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(m_methodCtrl, BorderLayout.CENTER);
        panel.add(label, (m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST));
        panel.add(m_go, (m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST));

        m_panel.add(m_scrollPane, BorderLayout.CENTER);
        m_panel.add(panel, BorderLayout.SOUTH);

        Util.setAccessible(m_list, getTabText());
        Util.setAccessible(m_methodCtrl, label);
        Util.setAccessible(m_go, m_go.getText());

        Util.setOrientation(m_scrollPane);
        Util.setOrientation(m_list);
        Util.setOrientation(m_methodCtrl, label);
        Util.setOrientation(m_go);
    }

    // Update LAF items of the panel.
    private void lookAndFeelModifications()
    {
        // The context menu class is named in the configuration and is loaded again on each
        // look-and-feel change.
        m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig()
                                                     .getString("methodsContextMenu", null));
        m_contextMenu.init(m_ctxt.getActionGroup());
    }

    public void setMethods(String[] list)
    {
        m_list.setListData(list);
    }

    public String getSelectedMethod()
    {
        String method = m_methodCtrl.getText().trim();

        if (method.length() > 0)
            m_methodCtrl.setText("");

        else if (m_list.getSelectedIndex() >= 0)
            method = (String)m_list.getSelectedValue();

        return method;
    }

    private void clearActionContext()
    {
        // The context is null until init runs, and selection or focus events can fire before that.
        if (m_ctxt != null)
        {
            m_ctxt.enableAction("gometh", false);
            m_ctxt.enableAction("copy", false);
        }
    }

    private void prepareActionContext()
    {
        // Go-to-method and copy are enabled only while the list itself has focus and holds a
        // selection. In any other state both are disabled.
        if (m_list.hasFocus() && !m_list.isSelectionEmpty())
        {
            if (m_ctxt != null)
            {
                m_ctxt.enableAction("gometh", true);
                m_ctxt.enableAction("copy", true);
            }
        }
        else clearActionContext();
    }

    public void init(DebugContext ctxt, TabbedPane tabbedPane)
    {
        super.init(ctxt, tabbedPane);

        lookAndFeelModifications();
        m_ctxt.getManager("lafmgr").addListener(this);

    }

    public void cleanUp()
    {
        // Listeners are removed before the fields are cleared, so no late event can reach a null
        // field.
        m_ctxt.getManager("lafmgr").removeListener(this);

        m_list.removeMouseListener(this);

        m_list.removeFocusListener(this);
        m_scrollPane.getViewport().removeFocusListener(this);

        m_scrollPane = null;
        m_list = null;
        m_contextMenu = null;
        m_methodCtrl = null;
        m_go = null;

        super.cleanUp();
    }

    public void clear(boolean active)
    {
        m_list.setListData(new String[0]);
    }

    public String getHelpId()
    {
        return "dbgmethods_p";
    }

    public String getKey()
    {
        return KEY;
    }

    public JComponent getComponent()
    {
        return m_panel;
    }

    public void setActivePanel(boolean active)
    {
        super.setActivePanel(active);

        if (active)
            prepareActionContext();
        else clearActionContext();
    }

    public boolean canDoCopy()
    {
        return !m_list.isSelectionEmpty();
    }

    public void copy()
    {
        // -- Execution Rules --------------------------------------------------
        // 1) Copies selected text to the clipboard.
        // ---------------------------------------------------------------------

        String text = (String)m_list.getSelectedValue();
        if (text!=null && text.length()>0) {
	        Toolkit tk = Toolkit.getDefaultToolkit();
	        Clipboard cb = tk.getSystemClipboard();
	        cb.setContents(new StringSelection(text), this);
        }
    }

    public boolean canDoFind()
    {
        return true;
    }

    public boolean find(String text)
    {
        // Matching ignores case: both the search text and each method name are upper-cased before
        // a substring test.
        text = text.toUpperCase();

        ListModel model = m_list.getModel();
        int size = model.getSize();

        int index = m_list.getSelectedIndex();

        // The search starts just after the current selection, so running find again moves to the
        // next match. It does not wrap, and returns false once the end of the list is reached.
        if (index == -1)
            index = 0;
        else
            ++index;

        for (int i = index; i < size; i++)
        {
            String method = (String)model.getElementAt(i);

            if (method.toUpperCase().indexOf(text) >= 0)
            {
                m_list.requestFocus();
                m_list.setSelectedIndex(i);
                m_list.ensureIndexIsVisible(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Reloads the context menu when the look and feel changes.
     */
    public void lookAndFeelChanged(LAFEvent evt)
    {
       lookAndFeelModifications();
    }

    /**
     * Override actionPerformed of ActionListener so that the Go to Method
     * button will go to the appropriate method based on the text entered by
     * the user.
     */
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();

        if (command.equals(TEXT) || command.equals(GO))
            m_ctxt.getAction("gometh").run();
    }

    /**
     * Override valueChanged of ListSelectionListener so that the go to method
     * and copy actions are enabled depending on the selection.
     */
    public void valueChanged(ListSelectionEvent evt)
    {
        prepareActionContext();
    }

    /**
     * Method to be used when either a mousePressed event occurs or a
     * mouseReleased event occurs to determine whether a PopupMenu should
     * be displayed or not.
     *
     * @param me   - The MouseEvent that was fired.
     * @return      Whether the PopupMenu was displayed or not.
     */
    private boolean handlePopupMenu(MouseEvent me)
    {
        boolean popup = false;

        if (me.isPopupTrigger())
        {
            Point p = me.getPoint();
            int index = m_list.locationToIndex(p);

            if (index >= 0)
            {
                // This runs before the click moves the selection, so valueChanged updates the
                // actions again once setSelectedIndex changes the selection.
                prepareActionContext();

                // A right-click on an unselected row selects that row first, so the menu acts on
                // the row that was clicked. Clicking an already selected row keeps the selection
                // as it is.
                if (!m_list.isSelectedIndex(index))
                {
                    // Clear the previous list of selected items and add on
                    // only the indices of the current selection.
                    m_list.setSelectedIndex(index);
                }
            }
            else clearActionContext();

            // The menu is shown even when the click misses every row; in that case its actions
            // have just been disabled.
            m_contextMenu.show((JComponent)me.getSource(), me.getX(), me.getY());

            popup = true;
        }

        return popup;
    }

    /**
     * Override mouseClicked of MouseListener so that it does nothing.
     */
    public void mouseClicked(MouseEvent me) {}

    /**
     * Override mousePressed of MouseListener so that the panel becomes active
     * and a double-click on a method runs the go to method action.
     */
    public void mousePressed(MouseEvent me)
    {
        m_ctxt.setActivePanel(this);

        JComponent source = (JComponent)me.getSource();
        source.requestFocus();

        // Some platforms report the popup trigger on press and others on release, so the press and
        // release handlers both check for it.
        if (!handlePopupMenu(me))
        {
            prepareActionContext();

            Point p = me.getPoint();
            int index = m_list.locationToIndex(p);

            // A double-click on a row runs go-to-method. A double-click below the last row does
            // nothing.
            if (me.getClickCount() == 2)
            {
                if (index >= 0)
                    m_ctxt.getAction("gometh").run();
            }
        }
    }

    /**
     * Override mouseReleased of MouseListener to display the PopupMenu if
     * the appropriate action has caused the PopupMenu to appear.
     */
    public void mouseReleased(MouseEvent me)
    {
        handlePopupMenu(me);
    }

    /**
     * Override mouseEntered of MouseListener so that it does nothing when a
     * mouse has entered the double-clickable area.
     */
    public void mouseEntered(MouseEvent me) {}

    /**
     * Override mouseExited of MouseListener so that it does nothing when a
     * mouse has exited the double-clickable area.
     */
    public void mouseExited(MouseEvent me) {}

    /**
     * For ClipboardOwner implementation.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {}

    /**
     * Little class to use as the text field for the Methods panel.
     * The sole purpose to handle the standard key bindings correctly.
     */
    private class MethodTextField extends JTextField
    {
    	public MethodTextField()
    	{
    		super();
    	}

    	protected boolean
    	    processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    	{
    		// Letter and digit key presses count as consumed even when no binding matched, so
    		// typing in the field is not taken as a shortcut by the enclosing window.
    		return super.processKeyBinding(ks, e, condition, pressed) || (pressed && Character.isLetterOrDigit(e.getKeyChar())) ;
    	}
    }
}
