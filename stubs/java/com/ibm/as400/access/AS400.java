/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * A sign-on to a system. Commands and messages are asked of the stand-in host over a line
 * protocol on its command port (4028, or the system property "standin.cmdport").
 */
public class AS400
{
	private String m_system;
	private String m_user;
	private char[] m_password;
	private Vector m_sockets = new Vector();

	public AS400(String system, String user, char[] password)
	{
		m_system = system;
		m_user = user;
		m_password = password;
	}

	/**
	 * The stand-in host does not check the additional authentication factor.
	 */
	public AS400(String system, String user, char[] password, char[] additionalAuthenticationFactor)
	{
		this(system, user, password);
	}

	/**
	 * Checks the sign-on: the system name must resolve and the user and password must not be empty.
	 */
	public void validateSignon() throws AS400SecurityException, IOException
	{
		// Throws UnknownHostException for a name that does not resolve.
		InetAddress.getByName(m_system);

		// Any non-empty password passes here; JTOpen checks it against the system's sign-on
		// server.
		if (m_user == null || m_user.length() == 0 || m_password == null || m_password.length == 0)
			throw new AS400SecurityException("Password or user ID is not set.");
	}

	/**
	 * Fixed at 37 here; JTOpen's asks the system for its job's CCSID.
	 */
	public int getCcsid()
	{
		return 37;
	}

	/**
	 * Closes the connections of requests still open.
	 */
	public void disconnectAllServices()
	{
		Object[] sockets = m_sockets.toArray();
		for (int i = 0; i < sockets.length; i++) {
			try {
				((Socket)sockets[i]).close();
			}
			catch (IOException e) {
			}
		}
		m_sockets.clear();
	}

	/**
	 * Sends one request line to the host's command port and returns the lines of the answer
	 * (read to the end of the stream).
	 */
	Vector request(String line) throws IOException
	{
		Socket socket = new Socket(m_system, Integer.getInteger("standin.cmdport", 4028).intValue());
		m_sockets.add(socket);
		try {
			OutputStream out = socket.getOutputStream();
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			Vector lines = new Vector();
			String answer;
			while ((answer = in.readLine()) != null)
				lines.add(answer);
			return lines;
		}
		finally {
			m_sockets.remove(socket);
			socket.close();
		}
	}
}
