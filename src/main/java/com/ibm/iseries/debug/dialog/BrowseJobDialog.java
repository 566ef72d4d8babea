/*
 * Lets the user search for system jobs by name, user and number and pick one from a result table.
 * The constructor seeds three editable combos from saved user settings and immediately runs
 * doSearch. doSearch validates and normalizes the criteria, posts a busy clock and sends a
 * ListJobRequest through the DebugWindow. setJobs takes a result list, refreshes the table and
 * retracts the clock. A row selection enables OK; doOk, from OK or a double-click, records the
 * selected row, saves the criteria and closes the dialog, and the getters then read the job at
 * that row. Clicking a column header switches JobDescriptor's static sort mode and re-sorts the
 * list.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.JobDescriptor;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.request.ListJobRequest;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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

/**
 * A modal dialog that allows you to search for and browse for a specific
 * system job.
 */
public class BrowseJobDialog extends Dialog
                             implements MouseListener,
                                        ListSelectionListener
{
//***********************************************************************
//***********************************************************************

   private static final int COL_COUNT = 3;
   /**
    * Logical column ids; m_columns maps each display position to one of them.
    */
   private static final int JOB_NAME_COL = 0;
   private static final int JOB_USER_COL = 1;
   private static final int JOB_NUM_COL = 2;

   /**
    * Action commands for the three combos and the search button.
    */
   private static final String JOB_NAME = "name";
   private static final String JOB_USER = "user";
   private static final String JOB_NUM = "num";
   private static final String SEARCH = "search";

   /**
    * The window that sends search requests.
    */
   private DebugWindow m_wnd;
   /**
    * Source of the user config from which criteria are read and to which they are saved.
    */
   private SettingsManager m_settingsMgr;

   private JPanel m_panel;
   private JPanel m_basePanel;
   private JPanel m_labelPanel;
   private JPanel m_ctrlPanel;
   private JPanel m_buttonPanel;
   private JPanel m_tablePanel;

   private JComboBox m_jobNameCtrl;
   private JComboBox m_jobNumCtrl;
   private JComboBox m_jobUserCtrl;
   private JButton m_searchButton;

   private JScrollPane m_tableScroll;

   private TblModel m_tableModel;
   private Tbl m_table;
   private JTableHeader m_tableHeader;

   /**
    * Current results, null until setJobs runs; table rows index this list directly, and header
    * sorting reorders it in place.
    */
   private java.util.ArrayList m_jobs;
   /**
    * Index into m_jobs of the accepted row; set only by doOk and read by the three getters.
    */
   private int m_jobIndex;

   /**
    * m_columns[displayIndex] holds a logical column id; the order is reversed for right-to-left
    * layouts.
    */
   private int[] m_columns;

//***********************************************************************
//***********************************************************************

   protected class Tbl extends JTable
   {
      public Tbl(TblModel model)
      {
         super(model);
      }

      public Dimension getPreferredScrollableViewportSize()
      {
         Dimension d = super.getPreferredScrollableViewportSize();

         // Keeps the preferred width but sizes the viewport to 15 rows.
         d.height = 15 * getRowHeight();

         return d;
      }
   }

//***********************************************************************
//***********************************************************************

   private class TblModel extends AbstractTableModel
   {
      //**************************************************************

      public int getColumnCount()
      {
         return COL_COUNT;
      }

      //**************************************************************

      public int getRowCount()
      {
         // Before the first result arrives, m_jobs is null and the table is empty.
         return (m_jobs != null) ? m_jobs.size() : 0;
      }

      //**************************************************************

      public String getColumnName(int colIndex)
      {
         String name = "";
         // The display index is translated through m_columns, so headers follow the right-to-left
         // order.
         switch (m_columns[colIndex])
         {
            case JOB_NAME_COL:
               name = MRI.get("DBG_JOB_NAME");
               break;
            case JOB_USER_COL:
               name = MRI.get("DBG_USER");
               break;
            case JOB_NUM_COL:
               name = MRI.get("DBG_JOB_NUMBER");
               break;
         }
         return name;
      }

      //**************************************************************

      public Object getValueAt(int rowIndex, int colIndex)
      {
         // The row index from JTable is used unchanged as the index into m_jobs.
         JobDescriptor job = (JobDescriptor)m_jobs.get(rowIndex);
         Object value = "";
         switch (m_columns[colIndex])
         {
            case JOB_NAME_COL:
               value = job.getJobName();
               break;
            case JOB_USER_COL:
               value = job.getJobUser();
               break;
            case JOB_NUM_COL:
               value = job.getJobNumber();
               break;
         }
         return value;
      }

      //**************************************************************

      public Class getColumnClass(int colIndex)
      {
         return String.class;
      }

      //**************************************************************

      public boolean isCellEditable(int rowIndex, int colIndex)
      {
         // The table is read-only; a selection is only used to pick a job.
         return false;
      }
   }

//***********************************************************************
//***********************************************************************

   private class DummyRenderer extends DefaultListCellRenderer
   {
      /**
       * Adds nothing to DefaultListCellRenderer; each combo gets its own instance in place of its
       * look-and-feel renderer.
       */
      public DummyRenderer()
      {
      }
   }

//***********************************************************************
//***********************************************************************

   public BrowseJobDialog(DebugWindow parent,
                          JDialog owner,
                          SettingsManager settingsMgr,
                          String user)
   {
      // Owned by the given JDialog, modal, with help id "dbgbrowsejobs".
      super(owner,
            MRI.get("DBG_BROWSE_JOB_DIALOG_TITLE"),
            true,
            "dbgbrowsejobs");
      m_wnd = parent;
      m_settingsMgr = settingsMgr;

      // For example, in a right-to-left layout display column 0 shows the job number and column 2
      // the job name.
      m_columns = new int[COL_COUNT];
      if (m_isLtoR)
      {
         m_columns[0] = JOB_NAME_COL;
         m_columns[1] = JOB_USER_COL;
         m_columns[2] = JOB_NUM_COL;
      }
      else
      {
         m_columns[0] = JOB_NUM_COL;
         m_columns[1] = JOB_USER_COL;
         m_columns[2] = JOB_NAME_COL;
      }

      m_panel = new JPanel(new BorderLayout());
      m_basePanel = new JPanel(new BorderLayout());
      m_labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      m_ctrlPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      m_buttonPanel = new JPanel();
      m_tablePanel = new JPanel(new BorderLayout());

      m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
      m_basePanel.setBorder(getTitledBorder(MRI.get("DBG_ENTER_SEARCH_CRITERIA")));
      m_labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
      m_ctrlPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
      m_buttonPanel.setBorder(getEmptyBorder(3, 10, 10, 10));

      // Builds the combos, table and button panel; it must run before the panels are placed and
      // before doSearch reads the combos.
      addComponents(user);

      m_panel.add(m_basePanel, BorderLayout.NORTH);
      m_panel.add(m_tablePanel, BorderLayout.CENTER);
      m_panel.add(defaultButtons(MRI.get("DBG_OK")),
                  BorderLayout.SOUTH);

      setContentPane(m_panel);

      // Searches at once with the saved or default criteria, so m_wnd must already be set.
      doSearch();
   }

//***********************************************************************
//***********************************************************************

   public void cleanUp()
   {
      super.cleanUp();

      m_wnd = null;
      m_settingsMgr = null;
      m_panel = null;
      m_basePanel = null;
      m_labelPanel = null;
      m_ctrlPanel = null;
      m_buttonPanel = null;
      m_tablePanel = null;
      m_jobNameCtrl = null;
      m_jobNumCtrl = null;
      m_jobUserCtrl = null;
      m_searchButton = null;
      m_tableScroll = null;
      m_tableModel = null;
      m_table = null;
      m_tableHeader = null; 
   }

//***********************************************************************
//***********************************************************************

   private void addComponents(String user)
   {
      JLabel nameLabel = Util.getAccessibleLabel(MRI.get("DBG_JOB_NAME_LABEL"));
      JLabel userLabel = Util.getAccessibleLabel(MRI.get("DBG_USER_LABEL"));
      JLabel numLabel = Util.getAccessibleLabel(MRI.get("DBG_JOB_NUMBER_LABEL"));

      m_labelPanel.add(nameLabel);
      m_labelPanel.add(userLabel);
      m_labelPanel.add(numLabel);

      // The default user is derived from the passed user by Util.firstUpper.
      String defaultJobUser = Util.firstUpper(user);

      Settings settings = m_settingsMgr.getUserConfig();

      String allLabel = MRI.get("DBG_ALL");
      // Saved criteria fall back to the localized "all" label for name and number, and to the
      // default user for user.
      String jobName = settings.getString("browseJobName", allLabel);
      String jobUser = settings.getString("browseJobUser", defaultJobUser);
      String jobNum = settings.getString("browseJobNum", allLabel);

      m_jobNameCtrl = new JComboBox();
      m_jobNameCtrl.setRenderer(new DummyRenderer());
      m_jobNameCtrl.setEditable(true);
      m_jobNameCtrl.addItem(allLabel);
      // On an editable combo this shows the saved text even when it is not one of the list items.
      m_jobNameCtrl.setSelectedItem(jobName);
      m_jobNameCtrl.setActionCommand(JOB_NAME);
      m_jobNameCtrl.addActionListener(this);

      m_jobUserCtrl = new JComboBox();
      m_jobUserCtrl.setRenderer(new DummyRenderer());
      m_jobUserCtrl.setEditable(true);
      m_jobUserCtrl.addItem(allLabel);
      m_jobUserCtrl.addItem(defaultJobUser);
      m_jobUserCtrl.setSelectedItem(jobUser);
      m_jobUserCtrl.setActionCommand(JOB_USER);
      m_jobUserCtrl.addActionListener(this);

      m_jobNumCtrl = new JComboBox();
      m_jobNumCtrl.setRenderer(new DummyRenderer());
      m_jobNumCtrl.setEditable(true);
      m_jobNumCtrl.addItem(allLabel);
      m_jobNumCtrl.setSelectedItem(jobNum);
      m_jobNumCtrl.setActionCommand(JOB_NUM);
      m_jobNumCtrl.addActionListener(this);

      m_ctrlPanel.add(m_jobNameCtrl);
      m_ctrlPanel.add(m_jobUserCtrl);
      m_ctrlPanel.add(m_jobNumCtrl);

      String searchCaption = MRI.get("DBG_SEARCH");
      JButton searchButton = new JButton(searchCaption);
      searchButton.setActionCommand(SEARCH);
      searchButton.addActionListener(this);
      m_buttonPanel.add(searchButton);

      JPanel jobsFoundPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      JLabel label = new JLabel(" ");
      JLabel jobsFoundLabel = Util.getAccessibleLabel(MRI.get("DBG_JOBS_FOUND_LABEL"));
      jobsFoundPanel.setOpaque(true);
      jobsFoundPanel.add(label);
      jobsFoundPanel.add(jobsFoundLabel);

      m_tableModel = new TblModel();
      m_table = new Tbl(m_tableModel);
      m_tableHeader = m_table.getTableHeader();
      m_tableScroll = new JScrollPane(m_table);
      m_tablePanel.add(jobsFoundPanel, BorderLayout.NORTH);
      m_tablePanel.add(m_tableScroll, BorderLayout.CENTER);
     
      // With single selection, getSelectedRow in doOk names the one chosen row.
      m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_tableScroll.getViewport().setBackground(m_table.getBackground());
      m_tablePanel.setBackground(m_table.getBackground());
      
      // Selection changes toggle OK; table presses handle double-clicks and header presses handle
      // sorting.
      m_table.getSelectionModel().addListSelectionListener(this);
      m_table.addMouseListener(this);
      m_tableHeader.addMouseListener(this);

      Util.setAccessible(m_jobNameCtrl, nameLabel);
      Util.setAccessible(m_jobUserCtrl, userLabel);
      Util.setAccessible(m_jobNumCtrl, numLabel);
      Util.setAccessible(searchButton, searchCaption);
      Util.setOrientation(m_jobNameCtrl, nameLabel);
      Util.setOrientation(m_jobUserCtrl, userLabel);
      Util.setOrientation(m_jobNumCtrl, numLabel);
      Util.setOrientation(searchButton);
      Util.setOrientation(jobsFoundLabel);
      Util.setOrientation(m_tableScroll);
      Util.setOrientation(m_jobNameCtrl.getEditor().getEditorComponent());
      Util.setOrientation(m_jobUserCtrl.getEditor().getEditorComponent());
      Util.setOrientation(m_jobNumCtrl.getEditor().getEditorComponent());

      m_basePanel.add(m_labelPanel, m_isLtoR ? BorderLayout.WEST
                                             : BorderLayout.EAST);
      m_basePanel.add(m_ctrlPanel, BorderLayout.CENTER);
      m_basePanel.add(m_buttonPanel, m_isLtoR ? BorderLayout.EAST
                                              : BorderLayout.WEST);

      listenForEscape(m_panel);
      listenForEscape(m_table);
   }

//***********************************************************************
//***********************************************************************

   public String getJobName()
   {
      // These getters are meaningful only after doOk accepted a row; until then m_jobIndex is 0.
      return ((JobDescriptor)m_jobs.get(m_jobIndex)).getJobName();
   }

//***********************************************************************
//***********************************************************************

   public String getJobUser()
   {
      return ((JobDescriptor)m_jobs.get(m_jobIndex)).getJobUser();
   }

//***********************************************************************
//***********************************************************************

   public String getJobNumber()
   {
      return ((JobDescriptor)m_jobs.get(m_jobIndex)).getJobNumber();
   }

//***********************************************************************
//***********************************************************************

   public void setJobs(java.util.ArrayList jobs)
   {
      // jobs must not be null, because its size is read below.
      m_jobs = jobs;

      // A full data change clears the JTable selection, so OK normally stays disabled until the
      // user picks a row.
      m_tableModel.fireTableDataChanged();

      m_doItButton.setEnabled(m_jobs.size() > 0 &&
                              m_table.getSelectedRowCount() > 0);

      // Ends the busy clock that doSearch posted.
      retractClock();
   }

//***********************************************************************
//***********************************************************************

   public void doOk()
   {
      // With no row selected nothing happens and the dialog stays open.
      int selRow = m_table.getSelectedRow();
      if (selRow >= 0)
      {
         m_jobIndex = selRow;

         // The trimmed text is saved as typed, not the uppercased or "*ALL" form, so the next
         // dialog shows the same text.
         String jobName = ((String)m_jobNameCtrl.getSelectedItem()).trim();
         String jobUser = ((String)m_jobUserCtrl.getSelectedItem()).trim();
         String jobNum = ((String)m_jobNumCtrl.getSelectedItem()).trim();

         Settings settings = m_settingsMgr.getUserConfig();

         settings.setString("browseJobName", jobName);
         settings.setString("browseJobUser", jobUser);
         settings.setString("browseJobNum", jobNum);

         // The only path that marks the dialog as accepted.
         setCanceled(false);
         dispose();
      }
   }

//***********************************************************************
//***********************************************************************

   private void selectComboBox(JComboBox comboBox)
   {
      ComboBoxEditor editor = comboBox.getEditor();
      // Focuses the combo and selects its editor text so the user can retype the rejected value at
      // once.
      comboBox.requestFocus();
      if (editor != null)
      {
         Component comp = editor.getEditorComponent();
         if (comp != null)
         {
            if (comp instanceof JTextField)
            {
               ((JTextField)comp).selectAll();
            }
         }
      }
   }

//***********************************************************************
//***********************************************************************

   private void doSearch()
   {
      String jobName = ((String)m_jobNameCtrl.getSelectedItem()).
                           trim();
      String jobUser = ((String)m_jobUserCtrl.getSelectedItem()).
                           trim();
      String jobNum = ((String)m_jobNumCtrl.getSelectedItem()).trim();
      // "All" is matched case-insensitively by uppercasing both sides; for example, with a label
      // of "All", typing "all" becomes "*ALL".
      String allUpper = MRI.get("DBG_ALL").toUpperCase();

      // Fields are checked in order and the first bad one stops the search. A name that is empty
      // or starts with "*" is rejected, so *ALL can only be entered as the localized "all" label.
      if (jobName.length() == 0 ||
          jobName.startsWith("*"))
      {
         selectComboBox(m_jobNameCtrl);
         getToolkit().beep();
      }
      else
      {
         jobName = jobName.toUpperCase();
         if (jobName.equals(allUpper))
         {
            jobName = "*ALL";
         }

         // The user field follows the same rules as the name: empty or leading "*" is rejected,
         // and the "all" label becomes "*ALL".
         if (jobUser.length() == 0 ||
             jobUser.startsWith("*"))
         {
            selectComboBox(m_jobUserCtrl);
            getToolkit().beep();
         }
         else
         {
            jobUser = jobUser.toUpperCase();
            if (jobUser.equals(allUpper))
            {
               jobUser = "*ALL";
            }

            // The number is stricter than the other fields: a "*" anywhere in it is rejected.
            if (jobNum.length() == 0 ||
                jobNum.indexOf('*') >= 0)
            {
               selectComboBox(m_jobNumCtrl);
               getToolkit().beep();
            }
            else
            {
               jobNum = jobNum.toUpperCase();

               if (jobNum.equals(allUpper))
               {
                  jobNum = "*ALL";
               }
               else if (jobNum.length() != 6)
               {
                  selectComboBox(m_jobNumCtrl);
                  getToolkit().beep();
                  return;
               }

               // The clock is posted before sending and retracted here if the send fails;
               // otherwise setJobs retracts it.
               postClock();
               ListJobRequest rqst = new ListJobRequest(jobName,
                                                        jobUser,
                                                        jobNum);
               if (! m_wnd.sendRequest(rqst))
               {
                  retractClock();
               }
            }
         }
      }
   }

//***********************************************************************
//***********************************************************************

   public void actionPerformed(ActionEvent event)
   {
      // The base class handles its own commands first; "doit" accepts, and SEARCH runs a new
      // search.
      super.actionPerformed(event);
      String action = event.getActionCommand();
      if (action.equals("doit"))
      {
         doOk();
      }
      else if (action.equals(SEARCH))
      {
         doSearch();
      }
      else if (action.equals(JOB_NAME) ||
               action.equals(JOB_USER) ||
               action.equals(JOB_NUM))
      {
         // Enter in a combo box searches, unless it only closes the popup
         JComboBox combo = (JComboBox)event.getSource();
         if (! combo.isPopupVisible())
         {
            doSearch();
         }
      }
   }

//***********************************************************************
//***********************************************************************

   public void mousePressed(MouseEvent event)
   {
      if (event.getSource() == m_table)
      {
         // A double-click's first press has already selected the row under the pointer, so doOk
         // finds a selection.
         if (event.getClickCount() == 2)
         {
            doOk();
         }
      }
      else if (event.getSource() == m_tableHeader)
      {
         int col = m_tableHeader.columnAtPoint(event.getPoint());
         // The values are the JobDescriptor sort modes for name, user and number. The
         // sort mode is static on JobDescriptor, so it applies to every JobDescriptor comparison.
         int newSortMode = -1;
         switch (m_columns[col])
         {
            case JOB_NAME_COL:
               newSortMode = JobDescriptor.SORT_JOB_NAME;
               break;
            case JOB_NUM_COL:
               newSortMode = JobDescriptor.SORT_JOB_NUM;
               break;
            case JOB_USER_COL:
               newSortMode = JobDescriptor.SORT_JOB_USER;
               break;
         }
         // Clicking the header of the current sort column again does nothing; there is no reverse
         // order.
         if (newSortMode != JobDescriptor.getSortMode())
         {
            JobDescriptor.setSortMode(newSortMode);
            // With two or more rows, m_jobs is non-null and is sorted by JobDescriptor's natural
            // ordering. The selection is cleared because the rows have moved, and valueChanged
            // then disables OK.
            if (m_table.getRowCount() > 1)
            {
               java.util.Collections.sort(m_jobs);
               m_table.clearSelection();
               m_tableModel.fireTableDataChanged();
            }
         }
      }
   }

//***********************************************************************
//***********************************************************************

   public void mouseReleased(MouseEvent event)
   {
   }

//***********************************************************************
//***********************************************************************

   public void mouseClicked(MouseEvent event)
   {
   }

//***********************************************************************
//***********************************************************************

   public void mouseEntered(MouseEvent event)
   {
   }

//***********************************************************************
//***********************************************************************

   public void mouseExited(MouseEvent event)
   {
   }

//***********************************************************************
//***********************************************************************

   public void valueChanged(ListSelectionEvent event)
   {
      // OK is enabled exactly while a row is selected.
      m_doItButton.setEnabled(m_table.getSelectedRowCount() > 0);
   }
}
