package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**  
 * Memory Write Request which uses a memory address, data 
 * to write and tags for the data. 
 */
public class MemoryAddrWriteRequest 
    extends DebuggerRequest
{
    private String m_addr;
    private String m_hexData;
    private String m_tags;
    
	/**
     * MemoryWrite Request Constructor.
     * @param memAddr       memory address to write to
     * @param hexData       memory data to write in hex format
     * @param tags          data tags
	 */
	public MemoryAddrWriteRequest(MemoryAddress memAddr, 
            String hexData, 
            String tags)
	{
	    super(MEMORY_ADDR_WRITE);
	    // The address is captured as a string at construction; a null memAddr throws
	    // NullPointerException here.
	    m_addr = memAddr.toString();
	    m_hexData = hexData;
	    m_tags = tags;
	}

	/* 
	 * @see Request#write()
	 */
	public void write(CommLink commLink) 
        throws IOException
	{
	    // Three strings are sent in this order: address, hex data, tags. The size is the sum of
	    // the link's size for each one.
	    commLink.writeString(m_addr);
	    commLink.writeString(m_hexData);
	    commLink.writeString(m_tags);
	}

	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink) 
    {
        int len = 0;
        len += commLink.writeSize(m_addr);          // m_addr
        len += commLink.writeSize(m_hexData);       // m_hexData
        len += commLink.writeSize(m_tags);          // m_tags
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() 
    {
        super.cleanUp();
        m_addr = null;
        m_hexData = null;
        m_tags = null;
    }
}
