/*
 * Builds a Swing menu whose items come from named actions in an ActionGroup, with mnemonics,
 * accelerators, accessible names and text orientation applied in one place. Each add method looks
 * up the action by name, creates the item and passes it to adjustMenuItem. A missing action is
 * printed to standard output and gives null rather than an exception. The showShortcuts flag,
 * fixed at construction, decides whether mnemonics and accelerators are set at all. Check and
 * radio items also register this menu as a property listener on their action.
 */
package com.ibm.iseries.debug.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class SubMenu extends JMenu implements PropertyChangeListener
{
    private boolean m_showShortCuts = true;

    public SubMenu(String name)
    {
        this(name, true);
    }

    /**
     * The menu's own mnemonic is set only when shortcuts are shown and Util.parsedMnemonic reports
     * one, checked right after parseMnemonic ran in the super call.
     */
    public SubMenu(String name, boolean showShortcuts)
    {
        super(Util.parseMnemonic(name));
        this.m_showShortCuts = showShortcuts;
        if (this.m_showShortCuts && Util.parsedMnemonic())
        {
            setMnemonic(Util.getMnemonic());
        }
        Util.setAccessible(this, getText());
        Util.setOrientation(this);
    }

    public void cleanUp()
    {
    }

    public boolean canCustomizeKeyStrokes()
    {
        return false;
    }

    /**
     * Returns null when actionGroup has nothing under actionName; JMenu.add(Action) builds the
     * item from the action.
     */
    public JMenuItem addAction(ActionGroup actionGroup, String actionName)
    {
        JMenuItem menuItem = null;
        Action action = (Action) actionGroup.get(actionName);
        if (action != null)
        {
            menuItem = add(action);
            adjustMenuItem(action, menuItem, action.getName());
        }
        else
        {
            System.out.println("SubMenu.addAction()  action=null  key=" + actionName);
        }
        return menuItem;
    }

    /**
     * checkThis sets only the starting selection, and the item is built from the action.
     */
    public JCheckBoxMenuItem addCheckAction(ActionGroup actionGroup, String actionName, boolean checkThis)
    {
        JCheckBoxMenuItem menuItem = null;
        Action action = (Action) actionGroup.get(actionName);
        if (action != null)
        {
            action.addPropertyChangeListener(this);
            menuItem = new JCheckBoxMenuItem(action);
            menuItem.setSelected(checkThis);
            add(menuItem);
            adjustMenuItem(action, menuItem, action.getName());
        }
        else
        {
            System.out.println("SubMenu.addCheckAction()  action=null  key=" + actionName);
        }
        return menuItem;
    }

    public JRadioButtonMenuItem addRadioAction(ActionGroup actionGroup, String actionName, boolean checkThis)
    {
        JRadioButtonMenuItem menuItem = null;
        Action action = (Action) actionGroup.get(actionName);
        if (action != null)
        {
            action.addPropertyChangeListener(this);
            menuItem = new JRadioButtonMenuItem(action);
            menuItem.setSelected(checkThis);
            add(menuItem);
            adjustMenuItem(action, menuItem, action.getName());
        }
        else
        {
            System.out.println("SubMenu.addCheckAction()  action=null  key=" + actionName);
        }
        return menuItem;
    }

    /**
     * Text sits RIGHT of the icon for left-to-right text and LEFT otherwise. The accessible name
     * is the name argument, which the add methods pass as action.getName().
     */
    protected void adjustMenuItem(Action action, JMenuItem menuItem, String name)
    {
        if (this.m_showShortCuts && action.hasMnemonic())
        {
            menuItem.setMnemonic(action.getMnemonic());
        }
        menuItem.setHorizontalTextPosition(MRI.isLtoR() ? SwingConstants.RIGHT : SwingConstants.LEFT);
        // An action with no keystroke leaves any accelerator on the item as it was.
        if (this.m_showShortCuts)
        {
            KeyStroke keyStroke = action.getKeyStroke();
            if (keyStroke != null)
            {
                menuItem.setAccelerator(keyStroke);
            }
        }
        Util.setAccessible(menuItem, name);
        Util.setOrientation(menuItem);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
    }

    public void init(ActionGroup actionGroup)
    {
    }
}
