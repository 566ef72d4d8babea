package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/** 
 * Command Request.
 */
public class CommandRequest extends DebuggerRequest 
{
	private String m_viewId;
	private int m_lineNum;
	private String m_cmd;
	
	/**
	 * Command Request constructor.
	 * @param viewId       view ID
	 * @param lineNum      line number
	 * @param cmd          command
	 */
	public CommandRequest(String viewId, int lineNum, String cmd)
	{
	    super(COMMAND);
		m_viewId = viewId;
		m_lineNum = lineNum;
		m_cmd = cmd;
	}
	
	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
		// The order is view, line, command; writeSize must add the same parts, or the declared
		// length will not match the bytes sent.
		commLink.writeString(m_viewId);
		commLink.writeInt(m_lineNum);
		commLink.writeString(m_cmd);
	}

    /* 
     * @see Request#writeSize(CommLink)
     */
    public int writeSize(CommLink commLink) 
    {
        int len = 0;
        len += commLink.writeSize(m_viewId);        // m_viewId
        len += CommLink.INT_SIZE;                   // m_lineNum
        len += commLink.writeSize(m_cmd);           // m_cmd
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        m_viewId = null;
        m_cmd = null;
    }

}
