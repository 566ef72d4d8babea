/*
 * Describes a host job by name, user and number, read from and written to a `CommLink` in that
 * fixed order. `read` capitalizes name and user with `Util.firstUpper`, so later writes send the
 * adjusted forms. Ordering uses a single static sort mode shared by every instance, so changing it
 * with `setSortMode` changes how all descriptors compare.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

public class JobDescriptor implements RequestPacketElement, Comparable {
	public static final int SORT_JOB_NAME = 0;

	public static final int SORT_JOB_USER = 1;

	public static final int SORT_JOB_NUM = 2;

	/**
	 * Shared across all instances and defaults to sorting by user; values outside 0 to 2 make
	 * `compareTo` fall back to comparing `toString` results.
	 */
	private static int s_sortMode = SORT_JOB_USER;

	private String m_jobName;

	private String m_jobUser;

	private String m_jobNumber;

	public static int getSortMode() {
		return s_sortMode;
	}

	public static void setSortMode(int mode) {
		s_sortMode = mode;
	}

	public String getJobName() {
		return m_jobName;
	}

	public String getJobUser() {
		return m_jobUser;
	}

	public String getJobNumber() {
		return m_jobNumber;
	}

	public String toString() {
		// Formatted as number/user/name, which is also the fallback sort key.
		return m_jobNumber + "/" + m_jobUser + "/" + m_jobName;
	}

	public void read(CommLink conn) throws IOException {
		m_jobName = conn.readString();
		m_jobUser = conn.readString();
		m_jobNumber = conn.readString();
		m_jobName = Util.firstUpper(m_jobName);
		m_jobUser = Util.firstUpper(m_jobUser);
	}

	public int writeSize(CommLink conn) {
		// Sums the sizes of the same three strings in the same order that `write` sends them.
		int size = 0;
		size += conn.writeSize(m_jobName);
		size += conn.writeSize(m_jobUser);
		size += conn.writeSize(m_jobNumber);
		return size;
	}

	public void write(CommLink conn) throws IOException {
		conn.writeString(m_jobName);
		conn.writeString(m_jobUser);
		conn.writeString(m_jobNumber);
	}

	/**
	 * Orders job descriptors according to the current sort mode.
	 * 
	 * @see java.lang.Comparable
	 */
	public int compareTo(Object o) {
		if (o instanceof JobDescriptor) {
			JobDescriptor d = (JobDescriptor) o;
			// Each mode compares its primary key first and breaks ties with the remaining fields.
			// For example, in user mode, "Abc" sorts before "Abd" regardless of job name.
			switch (s_sortMode) {
			case SORT_JOB_NAME:
				if (!m_jobName.equals(d.m_jobName))
					return m_jobName.compareTo(d.m_jobName);
				else if (!m_jobUser.equals(d.m_jobUser))
					return m_jobUser.compareTo(d.m_jobUser);
				else
					return m_jobNumber.compareTo(d.m_jobNumber);
			case SORT_JOB_USER:
				if (!m_jobUser.equals(d.m_jobUser))
					return m_jobUser.compareTo(d.m_jobUser);
				else if (!m_jobName.equals(d.m_jobName))
					return m_jobName.compareTo(d.m_jobName);
				else
					return m_jobNumber.compareTo(d.m_jobNumber);
			case SORT_JOB_NUM:
				return m_jobNumber.compareTo(d.m_jobNumber);
			}
		}
		// Reached for objects that are not `JobDescriptor` instances and for unknown sort modes.
		return toString().compareTo(o.toString());
	}
}
