/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

/**
 * A sign-on to a system over secure connections. The stand-in host's command port is the same
 * for both, so it behaves as AS400.
 */
public class SecureAS400 extends AS400
{
	public SecureAS400(String system, String user, char[] password)
	{
		super(system, user, password);
	}

	public SecureAS400(String system, String user, char[] password, char[] additionalAuthenticationFactor)
	{
		super(system, user, password, additionalAuthenticationFactor);
	}
}
