/*
 * Builds the debugger's main menu bar from the shared action group in the debug context and keeps
 * accelerator keys in step with key-binding settings. init creates seven top-level menus, keeps
 * the look-and-feel, recent-environment, recent-program and window menus as fields, sets their
 * default enablement, and then registers with the "settmgr" manager. settingsChanged walks every
 * menu recursively and copies each action's current key stroke onto its item. cleanUp relies on
 * the fields that init sets, so it must only run after init.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.menu.FormatMenu;
import com.ibm.iseries.debug.menu.LookAndFeelMenu;
import com.ibm.iseries.debug.menu.RecentEnvMenu;
import com.ibm.iseries.debug.menu.RecentPgmMenu;
import com.ibm.iseries.debug.menu.WindowMenu;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.SubMenu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Also acts as a settings listener so that rebinding keys updates the shortcuts shown in the menus
 * without rebuilding them.
 */
public class DebuggerMenubar extends Menubar implements SettingsListener
{
    /**
     * The four submenus are kept so that enablement, refresh and cleanUp can reach them after
     * init.
     */
    private LookAndFeelMenu m_lafMenu;
    private RecentEnvMenu   m_envMenu;
    private RecentPgmMenu   m_pgmMenu;
    private WindowMenu      m_wndMenu;
    /**
     * Held so that cleanUp can deregister from the same settings manager that init registered
     * with.
     */
    private DebugContext    m_ctxt;
    
    /**
     * Init menu bar
     * @param ctxt Debug context
     */
    public void init(DebugContext ctxt)
    {
        m_ctxt = ctxt;
        
        // Each addAction call below looks up an action in this group by its string key, so the
        // toolbar and the menus share one action object per command.
        ActionGroup agrp = ctxt.getActionGroup();
        SubMenu fileMenu = new SubMenu(MRI.get("DBG_FILE_MENU"));
        add(fileMenu);
        // These three submenus are placed in the File menu below but are owned by this class,
        // which cleans them up.
        m_lafMenu = new LookAndFeelMenu();
        m_envMenu = new RecentEnvMenu(ctxt);
        m_pgmMenu = new RecentPgmMenu(ctxt);
        
        fileMenu.addAction(agrp, "oenv");
        fileMenu.addAction(agrp, "senv");
        fileMenu.addAction(agrp, "senvas");
        fileMenu.add(m_envMenu);           
                               
        fileMenu.addSeparator();
        fileMenu.add(m_pgmMenu);
        fileMenu.addSeparator();
                
        fileMenu.addAction(agrp, "chgsys");
        fileMenu.addSeparator();        
                
        fileMenu.addAction(agrp, "prefs");
        fileMenu.addSeparator();
        fileMenu.add(m_lafMenu);
        fileMenu.addSeparator();
        fileMenu.addAction(agrp, "close");
        
        SubMenu editMenu = new SubMenu(MRI.get("DBG_EDIT_MENU"));
        add(editMenu);
        
        editMenu.addAction(agrp, "copy");
        editMenu.addAction(agrp, "cpypnl");
        editMenu.addSeparator();
        editMenu.addAction(agrp, "find");
        
                
        SubMenu debugMenu = new SubMenu(MRI.get("DBG_DEBUG_MENU"));
        add(debugMenu);
        
        debugMenu.addAction(agrp, "strdbg");
        debugMenu.addAction(agrp, "enddbg");
        
        debugMenu.addSeparator();
        debugMenu.addAction(agrp, "strpdbg");
        debugMenu.addAction(agrp, "pauset");
        
        debugMenu.addSeparator();
        debugMenu.addAction(agrp, "addpgm");
        debugMenu.addAction(agrp, "rmvpgm");
        debugMenu.addAction(agrp, "endpgm");

        debugMenu.addSeparator();
        debugMenu.addAction(agrp, "pause");
        debugMenu.addAction(agrp, "resume");
        
        debugMenu.addSeparator();
        debugMenu.addAction(agrp, "stepover");
        debugMenu.addAction(agrp, "stepoversb");
        debugMenu.addAction(agrp, "stepin");
        debugMenu.addAction(agrp, "stepout");
        debugMenu.addAction(agrp, "stepoutsk");
        
        debugMenu.addSeparator();
        debugMenu.addAction(agrp, "rtoc");
        debugMenu.addAction(agrp, "rtocsb");
        
        SubMenu brkptMenu = new SubMenu(MRI.get("DBG_BREAKPOINT_MENU"));
        add(brkptMenu);
        
        brkptMenu.addAction(agrp, "abrk");
        brkptMenu.addAction(agrp, "ebrk");
        brkptMenu.addAction(agrp, "dbrk");
        
        brkptMenu.addSeparator();
        brkptMenu.addAction(agrp, "rbrk");
        brkptMenu.addAction(agrp, "rabrk");
        
        brkptMenu.addSeparator();
        brkptMenu.addAction(agrp, "editbrk");
        brkptMenu.addAction(agrp, "brkp");
        
        brkptMenu.addSeparator();        
        brkptMenu.addAction(agrp, "ngrp");
        brkptMenu.addAction(agrp, "dgrp");
        brkptMenu.addAction(agrp, "grpp");
        
        SubMenu views = new SubMenu(MRI.get("DBG_ACTIONS_MENU"));
        
        FormatMenu formatMenu = new FormatMenu(agrp, true);
             
        add(views);
        
        views.addAction(agrp, "dref");
        views.addAction(agrp, "abnds");
        views.addAction(agrp, "reset");
        
        views.addSeparator();
        views.add(formatMenu);
        
        views.addSeparator();
        views.addAction(agrp, "newmon");
        views.addAction(agrp, "dltmon");
        views.addAction(agrp, "dltamon");
        
        views.addSeparator();        
        views.addAction(agrp, "gosrc");
        views.addAction(agrp, "goline");
        views.addAction(agrp, "gotomem");
        views.addAction(agrp, "chgview");

        views.addSeparator();
        views.addAction(agrp, "curthd");
        
        views.addSeparator();
        views.addAction(agrp, "clrcon");
        
        views.addSeparator();
        views.addAction(agrp, "supd");
        views.addAction(agrp, "rupd");
        
        views.addSeparator();
        views.addAction(agrp, "cols");
        
        // The window menu is built from the context and is kept as a field so that
        // refreshWindowMenu can rebuild its contents later.
        m_wndMenu = new WindowMenu(ctxt);
        add(m_wndMenu);
            
        SubMenu helpMenu = new SubMenu(MRI.get("DBG_HELP_PARENT_MENU"));        
        add(helpMenu);
        
        helpMenu.addAction(agrp, "help");
        helpMenu.addSeparator();
        helpMenu.addAction(agrp, "about");
        
        // This must run after the environment and program menus exist, because it calls setEnabled
        // on both of them.
        setDefaultEnablement();
        // Registers only after every menu is built, so a settings event cannot walk a half-built
        // menu bar.
        m_ctxt.getManager("settmgr").addListener(this);
    }
    
