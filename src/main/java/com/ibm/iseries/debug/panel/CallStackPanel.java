/*
 * Shows the debugger's call stack as a read-only Swing table tab, one row per CallStackDescriptor,
 * with columns the user can choose. Context events either send a CallStackRequest at once or set
 * m_notCurrent so the request is sent later, when the tab is exposed. setCallStack stores the
 * frames, selects the row for the current view id and moves each open source view to its frame's
 * line. Row selection and table focus decide which shared actions (gosrc, addpgm, copy) are
 * enabled and what program or source context they carry. Column choice and widths are saved in the
 * user configuration under keys built from KEY, with column slots mirrored when the layout is
 * right to left.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.CallStackDescriptor;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.request.CallStackRequest;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CallStackPanel extends TabPanel
			implements ContextListener, LAFListener,
			MouseListener, ListSelectionListener,
			ClipboardOwner
{
    /**
     * Returned by getKey and used as the prefix of every saved column setting, for example
     * "callStackCols" and "callStackCol0Width".
     */
    public  static final String KEY = "callStack";
    
    protected static final String GIF = "/com/ibm/iseries/debug/dbg021.gif";
    
    /**
     * Number of column ids, 0 to 5 below; getColumnNameFromId, the table model and the settings
     * code all expect ids in this range.
     */
    protected static final int COL_COUNT = 6;
    
    /**
     * These are column ids, not screen positions; m_currentColumns maps each model column slot to
     * one of them.
     */
    protected static final int METHOD_COL   = 0;
    protected static final int MODULE_COL   = 1;
    protected static final int LINE_NUM_COL = 2;
    protected static final int STMT_NUM_COL = 3;
    protected static final int PGM_NAME_COL = 4;
    protected static final int PGM_LIB_COL  = 5;
    
    protected TabPanel.TabScrollPane	m_scrollPane;
    protected Tbl			m_table;
    protected TblModel                  m_tableModel;
    protected ContextMenu		m_contextMenu;
    /**
     * Set when a context change arrives while the tab is hidden or suspended, so setExposed knows
     * to fetch the stack; cleared by clear and setCallStack.
     */
    protected boolean			m_notCurrent;
    /**
     * View id of the current context; setCallStack selects the first frame with this id.
     */
    protected String                    m_viewId        = "";
    /**
     * Null when there is nothing to show, which the model reports as zero rows; array index equals
     * table row.
     */
    protected CallStackDescriptor[]     m_stack;

    /**
     * Slot i of m_currentColumns holds a column id; in right-to-left layout slot i holds the
     * user's column count-1-i, as mapped by mapColIndex.
     */
    protected int                       m_currentColumnCount;
    protected int[]                     m_currentColumns;
    /**
     * Maps each localized column name back to its id so setCurrentColumns can take the names
     * handed out by getAvailableColumns and getCurrentColumns.
     */
    protected HashMap                   m_columnNameToId;

    public CallStackPanel()
    {
        super(MRI.get("DBG_CALL_STACK"), MRI.getIcon(0,
                                                     GIF));
	m_tableModel = new TblModel();
        m_table = new Tbl(m_tableModel);
	m_scrollPane = new TabPanel.TabScrollPane(m_table);

	// Single selection because prepareActionContext and copy read only getSelectedRow.
	m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	m_table.getSelectionModel().addListSelectionListener(this);
        // saveSettings reads widths by position with getColumn(j) and treats that as model slot j,
        // which holds only while columns cannot be dragged into a new order.
        m_table.getTableHeader().setReorderingAllowed(false);
        if (m_table.getRowHeight() < 18) m_table.setRowHeight(18);
	// Listeners go on both the table and the viewport so clicks in the empty area below the rows
	// also activate the panel and can open the context menu.
	m_table.addFocusListener(this);
	m_table.addMouseListener(this);
	m_scrollPane.getViewport().addFocusListener(this);
	m_scrollPane.getViewport().addMouseListener(this);

        // Built from the same localized strings getColumnNameFromId returns, so each id needs a
        // distinct name for the lookup to round-trip.
        m_columnNameToId = new HashMap();
        for (int i = 0; i < COL_COUNT; i++)
            m_columnNameToId.put(getColumnNameFromId(i),
                                 new Integer(i));

        Util.setAccessible(m_table, m_name);
        Util.setOrientation(m_scrollPane);
    }

    /**
     * Gives the viewport the table's background so the area below the last row matches, then
     * reloads the context menu from the class named by the "callStackContextMenu" config key; it
     * reads m_ctxt, so it runs only after super.init.
     */
    protected void lookAndFeelModifications()
    {
	m_scrollPane.getViewport()
                    .setBackground(m_table.getBackground());
	m_contextMenu = (ContextMenu)Util.loadObject(
               m_ctxt.getConfig().getString("callStackContextMenu", null)
						    );
	m_contextMenu.init(m_ctxt.getActionGroup());
    }

    public void clear(boolean reset)
    {
	// Dropping the frames and firing a data change empties the table; the actions are then
	// disabled because no row is left to act on.
	m_stack = null;
	m_notCurrent = false;
	m_tableModel.fireTableDataChanged();
        clearActionContext();
    }

    protected void clearActionContext()
    {
	m_ctxt.getActionGroup().clearGotoSrcContext();
        m_ctxt.getActionGroup().clearAddPgmContext();
	m_ctxt.enableAction("gosrc", false);
	m_ctxt.enableAction("addpgm", false);
	m_ctxt.enableAction("copy", false);
    }

    protected void prepareActionContext()
    {
	if (!m_table.hasFocus()) return;

	boolean sourceOK = false;
	boolean assistOK = false;
	
        int 	rowToBeSelected = -1;
        m_ctxt.getActionGroup().clearGotoSrcContext();
        m_ctxt.getActionGroup().clearAddPgmContext();        
	// The null check keeps the index below from reading a cleared stack.
	if ((m_stack != null) && (m_table.getSelectedRowCount() > 0))
	{
	    rowToBeSelected = m_table.getSelectedRow();
            if(rowToBeSelected >= 0) {
                CallStackDescriptor elementToBeSelected = m_stack[rowToBeSelected];
        	if ( (elementToBeSelected.getViewId().length() > 0)
                      && (elementToBeSelected.getLineNum() > 0) )
                {
        	    m_ctxt.getActionGroup().setGotoSrcContext( elementToBeSelected.getViewId(),
        	                                               elementToBeSelected.getLineNum(),
        	                                               elementToBeSelected.getStatement() );
        	    sourceOK = true;
                }
	        else
                {
	            m_ctxt.getActionGroup().setAddPgmContext( elementToBeSelected.getPgmLibrary(),
	                                                      elementToBeSelected.getPgmName(),
	                                                      elementToBeSelected.getPgmType() );
	            assistOK = true;
                }
	    }
        }
	m_ctxt.enableAction("gosrc", sourceOK);
	m_ctxt.enableAction("addpgm", assistOK);
	m_ctxt.enableAction("copy", rowToBeSelected >= 0);
    }

    protected void requestCallStack()
    {
	CallStackRequest request = new CallStackRequest();
	m_ctxt.sendRequest(request);
    }

    /**
     * Returns the lowest index whose frame has the given view id, or -1; with recursion the first
     * match wins.
     */
    protected int isViewIdonStack(String viewId)
    {
	if(m_stack != null && m_stack.length > 0)
	{
		for(int i = 0; i < m_stack.length; i++)
		{
			if((m_stack[i].getViewId()).equals(viewId)) return i;
		}
	}
	return -1;
    }

    /**
     * The stack must not be null, since its length is read. Selecting the matching row fires
     * valueChanged, which rebuilds the action context for that frame.
     */
    public void setCallStack(CallStackDescriptor[] stack)
    {
	m_stack = stack;
	m_tableModel.fireTableDataChanged();

	if ( m_stack.length > 0 )
	{
	    int  i = 0;
	    for( i = 0; i < m_stack.length; ++i )
	    {
		if ( m_stack[i].getViewId().equals(m_viewId) )
		{
		    m_table.setRowSelectionInterval(i, i);
		    break;
		}
	    }
	}

	// Each open source view whose id appears on the stack scrolls to that frame's line; every
	// other view has its active line reset.
	DebugSource[] viewIdSrc = m_ctxt.getDesktop().getAllSource();
	int  iViewIdSrc = 0;
	if (m_stack.length > 0            && viewIdSrc != null
	    && viewIdSrc.length > 0)
	{
	    for(iViewIdSrc = 0; iViewIdSrc < viewIdSrc.length;
		iViewIdSrc++)
	    {
		int stackIndex=isViewIdonStack(viewIdSrc[iViewIdSrc].getViewId());
		if ( stackIndex != -1 )
	            viewIdSrc[iViewIdSrc].scrollToLineNum(
						m_stack[stackIndex].getLineNum(),
						true );
		else
		    viewIdSrc[iViewIdSrc].resetActiveLineNum();
	    }
	}

	// The table now holds fresh data, so a later exposure need not request it again.
	m_notCurrent = false;
    }

    protected int maxColCount()
    {
        return COL_COUNT;
    }

    protected boolean isValidColId(int i)
    {
        return true;
    }

    /**
     * Turns a user-order column index into a model slot and back. With 6 columns in right-to-left
     * layout, 0 maps to 5 and 5 maps to 0; left to right it is unchanged.
     */
    protected int mapColIndex(int i)
    {
        int j = i;
        if (!m_isLtoR) j = m_currentColumnCount-i-1;
        return j;
    }

    /**
     * super.init must come first because lookAndFeelModifications reads m_ctxt; settings are
     * restored before the listeners start sending events.
     */
    public void init(DebugContext ctxt, TabbedPane tbPane)
    {
	super.init(ctxt, tbPane);
	lookAndFeelModifications();

        restoreSettings();
	
	m_ctxt.getManager("ctxtmgr").addListener(this);
	m_ctxt.getManager("lafmgr").addListener(this);
    }

    /**
     * Removes every listener this panel added, then drops its references; methods that touch
     * m_table or m_tableModel would throw NullPointerException afterwards.
     */
    public void cleanUp()
    {
	m_ctxt.getManager("ctxtmgr").removeListener(this);
	m_ctxt.getManager("lafmgr").removeListener(this);
	m_table.removeFocusListener(this);
	m_table.removeMouseListener(this);
	m_scrollPane.getViewport().removeFocusListener(this);
	m_scrollPane.getViewport().removeMouseListener(this);
	m_scrollPane = null;
	m_table = null;
        m_tableModel = null;
	m_contextMenu = null;
        m_viewId = null;
	m_stack = null;
        m_columnNameToId = null;
	super.cleanUp();
    }

    public String getHelpId()
    {
        return "dbgcallstk_p";
    }

    public String getKey()
    {
        return KEY;
    }
    
    public JComponent getComponent()
    {
        return m_scrollPane;
    }

    public boolean canDoCopy()
    {
	return m_table.getSelectedRowCount() > 0;
    }

    /**
     * Copies the selected cell's text; with no selected column it copies column 0 of the selected
     * row. The cast holds because the model returns only strings.
     */
    public void copy()
    {
	int row = m_table.getSelectedRow();
	int col = m_table.getSelectedColumn();

        if (col < 0) col = 0;
	if ( (row >= 0) && (col >= 0) )
	{
	    String text = (String)m_tableModel.getValueAt(row, col);
	    Toolkit.getDefaultToolkit()
		    .getSystemClipboard()
                    .setContents(new StringSelection(text),
				this);
	}
    }
    
    public boolean canDoCopyPanel()
    {
        return true;
    }

    /**
     * Builds a plain-text table with a header row, each column padded to its widest entry plus
     * three spaces. For a "Line" column holding "12" and "1034" the width is 4, so "12" gets 5
     * trailing spaces. An empty or null stack copies an empty string.
     */
    public void copyPanel()
    {
        StringBuffer text = new StringBuffer(500);

	if ( (m_stack != null) && (m_stack.length > 0) )
	{
            String[][] data = new String[m_stack.length+1]
                                    [m_currentColumnCount];
            int[] colWidth = new int[m_currentColumnCount];

            for (int i = 0; i < m_currentColumnCount; i++) {
                data[0][i] = m_tableModel.getColumnName(i);
                colWidth[i] = data[0][i].length();
            }

            for (int i = 0; i < m_stack.length; i++) {
                for (int j = 0; j < m_currentColumnCount; j++) {
                    String s = (String)m_tableModel.getValueAt(i,j);
                    data[i+1][j] = s;
                    if (s.length() > colWidth[j]) colWidth[j] = s.length();
                }
            }

            // pad each cell to its column width plus three spaces
            String spaces = "                                                                                               ";
            int numOfSpaces = 0;
	    for( int y = 0; y < m_stack.length+1; y++ )
	    {
                for (int j = 0; j < m_currentColumnCount; j++) {
                    numOfSpaces = 3 + colWidth[j] - data[y][j].length();
                    // The padding string doubles until it is long enough for the widest column.
                    while (numOfSpaces > spaces.length()) {
                        spaces = spaces+spaces;
                    }
                    text.append(data[y][j]);
                    text.append(spaces.substring(0,numOfSpaces));
                }
                text.append('\n');
	     }
	}

	Toolkit.getDefaultToolkit()
	       .getSystemClipboard()
	       .setContents(new StringSelection(text.toString()),
			    this);
    }

    public void setActivePanel(boolean active)
    {
	super.setActivePanel(active);
	// Only the active panel may set the shared action context; losing that role clears it.
	if (active)
	    prepareActionContext();
	else
	    clearActionContext();
    }

    public void setExposed(boolean expose)
    {
	super.setExposed(expose);
	// Exposure fetches the update that was skipped while hidden, unless the panel is suspended.
	if (expose && m_notCurrent && !isSuspended())
	    requestCallStack();

	if (!expose)
	{
	    // Hiding the panel enables addpgm whatever the last selection was.
	    m_ctxt.enableAction("addpgm", true);
	}
    }

    public boolean canDoSuspend()
    {
	return true;
    }

    public void setSuspended(boolean suspend)
    {
	super.setSuspended(suspend);
	// Suspending empties the table and shows the suspended text; resuming always requests a new
	// stack, whether or not m_notCurrent is set.
	if (suspend)
	    clear(true);
	else
	    requestCallStack();

	m_scrollPane.setText(suspend ? MRI.get("DBG_SUSPENDED") : null);
    }

    public boolean canDoColumns()
    {
        return true;
    }

    /**
     * Names of valid column ids not currently shown; empty when every column is shown.
     */
    public ArrayList getAvailableColumns()
    {
        ArrayList a = new ArrayList();
        if (m_currentColumnCount < maxColCount()) {
            for (int i = 0; i < COL_COUNT; i++) {
                if (!isValidColId(i)) continue;
                boolean show = false;
                for (int j = 0; j < m_currentColumnCount; j++) {
                    if (m_currentColumns[j] == i) {
                        show = true;
                        break;
                    }
                }
                if (!show) a.add(getColumnNameFromId(i));
            }
        }
        return a;
    }

    /**
     * Reads slots through mapColIndex so names come back in the user's order in either layout.
     */
    public ArrayList getCurrentColumns()
    {
        ArrayList a = new ArrayList();
        for (int i = 0; i < m_currentColumnCount; i++) {
            int j = mapColIndex(i);
            a.add(getColumnNameFromId(m_currentColumns[j]));
        }
        return a;
    }
    
    /**
     * Each name must be one produced by getColumnNameFromId; an unknown name yields a null id and
     * intValue throws NullPointerException.
     */
    public void setCurrentColumns(ArrayList columns)
    {
        m_currentColumnCount = columns.size();
        m_currentColumns = new int[m_currentColumnCount];
        for (int i = 0; i < m_currentColumnCount; i++) {
            String s = (String)columns.get(i);
            Integer id = (Integer)m_columnNameToId.get(s);
            int j = mapColIndex(i);
            m_currentColumns[j] = id.intValue();
        }
        m_tableModel.fireTableStructureChanged();
    }

    /**
     * Keys for slots past the current count are removed first; saving 4 columns drops Col4, Col5
     * and their widths. Ids are stored in user order and widths are read from the matching model
     * slot.
     */
    public void saveSettings()
    {
        String k = getKey();
        if (m_currentColumnCount != maxColCount()) {
            for (int i = m_currentColumnCount; i<COL_COUNT; i++) {
                m_userCfg.remove(k+"Col"+i);
                m_userCfg.remove(k+"Col"+i+"Width");
            }
        }

        m_userCfg.setInt(k+"Cols", m_currentColumnCount);
        for (int i = 0; i < m_currentColumnCount; i++) {
            int j = mapColIndex(i);
            m_userCfg.setInt(k+"Col"+i, m_currentColumns[j]);
            m_userCfg.setInt(k+"Col"+i+"Width",
                             m_table.getColumnModel()
                                    .getColumn(j)
                                    .getWidth());
        }
    }
    
    /**
     * A missing or non-positive count, or any missing column id, falls back to the default layout.
     */
    public void restoreSettings()
    {
        String k = getKey();
        m_currentColumnCount = m_userCfg.getInt(k+"Cols", 0);
        if(m_currentColumnCount <= 0) {
            initDefaultColumns();
            return;
        }
        m_currentColumns = new int[m_currentColumnCount];
        for (int i = 0; i < m_currentColumnCount; i++) {
            int j = mapColIndex(i);
            m_currentColumns[j] = m_userCfg.getInt(k+"Col"+i, -1);
            if (m_currentColumns[j] < 0) {
                initDefaultColumns();
                return;
            }
        }
        // Widths are applied after the structure change, because that rebuilds the table's column
        // model and would discard them; a stored width of -1 means none was saved.
        m_tableModel.fireTableStructureChanged();

        for (int i = 0; i < m_currentColumnCount; i++) {
            int j = mapColIndex(i);
            int w = m_userCfg.getInt(k+"Col"+i+"Width", -1);
            if (w >= 0)
                m_table.getColumnModel()
                       .getColumn(j)
                       .setPreferredWidth(w);
        }
    }

    /**
     * Fills slots with each valid id in id order; j counts only valid ids, so skipped ids leave no
     * gaps.
     */
    protected void initDefaultColumns()
    {
        m_currentColumnCount = maxColCount();
        m_currentColumns = new int[m_currentColumnCount];

        int j = 0;
        for (int i = 0; i < COL_COUNT; i++) {
            if (!isValidColId(i)) continue;
            int k = mapColIndex(j++);
            m_currentColumns[k] = i;
        }
        
        m_tableModel.fireTableStructureChanged();
    }
    
    /**
     * Any id outside 0 to 5 gives an empty name.
     */
    protected String getColumnNameFromId(int id)
    {
        switch (id) {
            case METHOD_COL: return MRI.get("DBG_METHOD");
            case MODULE_COL: return MRI.get("DBG_MODULE");
            case LINE_NUM_COL: return MRI.get("DBG_LINE");
            case STMT_NUM_COL: return MRI.get("DBG_STATEMENT");
            case PGM_NAME_COL: return MRI.get("DBG_PROGRAM");
            case PGM_LIB_COL: return MRI.get("DBG_LIBRARY");
        }
        return "";
    }

    public void contextChanged(ContextEvent evt)
    {
	switch (evt.getType())
	{
	    case ContextEvent.CONTEXT_CHANGE:
	    case ContextEvent.CONTEXT_REFRESH:

		// An empty view id falls back to the assembler view id, so disassembly frames can still be
		// matched.
		m_viewId = evt.getViewId();
		if(m_viewId.length() == 0) m_viewId = evt.getAsmViewId();
		// When hidden or suspended the request is deferred through m_notCurrent instead of being
		// sent.
		if (!isSuspended() && isExposed())
		    requestCallStack();
		else
		    m_notCurrent = true;
		break;
		
	    case ContextEvent.PROGRAM_COMPLETED:
		clear(true);
		break;
	}
    }
    
    public void lookAndFeelChanged(LAFEvent evt)
    {
	lookAndFeelModifications();
    }

    /**
     * Checked on both press and release because Swing platforms differ on which one is the popup
     * trigger. Clicking an unselected row selects it, and the selection event prepares the
     * context; a selected row fires no event, so the context is prepared directly. Clicking
     * outside any row clears it.
     */
    protected boolean handlePopupMenu(MouseEvent evt)
    {
	boolean done = false;
	if (evt.isPopupTrigger())
	{
	    int row = m_table.rowAtPoint(evt.getPoint());
	    if (row >= 0)
	    {
		if (m_table.isRowSelected(row))
		    prepareActionContext();
		else
		    m_table.setRowSelectionInterval(row, row);
	    }
	    else
		clearActionContext();

            m_contextMenu.show((JComponent)evt.getSource(),
			        evt.getX(), evt.getY());
	    done = true;
	}
	return done;
    }

    /**
     * Makes this the active panel and focuses the clicked component before anything else, since
     * prepareActionContext needs table focus.
     */
    public void mousePressed(MouseEvent evt)
    {
	m_ctxt.setActivePanel(this);
	((JComponent)evt.getSource()).requestFocus();
	if (!handlePopupMenu(evt))
	{
	    if (evt.getClickCount() == 2)
	    {
		prepareActionContext();
		Action action = m_ctxt.getAction("gosrc");
                if (action != null && action.isEnabled()) {
		    m_ctxt.clearMessage();

                    int s = m_table.getSelectedRow();
		    CallStackDescriptor thisOne = m_stack[s];
		    String pgmLib = thisOne.getPgmLibrary();
		    String pgmName = thisOne.getPgmName();
		    String modName = thisOne.getModuleName();
		    String procName = thisOne.getProcedure();
		    // Scans frames at lower indexes for the same procedure, module, program and library;
		    // on the first match it warns about recursion once and sets i to -1 to end the loop,
		    // then still goes to source.
		    for (int i = s-1; i >= 0; i--) {
			CallStackDescriptor prevOne = m_stack[i];
			if (procName.equals(prevOne.getProcedure())
			    && modName.equals(prevOne.getModuleName())
			    && pgmName.equals(prevOne.getPgmName())
			    && pgmLib.equals(prevOne.getPgmLibrary()))
			{
			    Util.warnMessage(m_ctxt.getJFrame(),
				MRI.get("DBG2_STACK_RECURSE_TITLE"),
				MRI.get("DBG2_STACK_RECURSE_WARN"));
			    i = -1;
			}
		    }

                    action.run();
                }
		else
		    m_ctxt.setMessage(MRI.get("DBG_CALL_STACK_NOT_UNDER_DEBUG"));
	    }
	}
    }

    public void mouseReleased(MouseEvent evt)
    {
	handlePopupMenu(evt);
    }

    public void mouseClicked(MouseEvent evt)
    {
    }

    public void mouseEntered(MouseEvent evt)
    {
    }

    public void mouseExited(MouseEvent evt)
    {
    }

    public void valueChanged(ListSelectionEvent evt)
    {
	prepareActionContext();
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }


    // Table that only takes part in focus traversal while it has rows.
    protected class Tbl extends JTable {

        public Tbl(TblModel model) {
            super(model);
        }

	public boolean isFocusTraversable()
	{
	    return getRowCount() > 0;
	}
    }

    /**
     * Reads the panel's fields directly; col is a model slot translated through m_currentColumns,
     * and row indexes m_stack.
     */
    protected class TblModel extends AbstractTableModel
    {
        public int getColumnCount()
        {
            return m_currentColumnCount;
        }

        public int getRowCount()
        {
            return m_stack != null ? m_stack.length : 0;
        }

        public String getColumnName(int col)
        {
            return getColumnNameFromId(m_currentColumns[col]);
        }

        public Object getValueAt(int row, int col)
        {
            switch (m_currentColumns[col])
            {
                case METHOD_COL: return m_stack[row].getProcedure();

                case MODULE_COL: return m_stack[row].getModuleName();

                case STMT_NUM_COL:
                    return String.valueOf(m_stack[row].getStatement());

                case LINE_NUM_COL:
                    // An address, when present, replaces the line number; a line of 0 or less
                    // shows as an empty cell.
                    String addr = m_stack[row].getAddress();
		    if (addr != null)
			return addr;
		    return m_stack[row].getLineNum() > 0
                           ?String.valueOf(m_stack[row].getLineNum()) : "";

                case PGM_NAME_COL: return m_stack[row].getPgmName();

                case PGM_LIB_COL:  return m_stack[row].getPgmLibrary();
            }
            return "";
        }

        public Class getColumnClass(int c)
        {
            return String.class;
        }
    
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
    }
}
