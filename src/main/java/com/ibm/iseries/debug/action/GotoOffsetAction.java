/*
 * Moves the memory panel to a location taken from the memory itself. The bytes under the cursor
 * are read as an offset and added to the cursor's own address, and that address then becomes the
 * panel's new start.
 */
package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 * A goto offset operation.
 */
public class GotoOffsetAction extends Action
{
    public GotoOffsetAction()
    {
        super("gotooff", MRI.get("DBG2_GOTO_OFFSET_MENU"), KeyEvent.VK_H, KeyEvent.CTRL_MASK, false);
    }

    public void run()
    {
        TabPanel tp = m_ctxt.getActivePanel();
        if (tp != null)
        {
            tp.getKey();
            if (tp instanceof MemoryAddrPanel)
                GotoMemoryFromMemory((MemoryAddrPanel)tp);
        }
    }

    protected void GotoMemoryFromMemory(MemoryAddrPanel memp)
    {
        // Reads a fixed 4 bytes of hex, whatever the debuggee's address size, so the offset is
        // always 32 bits wide.
        String sdata = memp.getHexDataAtCursor(4);

        if (memp != null && sdata != null)
        {
            // The data at the cursor is an offset from the cursor address.
            MemoryAddress addr = new MemoryAddress(sdata);
            MemoryAddress current = memp.getAddressAtCursor();
            // The offset is added to the cursor address with addWrap, and the sum is inserted
            // before memory is requested again.
            memp.insertAddress( current.addWrap( addr.toString() ) );
            memp.requestMemory();
        }
    }
}
