/*
 * Turns panel actions on variables into server requests sent through the shared debug context, and
 * routes the resulting variable and watch events to the registered VariableListeners. Each request
 * method builds one request object and sends it at once, with no state kept beyond the context.
 * Events answering a particular panel are delivered by matching the listener id against the
 * event's requester id, while general events reach every listener. A variable modification also
 * makes the memory manager refresh its listeners.
 */
package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.event.VariableEvent;
import com.ibm.iseries.debug.event.WatchEvent;
import com.ibm.iseries.debug.listener.VariableListener;
import com.ibm.iseries.debug.request.EvalVarRequest;
import com.ibm.iseries.debug.request.LocalsRequest;
import com.ibm.iseries.debug.request.ModifyVarRequest;
import com.ibm.iseries.debug.request.MonitorsRequest;
import com.ibm.iseries.debug.request.WatchRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Manager;

import java.util.ArrayList;

public class VariableManager extends Manager
{

	protected DebugContext m_ctxt;
	public static final String KEY = "varmgr";

	public VariableManager(DebugContext ctxt)
	{
		m_ctxt = ctxt;
	}

	/**
	 * Cleanup any resources (like objects) being held by this class.
	 */
	public void cleanUp()
	{
		super.cleanUp();
		m_ctxt = null;
	}

	public String getKey()
	{
		return KEY;
	}

	public void requestLocals(String viewId, int lineNum, int varMask)
	{
		LocalsRequest request = new LocalsRequest(viewId, lineNum, varMask);
		m_ctxt.sendRequest(request);
	}

	public void requestMonitors(ArrayList monitors, int varMask)
	{
		// The first arguments passed to these requests are opcodes; for watches, ADD_WATCH adds
		// and RMV_WATCH removes.
		MonitorsRequest request = new MonitorsRequest(MonitorsRequest.UPDATE, varMask, monitors);
		m_ctxt.sendRequest(request);
	}

	/**
	 * requestEval and requestEvals build the same request type, one from a single variable and one
	 * from a list.
	 */
	public void requestEval(int panelId, VariableDescriptor variable, int varMask)
	{
		EvalVarRequest request = new EvalVarRequest(panelId, varMask, variable);
		m_ctxt.sendRequest(request);
	}

	public void requestEvals(int panelId, ArrayList variables, int varMask)
	{
		EvalVarRequest request = new EvalVarRequest(panelId, varMask, variables);
		m_ctxt.sendRequest(request);
	}

	public void requestModify(int panelId, VariableDescriptor variable, String newValue, int varMask)
	{
		ModifyVarRequest request = new ModifyVarRequest(panelId, varMask, variable, newValue);
		m_ctxt.sendRequest(request);
	}

	public void requestWatchAdd(VariableDescriptor variable, int watchNum)
	{
		WatchRequest request = new WatchRequest(WatchRequest.ADD_WATCH, variable, watchNum);
		m_ctxt.sendRequest(request);
	}

	public void requestWatchRmv(VariableDescriptor variable, int watchNum)
	{
		WatchRequest request = new WatchRequest(WatchRequest.RMV_WATCH, variable, watchNum);
		m_ctxt.sendRequest(request);
	}

	/**
	 * Requester-specific types (VARIABLES_AVAILABLE, VARIABLES_EVALED, MONITOR_CREATED) go only to
	 * the first listener whose id matches and then stop. The other types are broadcast to every
	 * listener.
	 */
	public void fireVariableEvent(VariableEvent event)
	{
		// The listener count is read once before the loop.
		int count = m_listeners.size();
		loop: for (int index = 0; index < count; index++)
		{
			VariableListener listener = (VariableListener) m_listeners.get(index);
			switch (event.getType())
			{
			case VariableEvent.VARIABLES_AVAILABLE:
				if (listener.getId() == event.getRequesterId())
				{
					listener.variablesAvailable(event);
					// break loop leaves the whole for loop, so at most one listener gets a
					// requester-specific event; with no matching id, no listener gets it.
					break loop;
				}
				// A plain break only leaves the switch, so the loop goes on to the next listener.
				break;
			case VariableEvent.VARIABLES_EVALED:
				if (listener.getId() == event.getRequesterId())
				{
					listener.variablesEvaled(event);
					break loop;
				}
				break;
			case VariableEvent.VARIABLE_MODIFIED:
				listener.variableModified(event);
				break;
			case VariableEvent.MONITOR_CREATED:
				if (listener.getId() == event.getRequesterId())
				{
					listener.monitorCreated(event);
					break loop;
				}
				break;
			case VariableEvent.REFRESH:
				listener.variablesRefresh(event);
				break;
			case VariableEvent.DISPLAY_MASK:
				listener.displayMaskChanged(event);
				break;
			}
		}

		// A modification can change memory contents, so memory listeners are told to refresh with
		// a MemoryEvent.REFRESH event.
		if (event.getType() == VariableEvent.VARIABLE_MODIFIED)
		{
			MemoryManager memMgr = (MemoryManager) m_ctxt.getManager("memmgr");
			memMgr.fireMemoryEvent(new MemoryEvent(this, MemoryEvent.REFRESH));
		}
	}

	/**
	 * Add, remove and error watch events go to the matching requester only; remove-all
	 * (CLEAR_ALL_WATCHES) is broadcast.
	 */
	public void fireWatchEvent(WatchEvent event)
	{
		// Same dispatch rule as fireVariableEvent: the labelled break stops at the first listener
		// whose id matches.
		int count = m_listeners.size();
		loop: for (int index = 0; index < count; index++)
		{
			VariableListener listener = (VariableListener) m_listeners.get(index);
			switch (event.getType())
			{
			case WatchEvent.WATCH_ADDED:
				if (listener.getId() == event.getRequesterId())
				{
					listener.watchAdded(event);
					break loop;
				}
				break;
			case WatchEvent.WATCH_REMOVED:
				if (listener.getId() == event.getRequesterId())
				{
					listener.watchRemoved(event);
					break loop;
				}
				break;
			case WatchEvent.WATCH_ERROR:
				if (listener.getId() == event.getRequesterId())
				{
					listener.watchError(event);
					break loop;
				}
				break;
			case WatchEvent.CLEAR_ALL_WATCHES:
				listener.allWatchesRemoved(event);
				break;
			}
		}

	}
}
