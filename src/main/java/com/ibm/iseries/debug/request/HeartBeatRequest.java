package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/** 
 * HeartBeat Request.
 */
public class HeartBeatRequest extends DebuggerRequest {

	private int	m_beatId;

	/**
	 * HeartBeatRequest constructor.
	 * @param beatId      heart beat ID
	 */
	public HeartBeatRequest(int beatId)
	{
        super(HEART_BEAT);
        m_beatId = beatId;
	}
    
    /* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
		// The beat Id is the only payload, one 4-byte int.
		commLink.writeInt(m_beatId);
	}
	
    /* 
	 * @see Request#writeSize(CommLink)
	 */
    public int writeSize(CommLink commLink) 
    {
        int len = 0;
        len += CommLink.INT_SIZE; // m_beatId
        return len;
    }

}
