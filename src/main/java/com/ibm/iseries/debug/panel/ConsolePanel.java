/*
 * Provides the debugger's console tab: a read-only text area shows logged messages, and an
 * editable history combo box accepts commands typed by the user. A command runs when the Go button
 * is pressed or when the combo box reports a selected item; F9 and Shift+F9 step through the
 * history. executeCmd picks a view and line number, expands short prefixes, sends either an SQL
 * eval request or a plain command request, and then asks the variable and memory managers to
 * refresh. init must run before any command, because the managers and the context menu are fetched
 * there; cleanUp unregisters the listeners and drops all component references.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.listener.CursorListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.request.CommandRequest;
import com.ibm.iseries.debug.request.CommandRequestSQLEval;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugComboBox;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class ConsolePanel extends TabPanel implements
                                           CursorListener,
                                           LAFListener,
                                           MouseListener,
                                           ActionListener
{
  public static final String KEY = "console";
  private static final String GIF = "/com/ibm/iseries/debug/dbg020.gif";

  private static final String CMD = "cmd";
  private static final String GO = "go";
  private static final String PREV = "prev";
  private static final String NEXT = "next";
  /**
   * Passed to the DebugComboBox superclass constructor by ConsoleCmd.
   */
  private static final int HISTORY_COUNT = 40;

  private ContextManager m_ctxtMgr;
  private VariableManager m_varMgr;
  private MemoryManager m_memMgr;

  private JPanel m_panel = new JPanel(new BorderLayout());
  private JScrollPane m_scrollPane;
  private ConsoleText m_text = new ConsoleText();
  private ConsoleCmd m_cmd;
  private JButton m_go;
  private ContextMenu m_contextMenu;

  /**
   * Set after a command is sent and reset by the next logMsg, which also clears the
   * running-command message from the message bar.
   */
  private boolean m_cmdIssued;
  /**
   * Cached on mouse release and reset by clear; canDoCopy reports it, so copy is only offered
   * after a mouse selection.
   */
  private boolean m_hasSelection;

  public ConsolePanel()
  {
    super(MRI.get("DBG_CONSOLE"),
          MRI.getIcon(0, GIF));
    // Mouse events on the text area drive the context menu, caret visibility and the
    // selection-dependent actions.
    m_text.addMouseListener(this);
    m_scrollPane = new JScrollPane(m_text);
    m_cmd = new ConsoleCmd();
    m_cmd.setRenderer(new DummyRenderer());
    m_cmd.setEditable(true);
    // WHEN_IN_FOCUSED_WINDOW lets F9 work wherever focus is in the window; the key stroke arrives
    // at actionPerformed as the PREV action command.
    m_cmd.registerKeyboardAction(this, PREV,
                                 KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
    m_cmd.registerKeyboardAction(this, NEXT,
                                 KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.SHIFT_MASK),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);

    JPanel panel = new JPanel(new BorderLayout(5, 0));
    JLabel label = Util.getAccessibleLabel(MRI.get("DBG_COMMAND_LABEL"));
    m_go = new JButton(MRI.get("DBG_GO"));
    m_go.setActionCommand(GO);
    m_go.addActionListener(this);
    m_go.setMargin( new Insets(0, 2, 0, 2) );
    m_go.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent evt)
      {
        //--------------------------------------------------
        // This is to prevent the auto-exec of commands when
        // the action event of the command combo box triggers
        // the execution of a command.
        //--------------------------------------------------
        m_cmd.setCanExecuteCmd(false);
      }

      public void mouseReleased(MouseEvent evt)
      {
        // Re-enabled on release so that later selections made in the combo box execute again.
        m_cmd.setCanExecuteCmd(true);
      }
    });

    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(m_cmd, BorderLayout.CENTER);
    // The label and the Go button swap sides according to m_isLtoR, so the row mirrors for
    // right-to-left layouts.
    panel.add(label, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
    panel.add(m_go, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);

    m_panel.add(m_scrollPane, BorderLayout.CENTER);
    m_panel.add(panel, BorderLayout.SOUTH);
    // These focus listeners are removed again in cleanUp.
    m_text.addFocusListener(this);
    m_cmd.addFocusListener(this);
    m_go.addFocusListener(this);

    Util.setAccessible(m_panel, m_name);
    Util.setAccessible(m_text, m_name);
    Util.setAccessible(m_cmd, label);
    Util.setOrientation(m_cmd);
    Util.setOrientation(m_cmd.getEditor().getEditorComponent());
    Util.setOrientation(m_scrollPane);
    Util.setOrientation(label);
    Util.setOrientation(m_go);
  }

  private void lookAndFeelModifications()
  {
    // The context menu class is named by the "consoleContextMenu" configuration value and loaded
    // by name; this uses m_ctxt, so it can only run after super.init, and it runs again on each
    // look-and-feel change to rebuild the menu.
    m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig().getString("consoleContextMenu", null));
    m_contextMenu.init(m_ctxt.getActionGroup());
  }

  /**
   * clearAll is ignored; the selection flag is reset because clearing the text removes any
   * selection.
   */
  public void clear(boolean clearAll)
  {
    m_text.clear();
    m_hasSelection = false;
  }

  public void logMsg(String str)
  {
    m_text.logMsg(str);
    if (m_cmdIssued)
    {
      m_cmdIssued = false;
      m_ctxt.clearMessage();
    }
  }

  private void prevCommand()
  {
    // The index is incremented and wraps from the last item back to 0; with 5 items, index 4
    // becomes 0. With no selection the index is -1, so the first item is selected.
    int index = m_cmd.getSelectedIndex();
    if (index == m_cmd.getItemCount()-1)
    {
      m_cmd.setSelectedIndex(0);
    }
    else
    {
      m_cmd.setSelectedIndex(index+1);
    }
    // Focus returns to the combo box so the recalled command can be edited or run at once.
    m_cmd.requestFocus();
  }

  private void nextCommand()
  {
    int index = m_cmd.getSelectedIndex();
    // The index is decremented and wraps from 0 to the last item; with 5 items, index 0 becomes 4.
    if (index == 0)
    {
      m_cmd.setSelectedIndex(m_cmd.getItemCount()-1);
    }
    else
    {
      m_cmd.setSelectedIndex(index-1);
    }
    m_cmd.requestFocus();
  }

  private void executeCmd(String cmd)
  {
    // An empty command sends nothing and leaves the message bar unchanged.
    if (cmd.length() == 0)
    {
      return;
    }

    int ln;
    String viewId = m_ctxt.getDesktop().getActiveViewId();
    if (viewId.length() == 0)
    {
      viewId = m_ctxtMgr.getContextViewId();
      ln = m_ctxtMgr.getContextLineNum();
      if (viewId.length() == 0)
      {
        return;
      }
    }
    else
    {
      if (viewId.equals(m_ctxtMgr.getContextViewId()))
      {
        ln = m_ctxtMgr.getContextLineNum();
      }
      else
      {
        ln = 1;
      }
    }

    // Prefix expansion ignores case, but the rest of the command keeps its case: "ev myVar" gives
    // prefix "EV " and becomes "EVAL myVar". A 3-character input such as "br " fails the length
    // test and is sent as typed.
    if (cmd.length() > 3)
    {
      String prefix = cmd.substring(0, 3).toUpperCase();
      if (prefix.equals("EV "))
      {
        cmd = "EVAL " + cmd.substring(3);
      }
      else if (prefix.equals("BR "))
      {
        cmd = "BREAK " + cmd.substring(3);
      }
    }

    m_ctxt.setMessage(MRI.get("DBG_RUNNING_CMD"));

    //--------------------------------------------------------
    // Supported SQL eval commands on an SQL root view are sent
    // as an SQL eval request with that view as context.
    //--------------------------------------------------------
    PgmManager mgr = (PgmManager)m_ctxt.getManager("pgmmgr");
    // All four conditions must hold; the null check on mgr comes before getView so a missing
    // program manager falls through to a plain command request.
    if ( m_ctxt.isSupported( DebugContext.SQL_EVAL, m_ctxt.getSystemVersion() )
         && CommandRequestSQLEval.isSupportedSQLEvalCommand( cmd )
         && mgr != null
         && mgr.getView(viewId).isSQLRoot() )
    {
      // The display mask is combined by bitwise OR with MASK_FROM_SQLEVAL.
      CommandRequestSQLEval r = new CommandRequestSQLEval(m_ctxt.getVariableDisplayMask()
                                                          | CommandRequestSQLEval.MASK_FROM_SQLEVAL,
                                                          viewId, ln, cmd);
      m_ctxt.sendRequest(r);
    }
    else
    {
      CommandRequest r = new CommandRequest(viewId, ln, cmd);
      m_ctxt.sendRequest(r);
    }

    //----------------------------------------------------
    // The message bar is cleared when the next message is
    // logged rather than on the command reply.
    //----------------------------------------------------
    m_cmdIssued = true;

    //--------------------------------------------------------
    // Notify the variable and memory panels
    //--------------------------------------------------------
    if (m_varMgr != null)
    {
      // Refreshes are fired right after sending, without waiting for the reply; each manager is
      // skipped if the context did not supply it.
      m_varMgr.fireVariableEvent(new VariableEvent(this, VariableEvent.REFRESH));
    }
    if (m_memMgr != null)
    {
      m_memMgr.fireMemoryEvent(new MemoryEvent(this, MemoryEvent.REFRESH));
    }
  }

  /**
   * super.init must come first because it provides m_ctxt, which everything below uses.
   */
  public void init(DebugContext ctxt, TabbedPane tp)
  {
    super.init(ctxt, tp);
    lookAndFeelModifications();
    m_ctxtMgr = (ContextManager)m_ctxt.getManager("ctxtmgr");
    m_varMgr = (VariableManager)m_ctxt.getManager("varmgr");
    m_memMgr = (MemoryManager)m_ctxt.getManager("memmgr");
    m_ctxt.getManager("cursormgr").addListener(this);
    m_ctxt.getManager("lafmgr").addListener(this);
  }

  /**
   * Listeners are removed before the references are nulled; after this the panel cannot be used
   * again.
   */
  public void cleanUp()
  {
    m_ctxt.getManager("cursormgr").removeListener(this);
    m_ctxt.getManager("lafmgr").removeListener(this);
    m_text.removeFocusListener(this);
    m_cmd.removeFocusListener(this);
    m_go.removeFocusListener(this);
    m_ctxtMgr = null;
    m_varMgr = null;
    m_memMgr = null;
    m_panel = null;
    m_scrollPane = null;
    m_text = null;
    m_cmd = null;
    m_go = null;
    m_contextMenu = null;
    super.cleanUp();
  }

  public String getHelpId()
  {
    return "dbgcon_p";
  }

  public String getKey()
  {
    return KEY;
  }

  public JComponent getComponent()
  {
    return m_panel;
  }

  public void setActivePanel(boolean set)
  {
    super.setActivePanel(set);
    // The clear-console action is enabled only while this panel is the active one.
    m_ctxt.enableAction("clrcon", set);
  }

  public boolean canDoCopy()
  {
    return m_hasSelection;
  }

  public void copy()
  {
    m_text.copy();
  }

  public boolean canDoCopyPanel()
  {
    return true;
  }

  public void copyPanel()
  {
    // The whole text stays selected after copying.
    m_text.selectAll();
    m_text.copy();
  }

  public boolean canDoFind()
  {
    return (m_text.getLineCount() > 0);
  }

  public boolean find(String findStr)
  {
    // The search ignores case and wraps around to the start of the text.
    return m_text.find(findStr, false, true);
  }

  public void postCursor(int type)
  {
    // Cursor types other than DEFAULT and CLOCK leave the cursor unchanged.
    switch (type)
    {
      case CursorManager.DEFAULT :
        m_text.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        break;
      case CursorManager.CLOCK :
        m_text.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        break;
    }
  }

  public void lookAndFeelChanged(LAFEvent evt)
  {
    lookAndFeelModifications();
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals(GO))
    {
      executeCmd(m_cmd.getItem());
    }
    else if (cmd.equals(PREV))
    {
      prevCommand();
    }
    else if (cmd.equals(NEXT))
    {
      nextCommand();
    }
  }

  private boolean handlePopupMenu(MouseEvent evt)
  {
    boolean popup = false;
    if (evt.isPopupTrigger())
    {
      // The caret is moved to the clicked point before the menu is shown; viewToModel gives -1
      // when no position maps, and then the caret stays where it was.
      int cp = m_text.viewToModel(evt.getPoint());
      if (cp >= 0)
      {
        m_text.setCaretPosition(cp);
      }
      m_contextMenu.show((JComponent)evt.getSource(), evt.getX(), evt.getY());
      popup = true;
    }
    return popup;
  }

  // public for MouseListener
  public void mousePressed(MouseEvent evt)
  {
    // A press makes this the active panel and shows the caret, which the read-only text area may
    // have hidden. The popup is checked on both press and release, because platforms differ on
    // which of the two is the popup trigger.
    m_ctxt.setActivePanel(this);
    if (!m_text.getCaret().isVisible())
    {
      m_text.getCaret().setVisible(true);
    }
    handlePopupMenu(evt);
  }

  // public for MouseListener
  public void mouseReleased(MouseEvent evt)
  {
    // The selection state is recomputed after each release and pushed to the selection-dependent
    // actions.
    m_hasSelection = m_text.hasSelection();
    m_ctxt.getActionGroup().enableSelectionActions(m_hasSelection);
    handlePopupMenu(evt);
  }

  public void mouseClicked(MouseEvent evt) {}
  public void mouseEntered(MouseEvent evt) {}
  public void mouseExited(MouseEvent evt) {}

  public class ConsoleCmd  extends DebugComboBox
  {
    /**
     * Written by the Go button's mouse handlers and read by itemSelected, so a selection made
     * while Go is held down does not execute.
     */
    private volatile boolean canExecuteCmd = true;

    public ConsoleCmd()
    {
      super(HISTORY_COUNT);
    }

    /**
     * Reapplies the fixed-pitch font after a look-and-feel change, which would otherwise reset it.
     */
    public void updateUI()
    {
      super.updateUI();
      setFont(SettingsManager.getFixedPitchFont());
    }

    protected void itemSelected(String item)
    {
      if (canExecuteCmd)
      {
        executeCmd(item);
      }
    }

    public void setCanExecuteCmd(boolean canExecuteCmd)
    {
      this.canExecuteCmd = canExecuteCmd;
    }
  }

  public class ConsoleText extends JTextArea
  {
    private int m_fontHeight = 0;

    public ConsoleText()
    {
      super();
      setEditable(false);
      m_fontHeight = getFontMetrics(getFont()).getHeight();
      setNextFocusableComponent(m_cmd);
    }

    public void clear()
    {
      setText("");
    }

    public void logMsg(String str)
    {
      // Each message ends up on its own line, and the caret moves to the end so the scroll pane
      // follows the newest output.
      if (str.endsWith("\n"))
      {
        append(str);
      }
      else
      {
        append(str + "\n");
      }
      setCaretPosition(getDocument().getLength());
    }

    public boolean hasSelection()
    {
      return getSelectionStart() != getSelectionEnd();
    }

    /**
     * The search starts at the caret, and select leaves the caret after the match, so repeated
     * calls step forward. Example: for text "abc abc" with the caret at 5, searching "abc" fails
     * from 5, wraps to 0, and selects 0 to 3. When nothing matches, the caret is reset to 0, so
     * the next search begins at the top.
     */
    public boolean find(String str, boolean matchCase, boolean wrapAround)
    {
      String src;
      int start = -1;
      if (str != null && str.length() > 0)
      {
        if (!matchCase)
        {
          src = getText().toUpperCase();
          str = str.toUpperCase();
        }
        else
        {
          src = getText();
        }

        int pos = getCaretPosition();
        start = src.indexOf(str, getCaretPosition());
        // The search wraps to the start only when wrapAround is set and it did not already begin at
        // 0, so the text is never scanned twice.
        if ( (start < 0) &&
             (wrapAround) && 
             (pos > 0) )
        {
          start = src.indexOf(str, 0);
        }
        if (start >= 0)
        {
          requestFocus();
          select(start, start + str.length());
        }
        else
        {
          setCaretPosition(0);
        }
      }
      return (start >= 0);
    }

    /**
     * Returning false lets Tab and Shift+Tab move focus out of the text area.
     */
    public boolean isManagingFocus()
    {
      return false;
    }

    public void updateUI()
    {
      super.updateUI();
      setFont(SettingsManager.getFixedPitchFont());
    }
  }

  /**
   * Adds nothing to DefaultListCellRenderer; the constructor installs it as the command combo
   * box's renderer.
   */
  private class DummyRenderer extends DefaultListCellRenderer
  {
    public DummyRenderer()
    {
    }
  }

}
