/*
 * Handles the engine's result of evaluating an expression for the memory view, whether for a read
 * or a write. read takes the action, expression, view id, line, resolved address, hex data, tags,
 * data flags and an optional message. run compares the expression with the resolved address. When
 * they match, the event is keyed by expression, view and line. When they differ, the address is
 * shown in a new memory window or in the memory tab, and the status line reports both the
 * expression and the address. Failures become error events or error dialogs.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.action.NewMemAction;
import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugPanelFrame;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.awt.Rectangle;
import java.io.IOException;
import java.text.MessageFormat;

public class MemoryExpPacket extends DebuggerPacket
{
    private static final int READ = 1;
    private static final int WRITE = 2;
    private static final int READ_ONLY = 1;

    /**
     * Message id from the engine that marks a hex length error; in run it selects a specific error
     * dialog.
     */
    private static final String HEX_BOUNDS_ERROR = "HEXBOUNDS";

    private int m_action;
    private String m_exp;
    private String m_viewId;
    private int m_lineNum;
    private String m_addr;
    private String m_hexData;
    private String m_tags;
    private int m_dataFlags;
    private ISeriesMessage m_msgObj;

    public MemoryExpPacket()
    {
        super(DebuggerPacket.MEMORY_EXP); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_exp = null;
        m_viewId = null;
        m_addr = null;
        m_hexData = null;
        m_tags = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        m_action = cl.readInt();
        m_exp = cl.readString();
        m_viewId = cl.readString();
        m_lineNum = cl.readInt();
        m_addr = cl.readString();
        m_hexData = cl.readString();
        m_tags = cl.readString();
        m_dataFlags = cl.readInt();
        boolean msg = cl.readInt() == 1;
        if (msg)
        {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(cl);
        }
    }

    public void run()
    {
        MemoryManager mMgr = (MemoryManager)m_ctxt.getManager("memmgr");

        // Exact means the expression text is itself the address string, compared case-sensitively.
        boolean exact = m_exp.equals(m_addr);

        // Success needs both no message and a non-empty address. An empty address with no message
        // falls through to the generic error at the end.
        if (m_msgObj == null && m_addr.length() > 0)
        {
            MemoryEvent event;
            if (exact)
            {
                event = new MemoryEvent(this, m_action, m_exp, m_viewId, m_lineNum,
                    m_hexData, m_tags, m_dataFlags);
            }
            else
            {
                MemoryAddress addr = new MemoryAddress(m_addr.toUpperCase());
                // Whether the new-memory action was used decides between opening a separate window
                // and inserting into the memory tab.
                if (NewMemAction.wasActivated())
                    createNewWindow(addr);
                else
                    updateMemoryTab(addr);

                Object[] args = { m_exp, m_addr.toUpperCase() };
                String msgText = MessageFormat.format(MRI.get("DBG_GO_TO_ADDRESS_RESULTS_FMT"), args);
                m_ctxt.setMessage(msgText);

                event = new MemoryEvent(this, m_action, addr, m_hexData, m_tags, m_dataFlags);
            }

            mMgr.fireMemoryEvent(event);

            if (m_action == WRITE)
            {
                m_ctxt.setMessage(MRI.get("DBG_MEMORY_EDIT_SUCCESSFUL"));
            }
        }
        else if (m_msgObj != null)
        {
            String msgId = m_msgObj.getMsgId();

            // Only an exact expression gets an error event. An evaluated expression that failed
            // just shows the generic expression error.
            if (exact)
            {
                // 3 = read failed, 4 = write failed
                MemoryEvent event = new MemoryEvent(this, m_action == READ
                    ? MemoryEvent.READ_ERROR : MemoryEvent.WRITE_ERROR,
                    m_exp, m_viewId, m_lineNum, m_hexData.length() / 2);

                // A hex-bounds failure fires the event without error text and shows a length error
                // dialog. Any other failure attaches the engine's message text to the event
                // instead.
                if (msgId.equals(HEX_BOUNDS_ERROR))
                {
                    mMgr.fireMemoryEvent(event);
                    Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), MRI.get("DBG_MEMORY_EXP_LENGTH_ERROR"));
                }
                else
                {
                    event.setErrorMessage(Toolbox.instance().getMsgText(m_ctxt, m_msgObj));
                    mMgr.fireMemoryEvent(event);
                }
            }
            else
                Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), MRI.get("DBG_MEMORY_EXP_ERROR"));
        }
        else
            Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), MRI.get("DBG_MEMORY_EXP_ERROR"));

        cleanUp();
    }

    private void updateMemoryTab(MemoryAddress addr)
    {
        // When no memory tab exists, the address is not shown anywhere.
        MemoryAddrPanel memPanel = (MemoryAddrPanel)m_ctxt.getPanel("memory");

        if (memPanel != null)
            memPanel.insertAddress(addr);
    }

    private void createNewWindow(MemoryAddress addr)
    {
        MemoryAddrPanel memPanel = (MemoryAddrPanel)m_ctxt.getPanel("memory");
        MemoryAddrPanel newMemPanel = new MemoryAddrPanel(m_ctxt);

        // keep the displayed range from running past the highest address
        MemoryAddress maxAddr;
        // If adding the byte count would pass the highest address, the window starts at max minus
        // (count - 1), so its last byte is the highest address. With 256 bytes, that start is max
        // - 255.
        if (addr.canAdd(memPanel.getByteCount()))
            maxAddr = addr;
        else
            maxAddr = addr.setMax().subtract(memPanel.getByteCount() - 1);

        newMemPanel.setAddress(maxAddr);
        // The new panel copies the byte count, character mode and bytes-per-line of the existing
        // memory panel.
        newMemPanel.setByteCount(memPanel.getByteCount());
        newMemPanel.setCharacterMode(memPanel.getCharacterMode(), false);
        newMemPanel.setBytesPerLine(memPanel.getBytesPerLine(), false);

        // center the new window over the debugger frame
        Rectangle debugBounds = m_ctxt.getJFrame().getBounds();
        Rectangle panelBounds = memPanel.getComponent().getBounds();

        // Centering example: a frame at x 100 and 800 wide, with a panel 400 wide, gives x = 100 +
        // (800 - 400) / 2 = 300.
        panelBounds.x = debugBounds.x + (debugBounds.width - panelBounds.width) / 2;
        panelBounds.y = debugBounds.y + (debugBounds.height - panelBounds.height) / 2;
        // The size grows only after the position is computed, so centering uses the panel's
        // unpadded size.
        panelBounds.width += 15;
        panelBounds.height += 30;

        new DebugPanelFrame(newMemPanel, newMemPanel.getFrameTitle(), panelBounds);
    }
}
