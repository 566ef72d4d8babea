package com.ibm.iseries.debugmanager;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;

/***************************************************************** 
 * Creates the Context (pop-up) menu that is shown 
 * whenever the right mouse button is pressed in the Security 
 * tab of the debug manager window 
 *   
 *  
 */

public class DebugSecurityContextMenu extends ContextMenu
{
  /**
   *  Creates a DebugSecurityContextMenu.
   *
   *  @param actionGroup  The action group to be used to create
   *                         the buttons and menu items.
   */
  public DebugSecurityContextMenu(ActionGroup actionGroup)
  {
    // Builds the menu entries once, during construction.
    init(actionGroup);
  }

  /**
   *  Populates the debug security context menu.
   *
   *  @param actionGroup  The action group to be used to create
   *                         the buttons and menu items.
   */
  public void init(ActionGroup actionGroup)
  {
    // These names must match the certificate actions registered in the given ActionGroup.
    addAction(actionGroup, "addcert");
    addAction(actionGroup, "rmvcert");
  }
}
