package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * Call stack request.
 */
public class CallStackRequest extends DebuggerRequest {

	/**
	 * Call stack request constructor.
	 */
	public CallStackRequest() {
	    super(CALL_STACK);
	}
	
	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
	}

    /* 
     * @see Request#writeSize(CommLink)
     */
    public int writeSize(CommLink commLink) {
        int len = 0;
        // nothing to be written for call stack request
        return len;
    }

}
