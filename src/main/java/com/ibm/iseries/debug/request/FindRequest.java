package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/** 
 * Find Request.
 */
public class FindRequest extends DebuggerRequest 
{
    /** Forward search direction */
    public static final int FORWARD = 1;
    /** Reverse search direction */
    public static final int REVERSE = -1;
    /** the view ID to search within */
	private String m_viewId = "";
	/** the text to search for */
	private String m_text = "";
    /** starting line number of view to begin searching */
	private int m_startLineNum = 1;
	/** the direction of the search (Forward or Reverse) */
	private int m_direction = FORWARD;
	/** indicate if the search should wrap */
	private boolean m_wrap = true;
	
	/**
	 * Find Request constructor.
	 * @param viewId      view ID identifying view to search
	 * @param text        text to search for
	 * @param startLine   starting line number to begin search
	 * @param direction   forward or reverse
	 * @param wrap        indicate if search should wrap
	 */
	public FindRequest(String viewId, 
	        String text, 
	        int startLine, 
	        int direction,
	        boolean wrap)
    {
        // The direction is stored unchecked; FORWARD is 1 and REVERSE is -1, and any other value
        // is passed through as it is.
        super(FIND);
		m_viewId = viewId;
		m_text = text;
		m_startLineNum = startLine;
		m_direction = direction;
		m_wrap = wrap;
	}
 
    /* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) 
        throws IOException 
    {
		commLink.writeString(m_viewId);
		commLink.writeString(m_text);
		commLink.writeInt(m_startLineNum);
		commLink.writeInt(m_direction);
		// The boolean is sent as an int, 1 or 0, so it costs 4 bytes in writeSize.
		commLink.writeInt(m_wrap ? 1 : 0);
	}

    /* 
     * @see Request#writeSize(CommLink)
     */
    public int writeSize(CommLink commLink) 
    {
        int len = 0;
        len += commLink.writeSize(m_viewId);        // m_viewId
        len += commLink.writeSize(m_text);          // m_text
        len += CommLink.INT_SIZE;                   // m_startLine
        len += CommLink.INT_SIZE;                   // m_direction
        len += CommLink.INT_SIZE;                   // m_wrap
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        m_viewId = null;
        m_text = null;
    }

}
