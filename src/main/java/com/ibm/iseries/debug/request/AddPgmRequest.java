package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/** 
 * Add Program Request.
 */
public class AddPgmRequest 
    extends DebuggerRequest 
{
    private PgmDescriptor[] m_descriptors = null;
    
    /**
     * Add Program Request constructor.
     * @param pgmLib       Program library name
     * @param pgmName      Program name 
     * @param pgmType      Program type
     */
	public AddPgmRequest(String pgmLib, String pgmName, int pgmType)
	{
	    super(ADD_PGM);
	    m_descriptors = new PgmDescriptor[1];
	    m_descriptors[0] = new PgmDescriptor(pgmLib, pgmName, pgmType);
	}

	/**
     * Add Program Request constructor.
     * @param pgmLib         Program library name
     * @param pgmName        Program name 
     * @param pgmType        Program type
     * @param hostSourcePath Program source path on the host
     */
	public AddPgmRequest(String pgmLib, String pgmName, 
            int pgmType, String hostSourcePath)
	{
	    super(ADD_PGM);
	    m_descriptors = new PgmDescriptor[1];
	    m_descriptors[0] = new PgmDescriptor(pgmLib, pgmName,
	            pgmType, "", hostSourcePath);
	}

	/**
     * Add Program Request constructor.
	 * @param pgmDescriptors program descriptors
	 */
	public AddPgmRequest(PgmDescriptor[] pgmDescriptors) 
	{
	    super(ADD_PGM);
	    // The caller's array is stored as given, so later changes to it show up in what is
	    // written, and cleanUp nulls its elements.
	    m_descriptors = pgmDescriptors;
	}
	
	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
	    // The descriptor count goes first so the receiver knows how many descriptors follow; each
	    // descriptor then writes its own fields in array order.
	    commLink.writeInt(m_descriptors.length);
        for (int i = 0; i < m_descriptors.length; i++) 
        {
            m_descriptors[i].write(commLink);
        }
	}

    /* 
     * @see Request#writeSize(CommLink)
     */
    public int writeSize(CommLink commLink) 
    {
        // The 4 bytes cover the count integer, and each descriptor adds its own size; for example,
        // two descriptors of 20 bytes each give 44.
        int len = CommLink.INT_SIZE;
        for (int i = 0; i < m_descriptors.length; i++) {
            len += m_descriptors[i].writeSize(commLink);
        }
        return len;
    }
    
    /* 
     * @see Request#cleanUp
     */
    public void cleanUp() {
        super.cleanUp();
        // This nulls the shared array's slots too, so a caller that passed its own array loses
        // those entries.
        for (int i = 0; i < m_descriptors.length; i++) {
            m_descriptors[i] = null;
        }
        m_descriptors = null;
    }

}
