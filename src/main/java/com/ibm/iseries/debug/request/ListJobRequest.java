package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/** 
 * Job Request.
 */
public class ListJobRequest extends DebuggerRequest {
	
	private String m_jobName = null;
	private String m_jobUser = null;
	private String m_jobNumber = null;

	/**
	* List Job Request 
	* @param  jobName Job Name
	* @param  jobUser Job User
	* @param  jobNumber Job number
	*/
	public ListJobRequest(String jobName, String jobUser, String jobNumber) {
		super(LIST_JOB);
		m_jobName = jobName;
		m_jobUser = jobUser;
		m_jobNumber = jobNumber;
	}
	
	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
		// The order is name, user, number; writeSize sums the same three strings.
		commLink.writeString(m_jobName);
		commLink.writeString(m_jobUser);
		commLink.writeString(m_jobNumber);
	}

    /* 
     * @see Request#writeSize(CommLink)
     */
    public int writeSize(CommLink commLink) {
        int len = 0;
        len += commLink.writeSize(m_jobName);       // m_jobName
        len += commLink.writeSize(m_jobUser);       // m_jobUser
		len += commLink.writeSize(m_jobNumber);     // m_jobNumber
        return len;
    }

    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        m_jobName = null;
    	m_jobUser = null;
    	m_jobNumber = null;
    }
}
