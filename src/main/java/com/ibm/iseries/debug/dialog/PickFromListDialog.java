package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A dialog for picking an item (or more than one item) from a list.
 */

public class PickFromListDialog
  extends Dialog
  implements MouseListener, KeyListener
{
  /**
   * Initial selection value indicating that none of the elements
   * in the list should be selected.
   */
  public static final int             SELECT_NONE             = -1;

  /**
   * Initial selection value indicating that all of the elements
   * in the list should be selected.
   */
  public static final int             SELECT_ALL              = -2;

  /**
   * This constant is not referenced in the shown code.
   */
  private static final String         LIST                    = "list";

  private JPanel                      m_panel;
  private JScrollPane                 m_scrollPane;

  private JList                       m_list;
  private String                      m_title;
  private String[]                    m_items;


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
   * @param items An array of all possible items to display in the
   *              List Box.
   * @param select Can be either the special values SELECT_NONE or
   *               SELECT_ALL, or an index corresponding to the
   *               initial item to select in the List Box.
   */
  public PickFromListDialog(JFrame parentFrame,
                            String title,
                            String prompt,
                            String okString,
                            String helpID,
                            String[] items,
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
   * @param items An array of all possible items to display in the
   *              List Box.
   * @param select Can be either the special values SELECT_NONE or
   *               SELECT_ALL, or an index corresponding to the
   *               initial item to select in the List Box.
   */
  public PickFromListDialog(JDialog parentDialog,
                            String title,
                            String prompt,
                            String okString,
                            String helpID,
                            String[] items,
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
   * @param items An array of all possible items to display in the
   *              List Box.
   * @param select Can be either the special values SELECT_NONE or
   *               SELECT_ALL, or an index corresponding to the
   *               initial item to select in the List Box.
   */
  private void init(String title,
                    String prompt,
                    String okString,
                    String helpID,
                    String[] items,
                    int select)
  {
    m_items = items;
    m_title = title;

    m_panel = new JPanel(new BorderLayout());
    m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
    // Escape on the panel closes the dialog.
    listenForEscape(m_panel);
    JPanel labelPnl = new JPanel(new GridLayout(0, 1));
    JLabel lbl = Util.getAccessibleLabel(prompt);
    labelPnl.add(lbl);
    labelPnl.setBorder(getEmptyBorder(0, 0, 10, 0));
    // The label's alignment follows the dialog's reading direction.
    lbl.setAlignmentX( ((m_isLtoR) ? Component.LEFT_ALIGNMENT : Component.RIGHT_ALIGNMENT) );
    m_list = new JList(items);
    m_scrollPane = new JScrollPane(m_list);
    // Mouse and key events on the list drive double-click and Enter to confirm.
    m_list.addMouseListener(this);
    m_list.addKeyListener(this);
    // Multi-select by default; setSingleSelect can narrow it after construction.
    m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Shows up to 20 rows before scrolling. An empty array gives zero visible rows.
    m_list.setVisibleRowCount( (items.length < 20) ? items.length : 20);

    switch (select)
    {
      case SELECT_ALL:
      {
        // SELECT_ALL selects every index from 0 to the last.
        m_list.setSelectionInterval(0, items.length - 1);
        break;
      }

      case SELECT_NONE:
      {
        break;
      }

      default:
      {
        // An out-of-range index is ignored and leaves nothing selected, as with SELECT_NONE.
        if (select >= 0 && select < items.length)
          m_list.setSelectedIndex(select);

        break;
      }
    }

    // Ties the prompt label to the list for accessibility.
    Util.setAccessible(m_list, lbl);
    Util.setOrientation(lbl);
    Util.setOrientation(m_scrollPane);
    Util.setOrientation(m_list);

    m_panel.add(labelPnl, BorderLayout.NORTH);
    m_panel.add(m_scrollPane, BorderLayout.CENTER);

    // A null or empty help ID builds the button row without a Help button.
    if (helpID == null || helpID.length() <= 0)
      m_panel.add(defaultButtons(okString, true, false), BorderLayout.SOUTH);
    else m_panel.add(defaultButtons(okString), BorderLayout.SOUTH);

    setContentPane(m_panel);
    // Gives OK the initial focus.
    m_doItButton.requestFocus();
  }


  /**
   * Cleans up resources before being released by the garbage collector.
   */
  public void cleanUp()
  {
    super.cleanUp();

    // m_list and m_items are kept, so the selection getters still work after cleanUp.
    m_panel = null;
    m_scrollPane = null;
    m_title = null;
  }


  /**
   * Sets the list to single-select mode.
   */
  public void setSingleSelect()
  {
    // Switching mode does not change the current selection here.
    m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }


  /**
   * Sets the list to multi-select mode.
   */
  public void setMultiSelect()
  {
    m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }


  /**
   * Returns the position index of the selected item.
   * If more than one item is selected, the lowest index value will
   * be returned.
   *
   * @return The index of the selected item.  The first item in the
   *         list is assumed to be at position 0.  If no item is selected,
   *         -1 will be returned.
   */
  public int getSelectedIndex()
  {
    // Reads the live selection, not a snapshot taken at OK.
    return m_list.getSelectedIndex();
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
    return m_list.getSelectedIndices();
  }


  /**
   * Returns the selected items.
   * The array is populated in the same order as the indices, which
   * are kept in increasing order.
   * If no item is currently selected, an empty array will be returned.
   *
   * @return An array of String containing each selected item.
   */
  public String[] getSelectedItems()
  {
    int[] indices = m_list.getSelectedIndices();
    String[] items = new String[indices.length];
    // Indices map directly into the items array, so the results follow the list order.
    for (int i = 0; i < indices.length; i++)
      items[i] = m_items[indices[i]];

    return items;
  }


  /**
   * Performs the OK action.
   */
  private void doIt()
  {
    // OK with nothing selected shows an error and leaves the dialog open.
    if (m_list.getSelectedIndex() == -1)
    {
      getToolkit().beep();
      Util.errorMessage(this, m_title, MRI.get("DBG_NO_ITEMS_SELECTED_ERROR"));
    }
    else
    {
      // Only a confirmed selection clears the canceled flag.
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
    if (e.getSource() == m_list)
    {
      // A double-click confirms the selection under the pointer, with the same empty-selection
      // check.
      if (e.getClickCount() == 2)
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
    // Enter in the list confirms, like pressing OK.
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

}
