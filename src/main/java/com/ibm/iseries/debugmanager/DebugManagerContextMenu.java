package com.ibm.iseries.debugmanager;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/***************************************************************** 
 * Creates the Context (pop-up) menu that is shown 
 * whenever the right mouse button is pressed in the central panel 
 * of the debug manager window. 
 *   
 *  
 */

public class DebugManagerContextMenu extends ContextMenu
{
  /**
   *  Creates a DebugManagerContextMenu.
   *
   *  @param actionGroup  The action group to be used to create
   *                         the buttons and menu items.
   */
  public DebugManagerContextMenu(ActionGroup actionGroup)
  {
    // Builds the menu entries once, during construction.
    init(actionGroup);
  }

  /**
   *  Populates the debug manager context menu.
   *
   *  @param actionGroup  The action group to be used to create
   *                         the buttons and menu items.
   */
  public void init(ActionGroup actionGroup)
  {
    // The action names must match keys registered in the given ActionGroup. The separators split
    // the entries into groups: start debug, start PASE debug, systems, users and clear.
    addAction(actionGroup, "strdbg2");
    addSeparator();
    addAction(actionGroup, "strpasedbg");
    addSeparator();
    addAction(actionGroup, "addsys");
    addAction(actionGroup, "rmvsys");
    addSeparator();
    addAction(actionGroup, "addusr");
    addAction(actionGroup, "rmvusr");
    addSeparator();
    addAction(actionGroup, "clear");
  }
}
