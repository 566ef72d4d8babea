package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.BreakpointIcon;
import com.ibm.iseries.debug.ThreadDescriptor;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.packet.ModifyThreadPacket;
import com.ibm.iseries.debug.request.ModifyThreadRequest;
import com.ibm.iseries.debug.request.ThreadsRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
*****************************************************************************
* Panel to display threads.
*****************************************************************************
*/
public class ThreadsPanel extends TabPanel
                          implements ContextListener,
                                     SettingsListener,
                                     LAFListener,
                                     MouseListener,
                                     ListSelectionListener,
                                     ClipboardOwner
{

   // Key for this panel
   public static final String KEY = "threads";

   // Images
   protected static final String GIF = "/com/ibm/iseries/debug/dbg022.gif";
   protected static final String EMPTY_GIF = "/com/ibm/iseries/debug/dbg072.gif";
   protected static final String CHECKONLY_GIF = "/com/ibm/iseries/debug/dbg071.gif";
   protected static final String GRAYNOCHECK_GIF = "/com/ibm/iseries/debug/dbg069.gif";
   protected static final String GRAYCHECK_GIF = "/com/ibm/iseries/debug/dbg070.gif";

   // Column IDs
   protected static final int COL_COUNT = 9;

   protected static final int ENABLED_COL    = 0;
   protected static final int THREAD_ID_COL  = 1;
   protected static final int INITIAL_COL    = 2;
   protected static final int STOPPED_COL    = 3;
   protected static final int MODULE_COL     = 4;
   protected static final int LINE_NUM_COL   = 5;
   protected static final int STMT_NUM_COL   = 6;
   protected static final int PGM_NAME_COL   = 7;
   protected static final int PGM_LIB_COL    = 8;

   // GUI components
   protected TabScrollPane          m_scrollPane;
   protected Tbl                    m_table;
   protected TblModel               m_tableModel;

   // Images
   protected ImageIcon              m_empty;
   protected ImageIcon              m_checkOnly;
   protected ImageIcon              m_grayNoCheck;
   protected ImageIcon              m_grayCheck;

   // Context menu
   protected ContextMenu            m_contextMenu;

   // Flags
   protected boolean                m_notCurrent;
   protected boolean                m_readOnly = true;

   // Threads
   protected ThreadDescriptor[]     m_threads;
   protected int                    m_enabledThreads;

   // Configuration
   protected int            m_currentColumnCount;
   protected int[]          m_currentColumns;
   protected HashMap        m_columnNameToId;

   /**
   ***************************************************************************
   *  Create a new ThreadsPanel.
   ***************************************************************************
   */
   public ThreadsPanel()
   {
      super(MRI.get("DBG_THREADS"),
            MRI.getIcon(0, GIF));

      // Create the table model
      m_tableModel = new TblModel();

      // Create the table
      m_table = new Tbl(m_tableModel);

      // Put the table in a scroll pane
      m_scrollPane = new TabScrollPane(m_table);

      // Initialize other fields
      m_empty = MRI.getIcon(0, EMPTY_GIF);
      m_checkOnly = MRI.getIcon(0, CHECKONLY_GIF);
      m_grayNoCheck = MRI.getIcon(0, GRAYNOCHECK_GIF);
      m_grayCheck = MRI.getIcon(0, GRAYCHECK_GIF);

      // Fixed column order keeps view indexes in step with m_currentColumns.
      m_table.getTableHeader().setReorderingAllowed(false);
      if (m_table.getRowHeight() < 18) {
         m_table.setRowHeight(18);
      }
      m_table.getSelectionModel().addListSelectionListener(this);

      // Add mouse/focus listeners
      m_table.addMouseListener(this);
      m_scrollPane.getViewport().addMouseListener(this);
      m_table.addFocusListener(this);
      m_scrollPane.getViewport().addFocusListener(this);

      // Initialize column names.
      m_columnNameToId = new HashMap();

      // Reverse lookup from the localized heading to its column ID, used by setCurrentColumns.
      for (int i = 0; i < COL_COUNT; i++) {
         m_columnNameToId.put(getColumnNameFromId(i), new Integer(i));
      }

      Util.setAccessible(m_table, m_name);
      Util.setOrientation(m_scrollPane);

   }

   /**
   ***************************************************************************
   *  Called when the look-and-feel is set or changed.
   ***************************************************************************
   */
   protected void lookAndFeelModifications()
   {
      // Set the viewport background to match the table background
      m_scrollPane.getViewport().setBackground(m_table.getBackground());

      // Create the context menu
      m_contextMenu = (ContextMenu) Util.loadObject
                           (m_ctxt.getConfig().getString("threadsContextMenu", null));

      // Initialize the context menu with the current action group.
      m_contextMenu.init(m_ctxt.getActionGroup());
   }

   /**
   ***************************************************************************
   *  Clear the threads panel.
   *
   *  @param keepContent Not used; the threads are cleared either way.
   ***************************************************************************
   */
   public void clear(boolean keepContent)
   {
      m_threads = null;
      m_enabledThreads = 0;
      m_notCurrent = false;
      m_tableModel.fireTableDataChanged();
      clearActionContext();
   }

   /**
   ***************************************************************************
   *  Set whether the panel is read only or not.
   *
   *  @param  readOnly New read-only setting.
   ***************************************************************************
   */
   protected void setReadOnly(boolean readOnly)
   {
      if (readOnly != m_readOnly) {
         m_readOnly = readOnly;
         // Redraws only when rows exist, since read-only mode changes only the enabled column's
         // rendering and editability.
         if (m_threads != null && m_threads.length > 0) {
            // Redraw the panel
            m_tableModel.fireTableDataChanged();
            prepareActionContext();
         }
      }
   }

   /**
   ***************************************************************************
   *  Clear the action context.
   ***************************************************************************
   */
   protected void clearActionContext()
   {
      m_ctxt.getActionGroup().clearThreadContext();
      m_ctxt.enableAction("curthd", false);
      // Disable the "Copy" command.
      m_ctxt.enableAction("copy", false);
   }

   /**
   ***************************************************************************
   *  Prepare the action context.
   ***************************************************************************
   */
   protected void prepareActionContext()
   {
      // If the table doesn't currently have focus, don't bother setting the
      // threads context.  Setting the context will activate the "Copy" command,
      // for example, which we don't want if we're not the active panel.
      if (!m_table.hasFocus()) {
         // Copy and thread actions are enabled only while the table has focus.
         return;
      }

      boolean enableCurThdAction = false;
      m_ctxt.getActionGroup().clearThreadContext();

      if (!m_readOnly && m_threads != null && m_table.getSelectedRowCount() > 0)
      {
         int rowIndex = m_table.getSelectedRow();
         if (rowIndex >= 0) {
            // Assumes the selected view row is the same as the model row; the table does no
            // sorting.
            ThreadDescriptor thread = m_threads[rowIndex];
            m_ctxt.getActionGroup().setThreadContext(thread);
            // Make-current is offered only for threads that are not already current.
            if (!thread.isCurrentThread()) {
               enableCurThdAction = true;
            }
         }
      }

      // Enable/disable the current thread command
      m_ctxt.enableAction("curthd", enableCurThdAction);

      // Enable/disable the "Copy" command depending on whether there is
      // anything in the table to copy.
      m_ctxt.enableAction("copy", (m_table.getSelectedRowCount() > 0));
   }

   /**
   ***************************************************************************
   *  Send a ThreadsRequest to the front end.
   ***************************************************************************
   */
   protected void requestThreads()
   {
      ThreadsRequest request = new ThreadsRequest(ThreadsRequest.EXTENDED);
      m_ctxt.sendRequest(request);
   }

   /**
   ***************************************************************************
   *  Set the threads list.  Force a redraw.
   *
   *  @param  threads Threads array.
   ***************************************************************************
   */
   public void setThreads(ThreadDescriptor[] threads)
   {
      m_threads = threads;
      m_enabledThreads = 0;
      if (m_threads != null) {
         for (int i = 0; i < threads.length; i++) {
            // Count the ENABLED threads
            if (m_threads[i].getState() == ThreadDescriptor.ENABLED) {
               m_enabledThreads++;
            }
         }
      }
      m_tableModel.fireTableDataChanged();
      // New data was received, so no refresh is pending when the panel is next exposed.
      m_notCurrent = false;
   }

   /**
   ***************************************************************************
   *  Update a thread.
   *
   *  @param  action        Modification type (DISABLED, ENABLED or SET_CURRENT of ModifyThreadPacket).
   *  @param  threadInfo    New thread info.
   ***************************************************************************
   */
   public void threadModified(int action,
                              ThreadDescriptor threadInfo)
   {
      if (m_threads == null) {
         return;
      }

      int updatedRowIndex = -1;
      String threadId = threadInfo.getThreadId();
      boolean updated = false;

      // Stops after a disable or enable match, but a make-current action (SET_CURRENT) never sets
      // updated, so the loop keeps going and resets the current flag on every other thread.
      for (int i = 0; !updated && i < m_threads.length; i++) {
         if (m_threads[i].getThreadId().equals(threadId)) {
            m_threads[i] = threadInfo;
            updatedRowIndex = i;
            Object[] msgParms = { threadInfo.getThreadId() };
            String msg = null;
            switch (action) {
               case ModifyThreadPacket.DISABLED:
                  msg = MessageFormat.format(MRI.get("DBG_THREAD_DISABLED_FMT"),
                                             msgParms);
                  updated = true;
                  // Keeps the enabled count used by isCellEditable in step with the change,
                  // without a recount.
                  m_enabledThreads--;
                  break;
               case ModifyThreadPacket.ENABLED:
                  msg = MessageFormat.format(MRI.get("DBG_THREAD_ENABLED_FMT"),
                                             msgParms);
                  updated = true;
                  m_enabledThreads++;
                  break;
               case ModifyThreadPacket.SET_CURRENT:
                  msg = MessageFormat.format(MRI.get("DBG_THREAD_CURRENT_FMT"),
                                             msgParms);
                  break;
            }
            // Unknown actions pass a null message.
            m_ctxt.setMessage(msg);
         }
         else {
            // If we're modifying the current thread, then reset all "is current
            // thread" flags to false.  One of the current threads is going to
            // have this flag turned on.  But until we find it, all the threads
            // are suspect.
            if (action == ModifyThreadPacket.SET_CURRENT) {
               m_threads[i].resetIsCurrentThread();
            }
         }
      }

      // Redraw the entire thread list to show which thread is now current.
      m_tableModel.fireTableDataChanged();

      if (updatedRowIndex >= 0) {
         // Reselecting the row also triggers valueChanged, which refreshes the action context.
         m_table.setRowSelectionInterval(updatedRowIndex, updatedRowIndex);
      }
   }

   /**
   ***************************************************************************
   *  Return the maximum number of columns allowed in this page.
   *
   *  @return The maximum number of columns allowed in this page.
   ***************************************************************************
   */
   protected int maxColCount()
   {
      return COL_COUNT;
   }

   /**
   ***************************************************************************
   *  Return whether the specified column ID is valid.  All column IDs are
   *  valid for the threads page.
   *
   *  @param  id   Column ID.
   *
   *  @return Whether the specified column ID is valid.
   ***************************************************************************
   */
   protected boolean isValidColId(int id)
   {
      return true;
   }

   /**
   ***************************************************************************
   *  Map a current column index.  Necessary for bidi support.  If the
   *  orientation is LEFT_TO_RIGHT, then return it unchanged.  Otherwise,
   *  reverse it.
   *
   *  @param  index The index of the column from the left side of the table.
   *
   *  @return The mapped column index.
   ***************************************************************************
   */
   protected int mapColIndex(int index)
   {
      if (!m_isLtoR) {
         // Bidi reversal: with 9 columns in right-to-left, index 0 maps to 8 and index 8 maps to
         // 0. Applying it twice gives back the starting index.
         index = m_currentColumnCount - index - 1;
      }
      return index;
   }

   /**
   ***************************************************************************
   *  Initialize the panel with the DebugContext.
   *
   *  @param  ctxt Debugger context.
   *  @param  sessionPane The session tabbed pane containing this panel.
   ***************************************************************************
   */
   public void init(DebugContext     ctxt,
                    TabbedPane sessionPane)
   {
      super.init(ctxt, sessionPane);
      // The context menu needs m_ctxt, so it is built here and not in the constructor.
      lookAndFeelModifications();
      // Must run before the table's init so the columns exist.
      restoreSettings();
      m_table.init();

      // Listen for context, settings, and LAF changes.
      m_ctxt.getManager("ctxtmgr").addListener(this);
      m_ctxt.getManager("settmgr").addListener(this);
      m_ctxt.getManager("lafmgr").addListener(this);
   }

   /**
   ***************************************************************************
   *  Prepare the panel to be GC'd.
   ***************************************************************************
   */
   public void cleanUp()
   {
      // Stop listening to the context, settings, and LAF events
      m_ctxt.getManager("ctxtmgr").removeListener(this);
      m_ctxt.getManager("settmgr").removeListener(this);
      m_ctxt.getManager("lafmgr").removeListener(this);
      m_table.removeFocusListener(this);
      m_scrollPane.getViewport().removeFocusListener(this);

      // Fields are nulled after listeners are removed; any call that arrives later would fail.
      m_scrollPane = null;
      m_table = null;
      m_tableModel = null;
      m_empty = null;
      m_checkOnly = null;
      m_grayNoCheck = null;
      m_grayCheck = null;
      m_contextMenu = null;
      m_threads = null;
      m_columnNameToId = null;

      super.cleanUp();
   }

   /**
   ***************************************************************************
   *  Return help ID.
   *
   *  @return The help ID
   ***************************************************************************
   */
   public String getHelpId()
   {
      return "dbgthread_p";
   }
   /**
   ***************************************************************************
   *  Return panel key.
   *
   *  @return The panel key
   ***************************************************************************
   */
   public String getKey()
   {
      return KEY;
   }

   /**
   ***************************************************************************
   *  Return the GUI component associated with this object.
   *
   *  @return  The GUI component associated with this object.
   ***************************************************************************
   */
   public JComponent getComponent()
   {
      return m_scrollPane;
   }

   /**
   ***************************************************************************
   *  Set this panel as the active panel.
   *
   *  @param  active Is this the active panel?
   ***************************************************************************
   */
   public void setActivePanel(boolean active)
   {
      super.setActivePanel(active);
      if (active) {
         prepareActionContext();
      }
      else {
         clearActionContext();
      }
   }

   /**
   ***************************************************************************
   *  Set this panel as the exposed (top) panel.
   *
   *  @param  exposed Is this the exposed panel?
   ***************************************************************************
   */
   public void setExposed(boolean exposed)
   {
      super.setExposed(exposed);
      // Runs a refresh that was put off while the panel was hidden.
      if (exposed && m_notCurrent && !isSuspended()) {
         requestThreads();
      }
   }

   /**
   ***************************************************************************
   *  Return whether the copy() method can be called.
   *
   *  @return Whether the copy() method can be called.
   ***************************************************************************
   */
   public boolean canDoCopy()
   {
      return m_table.getSelectedRowCount() > 0;
   }

   /**
   ***************************************************************************
   *  Copy the selected table text to the system clipboard.
   ***************************************************************************
   */
   public void copy()
   {
      int row = m_table.getSelectedRow();
      int col = m_table.getSelectedColumn();
      // Just in case...
      if (col < 0) {
         col = 0;
      }
      if (row >= 0 && col >= 0) {
         Object value = m_tableModel.getValueAt(row, col);
         // Icon and Boolean cells are not copied; the clipboard is left unchanged for them.
         if (value instanceof String) {
            StringSelection selection = new StringSelection((String) value);
            Toolkit tk = Toolkit.getDefaultToolkit();
            Clipboard cb = tk.getSystemClipboard();
            cb.setContents(selection, this);
         }
      }
   }

   /**
   ***************************************************************************
   *  Return whether the copyPanel() method can be called.
   *
   *  @return Whether the copyPanel() method can be called.
   ***************************************************************************
   */
   public boolean canDoCopyPanel()
   {
      return true;
   }

   /**
   ***************************************************************************
   *  Copy the table to the system clipboard.
   ***************************************************************************
   */
   public void copyPanel()
   {
      // Get a string for the current table contents.
      final StringBuffer buf = new StringBuffer(500);

      // With no threads the clipboard gets an empty string rather than being left unchanged.
      if (m_threads != null && m_threads.length > 0)
      {
         // Construct an array of String columns values.  Start with the table
         // headings in the first row, then the thread info starting in the
         // second row.
         String[][] items = new String[m_threads.length + 1][m_currentColumnCount];

         // Also keep track of the maximum length of each column.
         int[] lengths = new int[m_currentColumnCount];

         // Initialize the column headings.
         for (int i = 0; i < m_currentColumnCount; i++) {
            // Row 0 holds the headings, so thread j goes into row j+1 and a heading wider than its
            // data still sets the column width.
            items[0][i] = m_tableModel.getColumnName(i);
            lengths[i] = items[0][i].length();
         }

         // For the threads, use the model values so that we format the
         // table in the same order that it appears.
         for (int j = 0; j < m_threads.length; j++) {
            for (int k = 0; k < m_currentColumnCount; k++) {
               Object value = m_tableModel.getValueAt(j, k);
               String colValue = null;
               if (value instanceof ImageIcon) {
                  // Only the checked icons (gray check and check-only) count as "x"; empty and
                  // gray-unchecked icons give blank text.
                  colValue = ( value == m_grayCheck || value == m_checkOnly) ? "x" : "";
               }
               else if (value instanceof Boolean) {
                  colValue = (((Boolean) value).booleanValue()) ? "x" : "";
               } else {
                  // Any other value is expected to be a String; a null thread field here would
                  // fail at the length check below.
                  colValue = (String) value;
               }
               items[j+1][k] = colValue;
               if (colValue.length() > lengths[k]) {
                  lengths[k] = colValue.length();
               }
            }

         }

         // Construct the final string
         String spaces = "                                                         ";
         for (int row = 0; row < items.length; row++) {
            for (int col = 0; col < m_currentColumnCount; col++) {
               // Pads each cell to its column's widest text plus 3 spaces; a cell of length 2 in a
               // column of width 7 gets 8 spaces.
               int length = lengths[col] - items[row][col].length() + 3;
               // Doubles the pad string until it is long enough, so very wide columns never
               // overrun substring.
               while (length > spaces.length()) {
                  spaces += spaces;
               }
               buf.append(items[row][col]);
               buf.append(spaces.substring(0, length));
            }
            buf.append('\n');
         }

      }

      // Set the string into the system clipboard.
      StringSelection selection = new StringSelection(buf.toString());
      Toolkit tk = Toolkit.getDefaultToolkit();
      Clipboard cb = tk.getSystemClipboard();
      cb.setContents(selection, this);
   }

   /**
   ***************************************************************************
   *  Return whether the setSuspended() method can be called.
   *
   *  @return Whether the setSuspended() method can be called.
   ***************************************************************************
   */
   public boolean canDoSuspend()
   {
      return true;
   }

   /**
   ***************************************************************************
   *  Suspend/resume the panel.  When suspended, the panel is not updated if
   *  it receives new data.  When resumed, the panel is automatically refreshed.
   *
   *  @param  suspend   Suspend or resume?
   ***************************************************************************
   */
   public void setSuspended(boolean suspend)
   {
      super.setSuspended(suspend);
      if (suspend) {
         // Suspending drops the data; resuming always asks for a fresh list.
         clear(true);
      }
      else {
         // Refresh the data
         requestThreads();
      }
      // Show the suspended message while suspended
      m_scrollPane.setText(suspend ? MRI.get("DBG_SUSPENDED") : null);
   }

   /**
   ***************************************************************************
   *  Return whether the getAvailableColumns() and getCurrentColumns() methods
   *  can be called.
   *
   *  @return Whether the getAvailableColumns() and getCurrentColumns() methods
   *          can be called.
   ***************************************************************************
   */
   public boolean canDoColumns()
   {
      return true;
   }

   /**
   ***************************************************************************
   *  Get the list of columns in the page that are currently available for
   *  displaying the page.  For example, if the panel supports 4 columns and
   *  only 2 are currently being displayed, then the other 2 are available.
   *
   *  @return ArrayList of available columns.  Each element of the list is
   *          a String.  If there are no available columns, an empty list will
   *          be returned.
   ***************************************************************************
   */
   public ArrayList getAvailableColumns()
   {
      ArrayList cols = new ArrayList();
      if (m_currentColumnCount < maxColCount())
      {
         // For the threads panel, be sure to process the column names by ID,
         // not index, so that they appear in a known, specific order in the
         // dialog box.
         for (int i = 0; i < COL_COUNT; i++) {
            if (isValidColId(i)) {
               // Be sure that the column is not currently being displayed.
               boolean currentCol = false;
               for (int j = 0; j < m_currentColumnCount; j++) {
                  if (m_currentColumns[j] == i) {
                     currentCol = true;
                     break;
                  }
               }
               if (!currentCol) {
                  cols.add(getColumnNameFromId(i));
               }
            }
         }
      }
      return cols;
   }

   /**
   ***************************************************************************
   *  Get the list of columns in the page that are currently being displayed
   *  in the page.
   *
   *  @return ArrayList of current columns.  Each element of the list is a
   *          String.
   ***************************************************************************
   */
   public ArrayList getCurrentColumns()
   {
      ArrayList cols = new ArrayList();
      for (int i = 0; i < m_currentColumnCount; i++) {
         // Reverses the mapping used by setCurrentColumns, so callers always get names in
         // left-to-right order.
         cols.add(getColumnNameFromId(m_currentColumns[mapColIndex(i)]));
      }
      return cols;
   }

   /**
   ***************************************************************************
   *  Set the list of columns in the page that are currently being displayed
   *  in the page.
   *
   *  @param  columns ArrayList of current columns.  Each element of the list
   *          is a String.
   ***************************************************************************
   */
   public void setCurrentColumns(ArrayList columns)
   {
      m_currentColumnCount = columns.size();
      m_currentColumns = new int[m_currentColumnCount];

      for (int i = 0; i < m_currentColumnCount; i++) {
         String colName = (String) columns.get(i);
         Integer colIndex = (Integer) m_columnNameToId.get(colName);
         int mapIndex = mapColIndex(i);
         // Column names are stored in left-to-right order but kept in display order, so a
         // right-to-left layout writes them reversed. An unknown name gives a null Integer and
         // fails here.
         m_currentColumns[mapIndex] = colIndex.intValue();
      }
      m_tableModel.fireTableStructureChanged();
   }

   /**
   ***************************************************************************
   *  Save current settings that should be preserved across debug sessions.
   ***************************************************************************
   */
   public void saveSettings()
   {
      String key = getKey();

      // If not all columns are shown, clear out any saved columns beyond the
      // number of current columns.
      if (m_currentColumnCount != maxColCount()) {
         // Removes stale keys for slots beyond the current count, so a later restore never reads
         // leftover columns.
         for (int i = m_currentColumnCount; i < COL_COUNT; i++) {
            m_userCfg.remove(key+"Col"+i);
            m_userCfg.remove(key+"Col"+i+"Width");
         }
      }

      // Save the current column IDs and widths
      m_userCfg.setInt(key+"Cols", m_currentColumnCount);
      for (int i = 0; i < m_currentColumnCount; i++) {
         int mapIndex = mapColIndex(i);
         // Saved slot i always holds the left-to-right column, so settings stay the same whichever
         // orientation is later restored.
         m_userCfg.setInt(key+"Col"+i, m_currentColumns[mapIndex]);
         m_userCfg.setInt(key+"Col"+i+"Width",
                          m_table.getColumnModel().getColumn(mapIndex).getWidth());
      }
   }

   /**
   ***************************************************************************
   *  Restore settings that were saved in a previous debug session.  This is
   *  called from init().  Falls back to the default columns if no valid
   *  settings were saved.
   ***************************************************************************
   */
   public void restoreSettings()
   {
      String key = getKey();

      m_currentColumnCount = m_userCfg.getInt(key+"Cols", 0);
      // Zero or missing saved count means no usable layout, so defaults are used.
      if (m_currentColumnCount <= 0) {
         initDefaultColumns();
         return;
      }

      m_currentColumns = new int[m_currentColumnCount];

      for (int i = 0; i < m_currentColumnCount; i++) {
         int mapIndex = mapColIndex(i);
         // A missing or negative saved ID drops the whole saved layout and falls back to the
         // defaults.
         m_currentColumns[mapIndex] = m_userCfg.getInt(key+"Col"+i, -1);
         if (m_currentColumns[mapIndex] < 0) {
            initDefaultColumns();
            return;
         }
      }

      // The structure must change before widths are set, or the column model would not yet have
      // columns to size.
      m_tableModel.fireTableStructureChanged();

      for (int i = 0; i < m_currentColumnCount; i++) {
         int mapIndex = mapColIndex(i);
         int width = m_userCfg.getInt(key+"Col"+i+"Width", -1);
         // A missing width (-1) keeps the column's default width.
         if (width >= 0) {
            m_table.getColumnModel().getColumn(mapIndex).setPreferredWidth(width);
         }
      }
   }

   /**
   ***************************************************************************
   *  Initialize the current columns to their default values.
   ***************************************************************************
   */
   protected void initDefaultColumns()
   {
      m_currentColumnCount = maxColCount();
      m_currentColumns = new int[m_currentColumnCount];

      // Insert the valid columns in order.
      int currCol = 0;
      for (int i = 0; i < COL_COUNT; i++) {
         if (isValidColId(i)) {
            // currCol counts only valid IDs; since every ID is valid here, the default layout is
            // 0..8 in order, reversed for right-to-left.
            m_currentColumns[mapColIndex(currCol)] = i;
            currCol++;
         }
      }

      m_tableModel.fireTableStructureChanged();
   }

   /**
   ***************************************************************************
   *  Get the column name based on the column ID.
   *
   *  @param   id    Column ID.
   *
   *  @return  Name associated with the column ID.
   ***************************************************************************
   */
   protected String getColumnNameFromId(int id)
   {
      String name = "";

      switch (id) {
         case ENABLED_COL:       name = MRI.get("DBG_ENABLED");          break;
         case THREAD_ID_COL:     name = MRI.get("DBG_THREAD_ID");        break;
         case INITIAL_COL:       name = MRI.get("DBG_INITIAL_THREAD");   break;
         case STOPPED_COL:       name = MRI.get("DBG_STOPPED_THREAD");   break;
         case MODULE_COL:        name = MRI.get("DBG_MODULE");           break;
         case LINE_NUM_COL:      name = MRI.get("DBG_LINE");             break;
         case STMT_NUM_COL:      name = MRI.get("DBG_STATEMENT");        break;
         case PGM_NAME_COL:      name = MRI.get("DBG_PROGRAM");          break;
         case PGM_LIB_COL:       name = MRI.get("DBG_LIBRARY");          break;
      }
      return name;
   }

   /**
   ***************************************************************************
   *  This method is called by the context manager when a context change
   *  occurs.  If the action doesn't apply to this panel (based on the event
   *  type), then just return without doing anything.  This method should
   *  never perform a long-running operation because it is called from the
   *  event dispatch thread.
   *
   *  @param evt  Context event.
   ***************************************************************************
   */
   public void contextChanged(ContextEvent evt)
   {
      switch(evt.getType())
      {
         case ContextEvent.CONTEXT_CHANGE:
         case ContextEvent.CONTEXT_REFRESH:
            // Refreshes at once only when the data is visible; otherwise it postpones the request
            // through m_notCurrent until setExposed.
            if (!isSuspended() && isExposed()) {
               requestThreads();
            }
            else {
               // Force a refresh to occur next time the page becomes exposed.
               m_notCurrent = true;
            }
            setReadOnly(false);
            break;

         case ContextEvent.PROGRAM_RUNNING:
            setReadOnly(true);
            break;

         // Context ended: drop all threads and block edits.
         case ContextEvent.PROGRAM_COMPLETED:
            clear(true);
            setReadOnly(true);
            break;
      }
   }

   /**
   ***************************************************************************
   *  This method is called by the look-and-feel manager when a look-and-feel
   *  change occurs.
   *
   *  @param evt  Look-and-feel event.
   ***************************************************************************
   */
   public void lookAndFeelChanged(LAFEvent evt)
   {
      lookAndFeelModifications();
   }

   /**
   ***************************************************************************
   *  This method is called when the settings change.
   *
   *  @param evt  Settings event.
   ***************************************************************************
   */
   public void settingsChanged(SettingsEvent evt)
   {
      // Update the font and color used for the source stop position,
      // row height, etc.

      boolean colorsChanged = evt.colorsChanged();
      boolean fontsChanged = evt.fontsChanged();

      if (colorsChanged || fontsChanged) {
         m_table.settingsChanged(evt.getType());
      }
   }

   /**
   ***************************************************************************
   * Handle input of the popup menu trigger.
   ***************************************************************************
   */
   protected boolean handlePopupMenu(MouseEvent evt)
   {
      boolean consumed = false;

      if (evt.isPopupTrigger()) {
         int rowIndex = m_table.rowAtPoint(evt.getPoint());
         if (rowIndex >= 0) {
            // If we right-clicked on a row, either leave the selection alone
            // if we're already part of the selection, else clear the current
            // selection and set it to be only the row we right-clicked on.
            if (m_table.isRowSelected(rowIndex)) {
               prepareActionContext();
            }
            else {
               // Changing the selection fires valueChanged, which prepares the action context, so
               // it is not called again here.
               m_table.setRowSelectionInterval(rowIndex, rowIndex);
            }
         }
         else {
            // If we didn't right-click on a row, then clear the action
            // context.
            clearActionContext();
         }

         // The menu is shown whether or not a row was hit.
         m_contextMenu.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
         consumed = true;
      }

      return consumed;
   }

   /**
   ***************************************************************************
   * Invoked when a mouse button has been pressed.
   *
   * @param evt  Mouse event.
   ***************************************************************************
   */
   public void mousePressed(MouseEvent evt)
   {
      // Focus the panel.
      m_ctxt.setActivePanel(this);

      // Focus this component.
      ((JComponent) evt.getSource()).requestFocus();

      // If no popup menu, and a double-click was specified, change the
      // current thread.
      if (!handlePopupMenu(evt))
      {
         // Double-click either makes the row the current thread or, on the already current thread,
         // goes to its source line.
         if (evt.getClickCount() == 2)
         {
            int rowIndex = m_table.rowAtPoint(evt.getPoint());
            if (rowIndex >= 0) {
               // Runs before reading "curthd" so that action reflects the clicked row.
               prepareActionContext();
               m_ctxt.clearMessage();
               if (m_readOnly) {
                  m_ctxt.setMessage(MRI.get("DBG_CURRENT_THREAD_NOT_CHANGED"));
               }
               else {
                  // If the current thread command is enabled, run it.  This
                  // is how we change to a new thread.  If the current thread
                  // command is not enabled, then assume we double-clicked on
                  // the stopped thread, and goto src.
                  Action action = m_ctxt.getAction("curthd");
                  if (action != null && action.isEnabled()) {
                     action.run();
                  }
                  else if (m_threads[rowIndex].isCurrentThread()) {
                     action = m_ctxt.getAction("gosrc");
                     if (action != null) {
                        m_ctxt.getActionGroup().setGotoSrcContext(m_threads[rowIndex].getViewId(),
                                                                  m_threads[rowIndex].getLineNum());
                        action.run();
                     }
                  }
               }
            }
         }
      }
   }

   /**
   ***************************************************************************
   * Invoked when a mouse button has been released.
   *
   * @param evt  Mouse event.
   ***************************************************************************
   */
   public void mouseReleased(MouseEvent evt)
   {
      // Popup triggers differ by platform, arriving on press on some and on release on others, so
      // both are checked.
      handlePopupMenu(evt);
   }

   /**
   ***************************************************************************
   * Invoked when a mouse button has been clicked.
   *
   * @param evt  Mouse event.
   ***************************************************************************
   */
   public void mouseClicked(MouseEvent evt)
   {}

   /**
   ***************************************************************************
   * Invoked when the mouse enters a component.
   *
   * @param evt  Mouse event.
   ***************************************************************************
   */
   public void mouseEntered(MouseEvent evt)
   {}

   /**
   ***************************************************************************
   * Invoked when the mouse exits a component.
   *
   * @param evt  Mouse event.
   ***************************************************************************
   */
   public void mouseExited(MouseEvent evt)
   {}

   /**
   ***************************************************************************
   * Invoked when the selection in the table changes.  Update the action
   * group with the selected thread.
   *
   * @param lse  List selection event.
   ***************************************************************************
   */
   public void valueChanged(ListSelectionEvent lse)
   {
      prepareActionContext();
   }

   /**
   ***************************************************************************
   * Called when the contents of the clipboard are no longer owned by this
   * object.  Nothing needs to be done here.
   ***************************************************************************
   */
   public void lostOwnership(Clipboard clipboard, Transferable contents)
   {}

   /**
   ***************************************************************************
   *  Table subclass.
   ***************************************************************************
   */
   protected class Tbl extends JTable {

      /** Renderer for the thread ID column cells.          */
      private DefaultTableCellRenderer  m_renderer = null;

      /** Current stop position icon painter.  */
      private BreakpointIcon      m_icon     = null;

      /**
      ************************************************************************
      *  Create a new threads table.
      *
      *  @param  model Table model.
      ************************************************************************
      */
      public Tbl(AbstractTableModel model)
      {
         super(model);
      }

      /**
      ************************************************************************
      *  Initialize the table.
      ************************************************************************
      */
      public void init()
      {
         Settings cfg = m_ctxt.getUserConfig();
         FontMetrics fm = getFontMetrics(getFont());
         int size = fm.getAscent() + fm.getDescent();
         // Forces an odd icon size (for example 16 becomes 15), presumably so the marker has a
         // center pixel; settingsChanged keeps the same rule.
         if (size % 2 == 0) {
            size--;
         }
         m_icon = new BreakpointIcon(size,
                                       cfg.getColor("srcStopPosBackground", Color.yellow), true);

         // Create a default cell renderer with an icon to show the current
         // thread in the thread ID column of the table.
         m_renderer = new DefaultTableCellRenderer();
         m_renderer.setIconTextGap(5);
         m_renderer.setIcon(m_icon);
      }

      /**
      ************************************************************************
      *  Override of isFocusTraversable() in JComponent
      *
      *  @return    whether or not this component can receive focus
      ************************************************************************
      */
      public boolean isFocusTraversable()
      {
         // Return focusable if we have any threads
         return (getRowCount() > 0);
      }


      /**
      ************************************************************************
      *  Return a cell renderer for the current stop indicator.
      *
      *  @param  row    Row location of renderer.
      *  @param  column Column location of renderer.
      *
      *  @return the cell renderer for the specified row and column.
      ************************************************************************
      */
      public TableCellRenderer getCellRenderer(int row, int column)
      {
         // column is a view index and m_currentColumns holds IDs already in view order, so the
         // lookup needs no mapping here.
         if (m_threads != null &&
             m_currentColumns[column] == THREAD_ID_COL)
         {
            // Assumes m_threads has at least as many entries as the table has rows; the shared
            // icon's visibility is set per cell just before rendering, so the renderer must be
            // used right away.
            boolean isCurrentThread = m_threads[row].isCurrentThread();
            m_icon.setVisible(isCurrentThread);
            return m_renderer;
         }
         return super.getCellRenderer(row, column);
      }

      /**
      ************************************************************************
      *  Called when settings have changed.
      *
      *  @param  type   Type of settings changed.
      ************************************************************************
      */
      public void settingsChanged(int type)
      {
         Settings cfg = m_ctxt.getUserConfig();

         FontMetrics fm = getFontMetrics(getFont());
         int size = fm.getAscent() + fm.getDescent();
         // Same odd-size rule as init so the icon keeps its shape after a font change.
         if (size % 2 == 0) {
            size--;
         }
         m_icon.setSize(size);
         m_icon.setColor(cfg.getColor("srcStopPosBackground", Color.yellow));

         repaint(getVisibleRect());
      }

   }

   /**
   ***************************************************************************
   *  TableModel subclass.
   ***************************************************************************
   */
   protected class TblModel extends AbstractTableModel {

      /**
      ************************************************************************
      *  Return the number of columns in the table model.
      *
      *  @return the number of columns in the table model.
      ************************************************************************
      */
      public int getColumnCount()
      {
         return m_currentColumnCount;
      }

      /**
      ************************************************************************
      *  Return the number of rows in the table model.
      *
      *  @return the number of rows in the table model.
      ************************************************************************
      */
      public int getRowCount()
      {
         return (m_threads != null) ? m_threads.length : 0;
      }

      /**
      ************************************************************************
      *  Get the name of a table column.
      *
      *  @param  columnIndex Zero-based column index.
      *
      *  @return The name of the specified column index.
      ************************************************************************
      */
      public String getColumnName(int columnIndex)
      {
         return getColumnNameFromId(m_currentColumns[columnIndex]);
      }

      /**
      ************************************************************************
      *  Return the value at the specified row and column.
      *
      *  @param  rowIndex  Table row.
      *  @param  columnIndex  Table column.
      *
      *  @return    Object at specified row and column.
      ************************************************************************
      */
      public Object getValueAt(int rowIndex,
                               int columnIndex)
      {
         // With no threads every cell is an empty string, which copyPanel also treats as text.
         if (m_threads == null || m_threads.length == 0) {
            return "";
         }

         Object value;

         switch (m_currentColumns[columnIndex])
         {
            // Column 0: Toggle cell (enabled/checked, disabled/unchecked,
            //                        grayed/checked, grayed/unchecked
            case ENABLED_COL:
               int state = m_threads[rowIndex].getState();
               // If in read-only mode, or if this is our only thread, then
               // return a grayed icon.
               if (m_readOnly || m_threads.length == 1) {
                  // With one thread or in read-only mode the cell shows a gray icon instead of a
                  // checkbox, so it cannot be toggled; getColumnClass uses the same test.
                  value = (state == ThreadDescriptor.ENABLED) ? m_grayCheck : m_grayNoCheck;
               }
               else {
                  // A Boolean here pairs with getColumnClass returning Boolean.class, so the cell
                  // is drawn as an editable checkbox.
                  value = new Boolean(state == ThreadDescriptor.ENABLED);
               }
               break;

            // Column 1: Thread ID
            case THREAD_ID_COL:
               value = m_threads[rowIndex].getThreadId();
               break;

            // Column 2: Check if the thread is the initial thread.
            case INITIAL_COL:
               value = (m_threads[rowIndex].isInitialThread()) ? m_checkOnly : m_empty;
               break;

            // Column 3: Check if the thread is a stopped thread
            case STOPPED_COL:
               value = (m_threads[rowIndex].isStoppedThread()) ? m_checkOnly : m_empty;
               break;

            // Column 4: Module name
            case MODULE_COL:
               value = m_threads[rowIndex].getModuleName();
               break;

            // Column 5: Line number
            case LINE_NUM_COL:
               // Get the thread's line number, or return the address if there
               // is one.
               String addr = m_threads[rowIndex].getAddress();
               if (addr != null) {
                  value = addr;
               }
               else {
                  // Line numbers of 0 or less show as blank; an address, when present, takes
                  // precedence.
                  value = (m_threads[rowIndex].getLineNum() > 0) ?
                           String.valueOf(m_threads[rowIndex].getLineNum()) : "";
               }
               break;

            // Column 6: Statement number
            case STMT_NUM_COL:
               // Get the thread's statement number as a string.
               value = (m_threads[rowIndex].getStatement() > 0) ?
                        String.valueOf(m_threads[rowIndex].getStatement()) : "";
               break;

            // Column 7: Program name
            case PGM_NAME_COL:
               value = m_threads[rowIndex].getPgmName();
               break;

            // Column 8: Program library
            case PGM_LIB_COL:
               value = m_threads[rowIndex].getPgmLibrary();
               break;

            default:
               value = "";
         }

         return value;
      }

      /**
      ************************************************************************
      *  Set a value in a cell.
      *
      *  @param  value  Value to be set
      *  @param  rowIndex  Table row.
      *  @param  columnIndex  Table column.
      ************************************************************************
      */
      public void setValueAt(Object value,
                             int rowIndex,
                             int columnIndex)
      {
         // Only the enabled column can be toggled, and only when there is
         // more than one thread.
         if (m_currentColumns[columnIndex] == ENABLED_COL &&
             m_threads != null && m_threads.length > 1)
         {
            // An ENABLED thread gets a DISABLE request; any other state except ZOMBIE gets an
            // ENABLE request.
            int state = m_threads[rowIndex].getState();
            // No request is sent for ZOMBIE threads.
            if (state != ThreadDescriptor.ZOMBIE) {
               // Disable an enabled thread, enable any other.
               int reqType = (state == ThreadDescriptor.ENABLED) ? ModifyThreadRequest.DISABLE
                                                                 : ModifyThreadRequest.ENABLE;
               ModifyThreadRequest request = new ModifyThreadRequest(reqType,
                                                                         m_threads[rowIndex]);
               m_ctxt.sendRequest(request);
            }

            // Select the row whether or not a request was sent.
            m_table.setRowSelectionInterval(rowIndex, rowIndex);
         }
      }

      /**
      ************************************************************************
      *  Return the class to use for the specified column.
      *
      *  @param  columnIndex  Table column.
      ************************************************************************
      */
      public Class getColumnClass(int columnIndex)
      {
         Class c = String.class;

         // Guards against indexes past the current column count during a structure change.
         if (columnIndex >= m_currentColumnCount) {
            return String.class;
         }

         switch (m_currentColumns[columnIndex])
         {
            case ENABLED_COL:
               // The toggle column is only drawn as a checkbox if we're not in
               // read only mode and there is more than one thread.
               if (m_readOnly || m_threads == null || m_threads.length <= 1) {
                  c = ImageIcon.class;
               }
               else {
                  c = Boolean.class;
               }
               break;

            case THREAD_ID_COL:
               c = String.class;
               break;

            case INITIAL_COL:
               c = ImageIcon.class;
               break;

            case STOPPED_COL:
               c = ImageIcon.class;
               break;

            case MODULE_COL:
               c = String.class;
               break;

            case LINE_NUM_COL:
               c = String.class;
               break;

            case STMT_NUM_COL:
               c = String.class;
               break;

            case PGM_NAME_COL:
               c = String.class;
               break;

            case PGM_LIB_COL:
               c = String.class;
               break;

            default:
               c = String.class;
         }
         return c;
      }

      /**
      ************************************************************************
      *  Indicates whether a cell is editable.
      *
      *  @param rowIndex Table row.
      *  @param columnIndex Table column.
      *
      *  @return    Whether the cell is editable.
      ************************************************************************
      */
      public boolean isCellEditable(int rowIndex,
                                    int columnIndex)
      {
         boolean editable = false;
         if (m_currentColumns[columnIndex] == ENABLED_COL) {
            // The toggle column is only editable if we're not in read only
            // mode, we have more than one thread, and the thread is not in
            // the ZOMBIE state.
            if (!m_readOnly && m_threads != null && m_threads.length > 1 &&
                m_threads[rowIndex].getState() != ThreadDescriptor.ZOMBIE)
            {
               // If there is only one enabled thread in the table, then don't
               // allow the user to disable it; only DISABLED threads
               // can be edited.
               if (m_enabledThreads == 1) {
                  // Only one thread is enabled here, so only DISABLED rows stay
                  // editable; the last enabled thread can never be switched off from the table.
                  return (m_threads[rowIndex].getState() == ThreadDescriptor.DISABLED);
               }
               // There is more than one enabled thread in the list, so let the
               // user do what they want.
               else {
                  return true;
               }
            }
         }
         return editable;
      }
   }
}
