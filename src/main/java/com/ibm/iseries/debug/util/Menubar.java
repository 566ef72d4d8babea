package com.ibm.iseries.debug.util;

import javax.swing.JMenuBar;

/**
 * Base of the menu bars. Menu bars are loaded by class name, so subclasses have a no-argument
 * constructor. This base has no environment, program or window menus; the debugger menu bars
 * that have them override the methods that act on them.
 */
public class Menubar extends JMenuBar
{
	/**
	  * Constructor.
	  */
	public Menubar()
	{
		// Menu bars are loaded by class name, so this no-argument constructor is required.
		super();

		// Lays the menus out in the locale's text direction.
		Util.setOrientation(this);
	}

	/**
	  * Cleanup the menu bar.
	  */
	public void cleanUp()
	{
	}

	/**
	  * Restores the enablement the menus have when no program is debugged.
	  */
	public void setDefaultEnablement()
	{
	}

	/**
	  * Enables or disables the recent environments menu.
	  */
	public void enableEnvMenu(boolean enable)
	{
	}

	/**
	  * Enables or disables the recent programs menu.
	  */
	public void enablePgmMenu(boolean enable)
	{
	}

	/**
	  * Rebuilds the window menu after windows were opened or closed.
	  */
	public void refreshWindowMenu()
	{
	}
}
