/*
 * Keeps the breakpoint groups, indexed both by name and by numeric id, and tracks which group is
 * current along with a cached copy of its color. Ids come from a counter that starts at -1 and is
 * incremented before use, so the first group created gets id 0. init builds a default group, and
 * openEnvironment and saveEnvironment read and write the group list so a session can be restored.
 * Additions, removals and changes are announced to BreakpointGroupListener listeners. Moving or
 * deleting breakpoints goes through BreakpointManager events or the debugger's named actions.
 */
package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.BreakpointGroup;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.event.BreakpointGroupEvent;
import com.ibm.iseries.debug.listener.BreakpointGroupListener;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugFile;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.plaf.ColorUIResource;

public class BreakpointGroupManager extends Manager
	implements DebugConstants
{
	public final static String KEY = "brkgrpmgr";
	protected DebugContext m_ctxt;

	protected HashMap m_byName;
	protected HashMap m_byId;
	/**
	 * Id of the current group, or -1 when none is current; it is kept together with m_currentColor
	 * so that color lookups for it need no map access.
	 */
	protected int m_currentGroup = -1;
	protected ColorUIResource m_currentColor;
	/**
	 * Each setCurrentGroup call sets this to the same id as m_currentGroup, and changeGroup keeps
	 * its cached color in step.
	 */
	protected int m_lastGroup = -1;
	protected ColorUIResource m_lastColor;
	protected ColorUIResource m_defaultColor;
	/**
	 * Last id handed out; it is incremented before each use, and openEnvironment raises it to the
	 * largest id read so a group created after a restore gets an id above every restored one.
	 */
	protected int m_nextGroupId = -1;

	public BreakpointGroupManager(DebugContext ctxt)
	{
		m_ctxt = ctxt;
		m_byName = new HashMap();
		m_byId = new HashMap();
		m_defaultColor = new ColorUIResource(Color.red);
	}
	
	public String getKey()
	{
		return KEY;
	}

	public void init()
	{
		createDefaultGroup();
	}
	
	/**
	 * Cleans up every group and resets the ids to -1 without recreating the default group, so the
	 * next id handed out is 0 again.
	 */
	public void clear()
	{
		super.clear();
		BreakpointGroup group;
		Iterator iter = m_byName.values().iterator();
		while (iter.hasNext())
		{
			group = (BreakpointGroup)iter.next();
			group.cleanUp();
		}
		m_byName.clear();
		m_byId.clear();
		m_currentGroup = -1;
		m_lastGroup = -1;
		m_nextGroupId = -1;
		m_currentColor = null;
		m_lastColor = null;
		fireBreakpointGroupEvent( new BreakpointGroupEvent(this, BreakpointGroupEvent.BRK_GROUPS_CLEARED) );
	}

	public void cleanUp()
	{
		super.cleanUp();
		m_byName.clear();
		m_byId.clear();
		m_byName = null;
		m_byId = null;
		m_ctxt = null;
		m_currentColor = null;
		m_lastColor = null;
		m_defaultColor = null;
	}
	
	public int getCount() { return m_byId.size(); }
	public boolean groupExists(String name) { return m_byName.get(name) != null; }
	public int getGroupCount() { return m_byName.size(); }
	public BreakpointGroup getGroup(String name) { return (BreakpointGroup)m_byName.get(name); }
	public BreakpointGroup getGroup(int groupId) { return (BreakpointGroup)m_byId.get(new Integer(groupId)); }
	public BreakpointGroup getCurrentGroup() { return (BreakpointGroup)m_byId.get(new Integer(getCurrentGroupId())); }
	/**
	 * Returns a fresh list sorted by the groups' own compareTo; saveEnvironment writes groups in
	 * this order.
	 */
	public ArrayList getGroups()
	{
		ArrayList groups = new ArrayList(m_byName.size());
		BreakpointGroup group;
		Iterator iter = m_byName.values().iterator();
		while (iter.hasNext())
		{
			group = (BreakpointGroup)iter.next();
			groups.add(group);
		}
		Collections.sort(groups);
		return groups;
	}

	public int sortOrder(String name)
	{
		ArrayList groups = new ArrayList(m_byName.size());
		BreakpointGroup group;
		Iterator iter = m_byName.values().iterator();
		while (iter.hasNext())
		{
			group = (BreakpointGroup)iter.next();
			groups.add(group);
		}
		Collections.sort(groups);
		// binarySearch compares each group with the name string, so the groups' compareTo must
		// accept a String; a missing name yields -(insertion point) - 1.
		int pos = Collections.binarySearch(groups, name);
		groups.clear();
		return pos;
	}
	
	public void addGroup(BreakpointGroup group, boolean fireEvent)
	{
		// An existing entry with the same name or id is replaced without being cleaned up.
		m_byName.put(group.getGroupName(), group);
		m_byId.put(new Integer(group.getGroupId()), group);
		if (fireEvent) fireBreakpointGroupEvent( new BreakpointGroupEvent(this, BreakpointGroupEvent.BRK_GROUP_ADDED, group) );
	}

	public BreakpointGroup addGroup(String name, ColorUIResource color, boolean fireEvent)
	{
		BreakpointGroup group = null;
		
		// An existing name returns that group as it is, ignoring the color and firing no event.
		if (groupExists(name) == false)
		{
			group = new BreakpointGroup(m_ctxt, name, ++m_nextGroupId, color);
			addGroup(group, fireEvent);
		}
		else
		{
			group = (BreakpointGroup)m_byName.get(name);
		}

		return group;
	}

	public void removeGroup(String name, boolean fireEvent)
	{
		String names[] = new String[1];
		names[0] = name;
		removeGroups(names, fireEvent);
	}

	public void removeGroups(String names[], boolean fireEvent)
	{
		boolean resetCurrent = false;
		BreakpointGroup group;
		// Sized for every name, but only found groups are packed at the front; the null tail is
		// skipped below, and unknown names are ignored.
		BreakpointGroup groups[] = new BreakpointGroup[names.length];
		int idx;
		int count = 0;

		for (idx = 0; idx < names.length; idx++)
		{
			group = (BreakpointGroup)m_byName.get(names[idx]);
			if (group != null)
			{
				m_byName.remove(group.getGroupName());
				m_byId.remove(new Integer(group.getGroupId()));
				groups[count++] = group;
				if ( (resetCurrent == false) && (group.getGroupId() == m_currentGroup) )
				{
					resetCurrent = true;
				}
			}
		}
		
		// The current group is reset before any removal event fires, so listeners already see the
		// new current group; the default group is preferred, and otherwise an arbitrary remaining
		// HashMap key is used.
		if (resetCurrent)
		{
			// need to reset current
			BreakpointGroup defaultGroup = (BreakpointGroup)m_byName.get( MRI.get("DBG_DEFAULT") );
			if (m_byName.isEmpty())
			{
				// no group remains, so no group is current
				setCurrentGroup(-1);
			}
			else if (defaultGroup == null)
			{
				setCurrentGroup( (String)m_byName.keySet().iterator().next() );
			}
			else
			{
				setCurrentGroup(defaultGroup.getGroupName());
			}
		}
		
		for (idx = 0; idx < groups.length; idx++)
		{
			if (groups[idx] != null)
			{
				if (fireEvent) fireBreakpointGroupEvent( new BreakpointGroupEvent(this, BreakpointGroupEvent.BRK_GROUP_REMOVED, groups[idx]) );
				if (groups[idx].hasBreakpoints())
				{
					// Descriptors are read before cleanUp runs and then set as the line breakpoint
					// context that the rbrk action acts on.
					ArrayList descriptors = groups[idx].getDescriptors();
					groups[idx].cleanUp();

					// remove breakpoints from the program
					m_ctxt.getActionGroup().setLnBrkContext(descriptors);
					m_ctxt.getAction("rbrk").run();
				}
				else
				{
					groups[idx].cleanUp();
				}
			}
			groups[idx] = null;
		}
	}
	
	public void changeGroup(String oldName, String newName, ColorUIResource newColor, boolean fireEvent)
	{
		BreakpointGroup group = (BreakpointGroup)m_byName.get(oldName);
		if (group != null)
		{
			ColorUIResource oldColor = group.getColor();
			// Nothing happens when both the name and the color are unchanged; the id map needs no
			// update because the id stays the same.
			if ( (newName.equals(oldName) == false) || (newColor.equals(oldColor) == false) ) 
			{						
				group.setGroupName(newName);
				group.setColor(newColor);
				m_byName.remove(oldName);
				m_byName.put(newName, group);
		
				// The cached colors are refreshed so getGroupColor(int) does not return the old
				// color for the current or last group.
				if (m_currentGroup == group.getGroupId()) m_currentColor = newColor;
				if (m_lastGroup == group.getGroupId()) m_lastColor = newColor;

				if (fireEvent) fireBreakpointGroupEvent( new BreakpointGroupEvent(this, BreakpointGroupEvent.BRK_GROUP_CHANGED, group, oldName, oldColor) );
			}
		}
	}
	
	public String getGroupName(int id)
	{
		BreakpointGroup group = getGroup(id);
		if (group != null)
		{
			return group.getGroupName();
		}
		
		// An unknown id gives an empty string rather than null.
		return "";
	}
	
	public ColorUIResource getGroupColor(String name)
	{
		BreakpointGroup group = getGroup(name);
		if (group != null)
		{
			return group.getColor();
		}
		
		// An unknown name falls back to the red default color set in the constructor.
		return m_defaultColor;
	}
	
	public ColorUIResource getGroupColor(int id)
	{
		BreakpointGroup group;
		// The cached ids are checked first; while no group is current, an id of -1 matches
		// m_currentGroup and returns its null color instead of the default.
		if (id == m_currentGroup) return m_currentColor;
		if (id == m_lastGroup) return m_lastColor;

		group = getGroup(id);
		if (group != null)
		{
			return group.getColor();
		}
		
		return m_defaultColor;
	}
	
	public void setCurrentGroup(String name)
	{
		BreakpointGroup group = getGroup(name);
		if (group != null)
		{
			m_currentGroup = group.getGroupId();
			m_currentColor = group.getColor();
			m_lastGroup = m_currentGroup;
			m_lastColor = m_currentColor;
		}
	}
	
	public void setCurrentGroup(int id)
	{
		// An unknown id that is zero or more leaves the current group unchanged.
		BreakpointGroup group = getGroup(id);
		if (group != null)
		{
			m_currentGroup = id;
			m_currentColor = group.getColor();
			m_lastGroup = m_currentGroup;
			m_lastColor = m_currentColor;
		}
		else if (id < 0)
		{
			// a negative id resets the current group
			m_currentGroup = -1;
			m_currentColor = null;
			m_lastGroup = -1;
			m_lastColor = null;
		}
	}
	
	public String getCurrentGroupName()
	{
		BreakpointGroup group = getGroup(m_currentGroup);
		if (group != null) return group.getGroupName();
		return "";
	}
	
	public int getCurrentGroupId() { return m_currentGroup; }
	public ColorUIResource getCurrentGroupColor() { return m_currentColor; }
	
	// Move breakpoints:
	// 1. remove breakpoints from old group
	// 2. add breakpoints to new group
	public void moveBreakpoints(int oldGroup, int newGroup, ArrayList descriptors)
	{
		BreakpointDescriptor descriptor;
		// ArrayList.clone is shallow, so setGroupId below also changes the descriptors in the
		// caller's list.
		ArrayList moves = (ArrayList)descriptors.clone();
		BreakpointManager bpMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
		BreakpointEvent bpReplaceEvent = new BreakpointEvent(this, BreakpointEvent.BRK_REMOVED_FROM_GROUP, moves);
		// BRK_REMOVED_FROM_GROUP removes the breakpoints while they still carry their old group
		// ids. The BRK_ADDED_TO_GROUP event below adds them back, so the total count ends
		// unchanged, though BRK_ADDED_TO_GROUP also counts down any pending adds.
		bpMgr.fireBreakpointEvent(bpReplaceEvent);
		bpReplaceEvent.cleanUp();

		int count = moves.size();
		for (int idx = 0; idx < count; idx++)
		{
			descriptor = (BreakpointDescriptor)moves.get(idx);
			// Only the group id changes, so BreakpointManager files each descriptor under the same
			// view and line that the remove event cleared.
			descriptor.setGroupId(newGroup);
		}

		// notify any listeners about the new groupIds
		bpReplaceEvent = new BreakpointEvent(this, BreakpointEvent.BRK_ADDED_TO_GROUP, moves);
		bpMgr.fireBreakpointEvent(bpReplaceEvent);
		bpReplaceEvent.cleanUp();
		
		moves.clear();
	}

	public void fireBreakpointGroupEvent(BreakpointGroupEvent event)
	{
		// The listener count is read once before the loop; m_listeners comes from Manager.
		int count = m_listeners.size();
		for (int idx = 0; idx < count; idx++)
		{
			((BreakpointGroupListener)m_listeners.get(idx)).breakpointGroupChanged(event);
		}
	}
	
	/**
	 * Uses the localized DBG_DEFAULT name, which removeGroups also looks up when it picks a
	 * fallback current group.
	 */
	private void createDefaultGroup()
	{
		BreakpointGroup group = new BreakpointGroup(m_ctxt, MRI.get("DBG_DEFAULT"), ++m_nextGroupId, m_defaultColor);
		addGroup(group, false);
		setCurrentGroup(group.getGroupName());
		fireBreakpointGroupEvent( new BreakpointGroupEvent(this, BreakpointGroupEvent.BRK_GROUPS_RESTORED) );
	}

	// return the total number of breakpoints read
	public int openEnvironment(DebugFile input, String oldName, String newName) throws IOException
	{
		int total = 0;
		int count;
		int idx;
		BreakpointGroup group;
		ArrayList breakpoints = new ArrayList();
		ArrayList disabled = new ArrayList();
		// The layout read here matches saveEnvironment: the group count, the current group id,
		// then each group's own data.
		count = input.readInt();
		m_currentGroup = input.readInt();
		for (idx = 0; idx < count; idx++)
		{
			group = new BreakpointGroup(m_ctxt);
			// group.read fills breakpoints and disabled with descriptors to replay and returns how
			// many it read, which is summed into the return value.
			total += group.read(input, oldName, newName, breakpoints, disabled);
			addGroup(group, false);
			// Reading ids 0, 3 and 1 leaves m_nextGroupId at 3, so the next group created gets 4.
			if (group.getGroupId() >= m_nextGroupId) m_nextGroupId = group.getGroupId();
			// A stored current id below zero falls back to the first group read.
			if (m_currentGroup < 0) m_currentGroup = group.getGroupId();
		}

		if (count > 0)
		{
			setCurrentGroup(m_currentGroup);
			fireBreakpointGroupEvent( new BreakpointGroupEvent(this, BreakpointGroupEvent.BRK_GROUPS_RESTORED) );
			
			BreakpointManager bpMgr = (BreakpointManager)m_ctxt.getManager("brkmgr"); 
			count = breakpoints.size();
			if (count > 0)
			{
				m_ctxt.getActionGroup().setLnBrkContext( breakpoints );
				// The abrk action re-adds the restored breakpoints; setPendingAdd then records how
				// many add events BreakpointManager should still count down.
				m_ctxt.getAction( "abrk" ).run();
				breakpoints.clear();
				bpMgr.setPendingAdd(count);
			}
				
			count = disabled.size();
			if (count > 0)
			{
				m_ctxt.getActionGroup().setLnBrkContext( disabled );
				m_ctxt.getAction( "dbrk" ).run();
				disabled.clear();
				bpMgr.setPendingDisable(count);
			}
		}
		else
		{
			// A file with no groups still ends with a default group that is current.
			createDefaultGroup();
		}
		
		return total;
	}
	
	public void saveEnvironment(DebugFile output) throws IOException
	{
		BreakpointGroup group;
		ArrayList groups;
		int count;
		int idx;
		groups = getGroups();
		count = groups.size();
		output.writeInt(count);
		// The current id is written as stored, and the groups follow in getGroups order.
		output.writeInt(m_currentGroup);
		for (idx = 0; idx < count; idx++)
		{
			group = (BreakpointGroup)groups.get(idx);
			group.write(output);
		}
	}
}
