package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Tokenizer;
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
import java.util.ArrayList;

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

public class UnixFilesPanel extends TabPanel
implements LAFListener, DebugConstants, MouseListener, ActionListener,
           ListSelectionListener, ClipboardOwner
{
    /** Panel key */
    public static final String KEY = "files";

    /** Gif filename */
    private static final String GIF = "/com/ibm/iseries/debug/dbg082.gif";

    /** Go button actionCommand */
    private static final String GO = "go";

    /** Text field actionCommand */
    private static final String TEXT = "txt";

    private JPanel m_panel;
    private JList m_list;
    private JScrollPane m_scrollPane;
    private ContextMenu m_contextMenu;
    private FileTextField m_fileCtrl;
    private JButton m_go;

    /**
     * Text field whose key handling also claims plain letter and digit presses.
     */
    private class FileTextField extends JTextField {
      public FileTextField() {
        super();
      }
      /**
       * Override.  See JTextField.processKeyBinding.
       *           A pressed letter or digit key counts as handled even
       *           when no binding processes it.
       * @param    KeyStroke -- ignored
       * @param    KeyEvent -- ignored
       * @param    int -- ignored
       * @param    boolean -- true if key being pressed/down
       * @return   boolean -- valid value indicating what to do with keystroke
       */
      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                          int condition, boolean pressed) {
        // A pressed letter or digit counts as handled even when no binding processes it, so the
        // keystroke is not passed on to other bindings.
        return super.processKeyBinding(ks, e, condition, pressed) ||
               ((pressed) &&
                Character.isLetterOrDigit(e.getKeyChar()));
      }
    }

    /**
     * Constructor.
     */
    public UnixFilesPanel()
    {
        super(MRI.get("DBG_FILES"),
              MRI.getIcon(0, GIF));
        m_panel = new JPanel(new BorderLayout());
        m_list = new JList();
        m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_list.addListSelectionListener(this);
        m_list.addMouseListener(this);
        m_scrollPane = new JScrollPane(m_list);
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        JLabel label = Util.getAccessibleLabel(MRI.get("DBG_FILES_LABEL"));
        m_go = new JButton(MRI.get("DBG_GO"));
        m_go.setActionCommand(GO);
        m_go.addActionListener(this);
        m_go.setMargin(new Insets(0, 2, 0, 2));
        m_fileCtrl = new FileTextField();
        m_fileCtrl.setActionCommand(TEXT);
        m_fileCtrl.addActionListener(this);
        // Focus listeners on the list, viewport, text field and button let the panel track focus
        // across its parts.
        m_list.addFocusListener(this);
        m_scrollPane.getViewport().addFocusListener(this);
        m_fileCtrl.addFocusListener(this);
        m_go.addFocusListener(this);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(m_fileCtrl, BorderLayout.CENTER);
        // Label and button sides swap for right-to-left orientation.
        panel.add(label,  m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
        panel.add(m_go, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);
        m_panel.add(m_scrollPane, BorderLayout.CENTER);
        m_panel.add(panel, BorderLayout.SOUTH);
        Util.setAccessible(m_list, getTabText());
        Util.setAccessible(m_fileCtrl, label);
        Util.setAccessible(m_go, m_go.getText());
        Util.setOrientation(m_scrollPane);
        Util.setOrientation(m_list);
        Util.setOrientation(m_fileCtrl, label);
        Util.setOrientation(m_go);
    }

    /**
     * Handle look-and-feel modifications.
     */
    private void lookAndFeelModifications()
    {
        // The context menu is rebuilt from configuration on every look-and-feel change, so it
        // picks up the new look.
        m_contextMenu = (ContextMenu)Util.loadObject(
                       m_ctxt.getConfig().getString("filesContextMenu", null));
        m_contextMenu.init(m_ctxt.getActionGroup());
    }

    /**
     * Set the files.
     * @param v - list of files
     */
    public void setFiles(ArrayList v) {
      m_list.setListData(v.toArray());
    }

    /**
     * Get the selected files.
     * @return [] - list of selected files
     */
    public String[] getSelectedFiles() {
        String text = m_fileCtrl.getText().trim();
        String[] files =  null;
        if (text.length() > 0) {
          // Names may be separated by spaces, commas or semicolons.
          files = Tokenizer.tokenize(text, " ,;");
          m_fileCtrl.setText("");
        } else {
          Object[] selected = m_list.getSelectedValues();
          files = new String[selected.length];
          for(int i = 0; i < selected.length; ++i)
            files[i] = (String)selected[i];
        }
        return(files);
    }

    /**
     * Clear action context.
     */
    private void clearActionContext()
    {
        if (m_ctxt != null) {
            m_ctxt.enableAction("gosrc", false);
            m_ctxt.enableAction("copy", false);
        }
    }

    /**
     * Prepare action context.
     */
    private void prepareActionContext()
    {
        // Actions are enabled only while the list itself has focus and something is selected;
        // focus on the text field or button disables them.
        if (m_list.hasFocus() && !m_list.isSelectionEmpty()) {
            if (m_ctxt != null) {
                m_ctxt.enableAction("gosrc", true);
                m_ctxt.enableAction("copy", true);
            }
        } else {
            clearActionContext();
        }
    }

    /*
     * TabPanel
     */
    /**
     * Initialize panel.
     * @param ctxt - debug context
     * @param tb - the containing tab board
     */
    public void init(DebugContext ctxt, TabbedPane tb)
    {
        super.init(ctxt, tb);
        lookAndFeelModifications();
        m_ctxt.getManager("lafmgr").addListener(this);
    }

    /**
     * Cleanup.
     */
    public void cleanUp()
    {
        // Listeners are detached before fields are nulled so no later event reaches a half-cleared
        // panel.
        m_ctxt.getManager("lafmgr").removeListener(this);
        m_list.removeMouseListener(this);
        m_list.removeFocusListener(this);
        m_scrollPane.getViewport().removeFocusListener(this);
        m_scrollPane = null;
        m_list = null;
        m_contextMenu = null;
        m_fileCtrl = null;
        m_go = null;
        super.cleanUp();
    }

    /**
     * Clear panel.
     * @param showBusy ignored
     */
    public void clear(boolean showBusy)
    {
        m_list.setListData(new String[0]);
    }

    /**
     * Get the help string id.
     * @return The help string id.
     */
    public String getHelpId()
    {
        return "dbgfiles_p";
    }

    /**
     * Get the key.
     * @return The key.
     */
    public String getKey()
    {
        return KEY;
    }

    /**
     * Get the component for this panel.
     * @return The component for this panel.
     */
    public JComponent getComponent()
    {
        return m_panel;
    }

    /**
     * Set active panel state.
     * @param active true if active
     */
    public void setActivePanel(boolean active)
    {
        super.setActivePanel(active);
        if (active) {
            prepareActionContext();
        } else {
            clearActionContext();
        }
    }

    /**
     * Can do copy.
     * @return true if can do copy
     */
    public boolean canDoCopy()
    {
        return !m_list.isSelectionEmpty();
    }

    /**
     * Do copy.
     */
    public void copy()
    {
        // Selected entries are joined with newlines, with no trailing newline; for example "a" and
        // "b" become "a\nb".
        Object[] selected = m_list.getSelectedValues();
        if (selected != null && selected.length > 0) {
            String s = "";
            for(int i = 0; i < selected.length; i++) {
                s += (String)selected[i];
                if (i+1 < selected.length) s += '\n';
            }
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard cb = toolkit.getSystemClipboard();
            // The panel registers as clipboard owner; losing ownership needs no action.
            cb.setContents(new StringSelection(s), this);
        }
    }

    /**
     * Can do find operation.
     * @return true if find operation is supported
     */
    public boolean canDoFind()
    {
        return true;
    }

    /**
     * Do find operation.
     * @param text - text to find
     * @return true if position found (selection made correctly)
     */
    public boolean find(String text)
    {
        String upperText = text.toUpperCase();
        ListModel model = m_list.getModel();
        int size = model.getSize();
        int index = m_list.getSelectedIndex();
        if (index == -1) {
            index = 0;
        } else {
            index++;
        }
        for(int i = index; i < size; i++) {
            if (((String)model.getElementAt(i)).toUpperCase().indexOf(upperText) >= 0) {
                m_list.requestFocus();
                m_list.setSelectedIndex(i);
                m_list.ensureIndexIsVisible(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Ownership.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

    /*
     * LAFListener interface.
     */
    /**
     * Process look-and-feel changed event.
     * @param e look-and-feel changed event
     */
    public void lookAndFeelChanged(LAFEvent e)
    {
        lookAndFeelModifications();
    }

    /*
     * ActionListener interface.
     */
    /**
     * Action event.
     * @param e action event
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Pressing Enter in the text field and pressing Go both run the same "gosrc" action.
        if (cmd.equals(TEXT) || cmd.equals(GO)) {
            m_ctxt.getAction("gosrc").run();
        }
    }


    /*
     * ListSelectionListener interface.
     */
    /**
     * Value changed event.
     * @param e value changed event
     */
    public void valueChanged(ListSelectionEvent e)
    {
        prepareActionContext();
    }

    /*
     * MouseListener interface.
     */
    /**
     * Handle popup menu triggering.
     * @param me mouse event
     * @return whether consumed
     */
    private boolean handlePopupMenu(MouseEvent me)
    {
        boolean ret = false;
        if (me.isPopupTrigger()) {
            Point p = me.getPoint();
            int i = m_list.locationToIndex(p);
            // Right-clicking an unselected entry selects only it, while clicking inside an
            // existing selection keeps the whole selection. Clicking empty space disables the
            // actions but still shows the menu.
            if (i >= 0) {
                prepareActionContext();
                if (!m_list.isSelectedIndex(i)) {
                    m_list.setSelectedIndex(i);
                }
            } else {
                clearActionContext();
            }
            m_contextMenu.show((JComponent)me.getSource(), me.getX(), me.getY());
            ret = true;
        }
        return ret;
    }

    /**
     * Mouse pressed.
     * @param me mouse event
     */
    public void mousePressed(MouseEvent me)
    {
        // Pressing makes this the active panel and focuses the source before actions are
        // evaluated, since action enabling depends on list focus.
        m_ctxt.setActivePanel(this);
        ((JComponent)me.getSource()).requestFocus();
        if (!handlePopupMenu(me)) {
            prepareActionContext();
            Point p = me.getPoint();
            int i = m_list.locationToIndex(p);
            // A double click on an entry opens its source; a double click below the last entry
            // does nothing.
            if (me.getClickCount() == 2 && i >= 0) {
                m_ctxt.getAction("gosrc").run();
            }
       }
    }

    /**
     * Mouse released.
     * @param me mouse event
     */
    public void mouseReleased(MouseEvent me)
    {
        handlePopupMenu(me);
    }

    /**
     * Mouse clicked.
     * @param me mouse event
     */
    public void mouseClicked(MouseEvent me)
    {
    }

    /**
     * Mouse entered.
     * @param me mouse event
     */
    public void mouseEntered(MouseEvent me)
    {
    }

    /**
     * Mouse exited.
     * @param me mouse event
     */
    public void mouseExited(MouseEvent me)
    {
    }
}
