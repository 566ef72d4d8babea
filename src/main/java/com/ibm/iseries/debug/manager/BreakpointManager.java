/*
 * Holds every breakpoint the debugger knows, in one Breakpoints set per view id, and keeps a
 * running total across all views. fireBreakpointEvent is the one path here that changes those
 * sets: it applies an event's descriptors, drops and reports the errored ones, then passes the
 * trimmed event to BreakpointListener listeners. Pending add and disable counts are set from
 * outside after a restore and counted down as matching events arrive.
 */
package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.Breakpoints;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.action.LnBrkRmvAllAction;
import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.listener.BreakpointListener;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;

import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BreakpointManager extends Manager
	implements DebugConstants
{
	public final static String KEY = "brkmgr";
	protected DebugContext m_ctxt;
	protected HashMap m_breakpoints;
	/**
	 * Total across all views; it rises only when a line is new to its view and drops once per
	 * removed descriptor.
	 */
	protected int m_totalCount;
	/**
	 * Set by BreakpointGroupManager.openEnvironment after saved breakpoints are replayed, counted
	 * down by add events, and zeroed by clear and removeAll.
	 */
	protected int m_pendingAdd;
	protected int m_pendingDisable;

	public BreakpointManager(DebugContext ctxt)
	{
		m_ctxt = ctxt;
		m_breakpoints = new HashMap();
	}
	
	public String getKey()
	{
		return KEY;
	}
	
	public void clear()
	{
		super.clear();
		m_breakpoints.clear();
		m_totalCount = 0;
		m_pendingAdd = 0;
		m_pendingDisable = 0;
	}
	
	public void cleanUp()
	{
		super.cleanUp();
		m_breakpoints.clear();
		m_breakpoints = null;
		m_ctxt = null;
	}
	
	public void setPendingAdd(int count) { m_pendingAdd = count; }
	public void setPendingDisable(int count) { m_pendingDisable = count; }
	public boolean hasPendingBreakpoints() { return m_pendingAdd > 0 || m_pendingDisable > 0; }
	public boolean hasPendingAdd() { return m_pendingAdd > 0; }
	public boolean hasPendingDisable() { return m_pendingDisable > 0; }

	public boolean hasBreakpoints() { return m_totalCount > 0; }
	public boolean hasBreakpoints(String viewId)
	{
		// Looks up without creating, unlike getBreakpoints, so querying an unknown view adds no
		// entry.
		Breakpoints breakpoints = (Breakpoints)m_breakpoints.get(viewId);
		if (breakpoints != null)
		{
			return breakpoints.getCount() > 0;
		}
		return false;
	}
	
	/**
	 * Appends to the caller's list without clearing it first.
	 */
	public void getAllBreakpoints(ArrayList array)
	{
		Iterator iter = m_breakpoints.values().iterator();
		while (iter.hasNext())
		{
			((Breakpoints)iter.next()).getDescriptors(array);
		}
	}

	public ArrayList getAllBreakpoints()
	{
		ArrayList descriptors = new ArrayList();
		getAllBreakpoints(descriptors);
		return descriptors;
	}
	
	public Breakpoints getBreakpoints(String view)
	{
		Breakpoints breakpoints = (Breakpoints)m_breakpoints.get(view);
		if (breakpoints == null)
		{
			breakpoints = new Breakpoints();
			m_breakpoints.put(view, breakpoints);
		}
		return breakpoints;
	}
	
	public void fireBreakpointEvent(BreakpointEvent event)
	{
		int idx;
		int count = event.getCount();
		Breakpoints breakpoints;
		BreakpointDescriptor descriptor = null;
		String errMsg = null;
		Object args[];
		boolean beep = false;
		int cnt;
		
		// BRK_ADDED and BRK_ADDED_TO_GROUP add, BRK_REMOVED and BRK_REMOVED_FROM_GROUP remove, and
		// BRK_ENABLED and BRK_DISABLED update in place. Only BRK_DISABLED counts down pending
		// disables.
		for (idx = 0; idx < count; idx++)
		{
			descriptor = event.getDescriptorAt(idx);
			breakpoints = (Breakpoints)m_breakpoints.get(descriptor.getViewId());
			// Views are created on demand so that every descriptor has a set to update.
			if (breakpoints == null)
			{
				breakpoints = new Breakpoints();
				m_breakpoints.put(descriptor.getViewId(), breakpoints);
			}

			switch (event.getType())
			{
				case BreakpointEvent.BRK_ADDED:
				case BreakpointEvent.BRK_ADDED_TO_GROUP:
				{
					if (descriptor.isError() == true)
					{
						// Errored descriptors are dropped from the event itself; stepping idx and
						// count back makes the loop revisit the entry that shifted into this slot,
						// so listeners see only the successful ones.
						event.removeDescriptorAt(idx);
						idx--;
						count--;
						if (descriptor.getAddress() == null)
						{
							args = new Object[1];
							args[0] = new Integer(descriptor.getLineNum());
							errMsg = MessageFormat.format(MRI.get("DBG_BREAK_ERROR_FMT"), args);
							m_ctxt.setMessage(errMsg);
						}
						else
						{
							args = new Object[1];
							args[0] = descriptor.getAddress();
							errMsg = MessageFormat.format(MRI.get("DBG_ASM_BREAK_ERROR_FMT"), args);
							m_ctxt.setMessage(errMsg);								
						}

						// Beeps once per event however many descriptors failed, while each failure
						// sets its own message.
						if (beep == false)
						{
							beep = true;
							Toolkit.getDefaultToolkit().beep();
						}
					}
					else
					{
						if ( breakpoints.breakpointExists(descriptor.getLineNum()) )
						{
							// an existing breakpoint is replaced without changing the total count
							breakpoints.put(descriptor);
						}
						else
						{
							breakpoints.put(descriptor);
							m_totalCount++;
						}
					}
					// Pending adds count down for errored descriptors too, so a failed restore
					// still drains the counter.
					if (m_pendingAdd > 0) m_pendingAdd--;
					break;
				}
					
				case BreakpointEvent.BRK_REMOVED:
				case BreakpointEvent.BRK_REMOVED_FROM_GROUP:
				{
					breakpoints.remove(descriptor.getLineNum());
					m_totalCount--;
					break;
				}
				
				case BreakpointEvent.BRK_ENABLED:
				case BreakpointEvent.BRK_DISABLED:
				{
					if (descriptor.isError() == true)
					{
						event.removeDescriptorAt(idx);
						idx--;
						count--;
					}
					else
					{
						breakpoints.put(descriptor);
					}
					if (m_pendingDisable > 0)
					{
						if (event.getType() == BreakpointEvent.BRK_DISABLED) m_pendingDisable--;
					}
					break;
				}
			}
		}
		
		// count now holds only the descriptors left after errors were dropped; when exactly one
		// remains, the actions are updated for that breakpoint.
		if (count == 1)
		{
			m_ctxt.updateBreakpointActions( descriptor );
		}
		else if (m_totalCount == 0)
		{
			// no breakpoints are left
			m_ctxt.updateBreakpointActions();
		}

		cnt = m_listeners.size();
		for (idx = 0; idx < cnt; idx++)
		{
			((BreakpointListener)m_listeners.get(idx)).breakpointChanged(event);
		}
	}

	public void clearBreakpoints(String viewId)
	{
		BreakpointEvent event;
		Breakpoints breakpoints = (Breakpoints)m_breakpoints.get(viewId);
		if (breakpoints != null)
		{
			if ( breakpoints.getCount() > 0)
			{
				// Goes through fireBreakpointEvent so the total drops by this view's count and
				// listeners are told; an unknown or empty view does nothing.
				event = new BreakpointEvent(this, BreakpointEvent.BRK_REMOVED, breakpoints.getDescriptors());
				fireBreakpointEvent(event);
				event.cleanUp();
			}
		}
	}

	public void removeAll()
	{
		LnBrkRmvAllAction action = (LnBrkRmvAllAction)m_ctxt.getAction("rabrk");
		// The prompt is turned off only for this run and turned back on afterwards; the pending
		// counters are then zeroed so hasPendingBreakpoints reports false.
		action.setPrompt(false);
		action.run();
		action.setPrompt(true);
		m_pendingAdd = 0;
		m_pendingDisable = 0;
	}
}
