package com.ibm.iseries.debug.util;

import java.io.IOException;

/**
 * An element that is read from packets and written into requests in the wire format.
 */
public interface RequestPacketElement
{
	/**
	 * Reads the element from a packet in the same format that write sends.
	 */
	public void read(CommLink commLink) throws IOException;
	/**
	 * Must count exactly the bytes that write sends.
	 */
	public int writeSize(CommLink commLink);
	public void write(CommLink commLink) throws IOException;
}
