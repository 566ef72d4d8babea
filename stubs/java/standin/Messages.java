// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's message files, read from messages.txt. A message has an id, a severity, the field
 * formats of its substitution data, a text and a help, both with &1, &2 ... placeholders.
 * Replacement data is laid out from the formats (EBCDIC for characters) the way the client
 * receives it in an ISeriesMessage, and substitution reads it back through the same formats.
 */
public class Messages
{
	public static class Msg
	{
		public String m_id;
		public String m_lib;
		public String m_file;
		public int m_severity;
		public String[] m_formats;
		public String m_text;
		public String m_help;
	}

	private Vector m_msgs = new Vector();

	/**
	 * Reads the lines of messages.txt: "file LIB/NAME" starts a message file, then each
	 * message is "ID | severity | formats | text | help".
	 */
	public Messages(Vector lines)
	{
		String lib = "QSYS";
		String file = "QCPFMSG";
		for (int i = 0; i < lines.size(); i++)
		{
			String line = ((String)lines.get(i)).trim();
			if (line.length() == 0 || line.startsWith("#"))
			{
				continue;
			}
			if (line.startsWith("file "))
			{
				String[] name = line.substring(5).trim().split("/");
				lib = name[0].toUpperCase();
				file = name[1].toUpperCase();
				continue;
			}
			String[] parts = line.split("\\|", -1);
			Msg msg = new Msg();
			msg.m_id = parts[0].trim();
			msg.m_lib = lib;
			msg.m_file = file;
			msg.m_severity = Integer.parseInt(parts[1].trim());
			msg.m_formats = parts[2].trim().length() == 0 ? new String[0] : parts[2].trim().split("\\s*,\\s*");
			msg.m_text = parts[3].trim();
			msg.m_help = parts.length > 4 ? parts[4].trim() : "";
			m_msgs.add(msg);
		}
	}

	/** A message of QSYS/QCPFMSG, the file the host's own messages come from. */
	public Msg get(String id)
	{
		return find("QSYS", "QCPFMSG", id);
	}

	/**
	 * A message by the path the client library names, e.g. /QSYS.LIB/QCPFMSG.MSGF or
	 * /QSYS.LIB/MYLIB.LIB/MYMSGS.MSGF; library %LIBL% searches every library.
	 */
	public Msg find(String path, String id)
	{
		String[] parts = path.toUpperCase().split("/");
		String file = parts[parts.length - 1];
		file = file.endsWith(".MSGF") ? file.substring(0, file.length() - 5) : file;
		String lib = "QSYS";
		if (parts.length > 2 && parts[parts.length - 2].endsWith(".LIB") && !parts[parts.length - 2].equals("QSYS.LIB"))
		{
			lib = parts[parts.length - 2].substring(0, parts[parts.length - 2].length() - 4);
		}
		return find(lib, file, id);
	}

	private Msg find(String lib, String file, String id)
	{
		for (int i = 0; i < m_msgs.size(); i++)
		{
			Msg msg = (Msg)m_msgs.get(i);
			// With %LIBL% the first match in messages.txt order wins, whereas IBM i searches the
			// job's library list in its order.
			if (msg.m_id.equals(id) && msg.m_file.equals(file) && (lib.equals("%LIBL%") || msg.m_lib.equals(lib)))
			{
				return msg;
			}
		}
		return null;
	}

	/** Lays the values out as the message's substitution data. */
	public static byte[] data(Msg msg, Object[] values) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < msg.m_formats.length && i < values.length; i++)
		{
			// In this stub, formats other than *CHAR, *VARY, *BIN and *DEC (such as *HEX or *UBIN,
			// which IBM i accepts) add no bytes.
			String[] f = msg.m_formats[i].split("\\s+");
			String value = String.valueOf(values[i]);
			if (f[0].equals("*CHAR"))
			{
				out.write(Storage.ebcdic(value, Integer.parseInt(f[1])));
			}
			else if (f[0].equals("*VARY"))
			{
				byte[] text = value.getBytes(Storage.EBCDIC);
				out.write(Storage.binary(text.length, Integer.parseInt(f[1])));
				out.write(text);
			}
			else if (f[0].equals("*BIN"))
			{
				out.write(Storage.binary(Long.parseLong(value), Integer.parseInt(f[1])));
			}
			else if (f[0].equals("*DEC"))
			{
				out.write(Storage.packed(new BigDecimal(value), Integer.parseInt(f[1]), Integer.parseInt(f[2])));
			}
		}
		return out.toByteArray();
	}

	/** The text and the help with &n replaced by the n-th field of the substitution data. */
	public static String[] substitute(Msg msg, byte[] data)
	{
		String[] values = new String[msg.m_formats.length];
		int pos = 0;
		for (int i = 0; i < values.length; i++)
		{
			String[] f = msg.m_formats[i].split("\\s+");
			int len = Integer.parseInt(f[1]);
			values[i] = "";
			if (f[0].equals("*VARY") && pos + len <= data.length)
			{
				int count = (int)Storage.unbinary(data, pos, len);
				pos += len;
				len = Math.min(count, data.length - pos);
				values[i] = new String(data, pos, len, Storage.EBCDIC);
			}
			else if (f[0].equals("*DEC"))
			{
				len = len / 2 + 1;
				if (pos + len <= data.length)
				{
					values[i] = Storage.unpacked(data, pos, len, Integer.parseInt(f[2]));
				}
			}
			else if (pos + len <= data.length)
			{
				values[i] = f[0].equals("*BIN") ? String.valueOf(Storage.unbinary(data, pos, len))
					: Storage.stripRight(new String(data, pos, len, Storage.EBCDIC));
			}
			pos += len;
		}
		return new String[] { fill(msg.m_text, values), fill(msg.m_help, values) };
	}

	private static String fill(String text, String[] values)
	{
		StringBuffer buf = new StringBuffer();
		Matcher m = Pattern.compile("&(\\d+)").matcher(text);
		while (m.find())
		{
			int n = Integer.parseInt(m.group(1));
			// IBM i help formatting codes such as &N, &P and &B are left in the text unchanged by
			// this stub.
			m.appendReplacement(buf, Matcher.quoteReplacement(n >= 1 && n <= values.length ? values[n - 1] : ""));
		}
		m.appendTail(buf);
		return buf.toString();
	}
}
