package com.ibm.iseries.pase;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.menu.LookAndFeelMenu;
import com.ibm.iseries.debug.menu.RecentEnvMenu;
import com.ibm.iseries.debug.menu.RecentPgmMenu;
import com.ibm.iseries.debug.menu.WindowMenu;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.unix.menu.UnixFormatMenu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menubar for the debugger: every item is built from a key in the context's action group, and it
 * listens for settings changes so it can refresh keyboard accelerators.
 */
public class PaseMenubar extends Menubar implements SettingsListener {

    private DebugContext      m_ctxt;
    private LookAndFeelMenu   m_lafMenu;
    private RecentEnvMenu     m_envMenu;
    private RecentPgmMenu     m_pgmMenu;
    private WindowMenu        m_wndMenu;

    public void init(DebugContext ctxt) {

        m_ctxt = ctxt; // save our context

        // Set up our action map, and initiallize & populate our menubar
        // Please note keyboard accelerators are set in the actual action objects.
        ActionGroup actions = ctxt.getActionGroup();

        // Initialize our menubar
        SubMenu fileMenu = new SubMenu(MRI.get("DBG_FILE_MENU"));
        add(fileMenu);

        // We need to save off these menus so we can clean up listeners later.
        m_lafMenu = new LookAndFeelMenu(); // Look and Feel menu
        // These menus are kept in fields because cleanUp must call their own cleanUp, and the
        // enablement methods reach them later.
        m_envMenu = new RecentEnvMenu(m_ctxt);
        m_pgmMenu = new RecentPgmMenu(m_ctxt);

        // Populate our File menu (Environment, System, Look-and-Feel, Exit)
        fileMenu.addAction(actions, "oenv");
        fileMenu.addAction(actions, "senv");
        fileMenu.addAction(actions, "senvas");
        fileMenu.add(m_envMenu);
        fileMenu.addSeparator();
        fileMenu.add(m_pgmMenu);
        fileMenu.addSeparator();
        fileMenu.addAction(actions,"chgsys");
        fileMenu.addSeparator();
        fileMenu.addAction(actions,"prefs");
        fileMenu.addSeparator();
        fileMenu.add(m_lafMenu);
        fileMenu.addSeparator();
        fileMenu.addAction(actions, "close");

        // Populate our Edit menu (Copy, Copy Panel, Find)
        // NOTE: Cut & Paste are not included...
        SubMenu editMenu = new SubMenu(MRI.get("DBG_EDIT_MENU"));
        add(editMenu);        
        editMenu.addAction(actions, "copy");
        editMenu.addAction(actions, "cpypnl");
        editMenu.addSeparator();
        editMenu.addAction(actions, "find");

        // Populate our Debug menu (Start, End, Debug Options, Pause, Step, Asm Step)
        SubMenu debugMenu = new SubMenu(MRI.get("DBG_DEBUG_MENU"));
        add(debugMenu);        
        debugMenu.addAction(actions, "strdbg");
        debugMenu.addAction(actions, "enddbg");
        debugMenu.addAction(actions, "rstrdbg");
        debugMenu.addAction(actions, "kill");
        debugMenu.addAction(actions, "dbgopt");
        debugMenu.addSeparator();
        debugMenu.addAction(actions, "pauset");
        debugMenu.addSeparator();
        debugMenu.addAction(actions, "pause");
        debugMenu.addAction(actions, "resume");
        debugMenu.addSeparator();
        // Start of Source Level Steps
        debugMenu.addAction(actions, "stepover");
        debugMenu.addAction(actions, "stepoversb");
        debugMenu.addAction(actions, "stepin");
        debugMenu.addAction(actions, "stepout");
        debugMenu.addAction(actions, "stepoutsk");
        debugMenu.addSeparator();
        debugMenu.addAction(actions, "rtoc");
        debugMenu.addAction(actions, "rtocsb");
        debugMenu.addSeparator();
        // Start of Assembler Steps
        debugMenu.addAction(actions, "stepasm");
        debugMenu.addSeparator();
        debugMenu.addAction(actions, "showdsm");
        debugMenu.addAction(actions, "hidedsm");

        // Populate our Breakpoint menu
        SubMenu breakpointMenu = new SubMenu(MRI.get("DBG_BREAKPOINT_MENU"));
        add(breakpointMenu);        
        breakpointMenu.addAction(actions, "abrk");
        breakpointMenu.addAction(actions, "ebrk");
        breakpointMenu.addAction(actions, "dbrk");
        breakpointMenu.addSeparator();
        breakpointMenu.addAction(actions, "rbrk");
        breakpointMenu.addAction(actions, "rabrk");
        breakpointMenu.addSeparator();
        breakpointMenu.addAction(actions, "editbrk");
        breakpointMenu.addAction(actions, "brkp");
        breakpointMenu.addSeparator();
        breakpointMenu.addAction(actions, "addmbrk");
        breakpointMenu.addSeparator();
        breakpointMenu.addAction(actions, "ngrp");
        breakpointMenu.addAction(actions, "dgrp");
        breakpointMenu.addAction(actions, "grpp");

        // Populate our Actions menu (toolbar + unix specs)
        SubMenu actionsMenu = new SubMenu(MRI.get("DBG_ACTIONS_MENU"));
        // The format menu is built from the same action group, so its items share the actions and
        // accelerators of the other menus.
        UnixFormatMenu formatMenu = new UnixFormatMenu(actions, true);
        add(actionsMenu);
        actionsMenu.addAction(actions, "dref");
        actionsMenu.addAction(actions, "abnds");
        actionsMenu.addAction(actions, "reset");
        actionsMenu.addSeparator();
        actionsMenu.add(formatMenu);
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "newmon");
        actionsMenu.addAction(actions, "dltmon");
        actionsMenu.addAction(actions, "dltamon");
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "rslvsrc");
        actionsMenu.addAction(actions, "gosrc");
        actionsMenu.addAction(actions, "goline");
        actionsMenu.addAction(actions, "gometh");
        actionsMenu.addAction(actions, "goaddr");
        actionsMenu.addAction(actions, "godsm");
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "gotomem");
        actionsMenu.addAction(actions, "newmem");
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "curthd");
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "clrcon");
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "supd");
        actionsMenu.addAction(actions, "rupd");
        actionsMenu.addSeparator();
        actionsMenu.addAction(actions, "cols");

        // Populate our window menu
        m_wndMenu = new WindowMenu(m_ctxt);
        add(m_wndMenu);

        // Populate our Help menu (Topics, About)
        SubMenu helpMenu = new SubMenu(MRI.get("DBG_HELP_PARENT_MENU"));
        add(helpMenu);        
        helpMenu.addAction(actions, "help");
        helpMenu.addSeparator();
        helpMenu.addAction(actions, "about");

        // Default our menus to allow proper enablement
        setDefaultEnablement();

        // Register as a settings listener
        m_ctxt.getManager("settmgr").addListener(this);
    }

    /**
     * The listener is removed first so no settings event arrives while the menus are being torn
     * down. After this call the fields are null, so a second cleanUp or any enable or refresh call
     * would throw a NullPointerException. init must therefore run before any of those.
     */
    @Override
    public void cleanUp() {

        // Clean up anything that needs to be explicitly cleaned up
        m_ctxt.getManager("settmgr").removeListener(this);
        m_lafMenu.cleanUp();
        m_envMenu.cleanUp();
        m_pgmMenu.cleanUp();
        m_wndMenu.cleanUp();

        // Set references to null & return
        m_ctxt = null;
        m_lafMenu  = null;
        m_envMenu = null;
        m_pgmMenu = null;
        m_wndMenu = null;
        return;
    }

    /**
     * Initial state: the Environment menu is disabled and the Program menu is enabled. It is also
     * used to reset both menus later.
     */
    @Override
    public void setDefaultEnablement() {

        // Default Environment Menu to Disabled
        m_envMenu.setEnabled(false);

        // Default Program Menu to Enabled
        m_pgmMenu.setEnabled(true);
        return;
    }

    @Override
    public void enableEnvMenu(boolean enable) {
        m_envMenu.setEnabled(enable);
    }

    @Override
    public void enablePgmMenu(boolean enable) {
        m_pgmMenu.setEnabled(enable);
    }

    @Override
    public void refreshWindowMenu() {
        m_wndMenu.refresh();
    }

    // Implement SettingsListener Interface
    @Override
    public void settingsChanged(SettingsEvent evt) {

        // If keys were changed, go update the menu items for all menus & submenus.
        if (evt.keysChanged()) {
            // Each top-level menu is walked in turn, and updateSubMenu recurses into any nested
            // submenus.
            int menuCount = getMenuCount();
            for(int p = 0; p < menuCount; p++)
            {
                JMenu subMenu = getMenu(p);
                updateSubMenu(subMenu);
            }            
        }
    }

    /**
     * Recursively copies each action's current keystroke onto its menu item, at every submenu
     * depth.
     */
    private void updateSubMenu(JMenu subMenu) {

        // Iterate over our list of menu items
        int itemCount = subMenu.getItemCount();
        for(int i = 0; i < itemCount; i++)
        {
            // getItem returns null for separators. Both instanceof tests are then false, so
            // separators are skipped.
            JMenuItem jmi = subMenu.getItem(i);

            // Check to see if this item is an embedded submenu
            if(jmi instanceof JMenu)
                updateSubMenu((JMenu) jmi); // Yes, update it's submenu...
            else                            // No it's not a submenu...
                if (jmi instanceof JMenuItem)
                { // See if this menu item has an action associated with it...
                    // If so, let's update it's keystroke.
                    // Every action-backed item is expected to hold the debugger's Action type. Any
                    // other Swing action here would throw a ClassCastException.
                    Action action = (Action) jmi.getAction();
                    // Items added without an action, such as entries the recent-list menus build
                    // themselves, keep whatever accelerator they already have.
                    if (action != null) {
                        jmi.setAccelerator(action.getKeyStroke());
                    }
                }            
        }
    }
}
