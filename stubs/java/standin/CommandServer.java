// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The command port (4028), where the replacement client library (stubs/java/com/ibm/as400/access)
 * runs commands and reads message files. UTF-8 lines, one request per connection:
 * <pre>
 *   CMD command text                       -> MSG id\ttext\thelp lines, then OK or FAIL
 *   MSGF message file path\tid\thex data   -> MSG id\ttext\thelp, or NOTFOUND
 * </pre>
 * Tabs and newlines inside a text or help are written as \t and \n.
 */
public class CommandServer extends Thread
{
	public static final int PORT = 4028;

	private StandinHost m_host;
	private ServerSocket m_server;

	public CommandServer(StandinHost host) throws IOException
	{
		m_host = host;
		m_server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Socket socket = m_server.accept();
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
					String line = in.readLine();
					if (line != null && line.startsWith("CMD "))
					{
						Vector msgs = new Vector();
						boolean ok = m_host.runCommand(line.substring(4), msgs);
						for (int i = 0; i < msgs.size(); i++)
						{
							out.write(msgLine((String[])msgs.get(i)));
						}
						out.write(ok ? "OK\n" : "FAIL\n");
					}
					else if (line != null && line.startsWith("MSGF "))
					{
						String[] f = line.substring(5).split("\t", -1);
						Messages.Msg msg = m_host.m_data.m_messages.find(f[0], f[1]);
						byte[] data = Storage.unhex(f.length > 2 ? f[2] : "");
						if (msg == null || data == null)
						{
							out.write("NOTFOUND\n");
						}
						else
						{
							String[] text = Messages.substitute(msg, data);
							out.write(msgLine(new String[] { msg.m_id, text[0], text[1] }));
						}
					}
					out.flush();
				}
				finally
				{
					socket.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static String msgLine(String[] msg)
	{
		return "MSG " + msg[0] + "\t" + escape(msg[1]) + "\t" + escape(msg[2]) + "\n";
	}

	private static String escape(String text)
	{
		return text.replace("\t", "\\t").replace("\n", "\\n");
	}
}
