package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * End program request.
 */
public class EndPgmRequest extends DebuggerRequest
{
	/**
	 * End program request constructor.
	 */
	public EndPgmRequest() {
	    super(END_PGM);
	}
	
	/* 
	 * @see Request#writeSize()
	 */
	public int writeSize(CommLink commLink) 
	{
	    // End program carries no payload, so the size is 0 and write sends nothing.
	    return 0;
	}

	/* 
	 * @see Request#write()
	 */
	public void write(CommLink commLink) throws IOException
	{
	}

}
