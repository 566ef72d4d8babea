// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocket;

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
		m_secure = socket instanceof SSLSocket;
	}

	public void run()
	{
		try
		{
			m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
			// no seed in the header: a PASE debugger connecting straight to a forked process (-svrPort), all ASCII
			m_unicode = readClientHeader();
			writeHeader();
			m_out.writeInt(0);	// MFA not enabled
			m_out.flush();
			signon();
			if (!m_unicode)
			{
				m_session = m_host.takeFork();
				if (m_session == null)
				{
					return;
				}
				((PaseSession)m_session).attachForked(this);
			}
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
					case 527:
						// start debug server: the hub relays the connection to an ILE (500) or a PASE (527) debug server
						DebugSession session = type == 500 ? (DebugSession)new IleSession(m_host, this) : new PaseSession(m_host, this);
						m_session = session;
						writeHeader();
						m_out.flush();
						readClientHeader();
						session.startServer(in);
						break;
					case 1:
					case 2:
						// register/deregister users: a Debug Manager
						m_session = new ManagerSession(m_host, this);
						m_session.request(type, in);
						break;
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

	/** The client's header (version, size, name, address, seed); false when it has no seed (ASCII). */
	private boolean readClientHeader() throws IOException
	{
		m_in.readDouble();
		byte[] header = new byte[m_in.readInt()];
		m_in.readFully(header);
		Wire.In in = new Wire.In(header, false);
		in.bytes();
		in.bytes();
		return in.more();
	}

	/** The host's header; in ASCII mode without password type and seed. */
	private void writeHeader() throws IOException
	{
		byte[] seed = new byte[8];
		new SecureRandom().nextBytes(seed);
		Wire.Out out = new Wire.Out(m_unicode);
		// The system name sent is always LOCALHOST, not the name of the system the client reached,
		// as an IBM i host would send.
		out.f64(VERSION).str("LOCALHOST").str(m_socket.getLocalAddress().getHostAddress());
		m_out.write((m_unicode ? out.i32(m_host.m_pwType).bytes(seed) : out).toByteArray());
	}

	/** The sign-on: user, password type and substitute (and TOTP); any substitute is accepted. */
	private void signon() throws IOException
	{
		byte[] msg = new byte[m_in.readInt()];
		m_in.readFully(msg);
		m_user = new Wire.In(msg, m_unicode).str().toUpperCase();
		// Any password or substitute is answered 0 (signed on) without a check; an IBM i host
		// checks the user profile's password and refuses a wrong one.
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

	/** The hub port the client reached (where a forked process's debugger connects too). */
	public int getLocalPort()
	{
		return m_socket.getLocalPort();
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
