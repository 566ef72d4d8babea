// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The debug hub's wire primitives, big-endian as the client's CommLink writes and reads them:
 * i32, f64, strings (i32 byte count + UTF-16BE, or + single bytes in the PASE debugger's ASCII
 * mode) and byte arrays (i32 count + bytes). In reads a request body (or the socket during the
 * handshake); Out builds a packet body or a raw header.
 */
public class Wire
{
	//=============================================================
	// In
	//=============================================================
	public static class In
	{
		private DataInputStream m_in;
		private boolean m_unicode;

		public In(DataInputStream in, boolean unicode)
		{
			m_in = in;
			m_unicode = unicode;
		}

		public In(byte[] body, boolean unicode)
		{
			this(new DataInputStream(new ByteArrayInputStream(body)), unicode);
		}

		public int i32() throws IOException
		{
			return m_in.readInt();
		}

		public double f64() throws IOException
		{
			return m_in.readDouble();
		}

		public byte[] bytes() throws IOException
		{
			byte[] data = new byte[m_in.readInt()];
			m_in.readFully(data);
			return data;
		}

		public String str() throws IOException
		{
			return m_unicode ? new String(bytes(), StandardCharsets.UTF_16BE) : astr();
		}

		public String astr() throws IOException
		{
			return new String(bytes(), StandardCharsets.UTF_8);
		}

		/** True while a request body has bytes left (optional trailing fields). */
		public boolean more() throws IOException
		{
			return m_in.available() > 0;
		}
	}

	//=============================================================
	// Out
	//=============================================================
	public static class Out
	{
		private ByteArrayOutputStream m_buf = new ByteArrayOutputStream();
		private DataOutputStream m_out = new DataOutputStream(m_buf);
		private boolean m_unicode;

		public Out(boolean unicode)
		{
			m_unicode = unicode;
		}

		public Out i32(int value) throws IOException
		{
			m_out.writeInt(value);
			return this;
		}

		public Out f64(double value) throws IOException
		{
			m_out.writeDouble(value);
			return this;
		}

		public Out bytes(byte[] data) throws IOException
		{
			m_out.writeInt(data.length);
			m_out.write(data);
			return this;
		}

		public Out str(String text) throws IOException
		{
			return m_unicode ? bytes(text.getBytes(StandardCharsets.UTF_16BE)) : astr(text);
		}

		public Out astr(String text) throws IOException
		{
			return bytes(text.getBytes(StandardCharsets.UTF_8));
		}

		/** Appends another body (a list whose count is written first). */
		public Out raw(Out other) throws IOException
		{
			m_out.write(other.toByteArray());
			return this;
		}

		public byte[] toByteArray()
		{
			return m_buf.toByteArray();
		}
	}
}
