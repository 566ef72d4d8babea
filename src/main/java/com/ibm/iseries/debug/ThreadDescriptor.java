package com.ibm.iseries.debug;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

/**
* Contains information about a thread.
*/
public class ThreadDescriptor
	implements RequestPacketElement, DebugConstants
{
	/** Thread state: disabled. */
	public static final int DISABLED = 0;

	/** Thread state: enabled. */
	public static final int ENABLED = 1;

	/** Thread state: zombie. */
	public static final int ZOMBIE = 2;

	/**
	 * Fields in the order they cross the link; read(), write() and writeSize() must all keep this
	 * order.
	 */
	private String m_threadId;
	private int m_state;
	private boolean m_isInitialThread;
	private boolean m_isCurrentThread;
	private boolean m_isStoppedThread;
	private String m_viewId;
	private String m_pgmLib;
	private String m_pgmName;
	private int m_pgmType;
	private String m_moduleName;
	private int m_lineNum;
	private int m_statement;
	private String m_address;

	/**
	* Returns the thread id.
	* @return the thread id
	*/
	public String getThreadId()
	{
		return m_threadId;
	}

	/**
	* Returns the thread state.
	* @return the thread state
	*/
	public int getState()
	{
		return m_state;
	}

	/**
	* Returns whether this is the initial thread or not.
	* @return <b>true</b> if this is the initial thread, <b>false</b> if not
	*/
	public boolean isInitialThread()
	{
		return m_isInitialThread;
	}

	/**
	* Returns whether this is the current thread or not.
	* @return <b>true</b> if this is the current thread, <b>false</b> if not
	*/
	public boolean isCurrentThread()
	{
		return m_isCurrentThread;
	}

	/**
	* Return whether this is the last stopped thread or not.
	* @return <b>true</b> if this is the last stopped thread, <b>false</b> if not
	*/
	public boolean isStoppedThread()
	{
		return m_isStoppedThread;
	}

	/**
	* Sets the current thread flag to false.
	*/
	public void resetIsCurrentThread()
	{
		m_isCurrentThread = false;
	}

	/**
	* Returns the view id.
	* @return the view id
	*/
	public String getViewId()
	{
		return m_viewId;
	}

	/**
	* Returns the name of the library the program to which this thread belongs.
	* @return the library name
	*/
	public String getPgmLibrary()
	{
		return m_pgmLib;
	}

	/**
	* Returns the name of the program to which this thread belongs.
	* @return the program name
	*/
	public String getPgmName()
	{
		return m_pgmName;
	}

	/**
	* Returns the program type.
	* @return the program type
	*/
	public int getPgmType()
	{
		return m_pgmType;
	}

	/**
	* Returns the program module name.
	* @return the module name
	*/
	public String getModuleName()
	{
		return m_moduleName;
	}

	/**
	* Returns the line number of the last executed statement.
	* @return the line number of the last executed statement
	*/
	public int getLineNum()
	{
		return m_lineNum;
	}

	/**
	* Returns the last executed statement identifier.
	* @return the last executed statement identifier
	*/
	public int getStatement()
	{
		return m_statement;
	}

	/**
	* Set the memory address of the next statement to execute.
	* @param address the next statement to execute
	*/
	public void setAddress(MemoryAddress address)
	{
		// A null address clears the stored string.
		m_address = (address != null) ? address.toString() : null;
	}

	/**
	* Set the memory address string of the next statement to execute.
	* @param address the next statement to execute as a string
	*/
	public void setAddress(String address)
	{
		m_address = address;
	}

	/**
	* Returns the memory address string of the next statement to execute.
	* @return address string of the next statement to execute
	*/
	public String getAddress()
	{
		return m_address;
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.util.RequestPacketElement#read(com.ibm.iseries.debug.util.CommLink)
	 */
	public void read(CommLink link)
		throws IOException
	{
		m_threadId = link.readString();
		m_state = link.readInt();
		// Flags are sent as ints; any value other than 1 reads as false.
		m_isInitialThread = link.readInt() == 1;
		m_isCurrentThread = link.readInt() == 1;
		m_isStoppedThread = link.readInt() == 1;
		m_viewId = link.readString();
		m_pgmLib = link.readString();
		m_pgmName = link.readString();
		m_pgmType = link.readInt();
		m_moduleName = link.readString();
		m_lineNum = link.readInt();
		m_statement = link.readInt();

		// Capitalizing changes the names after reading, so write() sends back the capitalized
		// forms.
		switch (m_pgmType)
		{ // capitalize lib, pgm and module names
			case 0 :
			case 1 :
				m_pgmLib = Util.firstUpper(m_pgmLib);
				m_pgmName = Util.firstUpper(m_pgmName);
				m_moduleName = Util.firstUpper(m_moduleName);
				break;
			// Type 2 programs get an empty module name regardless of what was received.
			case 2 : // no module name for this program type
				m_moduleName = "";
				break;
			default :
				break;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.util.RequestPacketElement#writeSize(com.ibm.iseries.debug.util.CommLink)
	 */
	public int writeSize(CommLink link)
	{
		int size = 0;
		size += link.writeSize(m_threadId);
		// Four bytes each for the state and the three flags.
		size += CommLink.INT_SIZE;
		size += CommLink.INT_SIZE;
		size += CommLink.INT_SIZE;
		size += CommLink.INT_SIZE;
		size += link.writeSize(m_viewId);
		size += link.writeSize(m_pgmLib);
		size += link.writeSize(m_pgmName);
		// Program type.
		size += CommLink.INT_SIZE;
		size += link.writeSize(m_moduleName);
		// Line number and statement.
		size += CommLink.INT_SIZE;
		size += CommLink.INT_SIZE;
		return size;
	}

	/* (non-Javadoc)
	 * @see com.ibm.iseries.debug.util.RequestPacketElement#write(com.ibm.iseries.debug.util.CommLink)
	 */
	public void write(CommLink link)
		throws IOException
	{
		link.writeString(m_threadId);
		link.writeInt(m_state);
		link.writeInt(m_isInitialThread ? 1 : 0);
		link.writeInt(m_isCurrentThread ? 1 : 0);
		link.writeInt(m_isStoppedThread ? 1 : 0);
		link.writeString(m_viewId);
		link.writeString(m_pgmLib);
		link.writeString(m_pgmName);
		link.writeInt(m_pgmType);
		link.writeString(m_moduleName);
		link.writeInt(m_lineNum);
		link.writeInt(m_statement);
	}

}
