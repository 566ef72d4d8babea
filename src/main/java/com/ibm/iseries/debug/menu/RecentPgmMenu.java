package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;

/** The recent (start debug) programs menu. */
public class RecentPgmMenu extends SubMenu implements SettingsListener, ActionListener {
    
    /** Current debug manager */
    private DebugManager m_dbgMgr;
    
    /** Current debug context */
    private DebugContext m_ctxt;

    /** Settings manager */
    private SettingsManager m_settingsMgr;
    
    /** The programs */
    private ArrayList m_pgms;
    
    /** The number of entries on the menu */
    private int m_menuCount;
    
    /**
     * Creates a new RecentPgmMenu that is attached to a debug manager.
     * @param dbgMgr Current debug manager.
     */
    public RecentPgmMenu(DebugManager dbgMgr) {
        super(MRI.get("DBG_RECENT_PGM_MENU"));
        m_dbgMgr = dbgMgr;
        // Of the two constructors, this one leaves m_ctxt null; actionPerformed uses that to
        // decide which start-debug action to run.
        m_settingsMgr = m_dbgMgr.getSettingsManager();
        m_pgms = m_settingsMgr.getRecentPgms();
        refresh();

        m_settingsMgr.addListener(this);
    }

    /**
     * Creates a new RecentPgmMenu.
     * 
     * @param ctxt Current debug context.
     */
    public RecentPgmMenu(DebugContext ctxt) {
        super(MRI.get("DBG_RECENT_PGM_MENU"));
        m_ctxt = ctxt;
        m_settingsMgr = (SettingsManager) m_ctxt.getManager("settmgr");
        m_pgms = m_settingsMgr.getRecentPgms();
        refresh();
        
        m_settingsMgr.addListener(this);
    }
    
    /**
     * Cleans up any resources held by this menu.
     */
    public void cleanUp() {
        m_settingsMgr.removeListener(this);
        m_dbgMgr = null;
        m_ctxt = null;
        m_settingsMgr = null;
        m_pgms = null;
    }

    /**
     * Refreshes the programs shown in the menu.
     */    
    public void refresh() {
        // Every program gets an item, so the menu index equals the list index.
        removeAll();
        m_menuCount = 0;

        // If no paths, add filler
        if (m_pgms.size() == 0) {
            // The placeholder leaves m_menuCount at 0, so trimming in settingsChanged never
            // removes it.
            String emptyStr = MRI.get("DBG_EMPTY_PLACEHOLDER");
            JMenuItem item = new JMenuItem(emptyStr);
            item.setEnabled(false);
            Util.setAccessible(item, emptyStr);
            Util.setOrientation(item);
            add(item);
            return;
        }

        for (int i = 0; i < m_pgms.size(); i++) {
            PgmDescriptor descriptor = (PgmDescriptor) m_pgms.get(i);
            String path = descriptor.getPgmPath();

            // Prefix the path with its menu number
            String menuValue = formatMenuValue(path, m_menuCount + 1);
            JMenuItem item = new JMenuItem(menuValue);
            // Only numbers 1 to 9 are a single character and get a mnemonic.
            String mneString = String.valueOf(m_menuCount + 1);
            item.addActionListener(this);
            // If one digit, add the number as a mnemonic
            if (mneString.length() == 1) 
                item.setMnemonic(mneString.charAt(0));
            Util.setAccessible(item, path);
            // Sets the component's orientation based on current locale value
            Util.setOrientation(item);
            // Add to menu
            add(item);
            m_menuCount++;
        }
    }        
    
    /**
     * Prefixes the path with the menu number.
     * @param path Full path.
     * @param num Number for user to use for mnemonic.
     */
    private String formatMenuValue(String path, int num) {
        StringBuffer buf = new StringBuffer(path);
        // E.g. path "/x/y" with num 2 gives "2  /x/y".
        buf.insert(0, String.valueOf(num) + "  ");
        return buf.toString();
    }

    /** 
     * Receives notifications of SettingsEvents
     * @param e the event
     */
    public void settingsChanged(SettingsEvent e) {
        if (e.generalChanged()) {
            int maxAllowed = m_settingsMgr.getRecentPgmMax();
            
            // Drops trailing items until at most maxAllowed remain; m_pgms itself is not changed.
            while (m_menuCount > maxAllowed) {
                m_menuCount--;
                remove(m_menuCount);
            }
        }

        if (e.recentPgmsChanged()) {
            refresh();
        }
    }
    
    /**
     * Starts debugging the program chosen in the menu.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem source = (JMenuItem) e.getSource();
        String text = source.getText();
        
        for (int i = 0; i < m_pgms.size(); i++) {
            PgmDescriptor d = (PgmDescriptor) m_pgms.get(i);
            
            // A suffix match is used because the label carries the number prefix; the first
            // program whose path ends the label wins, even when another path ends it as well.
            if (text.endsWith(d.getPgmPath())) {
                // The chosen program's details are written to the user settings before the
                // start-debug action runs, so that action reads them from there.
                Settings settings = m_settingsMgr.getUserConfig();
                settings.setString("strdbgPgmPath", d.getPgmPath());
                settings.setString("strdbgPgmLib", d.getPgmLibrary());
                settings.setString("strdbgPgmName", d.getPgmName());
                settings.setInt("strdbgPgmType", d.getPgmType());
                settings.setString("strdbgPgmParms", d.getPgmParms());

                // Run start debug action
                if (m_ctxt != null) {
                    m_ctxt.getAction("strdbg").run();
                } else if (m_dbgMgr != null) {
                    m_dbgMgr.getAction("strdbg2").run();
                }
                
                break;
            }
        }     
    }
    
}
