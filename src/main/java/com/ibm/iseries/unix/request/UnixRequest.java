package com.ibm.iseries.unix.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Request;

import java.io.IOException;

//------------------------------------------------------------------------------
//
//  CLASS: UnixRequest
//
//  Description: The class provides implementation for the base behavior needed by 
//               all requests made by the Unix debugger client.  This class is 
//               abstract, requiring children to implement write & writeSize.
//               Where applicable, the children of this class override the
//               "cleanUp" method.
//

abstract public class UnixRequest implements Request 
{
    // Request type constants.

    public final static int START_SERVER      = 527; 
    /**
     * These type codes are passed to the superclass constructor and identify each request to the
     * server, so existing values must not be renumbered.
     */
    public final static int LIST_PROCESS      = 528; 
    public final static int START_DEBUG       = 2500;
    public final static int STEP              = 2501;
    public final static int KILL_PROCESS      = 2502;
    public final static int RESTART_DEBUG     = 2503;
    public final static int DEBUG_OPT         = 2504;
    public final static int RESUME            = 2505;
    public final static int RESOLVE_SOURCE    = 2506;
    public final static int RESOLVE_LOADMAP   = 2507;
    public final static int SYNC_SOURCE       = 2508;
    public final static int EXTEND_BRK        = 2509;
    public final static int RESOLVE_METHOD    = 2510;
    public final static int REPOSITION_CONTEXT= 2511;
    public final static int PRIME_STEP        = 2512;
    

    // Instance variables
    private int m_type = -1;


    /**
     * Ctor
     */
    public UnixRequest(int type)
    {
       // Each subclass fixes its type here through super(), and getType returns it unchanged.
       m_type = type;
    }
    

    /**
     * Get the type of this request.
     *
     * @return The type of this request.
     */
    public int getType()
    {
       return m_type;
    }


	/**
	 * Dispose of any resources that are managed during the lifetime of this object
	 */
	public void cleanUp()
	{
	}	


    /**
     * Returns the number of bytes required to store the writable data in 
     * "wire" format.
     *
     * @return The number of bytes used for storing the writable data in "wire" format.
     */
    abstract public int writeSize(CommLink cl);


    /**
     * Write the writable data in "wire" format.
     *
     * @param cl The stream to write to.
     */
    abstract public void write(CommLink cl) throws IOException;

}
