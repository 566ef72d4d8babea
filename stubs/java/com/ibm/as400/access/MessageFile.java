/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.util.Vector;

/**
 * A message file on the host, such as /QSYS.LIB/QCPFMSG.MSGF.
 */
public class MessageFile
{
	private AS400 m_system;
	private String m_path;

	public MessageFile(AS400 system, String path)
	{
		m_system = system;
		m_path = path;
	}

	/**
	 * Returns the message with the substitution data put into its text and help, or null if the
	 * host does not have it. Throws an IOException if the host cannot be reached.
	 */
	public AS400Message getMessage(String id, byte[] substitutionData) throws IOException
	{
		StringBuffer hex = new StringBuffer();
		if (substitutionData != null) {
			for (int i = 0; i < substitutionData.length; i++) {
				hex.append(String.format("%02X", substitutionData[i]));
			}
		}

		Vector lines = m_system.request("MSGF " + m_path + "\t" + id + "\t" + hex);

		if (lines.size() > 0 && ((String)lines.get(0)).startsWith("MSG "))
			return new AS400Message((String)lines.get(0));
		return null;
	}
}
