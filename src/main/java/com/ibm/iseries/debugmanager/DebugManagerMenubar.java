package com.ibm.iseries.debugmanager;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.menu.LookAndFeelMenu;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.debug.util.Util;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/***************************************************************** 
 * Creates the menubar for the Debug Manager application.
 *   
 *  
 */

public class DebugManagerMenubar extends Menubar implements SettingsListener
{
  private LookAndFeelMenu m_lafMenu = null;

  /**
   *  Creates the Debug Manager menubar.  This constructor sets
   *  up the menus and connects them to the actions.
   *
   *  @param actionGroup  The action group to be used to create
   *                         the buttons and menu items.
   */
  public DebugManagerMenubar(ActionGroup actionGroup)
  {
    Util.setOrientation(this);
    SubMenu menu;

    // "File" menu.
    //
    menu = new SubMenu(MRI.get("DBGMGR_FILE_MENU"));
    add(menu);

    // Kept in a field so that cleanUp() can release it.
    m_lafMenu = new LookAndFeelMenu();

    menu.addAction(actionGroup, "clear");
    menu.addSeparator();
    menu.addAction(actionGroup, "prefs2");
    menu.addSeparator();
    menu.add(m_lafMenu);
    menu.addSeparator();
    menu.addAction(actionGroup, "close2");

    // "Edit" menu.
    //
    menu = new SubMenu(MRI.get("DBGMGR_EDIT_MENU"));
    add(menu);
    menu.addAction(actionGroup, "addsys");
    menu.addAction(actionGroup, "rmvsys");
    menu.addSeparator();
    menu.addAction(actionGroup, "addusr");
    menu.addAction(actionGroup, "rmvusr");

    // "Debug" menu.
    //
    menu = new SubMenu(MRI.get("DBGMGR_DEBUG_MENU"));
    add(menu);
    menu.addAction(actionGroup, "strdbg2");
    menu.addSeparator();
    menu.addAction(actionGroup, "strpasedbg");

    // "Help" menu.
    //
    menu = new SubMenu(MRI.get("DBGMGR_HELP_PARENT_MENU"));
    add(menu);
    menu.addAction(actionGroup, "help2");
    menu.addSeparator();
    menu.addAction(actionGroup, "about2");
    
    // Registers this menubar with the settings manager, so accelerators follow changes to key
    // settings. cleanUp() must remove the listener, or the menubar stays reachable.
    DebugManager.instance().getSettingsManager().addListener(this);
  }

  /**
   *  Disconnects the listeners so that the debug manager
   *  will GC properly.
   */
  public void cleanUp()
  {
    DebugManager.instance().getSettingsManager().removeListener(this);
    // Calling cleanUp() a second time throws NullPointerException here, because the field was set
    // to null the first time.
    m_lafMenu.cleanUp();
    m_lafMenu = null;
  }

  /**
   *  Updates the accelerator key stroke when it changes.
   *
   *  @param event  The event containing the change.
   */
  public void settingsChanged(SettingsEvent event)
  {
    // Only changes to key settings matter here; all other settings events are ignored.
    if (event.keysChanged())
    {
      int ii, size;
  
      size = getMenuCount();
      for (ii = 0; ii < size; ++ii)
      {
        updateSubMenu(getMenu(ii));
      }
    }
  }

  /**
   *  Updates all menu items in a given menu for key changes.
   *
   *  @param menu  The menu that changed.
   */
  private void updateSubMenu(JMenu menu)
  {
    int ii;
    int size = menu.getItemCount();

    for (ii = 0; ii < size; ++ii)
    {
      JMenuItem menuItem = menu.getItem(ii);
      // Nested menus, such as the look-and-feel menu, are walked recursively. getItem returns null
      // for separators, and null fails both instanceof tests, so separators are skipped.
      if (menuItem instanceof JMenu)
      {
        updateSubMenu((JMenu)menuItem);
      }
      else  if (menuItem instanceof JMenuItem)
      {
        // Assumes every item's action is this package's Action type; any other javax.swing.Action
        // would throw ClassCastException here.
        Action act = (Action)menuItem.getAction();
        if (act != null)
        {
          menuItem.setAccelerator(act.getKeyStroke());
        }
      }
    }
  }
}
