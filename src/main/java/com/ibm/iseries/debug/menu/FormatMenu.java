package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.SubMenu;

import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;

/** The format menu for the Locals and Monitors panels. */
public class FormatMenu extends SubMenu {

    /**
     * Kept so propertyChange can update the check state when the setting changes elsewhere.
     */
    private JCheckBoxMenuItem m_hex;
    
    /**
     * Creates the Format menu.
     * @param actionGroup An actionGroup
     * @param popup Set to true if this menu is a popup menu, false otherwise
     */
    public FormatMenu(ActionGroup actionGroup, boolean popup) {
        // The popup flag is passed through to the C/C++ sub-menu as well, so both levels are built
        // the same way.
        super(MRI.get("DBG_FORMAT_MENU"), popup);
        DebugContext context = actionGroup.getContext();
        Settings settings = context.getUserConfig();
        
        // Read settings
        boolean hex = settings.getBool("varsHex", false);
                
        // Create items
        m_hex = addCheckAction(actionGroup, "hex", hex);
        // The C/C++ sub-menu is nested under this one and reads its own settings.
        addSeparator();
        add(new CPlusPlusMenu(actionGroup, popup));
    }

    /**
     * This object (and child objects) can have key stroke mappings customized.
     */
    public boolean canCustomizeKeyStrokes() {
        return true;
    }
    
    /** Receives notifications of PropertyChangeEvents */
    public void propertyChange(PropertyChangeEvent e) {
        String property = e.getPropertyName();
        
        // Only the "hex" property is handled; any other property name is ignored. The new value is
        // expected to be a Boolean.
        if (property.equals("hex")) {
            Boolean b = (Boolean) e.getNewValue();
            m_hex.setSelected(b.booleanValue());
        }
    }
    
    /** The C/C++ format sub-menu of the Format menu. */      
    private class CPlusPlusMenu extends SubMenu {

        private JCheckBoxMenuItem m_inc;
        private JRadioButtonMenuItem m_ebcdic;
        private JRadioButtonMenuItem m_ascii;
        private JRadioButtonMenuItem m_unicode;
        
        /**
         * Creates the C/C++ sub-menu of the Format menu.
         * @param actionGroup An actionGroup
         * @param popup Set to true if this menu is a popup menu, false otherwise
         */
        public CPlusPlusMenu(ActionGroup actionGroup, boolean popup) {
            super(MRI.get("DBG_C_CPP_MENU"), popup);
            DebugContext context = actionGroup.getContext();
            Settings settings = context.getUserConfig();

            // Read settings
            boolean incBaseClass = settings.getBool("varsIncBaseClass", false);
            // EBCDIC defaults to true and the others to false, so with no saved settings exactly
            // one radio item starts selected.
            boolean ebcdic = settings.getBool("varsEBCDIC", true);
            boolean ascii = settings.getBool("varsASCII", false);
            boolean unicode = settings.getBool("varsUNICODE", false);
            
            // Create items
            m_inc = addCheckAction(actionGroup, "incbscls", incBaseClass);
            addSeparator();
            m_ebcdic = addRadioAction(actionGroup, "ebcdic", ebcdic);
            m_ascii = addRadioAction(actionGroup, "ascii", ascii);
            m_unicode = addRadioAction(actionGroup, "unicode", unicode);
            
            // Create button group
            ButtonGroup group = new ButtonGroup();
            // The button group keeps at most one of the three encodings selected; selecting one
            // through setSelected clears the others.
            group.add(m_ebcdic);
            group.add(m_ascii);
            group.add(m_unicode);
        }

        /**
         * This object (and child objects) can have key stroke mappings customized.
         */
        public boolean canCustomizeKeyStrokes() {
            return true;
        }
        
        /** Receives notifications of PropertyChangeEvents */
        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();
            // The cast runs before the name is checked, so every property delivered here must
            // carry a Boolean value, or a ClassCastException is thrown.
            Boolean b = (Boolean) e.getNewValue();
        	
            // This property name differs from the "incbscls" action key used to create the item.
            if (property.equals("incBaseClasses")) {
                m_inc.setSelected(b.booleanValue());
            } else if (property.equals("ebcdic")) {
                m_ebcdic.setSelected(b.booleanValue());
            } else if (property.equals("ascii")) {
                m_ascii.setSelected(b.booleanValue());
            } else if (property.equals("unicode")) {
                m_unicode.setSelected(b.booleanValue());;
            }
        }
        
    }
    
    

}
