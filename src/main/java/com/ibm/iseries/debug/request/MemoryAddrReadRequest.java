package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**  
 * Memory Read Request which uses a memory address and 
 * byte count to read from.
 */
public class MemoryAddrReadRequest extends DebuggerRequest
{
    private String m_addr;
    private int m_byteCount;
    
	/**
     * MemoryRead Request Constructor.
     * @param memAddr       memory address to read from
     * @param byteCount     Number of bytes to read from memory
	 */
	public MemoryAddrReadRequest(MemoryAddress memAddr, int byteCount)
	{
	    super(DebuggerRequest.MEMORY_ADDR_READ);
	    // The address is turned into a string here, so it is sent as text and later changes to the
	    // MemoryAddress object have no effect.
	    m_addr = memAddr.toString();
	    m_byteCount = byteCount;
	}

	/* 
	 * @see Request#write()
	 */
	public void write(CommLink commLink) throws IOException
	{
	    commLink.writeString(m_addr);
	    commLink.writeInt(m_byteCount);
	}

	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink) 
    {
	    int len = 0;
        len += commLink.writeSize(m_addr);      // m_addr
        len += CommLink.INT_SIZE;               // m_byteCount
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() 
    {
        super.cleanUp();
        m_addr = null;
    }

}
