/*
 * Runs a modal dialog that edits a delimited token string as a list. The constructor splits the
 * input with Tokenizer into a JList, and the user can insert the text-field entry after or before
 * the selected token, or remove the selected token. On OK, doIt joins the list with the single
 * default delimiter into m_tokenStr, which getTokenString returns. Each edit builds a new array
 * and passes it to setListData rather than changing a model in place. Selection changes copy the
 * selected token into the text field and enable or disable the Before and Remove buttons.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Tokenizer;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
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

/**
 * TokenEditorDialog
 * <p>
 * Edits a string of tokens delimited by delimiters.
 *
 */
public class TokenEditorDialog extends Dialog implements ListSelectionListener
{
   /**
    * TOKEN comes from Enter in the text field and is handled like Add After; DELETE comes from the
    * Delete key binding and is handled like Remove.
    */
   private static final String LIST = "list";
   private static final String AFTER = "after";
   private static final String BEFORE = "before";
   private static final String REMOVE = "remove";
   private static final String TOKEN = "token";
   private static final String DELETE = "delete";

   /**
    * getToken uses these to wrap a token that contains spaces in quotes when a quote is one of the
    * delimiters.
    */
   private static final char   QUOTE = '\'';
   private static final String QUOTE_STR = "'";
   private static final char   SPACE = ' ';

   private JPanel    m_panel;
   private JPanel    m_basePanel;
   private JPanel    m_buttonPanel;
   private JPanel    m_tokenPanel;
   private JScrollPane m_scrollPane;
   private JList<String>     m_list;
   private JTextField    m_tokenCtrl;
   private JButton   m_addAfter;
   private JButton   m_addBefore;
   private JButton   m_remove;

   /**
    * This holds the input string until doIt replaces it, so a canceled dialog returns the original
    * string.
    */
   private String m_tokenStr;               // output
   private String m_delimiters;             // input
   private char   m_defaultDelim;           // input