    /**
     * Release our resources
     */
    public void cleanUp()
    {
        // Deregisters while m_ctxt is still set; nulling the context first would make this lookup
        // fail.
        m_ctxt.getManager("settmgr").removeListener(this);
        m_lafMenu.cleanUp(); m_lafMenu = null;
        m_envMenu.cleanUp(); m_envMenu = null;
        m_pgmMenu.cleanUp(); m_pgmMenu = null;
        m_wndMenu.cleanUp(); m_wndMenu = null;
        m_ctxt = null;
    }
    
    /**
     * Set default enablement
     */
    public void setDefaultEnablement()
    {
        // The recent-environment menu starts disabled and the recent-program menu starts enabled,
        // until enableEnvMenu or enablePgmMenu change them.
        m_envMenu.setEnabled(false);
        m_pgmMenu.setEnabled(true);
    }
    
    /**
     * Enable environment menu
     * @param enable true to enable, false otherwise
     */
    public void enableEnvMenu(boolean enable)
    {
        m_envMenu.setEnabled(enable);
    }
    
    /**
     * Enable program menu
     * @param enable true to enable, false otherwise
     */
    public void enablePgmMenu(boolean enable)
    {
        m_pgmMenu.setEnabled(enable);
    }
    
    /**
     * Refresh window menu
     */
    public void refreshWindowMenu()
    {
        m_wndMenu.refresh();
    }   
    
    /**
     * Settings have changed. If key bindings have changed, update actions.
     * @param e Settings event
     */
    public void settingsChanged(SettingsEvent e)
    {
        // Only key-binding changes matter here; any other settings change leaves the menus
        // untouched.
        if (e.keysChanged()) {
            // After init this count is seven (File, Edit, Debug, Breakpoint, Actions, Window,
            // Help), and each of them is walked in turn.
            int count = getMenuCount();
            for (int x = 0; x < count; ++x) {
                updateSubMenu(getMenu(x));
            }
        }
    }
    
    /**
     * Update any sub menu action with the current key stroke
     * @param menu Top level menu
     */
    private void updateSubMenu(JMenu menu)
    {
        int count = menu.getItemCount();        
        for (int x = 0; x < count; ++x) {
            // JMenu.getItem returns null for separators, and both instanceof tests are false for
            // null, so separators are skipped.
            JMenuItem item = menu.getItem(x);
            // JMenu is tested first because it is itself a JMenuItem; nested menus such as the
            // Format submenu are searched recursively instead of being given an accelerator.
            if (item instanceof JMenu) {
                updateSubMenu((JMenu)item);
            }
            else if (item instanceof JMenuItem) {
                // The cast requires every item action to be the debugger's own Action type; any
                // other Action would throw a ClassCastException here.
                com.ibm.iseries.debug.util.Action act = (com.ibm.iseries.debug.util.Action)item.getAction();
                if (act != null) {
                    // A null key stroke removes the item's accelerator, so an unbound action shows
                    // no shortcut.
                    item.setAccelerator(act.getKeyStroke());
                }
            }            
        }
    }    
}
