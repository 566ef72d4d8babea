package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.panel.MemoryExpPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 * Go to memory function.  This function will take a {@link VariableDescriptor variable}
 * or {@link String address}, if present, and shows it in the memory panel.
 */
public class GotoMemAction extends Action
{
    /** Constructs and initializes this action. */
    public GotoMemAction()
    {
        super("gotomem", MRI.get("DBG_GOTO_MEMORY_MENU"), KeyEvent.VK_H, KeyEvent.CTRL_MASK, false);
    }

    public boolean isSupported(double v) {
        // Support depends on the debug engine version passed in, checked against capability 2.
        return m_ctxt.isSupported(DebugContext.MEMORY_PANEL, v);
    }
    
    public void setSupported(double v) {
        // Enabled state is reset to the default whenever support is recomputed, so an unsupported
        // action stays disabled.
        setSupported(isSupported(v));
        setEnabled(isDefaultEnabled());
    }

    public void run()
    {
        TabPanel tp = m_ctxt.getActivePanel();
        if (tp != null)
        {
            // Locals and monitors panels are matched by key before the instanceof test, so they
            // never reach the memory-panel branch.
            String key = tp.getKey();
            
            // If this action is invoked on the locals or monitors panel, 
            // VariableDescriptor should be included in the actionGroup. 
            if (key.equals("locals") || key.equals("monitors"))
            {
                GotoMemoryFromVariable();
            }
            
            // If this action is invoked on the memory panel, the address is
            // read from the data at the cursor.
            else if (tp instanceof MemoryAddrPanel)
            {
                GotoMemoryFromMemory((MemoryAddrPanel)tp);
            }
            // Otherwise, a String address is included in the group.
            else
            {
                // Any other panel relies on the action group carrying an address string; with
                // none, nothing happens.
                GotoMemoryFromAddress();
            }
        }
    }

    /**
     * Shows the memory of the variable in the action group.
     */
    protected void GotoMemoryFromVariable()
    {
        // The action group is expected to carry a VariableDescriptor here; a different type fails
        // the cast.
        VariableDescriptor var = (VariableDescriptor)m_ctxt.getActionGroup().m_var;

        if (var != null)
        {
            MemoryExpPanel memp = (MemoryExpPanel)m_ctxt.getPanel("memory");
            memp.expose();
            
            String expression = var.getEvalName();
            // For pointers in a C or C++ view the expression is dereferenced, so the memory shown
            // is what the pointer targets rather than the pointer itself.
            if (var.isValidPtr() || var.isStringPtr())
            {
                PgmManager pmgr = (PgmManager)m_ctxt.getManager("pgmmgr");
                // Assumes the view for the variable's id is known to the program manager; a
                // missing view fails here.
                if (pmgr.getView(var.getViewId()).isCorCPP())
                    expression = "*(" + expression + ")";
            }
            // The view id and line number give the expression the scope it is evaluated in.
            memp.insertExpression( expression, var.getViewId(), var.getLineNum() );
            memp.requestMemory();
        }
    }

    /**
     * Shows the memory at the address found in the data at the cursor.
     */
    protected void GotoMemoryFromMemory(MemoryAddrPanel memp)
    {
        // The width read at the cursor is one address, e.g. 128 bits / 8 = 16 bytes of hex data.
        String sdata = memp.getHexDataAtCursor(m_ctxt.getAddrSizeInBits() / 8);

        if (memp != null && sdata != null)
        {
            MemoryAddress addr = new MemoryAddress(sdata);

            // Shall we adjust the address make sure we can show the requested
            // amount of memory?
            if (!addr.canAdd(memp.getByteCount()))
                addr = addr.setMax().subtract(memp.getByteCount() - 1);

            memp.insertAddress(addr);
            memp.requestMemory();
        }
    }

    /**
     * Shows the memory at the address in the action group.
     */
    protected void GotoMemoryFromAddress()
    {
        // The address is parsed from this string as given; a null string leaves the memory panel
        // unchanged.
        String sdata = m_ctxt.getActionGroup().m_address;

        if (sdata != null)
        {
            MemoryAddrPanel memp = (MemoryAddrPanel)m_ctxt.getPanel("memory");
            memp.expose();
            MemoryAddress addr = new MemoryAddress(sdata);

            // Shall we adjust the address make sure we can show the requested
            // amount of memory?
            if (!addr.canAdd(memp.getByteCount()))
                addr = addr.setMax().subtract(memp.getByteCount() - 1);

            memp.insertAddress(addr);
            memp.requestMemory();
        }
    }

}
