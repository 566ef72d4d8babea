package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Request;

import java.io.IOException;

/**
 * Basic class for debugger request.
 */
public abstract class DebuggerRequest implements Request
{

	// system request Ids
	
	/** start debug server request Id **/
	public static final int START_DEBUG_SERVER = 500;
	/** start debug request Id **/
	public static final int START_DEBUG = 501;
	/** end debug request Id **/
	public static final int END_DEBUG = 502;
	/** add program request Id **/
	public static final int ADD_PGM = 503;
	/** remove program request Id **/
	public static final int RMV_PGM = 504;
	/** source view request Id **/
	public static final int SOURCE_VIEW = 505;
	/** breakpoint request Id **/
	public static final int BREAKPOINT = 506;
	/** step request Id **/
	public static final int STEP = 507;
	/** run to cursor request Id **/
	public static final int RUN_TO_CURSOR = 508;
	/** resume request Id **/
	public static final int RESUME = 509;
	/** command request Id **/
	public static final int COMMAND = 510;
	/** locals request Id **/
	public static final int LOCALS = 511;
	/** call stack request Id **/
	public static final int CALL_STACK = 512;

	/** threads request Id **/
	public static final int THREADS = 513;
	/** monitor request Id **/
	public static final int MONITORS = 514;
	/** modify variable request Id **/
	public static final int MODIFY_VAR = 515;
	/** evaluate variable request Id **/
	public static final int EVAL_VAR = 516;
	/** modify thread request Id **/
	public static final int MODIFY_THREAD = 517;
	/** pause request Id **/
	public static final int PAUSE = 518;
    /** watch request Id **/
    public static final int WATCH = 519;
	/** end program request Id **/
	public static final int END_PGM = 520;
	/** auto eval request Id **/
	public static final int AUTO_EVAL = 521;
    /** map line breakpoints request Id **/
    public static final int MAP_BREAKPOINT = 522;
    /** list job request Id **/
    public static final int LIST_JOB = 523;
    /** map context request Id **/
    public static final int MAP_CONTEXT = 524;
    /** refresh context request Id **/
    public static final int REFRESH_CONTEXT = 525;
    /** find request Id **/
    public static final int FIND = 526;
	
	/** memory read by address request Id **/
  	public static final int MEMORY_ADDR_READ = 529; 
  	/** memory write by address request Id **/
   	public static final int MEMORY_ADDR_WRITE = 530;
  	/** register read request Id **/
  	public static final int REGISTERS_READ = 531;
  	/** register write request Id **/
    public static final int REGISTER_WRITE = 532; 	
  	/** memory read by expression request Id **/
  	public static final int MEMORY_EXP_READ = 533;
  	/** memory write by expression request Id **/
     public static final int MEMORY_EXP_WRITE = 534;

	/** operation cancel request Id **/
	public static final int OPER_CANCEL = 535;
	/** release service entry point request Id **/
	public static final int RELEASE_SVC_EPT = 536;
	/** set options request Id **/
	public static final int SET_OPTIONS = 537;
	/** translate PID request Id **/
	public static final int TRANSLATE_PID = 538;
	/** decimal source view request Id **/
	public static final int SOURCE_VIEW_DEC = 539;
	
	/** SQL evaluate request Id **/
	public static final int SQL_EVAL = 540;
	/** heart beat request Id **/
	public static final int HEART_BEAT = 541;

	
	// debugger request members
	
	/** corresponding debug context **/
	protected DebugContext m_ctxt;
	/** request type **/
	protected int m_type;
	
	/**
	 * Standard debugger request constructor 
	 * @param type - request type 
	 */
	public DebuggerRequest(int type)
	{
	    // The type is one of the request Id constants above and identifies the request to the
	    // receiver; the subclass writes only the payload.
	    m_type = type;
	}
	
	/* 
	 * @see Request#getType()
	 */
	public int getType()
	{
	    return m_type;
	}
	
	/**
	 * Perform request specific clean up operations. 
	 * Request sub-classes should override this method
	 * to perform their specific clean up routines. If
	 * overriding, sub-classes must also call super.cleanUp()
	 * from their cleanUp method to ensure basic clean up has 
	 * been performed by this class.
	 */
    public void cleanUp()
    {
        // This drops the context reference so that a finished request does not keep it reachable.
        // Subclasses override and chain to this method.
        m_ctxt = null;
    }
    
    /**
     * Get debug context for request
     * @return debug context
     */
    public DebugContext getContext()
    {
        return m_ctxt;
    }
    
    /**
     * Set the debug context for the request
     * @param ctxt - debug context
     */
    public void setContext(DebugContext ctxt)
    {
        // The context is not set by the constructor, so getContext returns null until this is
        // called and again after cleanUp.
        m_ctxt = ctxt;
    }
    
	/* 
	 * @see Request#writeSize()
	 */
	public abstract int writeSize(CommLink commLink);
	
	/* 
	 * @see Request#write(CommLink)
	 */
	public abstract void write(CommLink commLink) throws IOException;
	
}
