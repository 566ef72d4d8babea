/*
 * Builds a fixed, non-floating tool bar whose buttons come from actions looked up by key in an
 * ActionGroup, each showing only its icon with the action name as tooltip and accessible name.
 */
package com.ibm.iseries.debug.util;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar
{
	private static final Insets s_margin = new Insets(1, 1, 1, 1);

	/**
	  * Constructor.
	  */
	public Toolbar()
	{
		super();

		Util.setOrientation(this);
		setFloatable(false);
	}

	/**
	  * Initialize the toolbar.
	  */
	public void init(ActionGroup actionGroup)
	{
	}

	/**
	  * Cleanup the toolbar.
	  */
	public void cleanUp()
	{
	}

	/**
	  * Add a toolbar separator.
	  */
	public void addSeparator()
	{
		super.addSeparator(new Dimension(10, 10));
	}

	/**
	  * Add the specified action to the tool bar.
	  */
	protected void addAction(ActionGroup group, String key)
	{
		Action action = (Action)group.get(key);
		if (action != null)
		{
			JButton button = add(action);
			String name = action.getName();
			// Drops a trailing "...", so "Find..." becomes the tooltip "Find".
			if (name.endsWith("..."))
			{
				name = name.substring(0, (name.length()-3));
			}
			button.setToolTipText(name);
			button.setText("");
			button.setMargin(s_margin);

			Util.setAccessible(button, name);
			Util.setOrientation(button);
		}
		else
		{
			// An unknown key only logs a message and adds no button.
			System.out.println("Toolbar.addAction()  actionKey=" + key + "  not located...");
		}
	}
}
