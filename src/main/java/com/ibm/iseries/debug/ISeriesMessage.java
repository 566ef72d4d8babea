package com.ibm.iseries.debug;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;

import java.io.IOException;

/**
 * Used to represent a iSeries message.
 */
public class ISeriesMessage
    implements RequestPacketElement
{
    /**
     * Diagnostic message type
     */
    public final static int DIAG    = 0;

    /**
     * Informational message type
     */
    public final static int INFO    = 1;

    /**
     * Completion message type
     */
    public final static int COMP    = 2;

    /**
     * Escape message type
     */
    public final static int ESCAPE  = 3;

    /**
     * Message Id
     */
    private String m_msgId = "";

    /**
     * Replacement text data
     */
    private byte[] m_replacementData;

    /**
     * Message file
     */
    private String m_msgFile = "";

    /**
     * Message file library
     */
    private String m_msgFileLib = "";

    /**
     * Message type
     */
    private int m_msgType = -1;

    /**
     * Message severity
     */
    private int m_severity = -1;

    /**
     * Message CCSID
     */
    private int m_ccsid = -1;

    /**
     * Get message Id.
     */
    public String getMsgId()
    {
        // An empty string is returned until read is called.
        return m_msgId;
    }

    /**
     * Get replacement data.
     */
    public byte[] getReplacementData()
    {
        // The stored array itself is returned, so changes the caller makes to it change this
        // message.
        return m_replacementData;
    }

    /**
     * Get message file.
     */
    public String getMsgFile()
    {
        return m_msgFile;
    }

    /**
     * Get message file library.
     */
    public String getMsgFileLibrary()
    {
        return m_msgFileLib;
    }

    /**
     * Reads message element from communications link.
     *
     * @param   link            Communications link.
     * @exception   IOException Thrown if a communications error occurs.
     */
    @Override
    public void read(CommLink link)
        throws IOException
    {
        // Fields are read in the same order write sends them; changing either order breaks the
        // wire format.
        m_msgId = link.readString();
        m_replacementData = link.readBytes();
        m_msgFile = link.readString();
        m_msgFileLib = link.readString();
        m_msgType = link.readInt();
        m_severity = link.readInt();
        m_ccsid = link.readInt();
    }

    /**
     * Return total number of bytes to write message element.
     *
     * @param   link            Communications link.
     */
    @Override
    public int writeSize(CommLink link)
    {
        int size=0;
        size += link.writeSize(m_msgId);
        size += link.writeSize(m_replacementData);
        size += link.writeSize(m_msgFile);
        size += link.writeSize(m_msgFileLib);
        // Each int field takes 4 bytes on the link, so the size is the three variable-length
        // fields plus 12.
        size += CommLink.INT_SIZE; //m_msgType
        size += CommLink.INT_SIZE; //m_severity
        size += CommLink.INT_SIZE; //m_ccsid
        return size;
    }

    /**
     * Writes message element to communications link.
     *
     * @param   link            Communications link.
     * @exception   IOException Thrown if a communications error occurs.
     */
    @Override
    public void write(CommLink link)
        throws IOException
    {
        link.writeString(m_msgId);
        link.writeBytes(m_replacementData);
        link.writeString(m_msgFile);
        link.writeString(m_msgFileLib);
        // The type, severity and CCSID fields are -1 until read sets them.
        link.writeInt(m_msgType);
        link.writeInt(m_severity);
        link.writeInt(m_ccsid);
    }
}
