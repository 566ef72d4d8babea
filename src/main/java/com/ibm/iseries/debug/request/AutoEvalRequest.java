package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/** 
 * Auto Evaluation Request.
 */
public class AutoEvalRequest extends DebuggerRequest {

	private int		m_varMask;
	private String	m_viewId;
	private int	    m_lineNum;
	private String	m_expression;

	/**
	 * AutoEvaluation Request constructor.
	 * @param varMask      variable mask
	 * @param viewId       view ID
	 * @param lineNum      line number
	 * @param expr         expression
	 */
	public AutoEvalRequest(int varMask, String viewId, int lineNum, String expr) {
	    super(AUTO_EVAL);
		m_varMask = varMask;
		m_viewId = viewId;
		m_lineNum = lineNum;
		m_expression = expr;
	}

	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
		// The field order here must match writeSize and what the receiver reads: mask, view, line,
		// expression.
		commLink.writeInt(m_varMask);
		commLink.writeString(m_viewId);
		commLink.writeInt(m_lineNum);
		commLink.writeString(m_expression);
	}

    /* 
	 * @see Request#writeSize(CommLink)
	 */
    public int writeSize(CommLink commLink) {
        int len = 0;
        // Each int field takes 4 bytes; string sizes come from the link, so the string encoding is
        // counted the same way it is written.
        len += CommLink.INT_SIZE;                       // m_varMask
        len += commLink.writeSize(m_viewId);            // m_viewId
        len += CommLink.INT_SIZE;                       // m_lineNum
        len += commLink.writeSize(m_expression);        // m_expression
        return len;
    }
    
    /* 
     * @see Request#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        m_viewId = null;
        m_expression = null;
    }

}
