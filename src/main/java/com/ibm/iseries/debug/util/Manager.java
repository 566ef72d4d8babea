package com.ibm.iseries.debug.util;

import java.util.ArrayList;

/**
 * Base of the debugger managers. A manager holds some part of the debugger state and tells its
 * listeners about changes; each subclass fires its own events to the objects in m_listeners.
 */
public abstract class Manager
{
	/**
	 * Holds listeners of any type; adding the same listener twice registers it twice.
	 */
	protected ArrayList m_listeners = new ArrayList();

	/**
	 * Returns the key the manager is registered under in its context.
	 */
	public abstract String getKey();

	/**
	 * Sets the manager up for a new program; subclasses override as needed.
	 */
	public void init()
	{
	}

	/**
	 * Resets the manager's state when the program ends. The listeners stay registered, so
	 * subclasses can still tell them about the clear.
	 */
	public void clear()
	{
	}

	/**
	 * Drops all listeners when the context goes away.
	 */
	public void cleanUp()
	{
		// Only clears the list; subclasses that override cleanUp call this to drop their
		// listeners.
		m_listeners.clear();
	}

	/**
	 * Adds a listener at the end of the list.
	 */
	public void addListener(Object listener)
	{
		m_listeners.add(listener);
	}

	/**
	 * Adds a listener at the front of the list, so it hears events before the others.
	 */
	public void insertListener(Object listener)
	{
		// Index 0 puts it ahead of listeners already added.
		m_listeners.add(0, listener);
	}

	public void removeListener(Object listener)
	{
		// Removes only the first occurrence, so a listener added twice stays registered once.
		m_listeners.remove(listener);
	}
}
