package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * Locals request.
 */
public class LocalsRequest extends DebuggerRequest {

	private String	m_viewId;
	private int		m_lineNum;
	private int		m_varMask;

	/**
	 * Locals request constructor.
	 * @param viewId view ID
	 * @param lineNum line number
	 * @param varMask variable mask
	 */
	public LocalsRequest(String viewId, int lineNum, int varMask) {
	    super(LOCALS);
		m_viewId = viewId;
		m_lineNum = lineNum;
		m_varMask = varMask;
	}

	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
		// The view string comes before the two ints; with a view of size n, the total is n + 8.
		commLink.writeString(m_viewId);
		commLink.writeInt(m_lineNum);
		commLink.writeInt(m_varMask);
	}

    /* 
     * @see Request#writeSize(CommLink)
     */
    public int writeSize(CommLink commLink) {
        int len = 0;
        len += commLink.writeSize(m_viewId);        // m_viewId
        len += CommLink.INT_SIZE;                   // m_lineNum
        len += CommLink.INT_SIZE;                   // m_varMask
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        m_viewId = null;
    }

}
