package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A dialog for picking an item (or more than one item) from a table.
 */

public class PickFromTableDialog
  extends Dialog
  implements MouseListener, KeyListener
{
  /**
   * Initial selection value indicating that none of the
   * rows in the table should be selected.
   */
  public static final int             SELECT_NONE             = -1;

  /**
   * Initial selection value indicating that all of the rows
   * in the table should be selected.
   */
  public static final int             SELECT_ALL              = -2;

  private JPanel                      m_panel;
  private JScrollPane                 m_scrollPane;

  private TblModel                    m_tableModel;
  private Tbl                         m_table;
  private String                      m_title;
  /**
   * Row 0 holds the column headers; data rows start at 1.
   */
  private String[][]                  m_items;       // [row][col]

  private int                         m_rows;
  private int                         m_cols;
  /**
   * The initial selection is kept so setSingleSelect can restore it.
   */
  private int                         m_select;
  private int[]                       m_selected = new int[0];


  /**
   * Constructor.
   *
   * @param parentFrame The parent frame of this dialog.
   * @param title The title of this dialog.
   * @param prompt The prompt to display in this dialog.
   * @param okString The String assigned to the OK Button of this dialog.
   * @param helpID The Help ID to assign to the Help Button if Help is
   *               available.  If there is no help available for this
   *               dialog, then set the value equal to null or an empty
   *               String.  A value of null (or empty String) will
   *               result in a Help Button not being present.
   * @param items A two dimensional array of the table data.  The first
   *              element of the outer array is to be used as the
   *              header data.  For example:
   * <pre>
   *   String[][] items = {{ "Card Suit", "Card Worth" },
   *                       { "spades",    "ace" },
   *                       { "hearts",    "king" },
   *                       { "diamonds",  "queen" },
   *                       { "clubs",     "jack" }};
   * </pre>
   * @param select Can be either the special values SELECT_NONE or
   *               SELECT_ALL, or an index corresponding to the
   *               initial row to select in the Table.
   */
  public PickFromTableDialog(JFrame parentFrame,
                             String title,
                             String prompt,
                             String okString,
                             String helpID,
                             String[][] items,
                             int select)
  {
    super(parentFrame, title, true, helpID);

    init(title, prompt, okString, helpID, items, select);
  }


  /**
   * Constructor.
   *
   * @param parentDialog The parent dialog of this dialog.
   * @param title The title of this dialog.
   * @param prompt The prompt to display in this dialog.
   * @param okString The String assigned to the OK Button of this dialog.
   * @param helpID The Help ID to assign to the Help Button if Help is
   *               available.  If there is no help available for this
   *               dialog, then set the value equal to null or an empty
   *               String.  A value of null (or empty String) will
   *               result in a Help Button not being present.
   * @param items A two dimensional array of the table data.  The first
   *              element of the outer array is to be used as the
   *              header data.  For example:
   * <pre>
   *   String[][] items = {{ "Card Suit", "Card Worth" },
   *                       { "spades",    "ace" },
   *                       { "hearts",    "king" },
   *                       { "diamonds",  "queen" },
   *                       { "clubs",     "jack" }};
   * </pre>
   * @param select Can be either the special values SELECT_NONE or
   *               SELECT_ALL, or an index corresponding to the
   *               initial row to select in the Table.
   */
  public PickFromTableDialog(JDialog parentDialog,
                             String title,
                             String prompt,
                             String okString,
                             String helpID,
                             String[][] items,
                             int select)
  {
    super(parentDialog, title, true, helpID);

    init(title, prompt, okString, helpID, items, select);
  }


  /**
   * Initialize this dialog.
   * Shared by the constructors.
   *
   * @param title The title of this dialog.
   * @param prompt The prompt to display in this dialog.
   * @param okString The String assigned to the OK Button of this dialog.
   * @param helpID The Help ID to assign to the Help Button if Help is
   *               available.  If there is no help available for this
   *               dialog, then set the value equal to null or an empty
   *               String.  A value of null (or empty String) will
   *               result in a Help Button not being present.
   * @param items A two dimensional array of the table data.  The first
   *              element of the outer array is to be used as the
   *              header data.  For example:
   * <pre>
   *   String[][] items = {{ "Card Suit", "Card Worth" },
   *                       { "spades",    "ace" },
   *                       { "hearts",    "king" },
   *                       { "diamonds",  "queen" },
   *                       { "clubs",     "jack" }};
   * </pre>
   * @param select Can be either the special values SELECT_NONE or
   *               SELECT_ALL, or an index corresponding to the
   *               initial row to select in the Table.
   */
  private void init(String title,
                    String prompt,
                    String okString,
                    String helpID,
                    String[][] items,
                    int select)
  {
    m_items = items;
    m_title = title;

    // The header row is excluded from the row count. items must have at least the header row, or
    // m_items[0] fails.
    m_rows = m_items.length - 1;
    m_cols = m_items[0].length;

    m_select = select;

    m_panel = new JPanel(new BorderLayout());
    m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
    JPanel labelPnl = new JPanel(new GridLayout(0, 1));
    JLabel lbl = Util.getAccessibleLabel(prompt);
    labelPnl.add(lbl);
    labelPnl.setBorder(getEmptyBorder(0, 0, 10, 0));
    lbl.setAlignmentX( ((m_isLtoR) ? Component.LEFT_ALIGNMENT : Component.RIGHT_ALIGNMENT) );
    m_tableModel = new TblModel();
    m_table = new Tbl(m_tableModel);
    m_scrollPane = new JScrollPane(m_table);
    // Fills the empty area below the rows with the table's background color.
    m_scrollPane.getViewport().setBackground(m_table.getBackground());
    // Column order is fixed, so column indexes match m_items.
    m_table.getTableHeader().setReorderingAllowed(false);
    int preferredWidth = 0;

    // Column widths are measured with the table's own font.
    FontMetrics fm = m_table.getFontMetrics(m_table.getFont());

    for (int col = 0; col < m_cols; col++)
    {
      int columnSize = 0;
      // Uses <= so the header text is also measured.
      for (int row = 0; row <= m_rows; row++)
      {
        // Each cell gets 20 pixels of padding. With widths 60 and 45 the column is 80, and two
        // such columns sum to the optimum width.
        int size = fm.stringWidth(m_items[row][col]) + 20;
        if (size > columnSize)
          columnSize = size;
      }
      // Each column's preferred width is the widest cell in it.
      m_table.getColumnModel().getColumn(col).setPreferredWidth(columnSize);
      preferredWidth += columnSize;
    }
    // May be ignored if it does not fit the parent (see setOptimumWidth).
    m_table.setOptimumWidth(preferredWidth);
    m_table.addMouseListener(this);
    m_table.addKeyListener(this);

    switch (select)
    {
      case SELECT_ALL:
      {
        // SELECT_ALL selects every data row.
        m_table.selectAll();
        break;
      }

      case SELECT_NONE:
      {
        break;
      }

      default:
      {
        // The index is a data row, 0 being the first row after the header. An out-of-range index
        // selects nothing.
        if (select >= 0 && select < m_rows)
          m_table.setRowSelectionInterval(select, select);

        break;
      }
    }

    // Ties the prompt label to the table for accessibility.
    Util.setAccessible(m_table, lbl);
    Util.setOrientation(lbl);
    Util.setOrientation(m_scrollPane);

    m_panel.add(labelPnl, BorderLayout.NORTH);
    m_panel.add(m_scrollPane, BorderLayout.CENTER);

    // A null or empty help ID builds the button row without a Help button.
    if (helpID != null && helpID.length() > 0)
      m_panel.add(defaultButtons(okString), BorderLayout.SOUTH);
    else m_panel.add(defaultButtons(okString, true, false), BorderLayout.SOUTH);

    setContentPane(m_panel);
    listenForEscape(m_panel);
    // Also registered on the table, which handles keys itself while focused.
    listenForEscape(m_table);
  }


  /**
   * Cleans up resources before being released by the garbage collector.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_panel = null;
    m_scrollPane = null;
    m_title = null;
    // m_items and m_selected are kept so the selection getters still work.
    m_table = null;
  }


  /**
   * Sets the table in single-select mode and reselects the initial row.
   */
  public void setSingleSelect()
  {
    m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Reselects the initial row, since switching mode can leave more than one row selected.
    if (m_select >= 0 && m_select < m_table.getRowCount())
    {
      m_table.setRowSelectionInterval(m_select, m_select);
    }
  }


  /**
   * Sets the table to multi-select mode.
   */
  public void setMultiSelect()
  {
    m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }


  /**
   * Returns the position index of the selected item.
   * If more than one item is selected, the lowest index value will
   * be returned.
   *
   * @return The index of the selected item.  The first item in the
   *         table is assumed to be at position 0.  If no item is selected,
   *         -1 will be returned.
   */
  public int getSelectedIndex()
  {
    // m_selected is only assigned by doIt, so this reports the rows confirmed with OK.
    return m_selected.length>0 ? m_selected[0] : -1;
  }


  /**
   * Returns the indices (as an array of int) of the selected items.
   * The indices are returned in increasing order.
   * If no item is currently selected, an empty array will be returned.
   *
   * @return An array of int containing the index of each selected
   *         item.
   */
  public int[] getSelectedIndices()
  {
    return m_selected;
  }


  /**
   * Performs the OK action.
   */
  private void doIt()
  {
    if (m_table.getSelectedRowCount() == 0)
    {
      getToolkit().beep();
      Util.errorMessage(this, m_title, MRI.get("DBG_NO_ITEMS_SELECTED_ERROR"));
    }
    else
    {
      // Snapshot taken at OK, so the getters reflect the confirmed choice even after the table is
      // cleaned up.
      m_selected = m_table.getSelectedRows();
      setCanceled(false);
      dispose();
    }
  }


  /**
   * Called when an action is performed.
   */
  public void actionPerformed(ActionEvent evt)
  {
    super.actionPerformed(evt);
    String cmd = evt.getActionCommand();

    // "doit" is the OK button's command.
    if (cmd.equals("doit"))
      doIt();
  }


  /**
   * Mouse pressed event handler.
   */
  public void mousePressed(MouseEvent e)
  {
    if (e.getSource() == m_table)
    {
      // A double-click only confirms when it lands on a row; clicks on empty area below the rows
      // are ignored.
      if (e.getClickCount() == 2 && m_table.rowAtPoint(e.getPoint()) >= 0)
        doIt();
    }
  }

  /**
   * Mouse released event handler.
   */
  public void mouseReleased(MouseEvent e) {}

  /**
   * Mouse clicked event handler.
   */
  public void mouseClicked(MouseEvent e) {}

  /**
   * Mouse entered event handler.
   */
  public void mouseEntered(MouseEvent e) {}

  /**
   * Mouse exited event handler.
   */
  public void mouseExited(MouseEvent e) {}


  /**
   * Key pressed event handler.
   */
  public void keyPressed(KeyEvent e)
  {
    // Enter in the table confirms, like pressing OK.
    if (e.getID() == KeyEvent.KEY_PRESSED &&
        e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      doIt();
    }
  }

  /**
   * Key released event handler.
   */
  public void keyReleased(KeyEvent e) {}

  /**
   * Key typed event handler.
   */
  public void keyTyped(KeyEvent e) {}


  /**
   * Table whose viewport size is limited by the row count and a measured column width.
   */
  protected class Tbl
    extends JTable
  {
    private int m_optimumWidth;

    public Tbl(TblModel tableModel)
    {
      super(tableModel);
    }

    /**
     * Too wide a width leaves m_optimumWidth at 0, so the default viewport width is used.
     */
    public void setOptimumWidth(int width)
    {
      // Only use the width if it fits within the dialog's parent.
      if (width <= PickFromTableDialog.this.getParent().getBounds().width)
      {
        m_optimumWidth = width;
      }
    }

    public Dimension getPreferredScrollableViewportSize()
    {
      Dimension d = super.getPreferredScrollableViewportSize();

      // Viewport height shows up to 20 data rows; fewer rows shrink it.
      d.height = ((m_rows < 20) ? m_rows : 20) * getRowHeight();
      // Only widens the viewport, never narrows it.
      if (m_optimumWidth > d.width)
        d.width = m_optimumWidth;

      return d;
    }

  }


  /**
   * Read-only model over m_items, with the header row used as column names.
   */
  protected class TblModel
    extends AbstractTableModel
  {
    public int getColumnCount()
    {
      return m_cols;
    }

    public int getRowCount()
    {
      // Data rows only; the header is excluded.
      return m_rows;
    }

    public String getColumnName(int c)
    {
      // Column names come from the header row.
      return m_items[0][c];
    }

    public Object getValueAt(int r, int c)
    {
      // Skips the header row; table row 0 is m_items[1].
      return m_items[r+1][c];
    }

    public Class getColumnClass(int c)
    {
      return String.class;
    }

    public boolean isCellEditable(int r, int c)
    {
      // No cell can be edited.
      return false;
    }
  }
}
