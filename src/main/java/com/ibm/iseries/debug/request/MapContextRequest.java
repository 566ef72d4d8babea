package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * Map context request.
 */
public class MapContextRequest
    extends DebuggerRequest
{
	private String m_viewId;
	private int m_lineNum;
	private String m_newViewId;

	/**
	 * Constructor.
     * @param viewId      view ID of context to map
     * @param lineNum     line number of context to map
     * @param newViewId   new view ID
	 */
	public MapContextRequest(String viewId, int lineNum, 
            String newViewId)
    {
        super(MAP_CONTEXT);
        m_viewId = viewId;
        m_lineNum = lineNum;
        m_newViewId = newViewId;
	}

	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException 
    {
        // The new view Id follows the line number, so the receiver reads string, int, string.
        commLink.writeString(m_viewId);
        commLink.writeInt(m_lineNum);
        commLink.writeString(m_newViewId);
	}

	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink)
    {
    	int len = 0;
        len += commLink.writeSize(m_viewId);
        len += CommLink.INT_SIZE;               // m_lineNum
        len += commLink.writeSize(m_newViewId);
		return len;
   	}

    /* 
     * @see Request#cleanUp
     */
    public void cleanUp()
    {
        super.cleanUp();
        m_viewId = null;
        m_newViewId = null;
    }

}
