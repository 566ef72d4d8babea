package com.ibm.iseries.debug.util;

import java.io.IOException;

/**
 * A request sent over a CommLink: the type, then the size, then the data written by write.
 */
public interface Request
{
	/**
	 * The type goes out first, ahead of the size and the data that write sends.
	 */
	public int getType();
	/**
	 * Must count exactly the bytes that write sends.
	 */
	public int writeSize(CommLink commLink);
	public void write(CommLink commLink) throws IOException;
	public void cleanUp();
}