   /**
    * Constructor
    */
   public TokenEditorDialog(JDialog    owner,
                            String     title,
                            String     listLabel,
                            String     tokenLabel,
                            String     tokenStr,
                            String     delimiters,
                            char       defaultDelim)
   {
      super(owner, title, true, "");

      m_tokenStr = tokenStr;
      m_delimiters = delimiters;
      m_defaultDelim = defaultDelim;

      m_panel = new JPanel(new BorderLayout());
      m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
      listenForEscape(m_panel);

      m_basePanel = new JPanel(new BorderLayout());
      JPanel  labelPanel = new JPanel(new GridLayout(0, 1));
      
      JLabel lbl = Util.getAccessibleLabel(listLabel);
      labelPanel.add(lbl);

      labelPanel.setBorder(getEmptyBorder(0, 0, 10, 0));
      lbl.setAlignmentX(m_isLtoR ? Component.LEFT_ALIGNMENT : Component.RIGHT_ALIGNMENT);

      // The initial list holds the input split on any of the given delimiters.
      String[] tokens = Tokenizer.tokenize(tokenStr, delimiters);
      m_list = new JList<>(tokens);
      m_scrollPane = new JScrollPane(m_list);
      m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_list.setVisibleRowCount(15);
      m_list.addListSelectionListener(this);

      Dimension d = m_list.getPreferredSize();

      // A narrow list is widened to a fixed 250-pixel cell width, so a preferred width of 120
      // becomes 250 and an empty list still gets a usable width.
      if (d.width < 250)
      {
         d.width = 250;
         m_list.setFixedCellWidth(d.width);
      }

      m_buttonPanel = new JPanel();
      m_buttonPanel.setBorder(getEmptyBorder(0, 10, 0, 0));
      m_buttonPanel.setLayout(new BoxLayout(m_buttonPanel, BoxLayout.Y_AXIS));

      m_addAfter = new JButton(MRI.get("DBG_ADD_AFTER"));
      // Add After is always available because it appends when nothing is selected; Before and
      // Remove wait until valueChanged sees a selection.
      m_addAfter.setEnabled(true);
      m_addAfter.setActionCommand(AFTER);
      m_addAfter.addActionListener(this);

      m_addBefore = new JButton(MRI.get("DBG_ADD_BEFORE"));
      m_addBefore.setEnabled(false);
      m_addBefore.setActionCommand(BEFORE);
      m_addBefore.addActionListener(this);

      m_remove = new JButton(MRI.get("DBG_REMOVE"));
      m_remove.setEnabled(false);
      m_remove.setActionCommand(REMOVE);
      m_remove.addActionListener(this);

      // The before dimension ends up holding the widest of the three maximum widths, and all three
      // buttons are given it so the vertical box draws them at one width.
      Dimension before = m_addBefore.getMaximumSize();
      Dimension after = m_addAfter.getMaximumSize();
      Dimension remove = m_remove.getMaximumSize();

      if (before.width < after.width)
      {
         before.width = after.width;
      }
      if (before.width < remove.width)
      {
         before.width = remove.width;
      }

      m_addBefore.setMaximumSize(before);
      m_addAfter.setMaximumSize(before);
      m_remove.setMaximumSize(before);

      m_buttonPanel.add(m_addAfter);
      m_buttonPanel.add(Box.createRigidArea(new Dimension(0, 3)));

      m_buttonPanel.add(m_addBefore);
      m_buttonPanel.add(Box.createRigidArea(new Dimension(0, 3)));

      m_buttonPanel.add(m_remove);

      JLabel  tkn = new JLabel(tokenLabel);
      m_tokenPanel = new JPanel(new BorderLayout());
      m_tokenCtrl = new JTextField();
      m_tokenCtrl.setActionCommand(TOKEN);
      m_tokenCtrl.addActionListener(this);

      m_tokenPanel.setBorder(getEmptyBorder(10, 0, 0, 0));
      m_tokenPanel.add(tkn, BorderLayout.NORTH);
      m_tokenPanel.add(m_tokenCtrl, BorderLayout.SOUTH);

      Util.setAccessible(m_list, lbl);
      Util.setAccessible(m_addAfter, m_addAfter.getText());
      Util.setAccessible(m_addBefore, m_addBefore.getText());
      Util.setAccessible(m_remove, m_remove.getText());
      Util.setAccessible(m_tokenCtrl, tkn);

      Util.setOrientation(lbl);
      Util.setOrientation(m_scrollPane);
      Util.setOrientation(m_list);
      Util.setOrientation(m_addAfter);
      Util.setOrientation(m_addBefore);
      Util.setOrientation(m_remove);
      Util.setOrientation(m_tokenCtrl, tkn);

      m_basePanel.add(labelPanel, BorderLayout.NORTH);
      m_basePanel.add(m_scrollPane, BorderLayout.CENTER);
      m_basePanel.add(m_buttonPanel, m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST);
      m_basePanel.add(m_tokenPanel, BorderLayout.SOUTH);

      m_panel.add(m_basePanel, BorderLayout.CENTER);
      m_panel.add(defaultButtons(MRI.get("DBG_OK"), true, false), BorderLayout.SOUTH);

      setContentPane(m_panel);

      // Selecting an item fires valueChanged, which copies the last token into the text field and
      // enables Before and Remove.
      if (tokens.length > 0)
      {
         m_list.setSelectedIndex(tokens.length - 1); // Always select the last element.  
      }

      // the Delete key removes the selected token
      m_list.registerKeyboardAction(this, DELETE, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

      addWindowListener(new WndAdapter());
   }

   /**
    * @see Dialog#cleanUp
    */
   public void cleanUp()
   {
      // m_tokenStr is kept so getTokenString still works after clean-up.
      super.cleanUp();

      m_panel = null;
      m_basePanel = null;
      m_buttonPanel = null;
      m_tokenPanel = null;
      m_scrollPane = null;
      m_list = null;
      m_tokenCtrl = null;
      m_addAfter = null;
      m_addBefore = null;
      m_remove = null;
      m_tokenCtrl = null;
   }

   /**
    * Get the token string.
    */
   public String getTokenString()
   {
      return m_tokenStr;
   }

   private void doIt()
   {
      // The delimiter goes only between elements; for example A, B, C with ',' give "A,B,C", and
      // an empty list gives "".
      StringBuffer sb = new StringBuffer(1024);
      ListModel      lm = m_list.getModel();
      int            l = lm.getSize();

      for (int i = 0; i < l; i++)
      {
         sb.append(lm.getElementAt(i));
         if (i + 1 < l)
            sb.append(m_defaultDelim);
      }

      m_tokenStr = sb.toString();

      setCanceled(false);
      dispose();
   }

   private String getToken()
   {
      // An entry that is blank after trimming causes a beep and a null result, and the text is
      // left in place.
      String t = m_tokenCtrl.getText().trim();


      if (t.length() == 0)
      {
         getToolkit().beep();
         return null;
      }

      // For example, when a quote is a delimiter, the entry my lib becomes 'my lib'; an entry that
      // already has a quote at one end keeps it and gets only the missing one.
      if ((m_delimiters.indexOf(QUOTE) >= 0) && (t.indexOf(SPACE) >= 0))
      {
         if(!t.startsWith(QUOTE_STR))
         {
            t = QUOTE_STR + t;
         }
         if(!t.endsWith(QUOTE_STR))
         {
            t = t + QUOTE_STR;
         }
      }

      // clear the text field
      m_tokenCtrl.setText("");

      return t;
   }

   private void doAddAfter()
   {
      String token = getToken();
      if (token == null)
      {
         return;
      }

      // i becomes the index the new token will occupy in the new array.
      ListModel      lm = m_list.getModel();
      int            i = m_list.getSelectedIndex();
      int            l = lm.getSize();
      String[]       ss = new String[l + 1];

      if (l > 0)
      {
         // With no selection, i equals the list size, so the token is appended after the last
         // element. With a selection at index 1 of 3, i is 2, so elements 0 and 1 are copied, then
         // the token, then element 2.
         if (i < 0)
         {
            i = lm.getSize(); // 0 based
         }
         else
         {
            i++;
         }

         for (int j = 0, k = 0; j < l; j++)
         {
            ss[k++] = (String)lm.getElementAt(j);

            if ((j + 1) == i)
            {
               ss[k++] = token;
            }
         }
      }
      else // list empty - add the token and select
      {
         i = 0; // zero based
         ss[0] = token;
      }

      // Selecting i fires valueChanged, so the text field that getToken just cleared shows the new
      // token, selected.
      m_list.setListData(ss);
      m_list.setSelectedIndex(i);
      m_list.ensureIndexIsVisible(i);
      m_tokenCtrl.requestFocus();

   }

   private void doAddBefore()
   {
      String token = getToken();
      if (token == null)
      {
         return;
      }

      ListModel      lm = m_list.getModel();
      int            i = m_list.getSelectedIndex();
      int            l = lm.getSize();
      String[]       ss = new String[l + 1];

      if (l > 0)
      {
         if (i < 0) // if nothing selected, insert before last element
         {
            // For example, with 3 items and no selection, i is 2, so the token goes before the
            // last item; with index 1 selected, the token takes index 1 and the old item moves to
            // 2.
            i = lm.getSize() - 1; // 0 based
         }

         for (int j = 0, k = 0; j < l; j++)
         {
            if (j == i)
            {
               ss[k++] = token;
            }
            ss[k++] = (String)lm.getElementAt(j);
         }
      }
      else // list empty - add the token and select
      {
         i = 0; // zero based
         ss[0] = token;
      }

      m_list.setListData(ss);
      m_list.setSelectedIndex(i);
      m_list.ensureIndexIsVisible(i);
      m_tokenCtrl.requestFocus();
   }

   private void doRemove()
   {
      int i = m_list.getSelectedIndex();

      if (i >= 0)
      {
         ListModel      lm = m_list.getModel();
         int            l = lm.getSize();
         // The new array is one element shorter and skips only the selected index.
         String[]       ss = new String[l - 1];

         for (int j = 0, k = 0; j < l; j++)
         {
            if (j != i)
            {
               ss[k++] = (String)lm.getElementAt(j);
            }
         }

         m_list.setListData(ss);

         // The same index stays selected and now holds the next item; when the last item was
         // removed, the previous one is chosen instead, so removing index 2 of 3 selects 1. When
         // the only item is removed, nothing is selected.
         if (l > 1) // if anything in list then select previous
         {
            if (i == l - 1)
            {
               i = l - 2; // select previous
            }
            m_list.setSelectedIndex(i);
            m_list.ensureIndexIsVisible(i);
            m_list.requestFocus();
         }
      }
   }

   /**
    * @see Dialog#actionPerformed
    */
   public void actionPerformed(ActionEvent event)
   {
      super.actionPerformed(event);
      String actionCommand = event.getActionCommand();

      if (actionCommand.equals("doit"))
      {
         // OK rebuilds the string and closes; Escape and cancel leave m_tokenStr unchanged.
         doIt();
      }
      else if (actionCommand.equals(AFTER) || actionCommand.equals(TOKEN))
      {
         doAddAfter();
      }
      else if (actionCommand.equals(BEFORE))
      {
         doAddBefore();
      }
      else if (actionCommand.equals(REMOVE) || actionCommand.equals(DELETE))
      {
         doRemove();
      }
   }

   /**
    * @see ListSelectionListener#valueChanged
    */
   public void valueChanged(ListSelectionEvent event)
   {
      // The selected token is copied into the field and fully selected, so typing replaces it
      // before an add.
      boolean  b = m_list.getSelectedIndex() >= 0;

      if (b)
      {
         m_tokenCtrl.setText(m_list.getSelectedValue());
         m_tokenCtrl.selectAll();
      }

      m_addBefore.setEnabled(b);
      m_remove.setEnabled(b);
   }

   private class WndAdapter extends WindowAdapter
   {
      public void windowOpened(WindowEvent e)
      {
         m_tokenCtrl.requestFocus();
      }
   }
}
