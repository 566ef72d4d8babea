/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads characters from a stream of host (EBCDIC) bytes in the given CCSID, using the JDK's IBM
 * charsets (CCSID 37 is IBM037).
 */
public class ConvTableReader extends InputStreamReader
{
	private int m_ccsid;

	public ConvTableReader(InputStream in, int ccsid) throws UnsupportedEncodingException
	{
		// Only JDK IBMnnn charsets work here, unlike JTOpen's own tables.
		super(in, "IBM" + (ccsid < 100 ? "0" : "") + ccsid);
		m_ccsid = ccsid;
	}

	/**
	 * Reads up to the given number of characters; returns null at the end of the stream.
	 */
	public String read(int length) throws IOException
	{
		char[] chars = new char[length];
		int count = read(chars, 0, length);
		if (count < 0)
			return null;
		return new String(chars, 0, count);
	}

	public int getCcsid()
	{
		return m_ccsid;
	}
}
