/*
 * Carries the engine's answer to a memory read or write at one address. read takes the action,
 * address, hex data, tags, data flags and an optional message. run fires a memory event with the
 * data when there is no message. When there is a message, it fires an error event and shows the
 * message.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;

import java.io.IOException;

public class MemoryAddrPacket extends DebuggerPacket
{
    private static final int READ = 1;
    private static final int WRITE = 2;

    private static final int READ_ONLY = 1;

    private int m_action;
    private String m_addr;
    private String m_hexData;
    private String m_tags;
    private int m_dataFlags;
    private ISeriesMessage m_msgObj;

    public MemoryAddrPacket()
    {
        super(DebuggerPacket.MEMORY_ADDR); 
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_addr = null;
        m_hexData = null;
        m_tags = null;
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        m_action = cl.readInt();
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

        // A message from the engine marks failure. On failure, any action other than READ is
        // reported as a write error.
        if (m_msgObj == null)
        {
            MemoryEvent event = new MemoryEvent(this, m_action,
                new MemoryAddress(m_addr), m_hexData, m_tags, m_dataFlags);
            mMgr.fireMemoryEvent(event);

            // A successful write also puts a confirmation on the status line.
            if (m_action == WRITE)
            {
                m_ctxt.setMessage(MRI.get("DBG_MEMORY_EDIT_SUCCESSFUL"));
            }
        }
        else
        {
            // 3 = read failed, 4 = write failed
            MemoryEvent event = new MemoryEvent(this, m_action == READ ? MemoryEvent.READ_ERROR : MemoryEvent.WRITE_ERROR,
                new MemoryAddress(m_addr), m_hexData.length() / 2);
            // The error event's byte count is half the hex string length, since each byte takes
            // two hex digits; "0A1B2C" gives 3.
            mMgr.fireMemoryEvent(event);

            displayMessage(m_msgObj);
        }

        cleanUp();
    }
}
