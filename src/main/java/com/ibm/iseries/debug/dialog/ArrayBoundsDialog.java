package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for changing the lower and upper bounds of an array.
 */
public class ArrayBoundsDialog
               extends Dialog
{
  private static final String   LOW  = "low";
  private static final String   HI   = "hi";

  private JPanel       m_panel;
  private JPanel       m_basePanel;
  private JPanel       m_labelPanel;
  private JPanel       m_ctrlPanel;

  private JTextField   m_lowCtrl;
  private JTextField   m_hiCtrl;

  private int          m_low;
  private int          m_hi;


  private static final String  EMPTY_STRING = "";

  /**
   * Constructor.
   */
  public ArrayBoundsDialog(JFrame parent, int low, int hi)
  {
    super(parent, MRI.get("DBG_SET_ARRAY_BOUNDS"), true, EMPTY_STRING);

    m_low  = low;
    m_hi   = hi;

    m_panel       = new JPanel(new BorderLayout());
    m_basePanel   = new JPanel(new BorderLayout());
    // Zero rows with one column lets the grid grow with each label or field, with a 3 pixel gap
    // between rows. The label and control panels share this layout so each label lines up with its
    // field.
    m_labelPanel  = new JPanel(new GridLayout(0, 1, 0, 3));
    m_ctrlPanel   = new JPanel(new GridLayout(0, 1, 0, 3));

    m_panel.setBorder(getEmptyBorder(0, 10, 10, 10));
    m_labelPanel.setBorder(getEmptyBorder(20, 10, 0, 10));
    m_ctrlPanel.setBorder(getEmptyBorder(20, 10, 0, 10));
    
    m_basePanel.add(m_labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
    m_basePanel.add(m_ctrlPanel, BorderLayout.CENTER);
    m_panel.add(m_basePanel, BorderLayout.NORTH);
    m_panel.add(defaultButtons(MRI.get("DBG_OK"), true, false), BorderLayout.SOUTH);
    setContentPane(m_panel);

    addComponents();

    addWindowListener(new WndAdapter());
  }


  /**
   * Releases resources.
   */
  public void cleanUp()
  {
    super.cleanUp();

    m_panel       = null;
    m_basePanel   = null;
    m_labelPanel  = null;
    m_ctrlPanel   = null;

    m_lowCtrl     = null;
    m_hiCtrl      = null;
  }

  /**
   * Query method for the 'low' variable.
   * @return  The 'low' variable.
   */
  public int getLow()
  {
    return m_low;
  }

  /**
   * Query method for the 'hi' variable.
   * @return  The 'hi' variable.
   */
  public int getHi()
  {
    return m_hi;
  }


  /**
   * Add the components to the panel.
   */
  private void addComponents()
  {
    // Listen for the escape key
    listenForEscape(m_panel);

    JLabel lowLabel  = Util.getAccessibleLabel(MRI.get("DBG_LOWER_BOUND_LABEL"));
    JLabel hiLabel   = Util.getAccessibleLabel(MRI.get("DBG_UPPER_BOUND_LABEL"));
    m_labelPanel.add(lowLabel);
    m_labelPanel.add(hiLabel);

    // Create the controls
    m_lowCtrl = new JTextField(String.valueOf(m_low), 6);
    m_lowCtrl.setActionCommand(LOW);
    m_lowCtrl.addActionListener(this);

    m_hiCtrl = new JTextField(String.valueOf(m_hi), 6);
    m_hiCtrl.setActionCommand(HI);
    m_hiCtrl.addActionListener(this);

    m_ctrlPanel.add(m_lowCtrl);
    m_ctrlPanel.add(m_hiCtrl);

    // Set the accessible labels for the fields
    Util.setAccessible(m_lowCtrl, lowLabel);
    Util.setAccessible(m_hiCtrl, hiLabel);

    // Orient the fields in the proper orientation
    Util.setOrientation(m_lowCtrl, lowLabel);
    Util.setOrientation(m_hiCtrl, hiLabel);
  }


  /**
   * Invoked when the OK button is clicked.
   */
  public void doOk()
  {
    String  lowStr  = m_lowCtrl.getText().trim();
    String  hiStr   = m_hiCtrl.getText().trim();
    int     low     = 0;
    int     hi      = 0;

    // An empty or non-numeric bound beeps and returns focus to that field. The dialog stays open
    // and m_low and m_hi keep their previous values.
    if (lowStr.length() == 0)
    {
      getToolkit().beep();
      m_lowCtrl.requestFocus();
      return;
    }
    else
    {
      try
      {
        // Integer.parseInt accepts a leading sign, so negative bounds are allowed. Values outside
        // the int range throw and are handled the same as non-numeric text.
        low = Integer.parseInt(lowStr);
      }
      catch (Throwable thrown)
      {
        getToolkit().beep();
        m_lowCtrl.requestFocus();
        return;
      }
    }

    if (hiStr.length() == 0)
    {
      getToolkit().beep();
      m_hiCtrl.requestFocus();
      return;
    }
    else
    {
      try
      {
        hi = Integer.parseInt(hiStr);
        // Equal bounds are accepted, for example 3..3, but hi below low is rejected. The check
        // needs low already parsed, so the fields are validated in order: low first, then hi.
        if (hi < low)
        {
          getToolkit().beep();
          m_hiCtrl.requestFocus();
          return;
        }
      }
      catch (Throwable thrown)
      {
        getToolkit().beep();
        m_hiCtrl.requestFocus();
        return;
      }
    }

    // Both bounds are committed only after both pass validation, so a rejected entry never leaves
    // one bound updated and the other stale.
    m_low = low;
    m_hi  = hi;

    setCanceled(false);
    dispose();
  }


  /**
   * ActionListener method.  Listens for action events.
   */
  public void actionPerformed(ActionEvent event)
  {
    super.actionPerformed(event);

    String command = event.getActionCommand();

    // Pressing Enter in either field, or the OK action, runs the full validation of both bounds.
    // An error in the other field is still reported and focused.
    if (command.equals(LOW) || command.equals(HI) || command.equals("doit"))
    {
      doOk();
    }
  }


  /**
   * Inner class window adapter.
   */
  private class WndAdapter
                extends WindowAdapter
  {
    /**
     * The user has opened the dialog.
     * @param  event  Window event.
     */
    public void windowOpened(WindowEvent event)
    {
      // Give the focus to the m_hiCtrl, and highlight its contents.
      m_hiCtrl.requestFocus();
      // Selecting the text means the first keystroke replaces the current upper bound rather than
      // adding to it.
      m_hiCtrl.selectAll();
    }
  }
}
