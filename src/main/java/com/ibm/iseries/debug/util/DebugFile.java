package com.ibm.iseries.debug.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A binary file of the debugger (environments, the Debug Manager cache, the password cache).
 * The file starts with the version double, then holds what the owner writes: ints, longs,
 * booleans, strings (modified UTF-8) and byte arrays (an int length, then the bytes).
 * A file is either opened for reading or created for writing, never both.
 */
public class DebugFile
{
	protected DataInputStream m_in = null;
	protected DataOutputStream m_out = null;

	/**
	 * Opens an existing file for reading. The whole file is read into memory, so
	 * readBytesAvailable() tells what is left.
	 */
	public DebugFile(File file) throws IOException
	{
		// Reading the whole file first means available() counts exactly the unread bytes, which a
		// file stream does not promise.
		m_in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		// The version comes first; no reader depends on it yet.
		m_in.readDouble();
	}

	/**
	 * Creates (or replaces) the file for writing, with the version written first.
	 */
	public DebugFile(File file, double version) throws IOException
	{
		// FileOutputStream truncates an existing file as soon as it is opened.
		m_out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		m_out.writeDouble(version);
	}

	/**
	 * Closes the file; a file being written is flushed to disk.
	 */
	public void close()
	{
		try
		{
			// Only one of the streams is set, since each constructor opens just one.
			if (m_in != null)
				m_in.close();
			if (m_out != null)
				m_out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The streams are dropped even when close throws, so a second close does nothing.
		m_in = null;
		m_out = null;
	}

	/**
	 * Returns the number of bytes not yet read.
	 */
	public int readBytesAvailable() throws IOException
	{
		// Only a file opened for reading has m_in; on a file opened for writing this call fails.
		return m_in.available();
	}

	public int readInt() throws IOException { return m_in.readInt(); }
	public long readLong() throws IOException { return m_in.readLong(); }
	public boolean readBoolean() throws IOException { return m_in.readBoolean(); }
	public String readString() throws IOException { return m_in.readUTF(); }

	public byte[] readBytes() throws IOException
	{
		// The length prefix comes first; a negative length throws NegativeArraySizeException and a
		// short file EOFException.
		byte[] data = new byte[m_in.readInt()];
		m_in.readFully(data);
		return data;
	}

	public void writeInt(int value) throws IOException { m_out.writeInt(value); }
	public void writeLong(long value) throws IOException { m_out.writeLong(value); }
	public void writeBoolean(boolean value) throws IOException { m_out.writeBoolean(value); }
	/**
	 * writeUTF allows at most 65535 encoded bytes; a longer string throws UTFDataFormatException.
	 */
	public void writeString(String value) throws IOException { m_out.writeUTF(value); }

	public void writeBytes(byte[] data) throws IOException
	{
		// Length first, then the bytes, in the layout readBytes expects.
		m_out.writeInt(data.length);
		m_out.write(data, 0, data.length);
	}
}
