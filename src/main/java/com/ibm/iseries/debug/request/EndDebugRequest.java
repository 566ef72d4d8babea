package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * End debug request.
 */
public class EndDebugRequest extends DebuggerRequest
{
	/**
	 * End debug request constructor.
	 */
	public EndDebugRequest() {
	    super(END_DEBUG);
	}
	
	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink) 
	{
	    // End debug carries no payload, so the size is 0 and write sends nothing.
	    int len = 0;
	    return len;
	}

	/* 
	 * @see Request#write()
	 */
	public void write(CommLink commLink) throws IOException
	{
	}

}
