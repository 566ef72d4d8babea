/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes characters to a stream as host (EBCDIC) bytes in the given CCSID, using the JDK's IBM
 * charsets (CCSID 37 is IBM037).
 */
public class ConvTableWriter extends OutputStreamWriter
{
	public ConvTableWriter(OutputStream out, int ccsid) throws UnsupportedEncodingException
	{
		// Only JDK IBMnnn charsets, unlike JTOpen's tables.
		super(out, "IBM" + (ccsid < 100 ? "0" : "") + ccsid);
	}
}
