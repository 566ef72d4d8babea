package com.ibm.iseries.unix.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.SubMenu;

import java.beans.PropertyChangeEvent;

import javax.swing.JCheckBoxMenuItem;

/**
 * Format submenu holding the hex display check box, shared by the locals and monitors menus.
 */
public class UnixFormatMenu extends SubMenu
{
    private JCheckBoxMenuItem m_hex = null;

    public UnixFormatMenu(ActionGroup actions, boolean isPopup)
    {
        super(MRI.get("DBG_FORMAT_MENU"), isPopup);

        // Hex action...
        boolean hex = actions.getContext().getUserConfig().getBool("varsHex", false);
        m_hex = addCheckAction(actions, "hex", hex);
    }

    // Overrides SubMenu
    public boolean canCustomizeKeyStrokes()
    {
        return true; // this menu can customize keyStrokes.
    }

    // Keeps the hex check box in step with the "hex" property.
    public void propertyChange(PropertyChangeEvent chg)
    {
        String propName = chg.getPropertyName();
        // Other property changes are ignored; the new value is cast to Boolean, so "hex" changes
        // must carry one.
        if (propName.equals("hex"))
        {
            Boolean newValue = (Boolean)chg.getNewValue();
            m_hex.setSelected(newValue);
        }
    }
}
