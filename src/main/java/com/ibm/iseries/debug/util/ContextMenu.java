/*
 * Base popup menu whose subclasses fill it in init from an ActionGroup. The add helpers look up an
 * action by key, wrap it in a plain, check or radio item, and run adjustMenuItem on it for text
 * side, accessible name and orientation. removeMenuItem and swapMenuItem later find items by
 * matching their text to an action's name. Check and radio items register this menu as a property
 * listener on their action, and propertyChange is left empty for subclasses. show moves the menu
 * up when it would run past the bottom of the screen.
 */
package com.ibm.iseries.debug.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class ContextMenu extends JPopupMenu implements PropertyChangeListener
{
   public ContextMenu()
   {
      Util.setOrientation(this);
   }

   /**
    * Unlike the no-argument form, this constructor does not apply Util.setOrientation.
    */
   public ContextMenu(String label)
   {
      super(label);
   }

   public abstract void init(ActionGroup actionGroup);

   public void cleanUp()
   {
   }

   // show menu so that it is not clipped off desktop edge
   public void show(Component invoker, int x, int y)
   {
      // Only the vertical position is adjusted. For example, with a screen height of 768 and a
      // menu height of 200, a click at screen y 700 ends at 900, and since 700 - 200 >= 0 the menu
      // opens 200 higher. If neither above nor below fits, it moves up by half its height.
      Dimension dim = getToolkit().getScreenSize();
      Dimension size = getPreferredSize();
      Point pt = new Point(x, y);
      SwingUtilities.convertPointToScreen(pt, invoker);
      if ((pt.y + size.height) > dim.height)
      {
         if (pt.y - size.height >= 0)
            y -= size.height;
         else             // neither fits -choose min overlap
            y -= size.height / 2;
      }
      super.show(invoker, x, y);
   }

   /**
    * The key must name an action in the group, since its name is read without a null check. Only
    * the first item whose text equals that name is removed, and false means none matched.
    */
   public boolean removeMenuItem(ActionGroup actionGroup, String key)
   {
      boolean removed = false;
      Action action = actionGroup.getAction(key);

      for (int i = 0, cnt = getComponentCount(); i < cnt; ++i)
      {
         Component comp = getComponent(i);
         if ((comp instanceof JMenuItem) &&
             (((JMenuItem)comp).getText().equals(action.getName())))
         {
            remove(i);
            removed = true;
            break;
         }
      }
      return removed;
   }

   /**
    * Returns false and changes nothing when newKey is unknown. The new item is inserted at the old
    * item's index, so the menu order is kept.
    */
   public boolean swapMenuItem(ActionGroup actionGroup, String key, String newKey)
   {
      boolean swapped = false;
      Action action1 = actionGroup.getAction(key);
      Action action2 = actionGroup.getAction(newKey);
      if (action2 == null)
         return swapped;

      for (int i = 0, cnt = getComponentCount(); i < cnt; ++i)
      {
         Component comp = getComponent(i);
         if ((comp instanceof JMenuItem) &&
             (((JMenuItem)comp).getText().equals(action1.getName())))
         {
            remove(i);
            JMenuItem menuItem = new JMenuItem(action2);
            adjustMenuItem(action2, menuItem, action2.getName());
            insert(menuItem, i);
            swapped = true;
            break;
         }
      }
      return swapped;
   }

   /**
    * Returns null and adds nothing when the key is unknown.
    */
   protected JMenuItem addAction(ActionGroup actionGroup, String key)
   {
      JMenuItem menuItem = null;
      Action action = actionGroup.getAction(key);
      if (action != null)
      {
         menuItem = add(action);
         adjustMenuItem(action, menuItem, action.getName());
      }
      return menuItem;
   }

   /**
    * The initial check state comes from the argument, not from the action. The menu listens to the
    * action for property changes from then on.
    */
   protected JCheckBoxMenuItem addCheckAction(ActionGroup actionGroup, String key, boolean checked)
   {
      JCheckBoxMenuItem menuItem = null;
      Action action = actionGroup.getAction(key);
      if (action != null)
      {
         action.addPropertyChangeListener(this);
         menuItem = new JCheckBoxMenuItem(action);
         menuItem.setSelected(checked);
         add(menuItem);
         adjustMenuItem(action, menuItem, action.getName());
      }
      return menuItem;
   }

   protected JRadioButtonMenuItem addRadioAction(ActionGroup actionGroup, String key, boolean checked)
   {
      JRadioButtonMenuItem menuItem = null;
      Action action = actionGroup.getAction(key);
      if (action != null)
      {
         action.addPropertyChangeListener(this);
         menuItem = new JRadioButtonMenuItem(action);
         menuItem.setSelected(checked);
         add(menuItem);
         adjustMenuItem(action, menuItem, action.getName());
      }
      return menuItem;
   }

   protected void adjustMenuItem(Action action, JMenuItem menuItem, String accessibleName)
   {
      // Text goes to the right of the icon in left-to-right locales and to the left otherwise.
      menuItem.setHorizontalTextPosition((MRI.isLtoR()) ? SwingConstants.RIGHT : SwingConstants.LEFT);
      Util.setAccessible(menuItem, accessibleName);
      Util.setOrientation(menuItem);
   }

   public void propertyChange(PropertyChangeEvent evt)
   {
   }
}
