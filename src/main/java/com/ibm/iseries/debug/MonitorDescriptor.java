/*
 * Describes a monitored variable: its name, the view and line where it is watched, and the program
 * and module it belongs to. Only the name, view id and line number travel over the CommLink. The
 * program fields and the variable type come from a PgmManager lookup or from the explicit
 * constructor and stay local.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;

import java.io.IOException;

public class MonitorDescriptor implements RequestPacketElement, Comparable
{
	private String m_name;
	private String m_viewId;
	private int m_lineNum;

	private String m_pgmLib;
	private String m_pgmName;
	private int m_pgmType;
	private String m_module;
	private int m_varType;

	public MonitorDescriptor()
	{

	}

	/**
	 * Resolves the program and module from the view id through the PgmManager, so the manager must
	 * know that view.
	 */
	public MonitorDescriptor(PgmManager pgmManager, String name, String viewId, int lineNum)
	{

		m_name = name;
		m_viewId = viewId;
		m_lineNum = lineNum;

		PgmDescriptor pgmDescriptor = pgmManager.getProgram(m_viewId);

		m_pgmLib = pgmDescriptor.getPgmLibrary();
		m_pgmName = pgmDescriptor.getPgmName();
		m_pgmType = pgmDescriptor.getPgmType();
		m_module = pgmManager.getModuleName(m_viewId);
	}

	/**
	 * Builds a monitor with no view; the view id starts empty and can be set later with setViewId.
	 */
	public MonitorDescriptor(int lineNum,
							 String pgmLib, 
							 String pgmName,
							 int pgmType,
							 String module,
							 String name,
							 int varType)
	{
		m_viewId = "";
		m_name = name;
		m_lineNum = lineNum;

		m_pgmLib = pgmLib;
		m_pgmName = pgmName;
		m_pgmType = pgmType;
		m_module = module;
		m_varType = varType;
	}


	public String toString()
	{
		return m_name;
	}

	/**
	 * returns the name of the monitored variable
	 */
	public String getName()
	{
		return m_name;
	}

	public String getViewId()
	{
		return (m_viewId);
	}

	public void setViewId(String viewId)
	{
		m_viewId = viewId;
	}

	public int getLineNum()
	{
		return m_lineNum;
	}

	public String getPgmLibrary()
	{
		return m_pgmLib;
	}

	public String getPgmName()
	{
		return m_pgmName;
	}

	public int getPgmType()
	{
		return m_pgmType;
	}

	public String getModuleName()
	{
		return m_module;
	}

	public int getVarType()
	{
		return m_varType;
	}

	public void setVarType(int varType)
	{
		m_varType = varType;
	}

	/**
	 * Reads the same three fields write sends, in the same order; the program fields and the
	 * variable type are left as they were.
	 */
	public void read(CommLink commLink)
		throws IOException
	{
		m_name = commLink.readString();
		m_viewId = commLink.readString();
		m_lineNum = commLink.readInt();
	}

	/**
	 * Two encoded strings plus one int, matching write.
	 */
	public int writeSize(CommLink commLink)
	{
		int size = 0;

		size += commLink.writeSize(m_name);
		size += commLink.writeSize(m_viewId);
		size += CommLink.INT_SIZE;
		return size;
	}

	public void write(CommLink commLink)
		throws IOException
	{
		commLink.writeString(m_name);
		commLink.writeString(m_viewId);
		commLink.writeInt(m_lineNum);
	}


	public int compareTo(Object obj)
	{
		// Orders by variable name against obj.toString(), case-sensitive.
		return (m_name.compareTo((obj.toString())));
	}

}
