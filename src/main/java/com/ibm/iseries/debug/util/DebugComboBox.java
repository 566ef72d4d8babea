/*
 * Editable combo box that keeps a most-recent-first history capped at maxHistory. A committed
 * entry, whether chosen with the mouse or entered with Enter, reaches itemStateChanged, which
 * moves it to the top, drops the oldest entry on overflow and calls the itemSelected hook. Every
 * programmatic list change detaches this item listener first, so such changes neither reorder the
 * history nor call the hook. Arrow keys pressed while the popup is open set m_ignore so that
 * browsing does not commit. updateUI attaches the key listener to the editor field.
 */
package com.ibm.iseries.debug.util;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DebugComboBox extends JComboBox implements KeyListener, ItemListener
{
   protected boolean m_ignore;      // ignore cursor selection up/down events
   protected int m_maxHistory;
   /**
    * True only while keyPressed handles Enter, so an itemSelected override can call enterPressed
    * to tell Enter from a mouse choice.
    */
   protected boolean m_enterPressed;
   protected boolean m_autoInsert;
   protected boolean m_autoDelete;
   protected JTextField m_editor;

   public DebugComboBox(int maxHistory)
   {
      super();
      m_maxHistory = maxHistory;
      m_autoInsert = true;
      setEditable(true);
      // show at most 20 rows at once
      setMaximumRowCount((m_maxHistory > 20) ? 20 : maxHistory);
      addItemListener(this);
   }

   public void clear()
   {
      removeItemListener(this);
      super.removeAllItems();
      addItemListener(this);
   }

   public void setAutoInsert(boolean autoInsert)
   {
      m_autoInsert = autoInsert;
   }

   public void setAutoDelete(boolean autoDelete)
   {
      m_autoDelete = autoDelete;
   }

   /**
    * One item counts as none when the selected entry is null or blank. For example, a single "  "
    * gives 0 and a single "abc" gives 1.
    */
   public int getActualItemCount()
   {
      int cnt = super.getItemCount();
      if (cnt == 1)     // a single empty entry counts as no entries
      {
         String s = (String)getSelectedItem();
         if ((s == null) || (s.trim().length() == 0))
            cnt = 0;
      }
      return cnt;
   }

   public String getItem()
   {
      String s = (String)getSelectedItem();
      if (s == null)
         return "";
      else
         return s.trim();
   }

   public void setItem(String item)
   {
      removeItemListener(this);
      super.setSelectedItem(item);
      addItemListener(this);
   }

   /**
    * Any existing copy is removed before the item goes to the top. With selectionEvent true the
    * listener is reattached before index 0 is selected, so that selection can reach
    * itemStateChanged. With false it is reattached after. No history cap is applied here.
    */
   public void insertItem(String item, boolean selectionEvent)
   {
      removeItemListener(this);
      super.removeItem(item);
      super.insertItemAt(item, 0);
      if (selectionEvent)       // if true send selection event.  do not cause loop by having listener process
      {
         addItemListener(this);
         super.setSelectedIndex(0);
      }
      else                      // if false set selected index without sending selection event
      {
         super.setSelectedIndex(0);
         addItemListener(this);
      }
   }

   public void addItem(String item)
   {
      removeItemListener(this);
      super.addItem(item);
      addItemListener(this);
   }

   public void removeItem(String item)
   {
      removeItemListener(this);
      super.removeItem(item);
      addItemListener(this);
   }

   /**
    * The new item goes to the top and is selected without a cap check. If oldItem is absent,
    * newItem is simply added.
    */
   public void replaceItem(String oldItem, String newItem)
   {
      removeItemListener(this);
      super.removeItem(oldItem);
      super.insertItemAt(newItem, 0);
      super.setSelectedIndex(0);
      addItemListener(this);
   }

   public String[] getItems()
   {
      String item[] = new String[getItemCount()];
      for (int i = 0; i < item.length; ++i)
      {
         item[i] = (String)getItemAt(i);
      }
      return item;
   }

   /**
    * Appends to any items already present and selects the first. An empty array instead clears the
    * whole list.
    */
   public void setItems(String[] item)
   {
      if (item.length > 0)
      {
         removeItemListener(this);
         for (int i = 0; i < item.length; ++i)
         {
            super.addItem(item[i]);
         }
         super.setSelectedIndex(0);
         addItemListener(this);
      }
      else
         clear();
   }

   /**
    * Selects the last item added. An empty array leaves the list and selection unchanged.
    */
   public void addItems(String[] item)
   {
      removeItemListener(this);
      if (item.length > 0)
      {
         for (int i = 0; i < item.length; ++i)
         {
            super.addItem(item[i]);
         }
         super.setSelectedIndex(getItemCount()-1);    // select last
      }
      addItemListener(this);
   }

   /**
    * Calls the hook with the current trimmed item directly, without touching the history.
    */
   public void forceEvent()
   {
      if (getItemCount() > 0)
         itemSelected(getItem());
   }

   // method to override by derivations
   protected void itemSelected(String input)
   {
   }

   protected boolean enterPressed()
   {
      return m_enterPressed;
   }

   public void keyPressed(KeyEvent evt)
   {
      switch (evt.getKeyCode())
      {
         case KeyEvent.VK_ENTER:
            m_enterPressed = true;
            // A synthetic SELECTED event carrying the editor's text commits what was typed even
            // when the selection itself did not change. m_enterPressed is true for the length of
            // this call and is reset below.
            itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getEditor().getItem(), ItemEvent.SELECTED));
            break;
         case KeyEvent.VK_UP:
         case KeyEvent.VK_DOWN:
         case KeyEvent.VK_KP_UP:
         case KeyEvent.VK_KP_DOWN:
            // Only while the popup is open: the next SELECTED event is skipped and then m_ignore
            // is reset.
            if (isPopupVisible())
               m_ignore = true;
            break;
         case KeyEvent.VK_DELETE:
            // Requires Ctrl with no other modifier and autoDelete switched on, and removes the
            // current entry from the list.
            if (evt.getModifiers() == KeyEvent.CTRL_MASK && m_autoDelete)
            {
               String s = getItem();
               if (s.length() > 0)
                  removeItem(s);
            }
            break;
         default:
            break;
      }
      m_enterPressed = false;
   }

   public void keyReleased(KeyEvent evt)
   {
   }

   public void keyTyped(KeyEvent evt)
   {
   }

   public void itemStateChanged(ItemEvent evt)
   {
      // DESELECTED events are ignored, and m_ignore is reset only after a SELECTED event.
      if (evt.getStateChange() == ItemEvent.SELECTED)
      {
         if (!m_ignore)
         {
            String input = ((String)(evt.getItem())).trim();
            // Blank input changes nothing, though m_ignore is still reset below.
            if (input.length() > 0)
            {
               // stop listening for selection events while updating the list
               removeItemListener(this);
               if (m_autoInsert)
               {
                  super.removeItem(input);             // remove duplicate
                  super.insertItemAt(input, 0);        // insert newest entry first
                  super.setSelectedItem(input);
                  // With maxHistory 3 and list [c,b,a], entering d gives [d,c,b,a], and a is
                  // dropped. Entering b instead gives [b,c,a], with no drop.
                  if (getItemCount() > m_maxHistory)   // last entry dropped when over max num entries saved
                     super.removeItemAt(getItemCount() - 1);
               }
               itemSelected(input);
               // listen for selection events again
               addItemListener(this);
            }
         }
         m_ignore = false;                   // selection handled. no longer ignore.
      }
   }

   /**
    * Reports a pressed letter or digit as handled even when no binding used it, so Swing does not
    * pass it on to bindings of enclosing components.
    */
   protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
   {
      return
         super.processKeyBinding(ks, e, condition, pressed) ||
         (pressed && Character.isLetterOrDigit(e.getKeyChar()));
   }

   public Dimension getPreferredSize()
   {
      // Never reports a width below the minimum size.
      Dimension size = super.getPreferredSize();
      Dimension minSize = super.getMinimumSize();
      if (size.width < minSize.width)
         return minSize;
      return size;
   }

   // extended methods for derivations to override

   public void updateUI()  // JCombo
   {
      super.updateUI();
      // The editor can be replaced whenever the UI is rebuilt, so the key listener is added again
      // on the new editor field. The editor component must be a JTextField.
      m_editor = (JTextField)getEditor().getEditorComponent();
      m_editor.addKeyListener(this);
   }

}
