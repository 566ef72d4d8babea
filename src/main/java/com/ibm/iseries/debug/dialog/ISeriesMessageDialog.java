package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Dialog that displays an ISeriesMessage.
 */

public class ISeriesMessageDialog
  extends Dialog
{
  private JPanel                m_panel;
  private JLabel                m_msgText;
  private MsgHelpText           m_msgHelp;
  private JScrollPane           m_scrollPane;


  /**
   * Constructor.
   *
   * @param dbgWnd The parent window.
   * @param msg The message to display.
   */
  public ISeriesMessageDialog(DebugWindow dbgWnd,
                              ISeriesMessage msg)
  {
    // Every constructor makes a modal dialog titled with the error string and with no help ID.
    super(dbgWnd.getJFrame(), MRI.get("DBG_ERROR"), true, "");

    // Get the message text and message help.

    String msgText = Toolbox.instance().getMsgText(dbgWnd, msg);
    String msgHelp = Toolbox.instance().getMsgHelp(msg);

    // The text is built from the message before init runs, so all four constructors share one
    // layout path.
    init(msgText, msgHelp);
  }


  /**
   * Constructor.
   *
   * @param msgText The message text to display.
   * @param msgHelp The message help to display.
   */
  public ISeriesMessageDialog(DebugWindow dbgWnd,
                              String msgText,
                              String msgHelp)
  {
    super(dbgWnd.getJFrame(), MRI.get("DBG_ERROR"), true, "");
    init(msgText, msgHelp);
  }


  /**
   * Constructor.
   *
   * @param frame The parent JFrame.
   * @param msgText The message text to display.
   * @param msgHelp The message help to display.
   */
  public ISeriesMessageDialog(JFrame frame,
                              String msgText,
                              String msgHelp)
  {
    super(frame, MRI.get("DBG_ERROR"), true, "");
    init(msgText, msgHelp);
  }


  /**
   * Constructor.
   *
   * @param dialog The parent JDialog.
   * @param msgText The message text to display.
   * @param msgHelp The message help to display.
   */
  public ISeriesMessageDialog(JDialog dialog,
                              String msgText,
                              String msgHelp)
  {
    super(dialog, MRI.get("DBG_ERROR"), true, "");
    init(msgText, msgHelp);
  }


  /**
   * Initialize the dialog.
   * Shared by the constructors.
   *
   * @param msgText The message text.
   * @param msgHelp The message help.
   */
  private void init(String msgText, String msgHelp)
  {
    // Insert a couple of new lines into the message help before each
    // quoted section after the first one, after the period that ends
    // the preceding sentence.

    final String quoteString = ". . . :";
    // A beg of 0 means no quoted section has been passed yet, so the first one gets no break
    // before it.
    int beg=0;
    StringBuffer newMsgHelp = new StringBuffer(msgHelp);

    while (true)
    {
      // The search runs on msgHelp, but insertions go into newMsgHelp. The two are kept identical
      // after each insert, so indices found here also apply to the buffer.
      int offset = msgHelp.indexOf(quoteString, beg);
      int end = offset - 1;

      // Stops when there are no more quoted sections, and also when the text starts with one.
      if (offset <= 0)
        break;

      // Line breaks are only added before the second and later quoted sections.
      if (beg > 0)
      {
        // Skip backwards over the dots and spaces immediately
        // preceding the quoted substring.

        for (int i = offset - 1; i >= beg; --i)
        {
          // Walks back over the dot leader so the period search below starts at real text, not at
          // the leader's own dots.
          char c = newMsgHelp.charAt(i);
          if (c != '.' && c != ' ')
          {
            end = i;
            break;
          }
        }

        // Finds the period ending the preceding sentence. For "Text one. Name . . . :" the period
        // after "one" is found, giving "Text one. \n\nName . . . :".
        for (int j = end; j >= beg; --j)
        {
          if (newMsgHelp.charAt(j) == '.')
          {
            // Insert after the space following the period, if there
            // is one.

            if (newMsgHelp.charAt(j+1) == ' ')
              newMsgHelp.insert(j + 2, "\n\n");
            else
              newMsgHelp.insert(j + 1, "\n\n");

            // Resyncs the search string with the buffer so the next indexOf sees the inserted
            // characters.
            msgHelp = newMsgHelp.toString();

            break;
          }
        }
      }

      // Move past the quote.

      beg = offset + quoteString.length();
    }

    // Build the message text.

    JPanel textPnl = new JPanel();
    // One column, one row per line of message text.
    JPanel labelsPnl = new JPanel(new GridLayout(0, 1, 0, 0));
    JLabel iconLbl = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));

    labelsPnl.setAlignmentY(TOP_ALIGNMENT);
    // Both pieces are top-aligned so the icon lines up with the first text line in the horizontal
    // box.
    iconLbl.setAlignmentY(TOP_ALIGNMENT);
    textPnl.setLayout(new BoxLayout(textPnl, BoxLayout.X_AXIS));
    textPnl.add(iconLbl);
    textPnl.add(Box.createRigidArea(new Dimension(15, 0)));
    textPnl.add(labelsPnl);

    // Each newline-separated piece becomes its own label. A trailing newline adds no empty label,
    // and empty text adds none at all.
    for (int i=0; i<msgText.length(); )
    {
      int j = msgText.indexOf('\n', i);
      if (j < 0) j = msgText.length();

      labelsPnl.add(new JLabel(msgText.substring(i, j)));

      i = j + 1;
    }

    // Build the message help.

    m_msgHelp = new MsgHelpText(msgHelp);
    m_scrollPane = new JScrollPane(m_msgHelp);
    m_msgHelp.setOpaque(false);
    m_msgHelp.setEditable(false);
    m_msgHelp.setLineWrap(true);
    m_msgHelp.setWrapStyleWord(true);
    // Puts the caret at the start so the scroll pane shows the top of the help, and hides the
    // caret since the text is read-only.
    m_msgHelp.getCaret().setDot(0);
    m_msgHelp.getCaret().setVisible(false);
    Dimension dim = m_scrollPane.getPreferredSize();

    // Enforces a minimum help area of 300 by 200, so short help still gets a usable box.
    if (dim.height < 200)
      dim.height = 200;

    if (dim.width < 300)
      dim.width = 300;

    m_scrollPane.setPreferredSize(dim);

    Util.setOrientation(m_msgHelp);
    Util.setOrientation(m_scrollPane);

    // Create the dialog panel.

    m_panel = new JPanel(new BorderLayout(10, 10));

    // Escape closes the dialog.
    listenForEscape(m_panel);

    // Only an OK button is added; it issues the "doit" command handled below.
    JPanel buttons = defaultButtons(MRI.get("DBG_OK"), false, false);
    buttons.setBorder(null);

    m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
    m_panel.add(textPnl, BorderLayout.NORTH);
    m_panel.add(m_scrollPane, BorderLayout.CENTER);
    m_panel.add(buttons, BorderLayout.SOUTH);

    setContentPane(m_panel);

    // Moves focus to OK once the window is open, so Enter dismisses it.
    addWindowListener(new WndAdapter());
  }


  /**
   * Called when an action is performed.
   */
  public void actionPerformed(ActionEvent evt)
  {
    super.actionPerformed(evt);
    String cmd = evt.getActionCommand();

    // "doit" is the OK button's command; closing this way is not a cancel.
    if (cmd.equals("doit"))
    {
      setCanceled(false);
      dispose();
    }
  }


  /**
   * Text area for the message help.  Extended to ensure that the
   * text does not get focus.
   */
  private class MsgHelpText
    extends JTextArea
  {


    /**
     * Constructor.
     */
    public MsgHelpText(String helpText)
    {
      super(helpText);
    }


    /**
     * Returns true if this Component is managing its own focus.
     * Returning false will prevent this component from accessing the
     * keyboard input.
     */
    public boolean isManagingFocus()
    {
      // Keeps the help text out of keyboard handling so keys reach the dialog's buttons.
      return false;
    }

  }


  /**
   * Window adapter to set the focus.
   */
  private class WndAdapter
    extends WindowAdapter
  {

    public void windowOpened(WindowEvent evt)
    {
      // Focus is requested only once the window is open, so the button is showing when it receives
      // it.
      m_doItButton.requestFocus();
    }

  }

}
