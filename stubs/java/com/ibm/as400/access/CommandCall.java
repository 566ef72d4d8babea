/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.util.Vector;

/**
 * Runs a command on the host and keeps the messages it sent.
 */
public class CommandCall
{
	private AS400 m_system;
	private AS400Message[] m_messages = new AS400Message[0];

	public CommandCall(AS400 system)
	{
		m_system = system;
	}

	/**
	 * Runs the command. Returns true if the host reports success; throws an IOException
	 * (ConnectException when nothing answers) if the host cannot be reached.
	 */
	public boolean run(String command) throws IOException
	{
		// Unlike JTOpen's run, no AS400SecurityException or ErrorCompletingRequestException comes
		// from here.
		m_messages = new AS400Message[0];

		Vector lines = m_system.request("CMD " + command);

		Vector messages = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String)lines.get(i);
			if (line.startsWith("MSG "))
				messages.add(new AS400Message(line));
		}
		m_messages = (AS400Message[])messages.toArray(new AS400Message[messages.size()]);

		return (lines.size() > 0 && lines.get(lines.size() - 1).equals("OK"));
	}

	/**
	 * Returns the messages of the last run.
	 */
	public AS400Message[] getMessageList()
	{
		return m_messages;
	}
}
