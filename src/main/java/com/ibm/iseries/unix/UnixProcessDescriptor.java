package com.ibm.iseries.unix;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

/**
 * <code>UnixProcessDescriptor</code> contains information about a UNIX process.
 *
 * @see com.ibm.iseries.debug.util.RequestPacketElement
 * @see java.lang.Comparable
 */
public class UnixProcessDescriptor implements RequestPacketElement, Comparable {
	
	/**
	 * Constant identifying the sort mode as user.
	 */
	public static final int SORT_USER = 0;

	/**
	 * Constant identifying the sort mode as pid.
	 */
	public static final int SORT_PID = 1;
		
	/**
	 * Constant identifying the sort mode as ppid.
	 */
	public static final int SORT_PPID = 2;
	
	/**
	 * Constant identifying the sort mode as command.
	 */
	public static final int SORT_CMD = 3;
	
	/**
	 * Current sort mode. 
	 */
	private static int s_sortMode;
	
	/**
	 * User Name
	 */
	private String m_user;
	
	/**
	 * Process ID
	 */
	private String m_pid;
	
	/**
	 * Parent Process ID
	 */
	private String m_ppid;
	
	/**
	 * Command Name
	 */
	private String m_cmd;

	/**
	 * Constructs a <code>UnixProcessDescriptor</code>.
	 */
	public UnixProcessDescriptor() {
		super();
	}

	/**
	 * Returns the current sort mode.
	 * 
	 * @return The sort mode.
	 */
	public static int getSortMode() {
		return s_sortMode;
	}

	/**
	 * Changes the current sort mode.
	 * 
	 * @param sortMode The new sort mode.
	 */
	public static void setSortMode( int sortMode ) {
		s_sortMode = sortMode;
	}

	/**
	 * Returns the user name.
	 * 
	 * @return The user name.
	 */
	public String getUser() {
		return m_user;
	}

	/**
	 * Returns the process ID.
	 * 
	 * @return The process ID.
	 */
	public String getPID() {
		return m_pid;
	}

	/**
	 * Returns the parent process ID.
	 * 
	 * @return The parent process ID.
	 */
	public String getPPID() {
		return m_ppid;
	}

	/**
	 * Returns the command name.
	 * 
	 * @return The command name.
	 */
	public String getCmd() {
		return m_cmd;
	}

	/**
	 * Reads the contents of the request packet element.
	 * 
	 * @param commln The communication link.
	 * @throws IOException if an I/O error occurs.
	 */
	public void read(CommLink commln) throws IOException {
		// Fields are read in the order user, PID, PPID, command; write and writeSize use the same
		// order, so all three must change together.
		m_user = commln.readString();
		m_pid = commln.readString();
		m_ppid = commln.readString();
		m_cmd = commln.readString();			
		// Only the copy read from the link is case-adjusted; write sends the adjusted value, not
		// the original.
		m_user = Util.firstUpper(m_user);		
	}

	/**
	 * Returns the size of the request packet element.
	 * 
	 * @param commln The communication link.
	 * @return The size of the request packet element.
	 */
	public int writeSize(CommLink commln) {
		int size = 0;
		size += commln.writeSize(m_user);
		size += commln.writeSize(m_pid);
		size += commln.writeSize(m_ppid);
		size += commln.writeSize(m_cmd);			
		return size;
	}

	/**
	 * Writes the contents of the request packet element.
	 * 
	 * @param commln The communication link.
	 * @throws IOException if an I/O error occurs.
	 */
	public void write(CommLink commln) throws IOException {
		commln.writeString(m_user);
		commln.writeString(m_pid);
		commln.writeString(m_ppid);
		commln.writeString(m_cmd);
	}
	
	/**
	 * Compares the PID or PPID fields. Both fields represent integer
	 * values and can be treated as strings that need to be converted
	 * to integers for comparison.  When converted to integers the
	 * comparison can be performed numerically.
	 */
	public int compareAsInt(String s1, String s2)
	{ 
		// The IDs are kept as strings but compared as numbers, so "9" sorts before "10". A
		// non-numeric or null ID throws NumberFormatException.
		int i1 = Integer.parseInt(s1);
		int i2 = Integer.parseInt(s2);
		// The result is clamped to -1, 0 or 1 instead of subtracting, which avoids int overflow on
		// large IDs.
		if (i1 < i2) i1 = -1;
		else if (i1 > i2) i1 = 1;
		else i1 = 0;
		return i1;
	}
	/**
	 * Compares this unix process object to another unix process object.  The compare
	 * will take place based on the current sorting mode.
	 */
	public int compareTo(Object obj) {
		
		if (obj instanceof UnixProcessDescriptor) {
			UnixProcessDescriptor oUpd = (UnixProcessDescriptor)obj;
			int c = 0;
		
			switch (s_sortMode) {
				case SORT_USER:
					//User Name is different
					if (!m_user.equals(oUpd.m_user)) {
						c = m_user.compareTo(oUpd.m_user);
					}
					//Same user, compare pid's
					else {
						c = compareAsInt(m_pid,oUpd.m_pid);
					}
					break;
				case SORT_PID:				
					c = compareAsInt(m_pid, oUpd.m_pid);
					break;									
				case SORT_PPID:
					c = compareAsInt(m_ppid, oUpd.m_ppid);					
					// Children of the same parent are ordered by user and then by PID, the same
					// tie-break as user sort.
					if (c == 0) {
						if (!m_user.equals(oUpd.m_user)) {
							c = m_user.compareTo(oUpd.m_user);
						}
						else {
							c = compareAsInt(m_pid,oUpd.m_pid);
						}
					}
					break;
				case SORT_CMD:
					//Command Name is different
					if (!m_cmd.equals(oUpd.m_cmd)) {
						c = m_cmd.compareTo(oUpd.m_cmd);
					}
					//Command Name's are the Same							
					else {
						//Same Command Name, User Name is different
						if (!m_user.equals(oUpd.m_user)) {
							c = m_user.compareTo(oUpd.m_user);
						}
						//Same command name, same user, compare PID
						else {
							c = compareAsInt(m_pid,oUpd.m_pid);
						}
					}
					break;
				default:
					return this.toString().compareTo(obj.toString());
			}		
			return c;		
		}
		// A non-descriptor falls back to comparing toString output, which does not follow the sort
		// modes.
		return this.toString().compareTo(obj.toString());
	}

}
