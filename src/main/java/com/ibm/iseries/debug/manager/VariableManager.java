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

/**
 * Turns variable, watch and monitor operations into server requests and dispatches the results to
 * listeners.
 */
public class VariableManager extends Manager
{

	protected DebugContext m_ctxt;
	public static final String KEY = "varmgr";

	public VariableManager(DebugContext debugcontext)
	{
		m_ctxt = debugcontext;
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

	public void requestLocals(String s, int i, int j)
	{
		LocalsRequest localsrequest = new LocalsRequest(s, i, j);
		m_ctxt.sendRequest(localsrequest);
	}

	public void requestMonitors(ArrayList arraylist, int i)
	{
		// The first arguments passed to these requests are opcodes; for watches, ADD_WATCH adds
		// and RMV_WATCH removes.
		MonitorsRequest monitorsrequest = new MonitorsRequest(MonitorsRequest.UPDATE, i, arraylist);
		m_ctxt.sendRequest(monitorsrequest);
	}

	public void requestEval(int i, VariableDescriptor variabledescriptor, int j)
	{
		EvalVarRequest evalvarrequest = new EvalVarRequest(i, j, variabledescriptor);
		m_ctxt.sendRequest(evalvarrequest);
	}

	public void requestEvals(int i, ArrayList arraylist, int j)
	{
		EvalVarRequest evalvarrequest = new EvalVarRequest(i, j, arraylist);
		m_ctxt.sendRequest(evalvarrequest);
	}

	public void requestModify(int i, VariableDescriptor variabledescriptor, String s, int j)
	{
		ModifyVarRequest modifyvarrequest = new ModifyVarRequest(i, j, variabledescriptor, s);
		m_ctxt.sendRequest(modifyvarrequest);
	}

	public void requestWatchAdd(VariableDescriptor variabledescriptor, int i)
	{
		WatchRequest watchrequest = new WatchRequest(WatchRequest.ADD_WATCH, variabledescriptor, i);
		m_ctxt.sendRequest(watchrequest);
	}

	public void requestWatchRmv(VariableDescriptor variabledescriptor, int i)
	{
		WatchRequest watchrequest = new WatchRequest(WatchRequest.RMV_WATCH, variabledescriptor, i);
		m_ctxt.sendRequest(watchrequest);
	}

	/**
	 * Requester-specific types (VARIABLES_AVAILABLE, VARIABLES_EVALED, MONITOR_CREATED) go only to
	 * the first listener whose id matches and then stop. The other types are broadcast to every
	 * listener.
	 */
	public void fireVariableEvent(VariableEvent variableevent)
	{
		int i = m_listeners.size();
		loop: for (int j = 0; j < i; j++)
		{
			VariableListener variablelistener = (VariableListener) m_listeners.get(j);
			switch (variableevent.getType())
			{
			case VariableEvent.VARIABLES_AVAILABLE:
				if (variablelistener.getId() == variableevent.getRequesterId())
				{
					variablelistener.variablesAvailable(variableevent);
					break loop;
				}
				break;
			case VariableEvent.VARIABLES_EVALED:
				if (variablelistener.getId() == variableevent.getRequesterId())
				{
					variablelistener.variablesEvaled(variableevent);
					break loop;
				}
				break;
			case VariableEvent.VARIABLE_MODIFIED:
				variablelistener.variableModified(variableevent);
				break;
			case VariableEvent.MONITOR_CREATED:
				if (variablelistener.getId() == variableevent.getRequesterId())
				{
					variablelistener.monitorCreated(variableevent);
					break loop;
				}
				break;
			case VariableEvent.REFRESH:
				variablelistener.variablesRefresh(variableevent);
				break;
			case VariableEvent.DISPLAY_MASK:
				variablelistener.displayMaskChanged(variableevent);
				break;
			}
		}

		// A modification can change memory contents, so memory listeners are told to refresh with
		// a MemoryEvent.REFRESH event.
		if (variableevent.getType() == VariableEvent.VARIABLE_MODIFIED)
		{
			MemoryManager memorymanager = (MemoryManager) m_ctxt.getManager("memmgr");
			memorymanager.fireMemoryEvent(new MemoryEvent(this, MemoryEvent.REFRESH));
		}
	}

	/**
	 * Add, remove and error watch events go to the matching requester only; remove-all
	 * (CLEAR_ALL_WATCHES) is broadcast.
	 */
	public void fireWatchEvent(WatchEvent watchevent)
	{
		int i = m_listeners.size();
		loop: for (int j = 0; j < i; j++)
		{
			VariableListener variablelistener = (VariableListener) m_listeners.get(j);
			switch (watchevent.getType())
			{
			case WatchEvent.WATCH_ADDED:
				if (variablelistener.getId() == watchevent.getRequesterId())
				{
					variablelistener.watchAdded(watchevent);
					break loop;
				}
				break;
			case WatchEvent.WATCH_REMOVED:
				if (variablelistener.getId() == watchevent.getRequesterId())
				{
					variablelistener.watchRemoved(watchevent);
					break loop;
				}
				break;
			case WatchEvent.WATCH_ERROR:
				if (variablelistener.getId() == watchevent.getRequesterId())
				{
					variablelistener.watchError(watchevent);
					break loop;
				}
				break;
			case WatchEvent.CLEAR_ALL_WATCHES:
				variablelistener.allWatchesRemoved(watchevent);
				break;
			}
		}

	}
}
