package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenuItem;

/** The recent environments menu. */
public class RecentEnvMenu extends SubMenu implements SettingsListener, ActionListener {

    /** Maximum number of entries to remember. */
    public static final int MAX_REMEMBER = 20;

    /** Current debug context */
    private DebugContext m_ctxt;

    /** Settings manager */
    private SettingsManager m_settingsMgr;

    /** The list of remembered paths */
    private ArrayList m_envPaths;

    /** The list of menu paths */
    private ArrayList m_menuPaths;

    /** The number of entries on the menu */
    private int m_menuCount;

    /**
     * Creates a new RecentEnvMenu.
     * 
     * @param ctxt
     *            Current debug context.
     */
    public RecentEnvMenu(DebugContext ctxt) {
        super(MRI.get("DBG_RECENT_ENV_MENU"));

        m_ctxt = ctxt;

        // The recent list comes from the settings manager; refresh reads it directly, and
        // m_menuPaths tracks the labels actually shown.
        m_settingsMgr = (SettingsManager) m_ctxt.getManager("settmgr");
        m_envPaths = m_settingsMgr.getRecentEnvs(); // current paths
        m_menuPaths = new ArrayList(); // paths in the menu right now
        refresh();

        // Registered after the first refresh; cleanUp must remove it.
        m_settingsMgr.addListener(this);
    }
    
    /**
     * Cleans up any resources held by this menu.
     */
    public void cleanUp() {
        m_settingsMgr.removeListener(this);
        m_ctxt = null;
        m_settingsMgr = null;
        m_envPaths = null;
        m_menuPaths = null;
    }

    /**
     * Refreshes the list of recent envs displayed in the menu.
     */
    public void refresh() {
        // Rebuilds from scratch, so m_menuCount and m_menuPaths always match the items currently
        // in the menu.
        removeAll();
        m_menuCount = 0;
        m_menuPaths.clear();

        // If no paths, add filler
        if (m_envPaths.size() == 0) {
            // The disabled placeholder leaves m_menuCount at 0, so settingsChanged never removes
            // it.
            String emptyStr = MRI.get("DBG_EMPTY_PLACEHOLDER");
            JMenuItem item = new JMenuItem(emptyStr);
            item.setEnabled(false);
            Util.setAccessible(item, emptyStr);
            Util.setOrientation(item);
            add(item);
            return;
        }

        // Get program extension
        String ext = m_ctxt.getPgmEnv().getExtension();

        for (int i = 0; i < m_envPaths.size(); i++) {
            String path = (String) m_envPaths.get(i);

            // Skip paths whose file name is only the extension
            if (path.endsWith(File.separator + ext)) continue;

            // Verify file exists and is readable
            File f = new File(path);
            // A missing or unreadable file is skipped; later readable entries are still shown.
            if (!f.exists() || !f.canRead()) continue;

            // Create menu entries
            String menuValue = formatMenuValue(path, m_menuCount + 1);
            // Items are numbered by shown position, not by list index, because skipped paths take
            // no number.
            JMenuItem item = new JMenuItem(menuValue);
            // Only 1 to 9 get a mnemonic; "10" and above are two characters long.
            String mneString = String.valueOf(m_menuCount + 1);
            item.addActionListener(this);
            item.setActionCommand(path);

            // If one digit, add the number as a mnemonic
            if (mneString.length() == 1) item.setMnemonic(mneString.charAt(0));

            // Make the menu item screen reader accessible
            Util.setAccessible(item, path);
            // Sets the component's orientation based on current locale value
            Util.setOrientation(item);
            // Add to menu
            add(item);

            // Cache path and menu count
            m_menuPaths.add(menuValue);
            // m_menuPaths index i matches menu item i, which settingsChanged relies on when
            // trimming.
            m_menuCount++;
        }
    }

    /**
     * Parse the path into pieces so that text looks better in menu.
     * @param path Full path.
     * @param num Number for user to use for mnemonic.
     */
    private String formatMenuValue(String path, int num) {
        StringBuffer buf = new StringBuffer(path);

        // Remove extension
        String ext = m_ctxt.getPgmEnv().getExtension();
        // Strips the extension from the end, e.g. "/a/b/c/prog.ext" with ext ".ext" becomes
        // "/a/b/c/prog".
        if (path.endsWith(ext)) {
            buf.delete(buf.length() - ext.length(), buf.length());
        }

        // Search for second File.separatorChar
        int count = 0;

        // Scans from the end for the second separator and replaces everything before it with
        // "...": "/a/b/c/prog" becomes ".../c/prog". A path with fewer than two separators is kept
        // whole.
        for (int i = buf.length() - 1; i >= 0; i--) {
            if (buf.charAt(i) == File.separatorChar) {
                count++;

                if (count == 2) {
                    buf.delete(0, i);
                    buf.insert(0, "...");
                    break;
                }
            }
        }
        
        // Insert number mnemonic
        buf.insert(0, String.valueOf(num) + "  ");
        return buf.toString();
    }
    
    /** 
     * Receives notifications of SettingsEvents
     * @param e the event
     */
    public void settingsChanged(SettingsEvent e) {
        if (e.generalChanged()) {
            int maxAllowed = m_settingsMgr.getRecentEnvMax();
    
            // Removes items from the end until at most maxAllowed remain, keeping m_menuPaths in
            // step with the menu items.
            while (m_menuCount > maxAllowed) {
                m_menuCount--;
                m_menuPaths.remove(m_menuCount);
                remove(m_menuCount);
            }
        }

        // Handled after trimming, so a refresh rebuilds the menu from the full list again.
        if (e.recentEnvsChanged()) {
            refresh();
        }
    }

    /**
     * Opens the environment chosen in the menu.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem source = (JMenuItem) e.getSource();
        String text = source.getText();
        
        // Labels are matched against m_menuPaths; the full path is taken from the chosen item's
        // action command, set in refresh.
        for (int i = 0; i < m_menuPaths.size(); i++) {
            String path = (String) m_menuPaths.get(i);
            
            if (path.equals(text)) {
                path = source.getActionCommand();
                File f = new File(path);
                m_ctxt.getPgmEnv().open(f);
                break;
            }
        }     
    }

}
