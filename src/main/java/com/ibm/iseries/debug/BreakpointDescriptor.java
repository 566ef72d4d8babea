package com.ibm.iseries.debug;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Breakpoint descriptor class. Contains information about a
 * breakpoint.
 */
public class BreakpointDescriptor
implements RequestPacketElement, Comparable
{
    /* Style */
    public static final int DEFAULT = 0;
    public static final int SERVICE_ENTRY_POINT = 1;
    
    // Breakpoint states
    public static final int REMOVED  = 0;
    public static final int ENABLED  = 1;
    public static final int DISABLED = 2;
    public static final int ERROR    = 3;

    /* Attributes */
    private int    m_style;
    private String m_viewId;
    private int    m_lineNum;
    private int    m_groupId;
    private int    m_state;
    private String m_condition;
    private String m_threadId;
    private String m_user;
    private String m_addr;

    /* Link list of descriptors. */
    private BreakpointDescriptor m_next;

    /**
     ***********************************************************************
     * BreakpointDescriptor - Default constructor.
     ***********************************************************************
     *
     */
    public BreakpointDescriptor()
    {
        // The -1 values mark a line, group and state that are not set, since none of the state
        // constants is -1. The string fields start empty rather than null so that toString and
        // write can call length() on them safely.
        m_style     = DEFAULT;
        m_viewId    = "";
        m_lineNum   = -1;
        m_groupId   = -1;
        m_state     = -1;
        m_condition = "";
        m_threadId  = "";
        m_user      = "";

    } /* BreakpointDescriptor() */

    /**
     ***********************************************************************
     * BreakpointDescriptor - Constructor.
     ***********************************************************************
     *
     * @param viewId
     * 
     * @param lineNum
     * 
     * @param groupId
     */
    public BreakpointDescriptor(String viewId, int lineNum, int groupId)
    {
        m_style     = DEFAULT;
        m_viewId    = viewId;
        m_lineNum   = lineNum;
        m_groupId   = groupId;
        m_state     = -1;
        m_condition = "";
        m_threadId  = "";
        m_user      = "";

    } /* BreakpointDescriptor() */

    /**
     ***********************************************************************
     * BreakpointDescriptor - Constructor.
     ***********************************************************************
     *
     * @param viewId
     *            - The view identifier of the breakpoint.
     * @param lineNum
     *            - The line number of the breakpoint.
     * @param groupId
     *            - Group identifier of the breakpoint.
     * @param state
     *            - State of the breakpoint, this is the state that the GUI
     *            believes the breakpoint is to be placed in. State values are
     *            defined in the class.
     * @param condition
     *            - Breakpoint condition.
     * @param threadId
     *            - Thread identifier.
     */
    public BreakpointDescriptor(String viewId, int lineNum, int groupId,
                                int state, String condition, String threadId)
    {
        m_style     = DEFAULT;
        m_viewId    = viewId;
        m_lineNum   = lineNum;
        m_groupId   = groupId;
        m_state     = state;
        // A null condition throws here; the other constructors default it to "". Trimming means a
        // blank condition counts as no condition in toString.
        m_condition = condition.trim();
        m_threadId  = threadId;
        m_user      = "";

    } /* BreakpointDescriptor() */

    /**
     ***********************************************************************
     * BreakpointDescriptor - Copy constructor.
     ***********************************************************************
     *
     * @param bd
     *            - Breakpoint descriptor to copy.
     */
    public BreakpointDescriptor(BreakpointDescriptor bd)
    {
        copy (bd);

    } /* BreakpointDescriptor() */

    /**
     ***********************************************************************
     * toString - Returns a string representation of this descriptor.
     ***********************************************************************
     *
     */
    @Override
    public String toString()
    {
        String desc;

        if (m_style == SERVICE_ENTRY_POINT)
        {
            // This branch uses a fixed English pattern, while every other branch takes its pattern
            // from MRI. Both patterns take the line as {0} and the user as {1}.
            if (m_condition.length() > 0)
            {
                desc = MessageFormat.format(
                    "Service entry point:   line: {0}   " +
                    "user: {1}   when: {2}",
                    new Object[] { new Integer(m_lineNum),
                                   m_user,
                                   m_condition });
            }
            else
            {
                desc = MessageFormat.format(
                    MRI.get("DBG_LINE_SBREAK_FMT"),
                    new Object[] { new Integer(m_lineNum),
                                   m_user });
            }
            return (desc);
        }
        // A null address means a line breakpoint. Setting any address, even an empty string,
        // switches toString to the address formats.
        if (m_addr == null)
        {
            if (m_condition.length() > 0)
            {
                if (m_threadId.length() > 0)
                {
                    desc = MessageFormat.format(
                        MRI.get("DBG_LINE_COND_TBREAK_FMT"),
                        new Object[] { new Integer(m_lineNum),
                                       m_condition,
                                       m_threadId });
                }
                else
                {
                    desc = MessageFormat.format(
                        MRI.get("DBG_LINE_COND_BREAK_FMT"),
                        new Object[] { new Integer(m_lineNum),
                                       m_condition });
                }
            }
            else if (m_threadId.length() > 0)
            {
                desc = MessageFormat.format(
                    MRI.get("DBG_LINE_TBREAK_FMT"),
                    new Object[] { new Integer(m_lineNum),
                                   m_threadId });
            }
            else
            {
                desc = MessageFormat.format(
                    MRI.get("DBG_LINE_BREAK_FMT"),
                    new Object[] { new Integer(m_lineNum) });
            }
        }
        else
        {
            if (m_condition.length() > 0)
            {
                if (m_threadId.length() > 0)
                {
                    desc = MessageFormat.format(
                        MRI.get("DBG_ADDR_COND_TBREAK_FMT"),
                        new Object[] { m_addr, m_condition, m_threadId });
                }
                else
                {
                    desc = MessageFormat.format(
                        MRI.get("DBG_ADDR_COND_BREAK_FMT"),
                        new Object[] { m_addr, m_condition });
                }
            }
            else if (m_threadId.length() > 0)
            {
                desc = MessageFormat.format(
                    MRI.get("DBG_ADDR_TBREAK_FMT"),
                    new Object[] { m_addr, m_threadId });
            }
            else
            {
                desc = MessageFormat.format(
                    MRI.get("DBG_ADDR_BREAK_FMT"),
                    new Object[] { m_addr });
            }
        }
        return (desc);

    } /* toString() */

    /**
     ***********************************************************************
     * copy - Copies the specified breakpoint descriptor.
     ***********************************************************************
     *
     * @param bd
     *            - Breakpoint descriptor to copy.
     */
    public void copy(BreakpointDescriptor bd)
    {
        // This copies every field except m_next. The strings are shared, which is fine because
        // they are immutable.
        m_style     = bd.m_style;
        m_viewId    = bd.m_viewId;
        m_lineNum   = bd.m_lineNum;
        m_groupId   = bd.m_groupId;
        m_state     = bd.m_state;
        m_condition = bd.m_condition;
        m_threadId  = bd.m_threadId;
        m_user      = bd.m_user;
        m_addr      = bd.m_addr;

    } /* copy() */

    /**
     ***********************************************************************
     * getStyle - Returns the style of the breakpoint.
     ***********************************************************************
     *
     * @return The style of the breakpoint.
     */
    public int getStyle()
    {
        return (m_style);

    } /* getStyle() */

    /**
     ***********************************************************************
     * setStyle - Sets the style of the breakpoint.
     ***********************************************************************
     *
     * @param style
     *            - Style to set.
     */
    public void setStyle(int style)
    {
        m_style = style;

    } /* setStyle() */

    /**
     ***********************************************************************
     * isDefaultStyle - Is this a default breakpoint style?
     ***********************************************************************
     *
     * @return boolean
     */
    public boolean isDefaultStyle()
    {
        return (m_style == DEFAULT);

    } /* isDefaultStyle() */

    /**
     ***********************************************************************
     * isServiceEntryPoint - Is this a service entry point style?
     ***********************************************************************
     *
     * @return boolean
     */
    public boolean isServiceEntryPoint()
    {
        return (m_style == SERVICE_ENTRY_POINT);

    } /* isServiceEntryPoint() */

    /**
     ***********************************************************************
     * getViewId - Returns the breakpoint view identifier.  For
     *             programs that do not have source, this will be
     *             the program stack format.
     ***********************************************************************
     *
     * @return The view identifier.
     */
    public String getViewId()
    {
        return (m_viewId);

    } /* getViewId() */

    /**
     ***********************************************************************
     * setViewId - Sets the view identifier.
     ***********************************************************************
     *
     * @param viewId
     *            - View identifier to set.
     */
    public void setViewId(String viewId)
    {
        m_viewId = viewId;

    } /* setViewId() */

    /**
     ***********************************************************************
     * getLineNum - Returns the line number of the breakpoint.
     ***********************************************************************
     *
     * @return The breakpoint line number.
     */
    public int getLineNum()
    {
        return (m_lineNum);

    } /* getLineNum() */

    /**
     ***********************************************************************
     * setLineNum - Sets the line number of the breakpoint.
     ***********************************************************************
     *
     * @param lineNum
     *            - Line number to set.
     */
    public void setLineNum(int lineNum)
    {
        m_lineNum = lineNum;

    } /* setLineNum() */

    /**
     ***********************************************************************
     * getGroupId - Returns the group identifier.
     ***********************************************************************
     *
     * @return The group identifier.
     */
    public int getGroupId()
    {
        return (m_groupId);

    } /* getGroupId() */

    /**
     ***********************************************************************
     * setGroupId - Sets the group identifier.
     ***********************************************************************
     *
     * @param groupId
     *            - The group identifier to set.
     */
    public void setGroupId(int groupId)
    {
        m_groupId = groupId;

    } /* setGroupId() */

    /**
     ***********************************************************************
     * getState - Returns the state of the breakpoint.  State values
     *            are defined in the class.
     ***********************************************************************
     *
     * @return The breakpoint state.
     */
    public int getState()
    {
        return (m_state);

    } /* getState() */

    /**
     ***********************************************************************
     * setState - Sets the state of the breakpoint.
     ***********************************************************************
     *
     * @param state
     *            - Value to set. State values are defined in the class.
     */
    public void setState(int state)
    {
        m_state = state;

    } /* setState() */

    /**
     ***********************************************************************
     * isEnabled - Is the breakpoint enabled?
     ***********************************************************************
     *
     * @return boolean
     */
    public boolean isEnabled()
    {
        return (m_state == ENABLED);

    } /* isEnabled() */

    /**
     ***********************************************************************
     * isDisabled - Is the breakpoint disabled?
     ***********************************************************************
     *
     * @return boolean
     */
    public boolean isDisabled()
    {
        return (m_state == DISABLED);

    } /* isDisabled() */

    /**
     ***********************************************************************
     * isError - Is the breakpoint in an error state?
     ***********************************************************************
     *
     * @return boolean
     */
    public boolean isError()
    {
        return (m_state == ERROR);
    }

    /**
     ***********************************************************************
     * getCondition - Returns the breakpoint condition.
     ***********************************************************************
     *
     * @return The breakpoint condition.
     */
    public String getCondition()
    {
        return (m_condition);

    } /* getCondition() */

    /**
     ***********************************************************************
     * setCondition - Sets the breakpoint condition.
     ***********************************************************************
     *
     * @param condition
     *            - Breakpoint condition to set.
     */
    public void setCondition(String condition)
    {
        m_condition = condition;

    } /* setCondition() */

    /**
     ***********************************************************************
     * getThreadId - Returns the breakpoint thread identifier.
     ***********************************************************************
     *
     * @return The thread identifier.
     */
    public String getThreadId()
    {
        return (m_threadId);

    } /* getThreadId() */

    /**
     ***********************************************************************
     * setThreadId - Sets the breakpoint thread identifier.
     ***********************************************************************
     *
     * @param threadId
     *            - Thread identifier to set.
     */
    public void setThreadId(String threadId)
    {
        m_threadId = threadId;

    } /* setThreadId() */

    /**
     ***********************************************************************
     * getUser - Returns the user of the breakpoint.
     ***********************************************************************
     *
     * @return The user of the breakpoint.
     */
    public String getUser()
    {
        return (m_user);

    } /* getUser() */

    /**
     ***********************************************************************
     * setUser - Sets the user of the breakpoint.
     ***********************************************************************
     *
     * @param user
     *            - The user of the breakpoint.
     */
    public void setUser(String user)
    {
        m_user = user;

    } /* setUser() */

    /**
     ***********************************************************************
     * getAddress - Returns the breakpoint address. This will be null
     *              for line number breakpoints.
     ***********************************************************************
     *
     * @return The breakpoint address.
     */
    public String getAddress()
    {
        return (m_addr);

    } /* getAddress() */

    /**
     ***********************************************************************
     * setAddress - Sets the breakpoint address.
     ***********************************************************************
     *
     * @param addr
     *            - Breakpoint address to set.
     */
    public void setAddress(MemoryAddress addr)
    {
        // Only the address's string form is stored.
        m_addr = (addr != null ? addr.toString() : null);

    } /* setAddress() */

    /**
     ***********************************************************************
     * setAddress - Sets the breakpoint address.
     ***********************************************************************
     *
     * @param addr
     *            - Breakpoint address to set.
     */
    public void setAddress(String addr)
    {
        m_addr = addr;

    } /* setAddress() */

    /**
     ***********************************************************************
     * next - Returns the next descriptor in the list.
     ***********************************************************************
     *
     * @return The next descriptor in the list.
     */
    public BreakpointDescriptor next()
    {
        return (m_next);

    } /* next() */

    /**
     ***********************************************************************
     * setNext - Sets the next descriptor in the list.
     ***********************************************************************
     *
     * @param next
     *            - Next descriptor in the list.
     */
    public void setNext(BreakpointDescriptor next)
    {
        // Instances also form a singly linked list through m_next, and copy() does not carry that
        // link.
        m_next = next;

    } /* setNext() */

    /* (non-Javadoc)
     * @see com.ibm.iseries.debug.util.RequestPacketElement#read(com.ibm.iseries.debug.util.CommLink)
     */
    public void read(CommLink commLink) throws IOException
    {
        m_viewId    = commLink.readString();
        m_lineNum   = commLink.readInt();
        m_groupId   = commLink.readInt();
        m_state     = commLink.readInt();
        m_condition = commLink.readString();
        m_threadId  = commLink.readString();
        // A thread field that starts with "SBREAK " marks a service entry point. The seven
        // characters after the prefix start the user name, the style is switched, and the thread
        // id is cleared so it never shows up as a real thread in toString.
        if ((m_threadId.length() > 0) &&
            (m_threadId.startsWith("SBREAK ")))
        {
            m_style    = SERVICE_ENTRY_POINT;
            // Index 7 is the length of "SBREAK ". For example, "SBREAK JSMITH" gives "JSMITH" to
            // Util.firstUpper.
            m_user     = Util.firstUpper(m_threadId.substring(7));
            m_threadId = "";
        }

    } /* read() */

    /* (non-Javadoc)
     * @see com.ibm.iseries.debug.util.RequestPacketElement#writeSize(com.ibm.iseries.debug.util.CommLink)
     */
    public int writeSize(CommLink commLink)
    {
        int size;

        size  = 0;
        size += commLink.writeSize(m_viewId);
        size += CommLink.INT_SIZE;             // lineNum
        size += CommLink.INT_SIZE;             // groupId
        size += CommLink.INT_SIZE;             // state
        size += commLink.writeSize(m_condition);
        // This branch must stay identical to the one in write(), because the size returned here
        // has to match the bytes that write() actually sends.
        if (m_style == SERVICE_ENTRY_POINT)
        {
            size += commLink.writeSize("SBREAK " + m_user);
        }
        else
        {
            size += commLink.writeSize(m_threadId);
        }
        return (size);

    } /* writeSize() */

    /* (non-Javadoc)
     * @see com.ibm.iseries.debug.util.RequestPacketElement#write(com.ibm.iseries.debug.util.CommLink)
     */
    public void write(CommLink commLink) throws IOException
    {
        commLink.writeString(m_viewId);
        commLink.writeInt(m_lineNum);
        commLink.writeInt(m_groupId);
        commLink.writeInt(m_state);
        commLink.writeString(m_condition);
        if (m_style == SERVICE_ENTRY_POINT)
        {
            // The user is uppercased on the way out, while read() passes it through
            // Util.firstUpper on the way in. A round trip therefore changes the case of the user,
            // and writeSize sizes the string before uppercasing, so the two agree only if
            // uppercasing keeps the length.
            commLink.writeString("SBREAK " + m_user.toUpperCase());
        }
        else
        {
            commLink.writeString(m_threadId);
        }

    } /* write() */

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj)
    {
        int compare;

        compare = 0;
        if (obj instanceof BreakpointDescriptor)
        {
            if (m_lineNum < ((BreakpointDescriptor)obj).m_lineNum)
            {
                compare = -1;
            }
            else if (m_lineNum > ((BreakpointDescriptor)obj).m_lineNum)
            {
                compare = 1;
            }
        }
        else if (obj instanceof Integer)
        {
            if (m_lineNum < ((Integer)obj).intValue())
            {
                compare = -1;
            }
            else if (m_lineNum > ((Integer)obj).intValue())
            {
                compare = 1;
            }
        }
        return (compare);

    } /* compareTo() */

} /* class BreakpointDescriptor */
