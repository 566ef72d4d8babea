package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**  
 * Memory Read Request which uses an expression and 
 * byte count to read from.
 */
public class MemoryExpReadRequest 
    extends DebuggerRequest
{
    private String m_exp;
    private String m_viewId;
    private int m_lineNum;
    private int m_byteCount;
    
	/**
     * MemoryRead Request Constructor.
     * @param exp           An expression
     * @param viewId        View ID
     * @param lineNum       Current line number in source view
     * @param byteCount     Number of bytes to read from memory
	 */
	public MemoryExpReadRequest(String exp, String viewId, int lineNum, int byteCount)
	{
	    super(DebuggerRequest.MEMORY_EXP_READ);
	    m_exp = exp;
	    m_viewId = viewId;
	    m_lineNum = lineNum;
	    m_byteCount = byteCount;
	}

	/* 
	 * @see Request#write()
	 */
	public void write(CommLink commLink) throws IOException
	{
	    // The expression comes first, then the view and the line that give its context, then the
	    // byte count.
	    commLink.writeString(m_exp);
	    commLink.writeString(m_viewId);
	    commLink.writeInt(m_lineNum);
	    commLink.writeInt(m_byteCount);
	}

	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink) 
    {
	    // With the two strings taking e and v bytes, the total is e + v + 8.
	    int len = 0;
        len += commLink.writeSize(m_exp);           // m_exp
        len += commLink.writeSize(m_viewId);        // m_viewId
        len += CommLink.INT_SIZE;                   // m_lineNum
        len += CommLink.INT_SIZE;                   // m_byteCount
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() 
    {
        super.cleanUp();
        m_exp = null;
        m_viewId = null;
    }
}
