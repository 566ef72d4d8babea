/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

/**
 * Thrown when a sign-on is refused.
 */
public class AS400SecurityException extends Exception
{
	public AS400SecurityException(String message)
	{
		super(message);
	}
}
