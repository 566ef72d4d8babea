package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

/** Look and feel menu. */
public class LookAndFeelMenu extends SubMenu implements LAFListener, ItemListener {
    
    /** The look and feel objects */
    private UIManager.LookAndFeelInfo[] m_laf = null;
    
    /** The buttons */
    private JRadioButtonMenuItem[] m_buttons = null;
    
    /** Ignores item changes when set to true */
    private boolean m_ignore;
    
    /**
     * Constructor.
     */
    public LookAndFeelMenu() {
        // m_ignore must be false before init adds the item listeners, or the first user selection
        // would be dropped.
        super(MRI.get("DBG_LOOK_AND_FEEL_MENU"));
        m_ignore = false;
        init();
    }
    
    /**
     * Initializes the menu.
     */
    private void init() {
        // Look and feel objects
        m_laf = UIManager.getInstalledLookAndFeels();
        
        // Create buttons
        m_buttons = new JRadioButtonMenuItem[m_laf.length];
        ButtonGroup group = new ButtonGroup();
        
        // Get current name
        String name = UIManager.getLookAndFeel().getName();
        
        for (int i = 0; i < m_laf.length; i++) {
            String lafName = m_laf[i].getName();
            
            // The Windows look and feel is skipped off Windows, which leaves a null slot in
            // m_buttons at that index; the arrays stay indexed in step with m_laf.
            if (m_laf[i].getClassName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel") && !System.getProperty("os.name").startsWith("Windows")) {
                // Don't add unless running on Windows.
                continue;
            }

            m_buttons[i] = new JRadioButtonMenuItem(lafName);
            // The mnemonic is the first character of the name, so two names sharing an initial
            // share a mnemonic.
            m_buttons[i].setMnemonic(lafName.charAt(0));
            // Selected before the item listener is added, so marking the current look and feel
            // does not trigger a change.
            if (name.equals(lafName)) m_buttons[i].setSelected(true);
            
            group.add(m_buttons[i]);
            add(m_buttons[i]);
            
            m_buttons[i].addItemListener(this);
            Util.setAccessible(m_buttons[i], lafName);
            Util.setOrientation(m_buttons[i]);
        }
        
        // Listen for look and feel changes
        LAFManager.instance().addListener(this);
    }

    /**
     * Cleans up any resources held by this menu.
     */
    public void cleanUp() {
        LAFManager.instance().removeListener(this);
        m_laf = null;
    }
    
    /**
     * Called when the look and feel is changed.
     */
    public void lookAndFeelChanged(LAFEvent event) {
        // Set while itemStateChanged applies a change, so the event it causes is not echoed back
        // onto the buttons.
        if (m_ignore) return;
        String name = event.getLookAndFeel();
        
        for (int i = 0; i < m_laf.length; i++) {
            // Events carry the class name, while the buttons are labelled with the display name,
            // so matching goes through m_laf.
            if (name.equals(m_laf[i].getClassName())) {
                // Ignore this change since we already made the change
                m_ignore = true;
                // m_ignore keeps itemStateChanged from setting the look and feel again for this
                // selection.
                m_buttons[i].setSelected(true);
                m_ignore = false;
                break;
            }
        }
    }
    
    /**
     * Called when an item is changed.
     */
    public void itemStateChanged(ItemEvent event) {
        if (m_ignore) return;
        JRadioButtonMenuItem button = (JRadioButtonMenuItem) event.getSource();
        
        // Selecting one button in the group also deselects another, and that deselection event is
        // ignored here.
        if (button.isSelected()) {
            for (int i = 0; i < m_laf.length; i++) {
                if (button.getText().equals(m_laf[i].getName())) {
                    // Ignore the look and feel event caused by this change
                    m_ignore = true;
                    // m_ignore is set first so lookAndFeelChanged skips the event this call may
                    // raise.
                    boolean rc = LAFManager.instance().setLookAndFeel(m_laf[i].getClassName(), true);
                    
                    // A failed switch disables the item so it cannot be chosen again.
                    if (!rc) {
                        // Failure came back.  Disable.
                        button.setEnabled(false);
                    }
        
                    m_ignore = false;
                    break;
                }
            }
        }
    }
    
}
