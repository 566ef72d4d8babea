/*
 * Shows a modal dialog where the user types a command filter and a user filter, then lists the
 * matching processes in a read-only, single-selection, four-column table so one can be picked by
 * PID. The constructor builds the controls and runs a first search right away. doSearch checks the
 * filters, shows the busy clock and sends a UnixListProcessRequest through the debug window. The
 * descriptor list comes back through setProcesses, which refreshes the table and hides the clock.
 * Header clicks change the class-wide sort mode of UnixProcessDescriptor and re-sort the shared
 * list in place. doOk stores the chosen row, which getPID later reads.
 */
package com.ibm.iseries.unix.dialog;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.UnixProcessDescriptor;
import com.ibm.iseries.unix.request.UnixListProcessRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/********************************************************************/
/*                                                                  */
/* UNIXBROWSEPROCESSDIALOG - UNIX Browse Process Dialog             */
/*                                                                  */
/* This is the dialog the user uses to browse for a process.  It    */
/* displays the search criteria (command and user) and the search   */
/* results.                                                         */
/*                                                                  */
/********************************************************************/

public class UnixBrowseProcessDialog extends Dialog implements MouseListener,
    ListSelectionListener
{

  /**
   * Logical column ids. A view column index is turned into one of these through m_columns, so the
   * model and the header sort never depend on the on-screen order.
   */
  private static final int COL_COUNT = 4;
  private static final int USER_COL = 0;
  private static final int PID_COL = 1;
  private static final int PPID_COL = 2;
  private static final int CMD_COL = 3;

  /**
   * Action commands set on the two combo boxes and the search button and routed in
   * actionPerformed.
   */
  private static final String PROCESS = "process";
  private static final String USER = "user";
  private static final String SEARCH = "search";

  private DebugWindow m_wnd;                                          
  private SettingsManager m_settingsMgr;                              
  private JPanel m_panel;                                             
  private JPanel m_basePanel;                                         
  private JPanel m_labelPanel;                                        
  private JPanel m_ctrlPanel;                                         
  private JPanel m_buttonPanel;                                       
  private JPanel m_tablePanel;                                        
  private JComboBox m_processCtrl;                                    
  private JComboBox m_userCtrl;                                       
  private JButton m_searchButton;                                     
  private JScrollPane m_tableScroll;                                  
  private TblModel m_tableModel;                                      
  private Tbl m_table;                                                
  private JTableHeader m_tableHeader;                                 
  /**
   * UnixProcessDescriptor list shared by the table model, the header sort and getPID; it stays
   * null until setProcesses is first called.
   */
  private ArrayList m_process;                                        
  /**
   * Index into m_process, written only by doOk, so getPID names the row that was selected when OK
   * was accepted.
   */
  private int m_processIndex;                                         
  /**
   * Maps each view column index to a logical column id; it is identity for left-to-right and
   * reversed otherwise.
   */
  private int[] m_columns;                                            
                                                                      
                                                                      
  //*******************************************************************
  /**
   * Constructor.
   *
   * @param  wnd        The debug window.
   * @param  parent     The parent dialog box.
   * @param  settingsMgr The setting manager.
   * @param  defaultUser The id of the current user
  **/

  public UnixBrowseProcessDialog(DebugWindow wnd,
                                 JDialog parent,
                                 SettingsManager settingsMgr,
                                 String defaultUser)
  {                               

    // Modal dialog owned by the parent dialog; the last argument is the help id.
    super(parent, MRI.get("DBG_BROWSE_PROCESS_DIALOG_TITLE"), true,
          "dbgbrowseproc");

    m_wnd            = wnd;
    m_settingsMgr    = settingsMgr;

    m_columns = new int[COL_COUNT];
    // m_isLtoR comes from the Dialog base class. In right-to-left mode view column 0 holds CMD_COL
    // and view column 3 holds USER_COL, so the column order is mirrored.
    if(m_isLtoR)
    {
        m_columns[USER_COL] = USER_COL; 
        m_columns[PID_COL]  = PID_COL; 
        m_columns[PPID_COL] = PPID_COL; 
        m_columns[CMD_COL]  = CMD_COL;
    }
    else                                        
    {                                           
        m_columns[USER_COL] = CMD_COL; 
        m_columns[PID_COL]  = PPID_COL; 
        m_columns[PPID_COL] = PID_COL; 
        m_columns[CMD_COL]  = USER_COL;
    }                                           

    m_panel          = new JPanel(new BorderLayout());
    m_basePanel      = new JPanel(new BorderLayout());
    m_labelPanel     = new JPanel(new GridLayout(0, 1, 0, 3));
    m_ctrlPanel      = new JPanel(new GridLayout(0, 1, 0, 3));
    m_buttonPanel    = new JPanel();
    m_tablePanel     = new JPanel(new BorderLayout());

    m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
    m_basePanel.setBorder(
         getTitledBorder(MRI.get("DBG_ENTER_SEARCH_CRITERIA")));
    m_labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
    m_ctrlPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
    m_buttonPanel.setBorder(getEmptyBorder(3, 10, 10, 10));

    // Must run before doSearch, which reads the two combo boxes this call creates.
    addComponents(defaultUser);
    m_panel.add(m_basePanel, "North");
    m_panel.add(m_tablePanel, "Center");
    m_panel.add(defaultButtons(MRI.get("DBG_OK")), "South");

    setContentPane(m_panel);
    // The first search uses the saved criteria, so the table fills without user input; bad
    // criteria only beep and focus the faulty box.
    doSearch();
  }


  //*******************************************************************
  /**
   * Cleanup.
  **/

  public void cleanUp()
  {
    super.cleanUp();

    m_wnd           = null;
    m_settingsMgr   = null;
    m_panel         = null;
    m_basePanel     = null;
    m_labelPanel    = null;
    m_ctrlPanel     = null;
    m_buttonPanel   = null;
    m_tablePanel    = null;
    m_processCtrl   = null;
    m_userCtrl      = null;
    m_searchButton  = null;
    m_tableScroll   = null;
    m_tableModel    = null;
    m_table         = null;
    m_tableHeader   = null;
  }


  //*******************************************************************
  /**
   * Add components to the dialog.
   *
   * @param  defaultUser The default user.
  **/

  private void addComponents(String defaultUser)
  {
    JLabel commandLabel = Util.getAccessibleLabel(MRI.get("DBG_COMMAND_LABEL"));
    JLabel userLabel = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
    m_labelPanel.add(commandLabel);
    m_labelPanel.add(userLabel);

    // The formatted login user is both a fixed choice in the user box and the fallback when no
    // browseUser setting was saved.
    String curUser = Util.firstUpper(defaultUser);
    Settings settings = m_settingsMgr.getUserConfig();
    String all = MRI.get("DBG_ALL");
    // Criteria saved by the last accepted doOk; the localized all word is the fallback for the
    // command.
    String defProcess = settings.getString("browseProcess", all);
    String defUser = settings.getString("browseUser", curUser);
    m_processCtrl = new JComboBox();
    // Sets the combo's list renderer to a DefaultListCellRenderer subclass that adds nothing of
    // its own.
    m_processCtrl.setRenderer(new DummyRenderer());
    m_processCtrl.setEditable(true);
    m_processCtrl.addItem(all);
    // On an editable combo this can show text that is not among the items, such as a command saved
    // earlier.
    m_processCtrl.setSelectedItem(defProcess);
    m_processCtrl.setActionCommand(PROCESS);
    // The listener is added after setSelectedItem, so putting in the saved value does not start an
    // extra search.
    m_processCtrl.addActionListener(this);
    m_userCtrl = new JComboBox();
    m_userCtrl.setRenderer(new DummyRenderer());
    m_userCtrl.setEditable(true);
    m_userCtrl.addItem(all);
    m_userCtrl.addItem(curUser);
    m_userCtrl.setSelectedItem(defUser);
    m_userCtrl.setActionCommand(USER);
    m_userCtrl.addActionListener(this);
    m_ctrlPanel.add(m_processCtrl);
    m_ctrlPanel.add(m_userCtrl);

    String searchButtonLabel = MRI.get("DBG_SEARCH");
    // Its SEARCH command sends a new request, the same path as pressing Enter in either combo box.
    JButton searchButton = new JButton(searchButtonLabel);
    searchButton.setActionCommand(SEARCH);
    searchButton.addActionListener(this);
    m_buttonPanel.add(searchButton);

    // Stacks a blank line over the results label; it sits above the table scroll pane.
    JPanel tableHeader = new JPanel(new GridLayout(0, 1, 0, 3));
    JLabel blank = new JLabel(" ");
    String found = MRI.get("DBG_PROCESSES_FOUND_LABEL");
    JLabel labelComp = Util.getAccessibleLabel(found);
    tableHeader.setOpaque(true);
    tableHeader.add(blank);
    tableHeader.add(labelComp);

    m_tableModel = new TblModel();
    m_table = new Tbl(m_tableModel);
    m_tableHeader = m_table.getTableHeader();
    m_tableScroll = new JScrollPane(m_table);
    m_tablePanel.add(tableHeader, "North");
    m_tablePanel.add(m_tableScroll, "Center");
    // Single selection makes getSelectedRow in doOk name the only chosen process.
    m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_tableScroll.getViewport().setBackground(m_table.getBackground());
    m_tablePanel.setBackground(m_table.getBackground());
    // The selection listener drives the OK button; the mouse listeners handle double-click on rows
    // and sorting on header clicks.
    m_table.getSelectionModel().addListSelectionListener(this);
    m_table.addMouseListener(this);
    m_tableHeader.addMouseListener(this);

    Util.setAccessible(m_processCtrl, commandLabel);
    Util.setAccessible(m_userCtrl, userLabel);
    Util.setAccessible(searchButton, searchButtonLabel);
    Util.setOrientation(m_processCtrl, commandLabel);
    Util.setOrientation(m_userCtrl, userLabel);
    Util.setOrientation(searchButton);
    Util.setOrientation(labelComp);
    Util.setOrientation(m_tableScroll);
    Util.setOrientation(m_processCtrl.getEditor().getEditorComponent());
    Util.setOrientation(m_userCtrl.getEditor().getEditorComponent());

    // Labels sit on the reading-start side and the search button on the opposite side, mirrored
    // for right-to-left.
    m_basePanel.add(m_labelPanel, m_isLtoR ? "West" : "East");
    m_basePanel.add(m_ctrlPanel, "Center");
    m_basePanel.add(m_buttonPanel, m_isLtoR ? "East" : "West");

    listenForEscape(m_panel);
    listenForEscape(m_table);
  }


  //*******************************************************************
  /**
   * Returns the process ID.
   *
   * @return The process ID.
  **/

  public String getPID()
  {
    // Throws if no list has arrived yet or the index is out of range; it is meant to be read after
    // doOk closes the dialog.
    return ((UnixProcessDescriptor)m_process.get(m_processIndex)).getPID();
  }


  //*******************************************************************
  /**
   * Set the list of process.
   *
   * @param  process The list of process.
  **/

  public void setProcesses(ArrayList process)
  {
    // Replaces the list reference; the model reads it on demand, so firing the change makes the
    // table query it again.
    m_process = process;
    m_tableModel.fireTableDataChanged();
    // OK stays enabled only if the list is not empty and a row is still selected, e.g. an empty
    // result disables it.
    m_doItButton.setEnabled(m_process.size() > 0 &&
                            m_table.getSelectedRowCount() > 0);
    // Pairs with the postClock in doSearch when the request was sent.
    retractClock();
  }


  //*******************************************************************
  /**
   * Select the combo box value.
   *
   * @param  comboBox The combo box.
  **/

  private void selectComboBox(JComboBox comboBox)
  {
    ComboBoxEditor editor = comboBox.getEditor();
    // Focuses the box and selects its whole text so the user can type a new value over the
    // rejected one.
    comboBox.requestFocus();

    if (editor != null)
    {
      Component component = editor.getEditorComponent();

      if (component != null && component instanceof JTextField)
      {
        ((JTextField)component).selectAll();
      }
    }
  }


  //*******************************************************************
  /**
   * The OK / Done button was pushed.  Save the options.
  **/

  public void doOk()
  {
    // With no selected row nothing happens and the dialog stays open.
    int row = m_table.getSelectedRow();

    if (row >= 0)
    {
      m_processIndex = row;
      // Saves the current combo text, which may have been edited since the search that filled the
      // table.
      String process = ((String)m_processCtrl.getSelectedItem()).trim();
      String user = ((String)m_userCtrl.getSelectedItem()).trim();
      Settings settings = m_settingsMgr.getUserConfig();
      settings.setString("browseProcess", process);
      settings.setString("browseUser", user);
      // Marks the dialog accepted before closing so the caller can read getPID.
      setCanceled(false);
      dispose();
    }
  }


  //*******************************************************************
  /**
   * Send the list request.
  **/

  private void doSearch()
  {
    String process  = ((String)m_processCtrl.getSelectedItem()).trim();
    String user  = ((String)m_userCtrl.getSelectedItem()).trim();
    String allUp = MRI.get("DBG_ALL").toUpperCase();
    UnixListProcessRequest request;

    // Blank text or text starting with '*' is rejected, so typing *ALL directly beeps; the
    // localized all word must be used.
    if (process.length() == 0 || process.startsWith("*"))
    {
      selectComboBox(m_processCtrl);
      getToolkit().beep();
    }
    else
    {
      // The all word matches in any case, e.g. its lower-case form also becomes *ALL.
      if (process.toUpperCase().equals(allUp))
      {
        process = "*ALL";
      }

      // The user box is checked only once the command passes, so one search flags at most one box.
      if (user.length() == 0 || user.startsWith("*"))
      {
        selectComboBox(m_userCtrl);
        getToolkit().beep();
      }
      else
      {
        if (user.toUpperCase().equals(allUp))
        {
          user = "*ALL";
        }

        // The clock stays up until setProcesses retracts it, or until the send below fails.
        postClock();

        // Build a UnixListProcessRequest and send it to server.

        request = new UnixListProcessRequest(process, user);

        // If the request cannot be sent, no reply will call setProcesses, so the clock is removed
        // here.
        if (!m_wnd.sendRequest(request))
        {
          retractClock();
        }
      }
    }
  }


  //*******************************************************************
  /**
   * Report an action event in a listener.
   *
   * @param  ae The action event.
  **/

  public void actionPerformed(ActionEvent ae)
  {
    // The base class handles the common dialog buttons first.
    super.actionPerformed(ae);

    String cmd = ae.getActionCommand();

    // "doit" is the OK button's command; it takes the same path as a double-click on a row.
    if (cmd.equals("doit"))
    {
      doOk();
    }
    else if (cmd.equals(SEARCH))
    {
      doSearch();
    }
    else if (cmd.equals(PROCESS) || cmd.equals(USER))
    {
      // A combo fires actions while the user moves through its open popup, so a search runs only
      // when the popup is closed, e.g. on Enter in the editor.
      if (!((JComboBox)ae.getSource()).isPopupVisible())
      {
        doSearch();
      }
    }
  }


  //*******************************************************************
  /**
   * Listener for table/header mouse pressed event.
   *
   * @param  me The mouse event.
  **/

  public void mousePressed(MouseEvent me)
  {
    // The second press of a double-click accepts the row under the selection, like OK.
    if (me.getSource() == m_table)
    {
      if (me.getClickCount() == 2)
      {
        doOk();
      }
    }
    else if(me.getSource() == m_tableHeader)
    {
      // Turns the click point into a view column, which m_columns maps to a logical id below.
      int col = m_tableHeader.columnAtPoint(me.getPoint());
      int sortBy = -1;

      // Map the clicked column to the descriptor's sort mode.
      switch(m_columns[col])
      {
        // Each logical column selects the matching descriptor sort mode, whatever its position on
        // screen.
        case USER_COL:  sortBy = UnixProcessDescriptor.SORT_USER;
                        break;
        case PID_COL:   sortBy = UnixProcessDescriptor.SORT_PID;
                        break;
        case PPID_COL:  sortBy = UnixProcessDescriptor.SORT_PPID;
                        break;
        case CMD_COL:   sortBy = UnixProcessDescriptor.SORT_CMD;
                        break;
        default:
                        break;
      }

      // Only a change of sort column re-sorts; clicking the same header again does not re-sort or
      // reverse the order.
      if(sortBy != UnixProcessDescriptor.getSortMode())
      {
        // The sort mode is static on UnixProcessDescriptor, so it also holds for every later
        // result and every other list of descriptors.
        UnixProcessDescriptor.setSortMode(sortBy);

        // With zero or one row the order cannot change, so only the mode is stored.
        if(m_table.getRowCount() > 1)
        {
          // Sorts the shared list in place with the descriptors' natural order, which follows the
          // sort mode just set.
          Collections.sort(m_process);
          // Row indices now point to other processes, so the old selection is dropped;
          // valueChanged then disables OK.
          m_table.clearSelection();
          m_tableModel.fireTableDataChanged();
        }
      }
    }
  }


  //*******************************************************************
  /**
   * Listener for table mouse released events.
   *
   * @param  me The mouse event.
  **/

  public void mouseReleased(MouseEvent me) { }


  //*******************************************************************
  /**
   * Listener for table mouse clicked events.
   *
   * @param  me The mouse event.
  **/

  public void mouseClicked(MouseEvent me) { }


  //*******************************************************************
  /**
   * Listener for table mouse entered events.
   *
   * @param  me The mouse event.
  **/

  public void mouseEntered(MouseEvent me) { }


  //*******************************************************************
  /**
   * Listener for table mouse exited events.
   *
   * @param  me The mouse event.
  **/

  public void mouseExited(MouseEvent me) { }


  //*******************************************************************
  /**
   * Listener for table value changed event.  This is used
   * to see if one row is selected.  If so, the OK button is
   * enabled.
   *
   * @param  lse The list selection event.
  **/

  public void valueChanged(ListSelectionEvent lse)
  {
    // Any selection enables OK; clearing it disables OK.
    m_doItButton.setEnabled(m_table.getSelectedRowCount() > 0);
  }


  //*******************************************************************
  /**
   * Custom table.
  **/

  protected class Tbl extends JTable
  {

    //*****************************************************************
    /**
     * Constructor.
     *
     * @param  tableModel The table model.
    **/

    public Tbl(TblModel tableModel)
    {
      super(tableModel);
    }


    //*****************************************************************
    /**
     * Returns the scrollable viewport size.
     *
     * @return The scrollable viewport size.
    **/

    public Dimension getPreferredScrollableViewportSize()
    {
      Dimension result = super.getPreferredScrollableViewportSize();
      // Keeps the natural width but asks for a height of fifteen rows.
      result.height = 15 * getRowHeight();
      return result;
    }

  }


  //*******************************************************************
  /**
   * Custom table model.
  **/

  private class TblModel extends AbstractTableModel
  {

    //*****************************************************************
    /**
     * Returns the number of columns.
     *
     * @return The number of columns.
    **/

    public int getColumnCount()
    {
      return COL_COUNT;
    }


    //*****************************************************************
    /**
     * Returns the number of rows.
     *
     * @return The number of rows.
    **/

    public int getRowCount()
    {
      // Null before the first result means zero rows.
      return m_process != null ? m_process.size() : 0;
    }


    //*****************************************************************
    /**
     * Returns the column name.
     *
     * @param  column The column.
     *
     * @return The column name.
    **/

    public String getColumnName(int column)
    {
      // Header text follows the logical id, so in right-to-left view column 0 is headed with the
      // command label.
      switch(m_columns[column])
      {
        case USER_COL:   return MRI.get("DBG_USER");
        case PID_COL:    return MRI.get("DBG_PID");
        case PPID_COL:   return MRI.get("DBG_PPID");
        case CMD_COL:    return MRI.get("DBG_COMMAND");
        default:         return "";
      }
    }


    //*****************************************************************
    /**
     * Returns the object value at the specified row and column.
     *
     * @param  row The row.
     * @param  column The column.
     *
     * @return The object value.
    **/

    public Object getValueAt(int row, int column)
    {
      // Table rows index m_process directly, so the display order is the list order after any
      // sort.
      UnixProcessDescriptor process =
                    (UnixProcessDescriptor)m_process.get(row);

      switch(m_columns[column])
      {
        case USER_COL:   return process.getUser();
        case PID_COL:    return process.getPID();
        case PPID_COL:   return process.getPPID();
        case CMD_COL:    return process.getCmd();
        default:         return "";
      }
    }


    //*****************************************************************
    /**
     * Returns the class for the column data.
     *
     * @param  columnIndex The column index.
     *
     * @return The class for the column data.
    **/

    public Class getColumnClass(int columnIndex)
    {
      // Every cell is a String.
      return String.class;
    }


    //*****************************************************************
    /**
     * Returns true if cell is editable.
     *
     * @param  rowIndex The row index.
     * @param  columnIndex The column index.
     *
     * @return true if cell is editable.
    **/

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      // Cells are read-only; the table only selects.
      return false;
    }

  }


  //*******************************************************************
  /**
   * Dummy renderer for the combo boxes.
  **/

  private class DummyRenderer extends DefaultListCellRenderer
  {

    /**
     * Adds nothing to the default list cell renderer.
     */
    public DummyRenderer()
    {
    }

  }


}
