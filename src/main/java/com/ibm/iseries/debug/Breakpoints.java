package com.ibm.iseries.debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The breakpoints of one view, keyed by line number. A line holds at most one descriptor. The
 * descriptors are kept in line number order, so the lists handed out here can be searched with
 * Collections.binarySearch (BreakpointDescriptor compares by line number). The int arguments are
 * line numbers, except for the group id of the getCount and getDescriptors overloads.
 */
public class Breakpoints
{
	/**
	 * Keys are Integer line numbers; TreeMap keeps them ascending, so values() and every list
	 * built from it come out in line order.
	 */
	protected TreeMap m_descriptors;

	public Breakpoints()
	{
		m_descriptors = new TreeMap();
	}

	public boolean breakpointExists(int lineNum)
	{
		return m_descriptors.containsKey(new Integer(lineNum));
	}

	/**
	 * Stores the descriptor under its line number, replacing any descriptor on that line.
	 */
	public void put(BreakpointDescriptor descriptor)
	{
		m_descriptors.put(new Integer(descriptor.getLineNum()), descriptor);
	}

	public void remove(int lineNum)
	{
		m_descriptors.remove(new Integer(lineNum));
	}

	/**
	 * Returns the descriptor on the line, or null if the line has no breakpoint.
	 */
	public BreakpointDescriptor getDescriptor(int lineNum)
	{
		return (BreakpointDescriptor)m_descriptors.get(new Integer(lineNum));
	}

	public int getCount()
	{
		return m_descriptors.size();
	}

	/**
	 * Counts only the descriptors of one breakpoint group.
	 */
	public int getCount(int groupId)
	{
		int count = 0;
		// Scans every descriptor; a group with no breakpoints counts 0.
		Iterator iter = m_descriptors.values().iterator();
		while (iter.hasNext())
		{
			if (((BreakpointDescriptor)iter.next()).getGroupId() == groupId)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns a new list of all descriptors; callers may change or clear it.
	 */
	public ArrayList getDescriptors()
	{
		return new ArrayList(m_descriptors.values());
	}

	/**
	 * Appends all descriptors to the caller's list without clearing it.
	 */
	public void getDescriptors(ArrayList descriptors)
	{
		// Appended in line order; the caller's list stays sorted only if it was empty or ended
		// before these lines.
		descriptors.addAll(m_descriptors.values());
	}

	/**
	 * Returns a new list of the descriptors of one breakpoint group.
	 */
	public ArrayList getDescriptors(int groupId)
	{
		ArrayList descriptors = new ArrayList();
		getDescriptors(descriptors, groupId);
		return descriptors;
	}

	/**
	 * Appends the descriptors of one breakpoint group to the caller's list without clearing it.
	 */
	public void getDescriptors(ArrayList descriptors, int groupId)
	{
		BreakpointDescriptor descriptor;
		Iterator iter = m_descriptors.values().iterator();
		// Filtering keeps line order, so group lists can still be binary searched.
		while (iter.hasNext())
		{
			descriptor = (BreakpointDescriptor)iter.next();
			if (descriptor.getGroupId() == groupId)
			{
				descriptors.add(descriptor);
			}
		}
	}
}
