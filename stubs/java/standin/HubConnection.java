package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * One client connection to the debug hub, as CommLink.connect and relay run it: the client's
 * connect header, the host's header (version, system, address, password type, seed) and the
 * MFA flag, the sign-on (read and accepted), then framed requests (i32 type, i32 size, body).
 * The first request picks the session; 500 also makes the hub relay the connection to a debug
 * server, which repeats the header exchange. Packets go out as i32 type, i32 length, body.
 */
public class HubConnection implements Runnable
{
	/** Above 7.6: MFA flag after the first header, no second sign-on; 7.5003+: heart beat. */
	public static final double VERSION = 7.60001;

	private StandinHost m_host;
	private Socket m_socket;
	private DataInputStream m_in;
	private DataOutputStream m_out;
	private boolean m_unicode = true;
	private boolean m_secure = false;
	private String m_user = "";
	private Session m_session;

	public HubConnection(StandinHost host, Socket socket)
	{
		m_host = host;
		m_socket = socket;
	}

	public void run()
	{
		try
		{
			m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
			readClientHeader();
			writeHeader();
			m_out.writeInt(0);	// MFA not enabled
			m_out.flush();
			signon();
			while (true)
			{
				int type = m_in.readInt();
				byte[] body = new byte[m_in.readInt()];
				m_in.readFully(body);
				Wire.In in = new Wire.In(body, m_unicode);
				if (m_session != null)
				{
					m_session.request(type, in);
					continue;
				}
				switch (type)
				{
					case 500:
						// start debug server: the hub relays the connection to an ILE debug server
						IleSession session = new IleSession(m_host, this);
						m_session = session;
						writeHeader();
						m_out.flush();
						readClientHeader();
						session.startServer(in);
						break;
					// 527 (the PASE debugger's start server, STANDIN.md section 4) and 1, 2 (the Debug
					// Manager's register/deregister users, section 5) are added here with their sessions.
					default:
						System.out.println("standin: first request " + type + " not handled");
						break;
				}
			}
		}
		catch (IOException e)
		{
			// the client closed the connection
		}
		finally
		{
			if (m_session != null)
			{
				m_session.closed();
			}
			try
			{
				m_socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void readClientHeader() throws IOException
	{
		m_in.readDouble();
		m_in.readFully(new byte[m_in.readInt()]);
	}

	private void writeHeader() throws IOException
	{
		byte[] seed = new byte[8];
		new SecureRandom().nextBytes(seed);
		Wire.Out out = new Wire.Out(true);
		out.f64(VERSION).str("LOCALHOST").str(m_socket.getLocalAddress().getHostAddress()).i32(m_host.m_pwType).bytes(seed);
		m_out.write(out.toByteArray());
	}

	/** The sign-on: user, password type and substitute (and TOTP); any substitute is accepted. */
	private void signon() throws IOException
	{
		byte[] msg = new byte[m_in.readInt()];
		m_in.readFully(msg);
		m_user = new Wire.In(msg, true).str().toUpperCase();
		m_out.writeInt(0);
		m_out.flush();
	}

	public String getUser()
	{
		return m_user;
	}

	public boolean isSecure()
	{
		return m_secure;
	}

	/** Strings after the handshake: UTF-16 (true) or the PASE debugger's ASCII mode (false). */
	public void setUnicode(boolean unicode)
	{
		m_unicode = unicode;
	}

	/** A new packet body in the connection's string mode. */
	public Wire.Out packet()
	{
		return new Wire.Out(m_unicode);
	}

	public synchronized void send(int type, Wire.Out body) throws IOException
	{
		byte[] data = body.toByteArray();
		m_out.writeInt(type);
		m_out.writeInt(data.length);
		m_out.write(data);
		m_out.flush();
	}
}
