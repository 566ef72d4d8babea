/*
 * Maintains one socket link to a debug host in one of three ways: dialing out (connect), waiting
 * on a local server socket (accept), or redoing the handshake over streams already open (relay).
 * Each way exchanges connect headers and signs on through PasswordSecurity. On success, m_status
 * becomes CONNECTED and CommLinkThread can be started; it reads type/length-framed packets, hands
 * them to the PacketInflater and broadcasts every packet except heart-beat replies to listeners.
 * HeartBeatThread sends periodic beats and shares m_heartWaitCount with the reader to notice a
 * silent host. Status changes reach listeners through fireCommLinkEvent. The read and write
 * helpers fix the wire format: big-endian primitives, int length prefixes and two-byte-per-char
 * strings.
 */
package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.packet.DebuggerPacket;
import com.ibm.iseries.debug.request.HeartBeatRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Socket based communication link to the debug host.
 * 
 * CommLinkThread reads from the underlying socket DataInputStream
 * and decodes packets through a registered PacketInflater. Heart beat
 * packets are consumed; all other packets are broadcast to listeners.
 */
public class CommLink
{
	/**
	 * The number of outstanding heart beat responses tolerated before
	 * the connection is reported as dropped.
	 */
	static final long HEART_BEAT_MAX_WAIT_COUNT = 5; // 5
	
	/**
	 * The maximum amount of time (in milliseconds) that the client will 
	 * wait before sending out the next heart beat.
	 */
	static final long HEART_BEAT_TIMEOUT        = 1*60*1000; // 1 min
	
	//=============================================================
	// Class data members
	//=============================================================
	public static final double DATA_VERSION = 7.60001;

	//=============================================================
	// Status constants
	//=============================================================
	public static final int FAILED         = -1;
	/**
	 * Status values stored in m_status and used as CommLinkEvent types; CLOSED is 0, which matches
	 * the initial m_status.
	 */
	public static final int CONNECTING     =  1;
	public static final int CONNECTED      =  2;
	public static final int CLOSING        =  3;
	public static final int CLOSED         =  0;
	public static final int DROPPED        =  4;
	public static final int ACCEPTING      =  5;
	public static final int ACCEPTED       =  6;
	public static final int CANCELED       =  7;
	public static final int PORT_NOT_MAPPED = 8;
	/**
	 * Marks an event that carries a packet rather than a status change; fireCommLinkEvent routes
	 * on this value.
	 */
	public static final int DEBUG_PACKET   =  9;
	public static final int AUTH_FAILED    = 10;
	public static final int UNREACHABLE    = 11;
	public static final int REFUSED        = 12;
	
	//=============================================================
	// GUI/OS neutral primitive sizes
	//=============================================================
	public static final int DOUBLE_SIZE = 8;
	public static final int FLOAT_SIZE  = 4;
	public static final int LONG_SIZE   = 4;
	/**
	 * INT_SIZE is the width of every length prefix counted by the writeSize helpers.
	 */
	public static final int INT_SIZE    = 4;
	public static final int SHORT_SIZE  = 2;
	public static final int BYTE_SIZE   = 1;
	
	//=============================================================
	// flags for prepareSignon
	//=============================================================
	public static final int SIGNON_PROVIDED    = 0;
	/**
	 * Results of prepareSignon: connect continues only on SIGNON_PROVIDED and treats each of these
	 * other values as a cancel.
	 */
	public static final int SIGNON_INVALID     = 1;
	public static final int SIGNON_CANCELED    = 2;
	public static final int SIGNON_COMM_ERROR  = 3;
	
	
	//=============================================================
	// Class constants
	//=============================================================
	protected static final String NON_SECURE_PORT_SERVICE = "as-debug";
	protected static final String SECURE_PORT_SERVICE = "as-debug-s";
	
	/**
	 * Fallback ports used by getPortNumber when PortMap reports -1 for the matching service name.
	 */
	protected static final int NON_SECURE_PORT = 4026;
	protected static final int SECURE_PORT = 4027;
	
	/**
	 * Values of m_mfaSysEnabled as read from the host by readConnectMFA; isMFAEnabled compares
	 * against ADLSGNFAC_ENABLED.
	 */
	protected static final int ADLSGNFAC_DISABLED = 0;
	protected static final int ADLSGNFAC_ENABLED  = 1;

	
	//=============================================================
	// Class data members
	//=============================================================
	protected static double s_dataVersion = CommLink.DATA_VERSION;
	
	
	//=============================================================
	// Instance data members
	//=============================================================
	protected DebugWindow m_dbgWnd = null;
	/**
	 * Starts at this client's own version, but readConnectHeader overwrites it with the host's
	 * value, so isMFASupported reflects the peer once headers are exchanged.
	 */
	protected double      m_dataVersion = CommLink.DATA_VERSION;
	
	protected String  m_user = "";
	protected String  m_system = "";
	protected String  m_totp = "";
	protected String  m_ip   = "";
	/**
	 * -1 until set; connect replaces it with the port chosen by getPortNumber, and the listening
	 * constructor with the server socket's bound port.
	 */
	protected int     m_port = -1;
	
	/**
	 * Eight-byte seeds. writeConnectHeader refills the client seed with SecureRandom bytes every
	 * time it runs, and readConnectHeader fills the server seed in place from the host's header.
	 */
	protected byte[]  m_clientSeed = new byte[8];
	protected byte[]  m_serverSeed = new byte[8];
	protected int	  m_pwType = 0;
	
	protected ServerSocket    m_serverSocket = null;
	protected Socket          m_socket = null;
	protected DataInputStream m_in     = null;
	protected DataOutputStream m_out    = null;
	
	protected CommLinkThread  m_thread = null;
	protected HeartBeatThread m_heartBeatThread = null;
	
	/**
	 * Listeners are notified in insertion order; duplicates are allowed and each copy is notified.
	 */
	protected Vector          m_listeners = new Vector();
	protected int             m_status    = CLOSED;
	protected PacketInflater  m_inflater  = null;
	
	/**
	 * Beats sent without a matching reply: HeartBeatThread increments it after each send, and
	 * CommLinkThread decrements it for each heart-beat packet. The same object is the monitor that
	 * HeartBeatThread waits on and close notifies.
	 */
	protected AtomicInteger   m_heartWaitCount = new AtomicInteger(0);
	
	protected boolean m_secure = false;
	/**
	 * -1 until setAllowNonSecureConnections sets it to 0; nothing here resets it, so once the user
	 * accepts a plain connection, later connects on this instance skip the prompt.
	 */
	protected int     m_allowNonSecure = -1;
	/**
	 * TLS_USER_SETTING means defer to Util.secureConnectionPreference; see getSecurePreference.
	 */
	protected int     m_overrideSecurePreference = PreferencesSecurityPage.TLS_USER_SETTING;
	
	protected int     m_mfaSysEnabled = ADLSGNFAC_DISABLED;
	
	//=============================================================
	// Debug Data
	//=============================================================
	public static boolean TRACE = false;
	
	
	//=============================================================
	// Constructor
	//=============================================================
	public CommLink(DebugWindow dbgWnd, String user, int port, PacketInflater inflater)
		throws IOException
	{
		// Listening form, which binds a local server socket for accept. With port 0 the system
		// picks a free port, which is why m_port is read back from getLocalPort instead of being
		// copied from the argument.
		m_dbgWnd  = dbgWnd;
		m_inflater = inflater;
		m_user = Util.upper(user);
		m_serverSocket = new ServerSocket(port);
		m_port = m_serverSocket.getLocalPort();
	}
	
	public CommLink(DebugWindow dbgWnd, String system, String user, int port, PacketInflater inflater)
		throws UnknownHostException
	{
		// Dialing form: the host name is resolved here, so an unknown host fails in the
		// constructor rather than in connect.
		m_dbgWnd  = dbgWnd;
		m_inflater = inflater;
		m_system = Util.upper(system);
		m_user   = Util.upper(user);
		m_ip     = InetAddress.getByName(system).getHostAddress();
		m_port   = port;
	}

	public CommLink(DebugWindow dbgWnd, String system, String user, int port, PacketInflater inflater, int overrideSecurePreference)
	throws UnknownHostException
{
	// Unlike setSecurePreference, this stores the override without normalizing it, so
	// getSecurePreference returns any value other than TLS_USER_SETTING as is.
	m_dbgWnd  = dbgWnd;
	m_inflater = inflater;
	m_system = Util.upper(system);
	m_user   = Util.upper(user);
	m_ip     = InetAddress.getByName(system).getHostAddress();
	m_port   = port;
	m_overrideSecurePreference = overrideSecurePreference;
}

	public void cleanUp()
	{
		// Empties the listeners before dropping the Vector, so fireCommLinkEvent afterwards
		// returns early and notifies no one. Sockets are only dereferenced here, not closed; close
		// closes them through cleanUpSockets.
		m_listeners.clear();
		m_dbgWnd     = null;
		m_user       = null;
		m_system     = null;
		m_ip         = null;
		m_clientSeed = null;
		m_serverSeed = null;
		m_serverSocket = null;
		m_socket     = null;
		m_in         = null;
		m_out        = null;
		m_thread     = null;
		m_listeners  = null;
		m_inflater   = null;
	}
	
	
	//=============================================================
	// Getter/Setter
	//=============================================================
	public double getSystemVersion()
	{
		return m_dataVersion;
	}
	
	
	//-------------------------------------------------------------
	public String getSystem()
	{
		return m_system;
	}
	
	public void setSystem(String system)
	{
		m_system = Util.upper(system);
	}
	
	public String getIp()
	{
		return m_ip;
	}
	
	
	//-------------------------------------------------------------
	public int getPort()
	{
		return m_port;
	}

	public void setPort(int port)
	{
		m_port = port;
	}
	
	
	//-------------------------------------------------------------
	public String getUser()
	{
		return m_user;
	}
	
	public void setUser(String user)
	{
		m_user = Util.upper(user);
	}
	
	
	//-------------------------------------------------------------
	public void setTOTP(String totp)
	{
		// A null TOTP becomes an empty string, so getTOTP, and with it primeAS400, gets a non-null
		// value.
		if (totp != null)
		{
			m_totp = totp;
		}
		else
		{
			m_totp = "";
		}
	}
	
	public String getTOTP()
	{
		return m_totp;
	}
	
	
	//-------------------------------------------------------------
	public void setSecurePreference(int preference)
	{
		// Only ALWAYS_SECURE and NON_SECURE_ONLY are kept. Any other value, such as
		// TLS_USER_SETTING or an unknown code, resets to TLS_USER_SETTING so the user's global
		// setting applies again.
		if ((preference != PreferencesSecurityPage.ALWAYS_SECURE) && (preference != PreferencesSecurityPage.NON_SECURE_ONLY))
		{
			m_overrideSecurePreference = PreferencesSecurityPage.TLS_USER_SETTING;
		}
		else
		{
			m_overrideSecurePreference = preference;
		}
	}
	
	public int getSecurePreference()
	{
		// The per-link override wins. Otherwise the global preference is read fresh on each call,
		// so a change there affects the next connect.
		if (m_overrideSecurePreference != PreferencesSecurityPage.TLS_USER_SETTING)
		{
			return m_overrideSecurePreference;
		}
		else
		{
			return Util.secureConnectionPreference();
		}
	}
	
	
	//-------------------------------------------------------------
	public boolean isMFAEnabled()
	{
		return (m_mfaSysEnabled == ADLSGNFAC_ENABLED);
	}
	
	public boolean isMFASupported()
	{
		// Uses the version from the host's connect header: a host sending 7.6 gives false, one
		// sending 7.60001 gives true. Before any header is read, the field holds this client's
		// DATA_VERSION, which is above 7.6.
		return (m_dataVersion > 7.6);
	}
	
	
	//-------------------------------------------------------------
	public byte[] getClientSeed()
	{
		// Returns the live array, whose contents writeConnectHeader overwrites on each header
		// exchange.
		return m_clientSeed;
	}
	
	public byte[] getServerSeed()
	{
		return m_serverSeed;
	}
	
	
	//-------------------------------------------------------------
	public int getPasswordType()
	{
		return m_pwType;
	}
	
	
	//-------------------------------------------------------------
	public void setPacketInflater(PacketInflater inflater)
	{
		m_inflater = inflater;
	}
	
	
	//-------------------------------------------------------------
	public void addListener(CommLinkListener listener)
	{
		m_listeners.addElement(listener);
	}

	public boolean removeListener(CommLinkListener listener)
	{
		// Matches by identity, not equals, and removes only the first match, so a listener added
		// twice must be removed twice; returns false when it was never present.
		boolean result = false;
		int i = 0;
		int length = m_listeners.size();
		
		for (i=0; i<length; i++)
		{
			CommLinkListener currListener = (CommLinkListener)m_listeners.elementAt(i);
			if (currListener == listener)
			{
				m_listeners.removeElementAt(i);
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	
	//-------------------------------------------------------------
	protected void fireCommLinkEvent(CommLinkEvent event)
	{
		// Null only after cleanUp, when events are dropped without notice.
		if (m_listeners == null)
		{
			return;
		}
		
		int i = 0;
		// The size is taken once, so a listener added during dispatch is not notified of this
		// event.
		int length = m_listeners.size();
		
		for (i=0; i<length; i++)
		{
			CommLinkListener listener = (CommLinkListener)m_listeners.elementAt(i);
			// Packet events go to commLinkPacket; every other type, FAILED and DROPPED included,
			// goes to commLinkStatusChanged.
			if (event.getType() == DEBUG_PACKET)
			{
				listener.commLinkPacket(event);
			}
			else
			{
				listener.commLinkStatusChanged(event);
			}
		}
	}

	
	//-------------------------------------------------------------
	public int getStatus()
	{
		return m_status;
	}
	
	public boolean isConnected()
	{
		// Checks the socket as well as the status, since failure paths and cleanUpSockets null
		// m_socket.
		return (m_socket != null && m_status == CONNECTED);
	}
	
	public boolean isConnecting()
	{
		return (m_socket != null && m_status == CONNECTING);
	}
	
	public boolean isFailed()
	{
		// Also true when there is no socket at all, so a link that was never opened, or has been
		// closed, reads as failed.
		return (m_socket == null || m_status == FAILED || m_status == DROPPED);
	}
	
	public boolean isCanceled()
	{
		return (m_status == CANCELED);
	}
	
	public boolean isListening()
	{
		// True while CommLinkThread runs; the thread clears m_thread itself when its loop ends.
		return (m_thread != null);
	}

	public boolean isSecured()
	{
		return m_secure;
	}
	
	public void setAllowNonSecureConnections()
	{
		m_allowNonSecure = 0;
	}
	
	public boolean allowNonSecureConnections()
	{
		return (m_allowNonSecure == 0);
	}
	
	private int getPortNumber(String serviceName)
	{
		// Asks PortMap for the service's port on m_system. -1 means no mapping was found, and the
		// fixed default is used: 4027 for the secure service, 4026 otherwise.
		int portnum = PortMap.getPort(m_dbgWnd.getJFrame(), m_system, serviceName, true);
		if (portnum == -1)
		{
			// Use hard coded default port
			if (serviceName.equals(SECURE_PORT_SERVICE))
			{
				portnum = SECURE_PORT;
			}
			else
			{
				portnum = NON_SECURE_PORT;
			}
		}
		return portnum;
	}
	
	/**
	 * On success, leaves m_socket set and m_secure true. Connection and handshake failures leave
	 * m_socket null so connect can fall back to a plain socket. Only UnknownHostException escapes,
	 * and connect reports it as UNREACHABLE.
	 */
	private void tryOpenSecureSocket() throws UnknownHostException, ConnectException
	{
		// If secure is specified, try it first...
		m_port = getPortNumber(SECURE_PORT_SERVICE);
		
		try
		{
			m_socket = DebugKeyStore.instance().createSecureSocket(m_system, m_port);
			m_secure = true;
		}
		catch (UnknownHostException e)
		{
			// key store throws this exception. re-throw
			throw e;
		}
		catch (ConnectException e)
		{
			// secure connect failed. don't try port remap or re-throw exception
			m_socket = null;
			m_secure = false;
		}
		catch (IOException e)
		{
			// ssl handshake failed. don't try port remap or re-throw exception
			m_socket = null;
			m_secure = false;
		}
	}
	
	/**
	 * Dial-out sequence: get credentials, open a TLS socket when the preference is ALWAYS_SECURE,
	 * fall back to a plain socket when that fails or TLS is not required, then exchange headers,
	 * sign on, pre-logon the host-server session and optionally start the reader. Returns true
	 * only when m_status ends as CONNECTED; each failure is reported to listeners as a status
	 * event rather than thrown.
	 */
	public boolean connect(boolean listen)
	{
		// Any result other than SIGNON_PROVIDED stops before any socket is opened and is reported
		// as CANCELED.
		if (prepareSignon() != SIGNON_PROVIDED)
		{
			m_status = CANCELED;
			fireCommLinkEvent(new CommLinkEvent(this, CANCELED));
			
			m_socket = null;
			return false;
		}
		
		m_status = CONNECTING;
		fireCommLinkEvent(new CommLinkEvent(this, CONNECTING));
		
		try
		{
			// -------------------------------------------------------------
			// Setup the socket connection to the system...
			// -------------------------------------------------------------
			String lastException = null;
			// Read once, so the whole attempt follows a single preference.
			int secureConnectionPreference = getSecurePreference();
			
			if (secureConnectionPreference == PreferencesSecurityPage.ALWAYS_SECURE)
			{
				tryOpenSecureSocket();

				if (m_socket != null)
				{
					try
					{
						// The streams are opened inside their own try because an SSL handshake
						// failure can show up only here, when streams are requested or the header
						// is written; that case becomes a plain fallback rather than a failure.
						m_in  = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
						m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream(), 2048));
						
						writeConnectHeader();
					}
					catch (IOException e)
					{
						// Socket exception is thrown when we request the input/output streams
						//  on the socket - thrown by ssl handshake failure
						if (allowNonSecureConnections() == false)
						{
							// The error text is kept only when the prompt below will be shown, so
							// it can be appended to the message.
							lastException = e.getLocalizedMessage();
						}
						if (m_socket != null)
						{
							m_socket.close();
						    m_socket = null;
						}
						  
						m_secure = false;
					}
				}
			}
			
			
			// Reached when TLS was not required, or was required but failed. In the second case
			// the user is asked before going plain, unless they already agreed earlier on this
			// instance.
			if (m_socket == null)
			{
				// secured socket connection failed or disabled, so try a non-secured connection...
				if ((secureConnectionPreference == PreferencesSecurityPage.ALWAYS_SECURE) && (allowNonSecureConnections() == false))
				{
					// Display the 'attempt inherently insecure connection?' dialog
					Object[] args = { Util.lower(m_system) };
					String message = MessageFormat.format(MRI.get("DBG_SECURE_FAILED_FMT"), args);
					
					if (lastException != null)
					{
						message += ("\n\"" + lastException + "\"");
					}
					
					// NO ends the attempt as CANCELED; any other answer records consent, so later
					// connects do not ask again.
					if (Util.continueWithNonSecureConnection(m_dbgWnd.getJFrame(), m_system, message) == Util.NO)
					{
						m_status = CANCELED;
						fireCommLinkEvent(new CommLinkEvent(this, CANCELED));
						return false;
					}
					else
					{
						setAllowNonSecureConnections();
					}
				}	
					
				
				// Try non-secured now...
				m_port = getPortNumber(NON_SECURE_PORT_SERVICE);
				
				// A refused plain connection throws ConnectException, which is reported below as
				// REFUSED.
				m_socket = new Socket(m_system, m_port);
				m_secure = false;
				m_in  = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
				m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream(), 2048));
				
				writeConnectHeader();
			}
			
			// When dialing, the host's header is read only after this side has written its own,
			// the reverse of accept. The MFA flag follows only when the host's version is above
			// 7.6.
			readConnectHeader();
			if (isMFASupported())
			{
				readConnectMFA();
			}
			try
			{
				// Sign-on errors get their own handling: the user is told, cached credentials for
				// this system and user are dropped, and the link ends as AUTH_FAILED rather than
				// FAILED.
				signon();
			}
			catch (Throwable t)
			{
				Util.showPasswordError(m_dbgWnd.getJFrame());
				PasswordSecurity.instance().clear(getSystem(), getUser());
				m_status = AUTH_FAILED;
				fireCommLinkEvent(new CommLinkEvent(this, AUTH_FAILED));
				m_socket.close();
				m_socket = null;
				return false;
			}
			
			// Runs only after sign-on succeeds; primeAS400 swallows its own errors, so it cannot
			// fail the connect.
			primeAS400(this.getTOTP());
			
			m_status = CONNECTED;
			fireCommLinkEvent(new CommLinkEvent(this, CONNECTED));
			
			if (listen) listen();
		}
		catch (UnknownHostException uhe)
		{
			// An UnknownHostException from either socket attempt maps to UNREACHABLE and clears
			// cached credentials.
			m_status = UNREACHABLE;
			fireCommLinkEvent(new CommLinkEvent(this, UNREACHABLE));
			PasswordSecurity.instance().clear(getSystem(), getUser());
		}
		catch (ConnectException ce)
		{
			// A refused connection maps to REFUSED; cached credentials are kept in this case.
			m_status = REFUSED;
			fireCommLinkEvent(new CommLinkEvent(this, REFUSED));
		}
		catch (Throwable t)
		{
			// Any other error, including an IOException during the header exchange, ends as FAILED
			// and clears cached credentials.
			m_status = FAILED;
			fireCommLinkEvent(new CommLinkEvent(this, FAILED));
			PasswordSecurity.instance().clear(getSystem(), getUser());
		}
		
		
		// Any path that ended in a status other than CONNECTED but left a socket open closes it
		// here, so isFailed reports true afterwards.
		if ((m_status != CONNECTED) && (m_socket != null))
		{
			try
			{
				// Some kind of exception occurred - cleanup
				m_socket.close();
				m_socket = null;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return m_status == CONNECTED;
	}
	
	
	//-------------------------------------------------------------
	public boolean accept(boolean listen)
	{
		// Waits for the host to dial in on the server socket bound by the listening constructor.
		// On this path the host sends its header first, this side answers, and no MFA flag is
		// read. The server socket is closed on success and dropped in every case, so a second
		// accept on the same instance meets a null server socket and ends as FAILED.
		boolean result = true;
		
		try
		{
			m_status = ACCEPTING;
			fireCommLinkEvent(new CommLinkEvent(this, ACCEPTING));
			
			// Blocks until a server connects to the designated port...
			m_socket = m_serverSocket.accept();
			m_in  = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
            m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream(), 2048));

            readConnectHeader();
            writeConnectHeader();
			signon();
			
			m_status = CONNECTED;
			// The status becomes CONNECTED, but listeners get the ACCEPTED event type, which tells
			// them which path made the link.
			fireCommLinkEvent(new CommLinkEvent(this, ACCEPTED));
        
			m_serverSocket.close();
			
			if (listen) listen();
		}
		catch (Throwable t)
		{
			m_status = FAILED;
			fireCommLinkEvent(new CommLinkEvent(this, FAILED));
			result = false;
		}
		finally
		{
			m_serverSocket = null; // The server socket is always released after an accept.
		}
		
		return result;
	}

	
	//-------------------------------------------------------------
	public boolean relay(boolean listen)
	{
		// Repeats the handshake over the streams already open, without a new socket. The reader
		// thread is asked to stop first, so it no longer treats incoming bytes as packets, and the
		// host then sends a fresh header. Sign-on is repeated only for hosts at version 7.6 or
		// lower, judged from the header just read.
		boolean result = true;
		
		try
		{
			// -------------------------------------------------------------
			// Stop the listen thread...
			// -------------------------------------------------------------
			if (m_thread != null)
			{
				m_thread.halt();
				m_thread = null;
			}
			
			m_status = ACCEPTING;
			fireCommLinkEvent(new CommLinkEvent(this, ACCEPTING));
			
			// -------------------------------------------------------------
			// Exchange connect headers...
			// -------------------------------------------------------------
			readConnectHeader();
			writeConnectHeader();
			if (isMFASupported() == false)
			{
				signon();
			}
			
			m_status = CONNECTED;
			fireCommLinkEvent(new CommLinkEvent(this, ACCEPTED));
			
			if (listen) listen();
		}
		catch (Throwable t)
		{
			m_status = FAILED;
			fireCommLinkEvent(new CommLinkEvent(this, FAILED));
			result = false;
		}
		
		return result;
	}

	
	//-------------------------------------------------------------
	public void listen()
	{
		// Does nothing while a reader already runs; as a daemon thread, the reader does not keep
		// the JVM alive.
		if (m_thread == null)
		{
			m_thread = new CommLinkThread();
			m_thread.setDaemon(true);
			m_thread.start();
		}
	}
	
	/**
	 * Started separately from listen. Without a running reader, no replies are counted down, so
	 * after six beats this thread reports DROPPED.
	 */
	public void heartBeat()
	{
		if (m_heartBeatThread == null)
		{
			m_heartBeatThread = new HeartBeatThread();
			m_heartBeatThread.setDaemon(true);
			m_heartBeatThread.start();
		}
	}

	
	//-------------------------------------------------------------
	public void close()
	{
		// With a reader running, the link reports CLOSING and the reader fires CLOSED itself when
		// it exits. While a connect is still in progress the event is CANCELED; otherwise CLOSED
		// is fired directly.
		if (m_thread != null)
		{
			// -------------------------------------------------------------
			// close/disconnect
			// -------------------------------------------------------------
			m_status = CLOSING;
			fireCommLinkEvent(new CommLinkEvent(this, CLOSING));
			
			m_thread.halt();
			m_thread = null;
		}
		else if (m_status == CONNECTING)
		{
			// -------------------------------------------------------------
			// cancel
			// -------------------------------------------------------------
			m_status = CANCELED;
			fireCommLinkEvent(new CommLinkEvent(this, CANCELED));
		}
		else
		{
			// -------------------------------------------------------------
			// not listening
			// -------------------------------------------------------------
			m_status = CLOSED;
			fireCommLinkEvent(new CommLinkEvent(this, CLOSED));
		}
		
		// stop the heart beat thread
		if (m_heartBeatThread != null)
		{
			// Halted before the notify, so the woken thread sends no beat on the closed link
			m_heartBeatThread.halt();
			synchronized (m_heartWaitCount)
			{
				// Notify will stop the wait
				m_heartWaitCount.notify();
			}
			m_heartBeatThread = null;
		}
		
		
		// Closing the socket also unblocks a reader waiting in readInt: the read throws, and
		// because halt was already set, the thread treats it as a normal stop and fires CLOSED
		// rather than DROPPED.
		cleanUpSockets();
	}
	
	
	//=============================================================
	// hooks for subclasses
	//=============================================================
	protected int prepareSignon()
	{
		// Subclass hook; the result is one of the SIGNON_ constants checked by connect.
		return PasswordSecurity.instance().prepareSignon(m_dbgWnd, this);
	}
	
	protected void signon() throws IOException
	{
		// Subclass hook, called by connect, accept and relay alike.
		PasswordSecurity.instance().signon(m_dbgWnd, this);
	}
	
	protected void primeAS400(String totp)
	{
		try
		{
			// Passes the effective secure preference, so the host-server session follows the same
			// TLS choice as this link.
			int secure = getSecurePreference();

			// Pre-logon for this user for host server access...
			Toolbox.instance().getAS400(m_system, m_user, totp, secure, null);
		}
		catch(Throwable t) {}
	}
	
	
	//=============================================================
	// Read/Write arbitrary top level packet (not request)
	//=============================================================
	protected void readConnectHeader() throws IOException
	{
		// Reads the fields in the host's order: version double, system name string, address
		// string, password type int, then the length-prefixed server seed. The host's system name
		// is used only when none was set, which is the accept case; when dialing, the name the
		// user gave is kept, but m_ip is replaced with the address the host reports.
		m_dataVersion = readDouble();
		
		String system = readString();
		if (m_system == null || m_system.length() == 0)
		{
			// Host initiated connection - system is not yet defined
			m_system = Util.upper(system);
		}
		
		m_ip = readString();
		m_pwType = readInt();
		readBytes(m_serverSeed);
	}
	
	protected void readConnectMFA() throws IOException
	{
		// This int is present only in the header stream of hosts above 7.6; reading it from an
		// older host would consume bytes of the next message.
		m_mfaSysEnabled = readInt();
	}
	
	protected void writeConnectHeader() throws IOException
	{
		InetAddress inetAddress = InetAddress.getLocalHost();
		String name = inetAddress.getHostName();
		String ip = inetAddress.getHostAddress();
		
		writeDouble(CommLink.s_dataVersion);
		int size = writeSize(name) + writeSize(ip) + writeSize(m_clientSeed);
		writeInt(size);
		
		writeString(name);
		writeString(ip);
		
		Random rand = new SecureRandom();
		rand.nextBytes(m_clientSeed);
		writeBytes(m_clientSeed);
		
		flush();
	}
	
	
	//=============================================================
	// Read/Write request
	//=============================================================
	public boolean sendRequest(Request request) throws IOException
	{
		if (TRACE) System.out.println("Send: port=" + m_port + ", request=" + request.getClass().toString());
		
		// Frames each request as a type int, a body size int, then the body, matching what
		// CommLinkThread reads on the other side. The size from request.writeSize must agree with
		// what request.write emits, and the flush pushes the frame out of the 2048-byte buffer at
		// once.
		writeInt(request.getType());
		int size = request.writeSize(this);
		writeInt(size);
		request.write(this);
		flush();
		
		return true;
	}
	
	public Packet sendRequestAndWait(Request request, int responseType) throws IOException
	{
		return null;
	}
	
	
	//=============================================================
	// Read 'primitive'
	//=============================================================
	public double readDouble() throws IOException { return m_in.readDouble(); }
	/**
	 * Primitives are big-endian, as defined by DataInputStream.
	 */
	public float  readFloat()  throws IOException { return m_in.readFloat();  }
	public long   readLong()   throws IOException { return m_in.readLong();   }
	public int    readInt()    throws IOException { return m_in.readInt();    }
	public short  readShort()  throws IOException { return m_in.readShort();  }
	public byte   readByte()   throws IOException { return m_in.readByte();   }
	
	public byte[] readBytes() throws IOException
	{
		// Reads an int length prefix, then loops because a single read may return fewer bytes than
		// requested; a length of 0 gives an empty array.
		int numToRead = m_in.readInt();
		byte[]  data = new byte[numToRead];
		
		int numRead = 0;
		int currRead = 0;
		int offset = 0;
		
		if (numToRead > 0)
		{
			while (numRead < numToRead)
			{
				currRead = m_in.read(data, offset, numToRead - numRead);
				numRead += currRead; 
				offset += currRead;
			}
		}
		
		return data;
	}
	
	public void readBytes(byte[] data) throws IOException
	{
		// Fills the caller's array in place, and reads bytes only when the prefixed length equals
		// data.length; readConnectHeader uses it for the 8-byte server seed.
		int numToRead = m_in.readInt();
		
		int numRead = 0;
		int currRead = 0;
		int offset = 0;
		
		if (numToRead == data.length)
		{
			while (numRead < numToRead)
			{
				currRead = m_in.read(data, offset, numToRead - numRead);
				numRead += currRead; 
				offset += currRead;
			}
		}
	}
	
	
	//-------------------------------------------------------------
	public void readRawBytes(byte[] data) throws IOException
	{
		// No length prefix: the caller sets the count through the array size, as with
		// writeRawBytes.
		int numToRead = data.length;
		    
		int numRead = 0;
		int currRead = 0;
		int offset = 0;
		
		if (numToRead > 0)
		{
			while (numRead < numToRead)
			{
				currRead = m_in.read(data, offset, numToRead - numRead);
				numRead += currRead; 
				offset += currRead;
			}
		}
	}
	
	public void readRawBytes(byte[] data, int length) throws IOException
	{
		// Reads length bytes into the start of data, which must hold at least that many.
		int numToRead = length;
		    
		int numRead = 0;
		int currRead = 0;
		int offset = 0;
			
		if (numToRead > 0)
		{
			while (numRead < numToRead)
			{
				currRead = m_in.read(data, offset, numToRead - numRead);
				numRead += currRead; 
				offset += currRead;
			}
		}
	}
	
	
	//-------------------------------------------------------------
	public String readString() throws IOException
	{
		// Pairs with writeString: the prefix counts bytes, two per char, and byteArrayToCharArray
		// decodes big-endian pairs, with two remapped characters.
		return new String(byteArrayToCharArray(readBytes()));
	}

	public String readAsciiString() throws IOException
	{
		// Decodes with the platform default charset, as writeAsciiString encodes with it.
		byte[] bytes = readBytes();
		return new String(bytes);
	}

	
	//=============================================================
	// Write 'primitive'
	//=============================================================
	public void writeDouble(double l) throws IOException { m_out.writeDouble(l); }
	public void writeFloat(float l)   throws IOException { m_out.writeFloat(l);  }
	public void writeLong(long l)     throws IOException { m_out.writeLong(l);   }
	public void writeInt(int l)       throws IOException { m_out.writeInt(l);    }
	public void writeShort(short l)   throws IOException { m_out.writeShort(l);  }
	public void writeByte(byte l)     throws IOException { m_out.writeByte(l);   }
	
	public void writeBytes(byte[] data) throws IOException
	{
		// Length-prefixed counterpart of readBytes; writeSize(byte[]) gives its size on the wire.
		m_out.writeInt(data.length);
		m_out.write(data, 0, data.length);
	}
	
	
	//-------------------------------------------------------------
	public void writeRawBytes(byte[] data) throws IOException
	{
		// Writes no prefix; the reader must already know the count, as readRawBytes does.
		if (data.length > 0)
		{
			m_out.write(data, 0, data.length);
		}
	}
	
	public void writeRawBytes(byte[] data, int length) throws IOException
	{
		if (length > 0)
		{
			m_out.write(data, 0, length);
		}
	}
	
	
	//-------------------------------------------------------------
	public void writeString(String str) throws IOException
	{
		int bytesLength = 0;
		
        // The prefix is the byte count, two per char, and writeChars emits each char high byte
        // first, so "ab" goes out as 4 followed by 00 61 00 62.
        bytesLength = str.length();
        m_out.writeInt(bytesLength*2);
        if (bytesLength > 0)
        {
        	m_out.writeChars(str);
        }
	}

	public void writeAsciiString(String str) throws IOException
	{
		// Uses the platform default charset; the prefix is the encoded byte count, not the char
		// count.
		byte[] bytes = str.getBytes();
		m_out.writeInt(bytes.length);
		if (bytes.length > 0)
        {
        	m_out.write(bytes, 0, bytes.length);
        }
	}

	
	//-------------------------------------------------------------
	public int writeSize(String str)
	{
		// Size of writeString output on the wire: a 4-byte prefix plus two bytes per char, so
		// "abc" is 4 + 6 = 10.
		return CommLink.INT_SIZE + (str.length() * 2);
	}

    public int writeAsciiSize(String str)
    {
        // Counts one byte per char, so it matches writeAsciiString only when every char encodes to
        // a single byte in the default charset.
        return CommLink.INT_SIZE + str.length();
    }
	
	public int writeSize(byte[] data)
	{
		return CommLink.INT_SIZE + data.length;
	}
	
	public void flush() throws IOException
	{
		// Output is buffered at 2048 bytes; nothing reaches the host until flush runs or the
		// buffer fills.
		m_out.flush();
	}
	
	
	//-------------------------------------------------------------
	// Converts chars to big-endian byte pairs
	//-------------------------------------------------------------	
	public byte[] charArrayToByteArray(char[] chars)
	{
		// Null in gives null out; each char becomes high byte then low byte, so 'A' (0x0041)
		// becomes 0x00, 0x41.
		if (chars == null)
		{
			return null;
		}
	
		byte[] result = new byte[chars.length*2];
		int i = 0;
		int j = 0;
	
		while (i < chars.length)
		{
			result[j++] = (byte)(chars[i] >> 8);
			result[j++] = (byte)chars[i++];
		}
	
		return result;
	}

	public char[] byteArrayToCharArray(byte[] data)
	{
		if (data == null)
		{
			return null;
		}
		
		// Each byte pair becomes one char, giving data.length/2 chars.
		char[] result = new char[data.length/2];
		int i = 0;
		int j = 0;
	
		while (i < data.length)
		{
			// Bytes are signed in Java, so the low byte of the pair is compared as -88 and -35; a
			// pair whose high byte is not zero falls through to plain decoding.
			switch (data[i+1])
			{
				case -88:
					// 0x00A8 is mapped to ']'
					if (data[i] == 0)
					{
						result[j++] = ']';
						i += 2;
						continue;
					}
	
					break;
					
				case -35:
					// 0x00DD is mapped to '['
					if (data[i] == 0)
					{
						result[j++] = '[';
						i += 2;
						continue;
					}
	
					break;
			}
			
			// The & 0xFF masks undo sign extension, so bytes 0x00, 0xE9 give 0x00E9 instead of a
			// negative value; the two increments here advance i by two.
			result[j++] = (char)(((data[i++]&0xFF) << 8) + (data[i++]&0xFF));
		}
	
		return result;
	}

	
	//-------------------------------------------------------------
	protected void cleanUpSockets()
	{
		// Each socket is closed in its own try, so a failure on the server socket still lets the
		// client socket close; errors are only printed.
		try
		{
			if (m_serverSocket != null)
			{
				m_serverSocket.close();
				m_serverSocket = null;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		try
		{
			if (m_socket != null)
			{
				m_socket.close();
				m_socket = null;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	
	//=============================================================
	// CommLinkThread
	//=============================================================
	protected class CommLinkThread extends Thread
	{
		/**
		 * Set by halt from another thread. The loop checks it before each frame and uses it to
		 * tell a requested stop from a dropped link.
		 */
		private boolean m_halt = false;
		
		public void halt()
		{
			m_halt = true;
		}
		
		public void run()
		{
			boolean failed = false;
			
			while ((m_halt == false) && (failed == false))
			{
				if (TRACE) System.out.println("link thread: running...");
				
				try
				{
					// Frame header: packet type, then body length. The inflater has to consume
					// exactly the body so that the next readInt starts on the next frame.
					int type   = readInt();
					int length = readInt();
					if (m_inflater != null)
					{
						Packet p = m_inflater.inflatePacket(CommLink.this, type, length);
						
						if (TRACE) System.out.println("Receive: port=" + m_port + ", packet=" + 
								(p==null ? "null" : p.getClass().toString()));
						
						if (p != null)
						{
							// heart beat (type HEART_BEAT) will be consumed and not broadcast
							if (p.getType() == DebuggerPacket.HEART_BEAT)
							{
								// A heart-beat reply cancels one outstanding beat counted by
								// HeartBeatThread.
								m_heartWaitCount.decrementAndGet();
							}
							else
							{
								fireCommLinkEvent(new CommLinkEvent(CommLink.this, DEBUG_PACKET, p));
							}
						}
					}
					else
					{
						// With no inflater, the body is read into a buffer and thrown away to keep
						// the stream on a frame boundary.
						System.out.println("CommLinkThread.run() no inflater registered; disregarding packet type="+type);
						byte[] buffer = new byte[length];
						m_in.read(buffer);
					}
				}
				catch (Throwable t)
				{
					// An error after halt is what close produces when it shuts the socket, so it
					// ends the loop without counting as a failure.
					if (!m_halt)
					{
						failed = true;
					}
				}
			}
			
			if (failed)
			{
				// A failure while close is in progress is reported as CLOSED; otherwise this
				// thread closes the sockets itself and listeners see DROPPED.
				if (m_status != CLOSING)
				{
					cleanUpSockets();
					fireCommLinkEvent(new CommLinkEvent(CommLink.this, m_status=DROPPED));
				}
				else
				{
					fireCommLinkEvent(new CommLinkEvent(CommLink.this, m_status=CLOSED));
				}
			}
			else
			{
				fireCommLinkEvent(new CommLinkEvent(CommLink.this, m_status=CLOSED));
			}
			
			// Cleared on exit so that listen can start a new reader.
			m_thread = null;
		}
	}
	
	
	//=============================================================
	// HeartBeatThread
	//=============================================================
	protected class HeartBeatThread extends Thread
	{
		private boolean m_halt = false;
		
		public void halt()
		{
			m_halt = true;
		}
		
		public void run()
		{
			// Beat ids start at 1 and rise by one per beat sent.
			int id = 1;

			// -------------------------------------------------------------
			//  Runs until halted or the connection is reported as dropped
			// -------------------------------------------------------------
			while (m_halt == false) 
			{
				if (TRACE) System.out.println("heart beat thread: running...");
				
				try
				{
					// -------------------------------------------------------------
					//  If # of heart beat responses we are waiting for vs. # received
					//    gets bigger than limit defined, we abandon the connection
					// -------------------------------------------------------------
					if (m_heartWaitCount.get() > HEART_BEAT_MAX_WAIT_COUNT)
					{
						// -------------------------------------------------------------
			        	// Connection lost
			        	// -------------------------------------------------------------
						if (TRACE) System.out.println("heart beat thread: timeout: count=" +
								m_heartWaitCount.get());
						
						// If the host stops replying, the count reaches 6 after the sixth beat,
						// about six minutes in, and the next pass ends here; DROPPED is fired once
						// and beating stops.
						fireCommLinkEvent(new CommLinkEvent(CommLink.this, m_status=DROPPED));
						m_halt = false;
						break;
					}
					else
					{
						// -------------------------------------------------------------
						//  Wait until our timeout is up or the wait is notified
						// -------------------------------------------------------------
						if (TRACE) System.out.println("heart beat thread: waiting, timeout=" +
								HEART_BEAT_TIMEOUT + ", count=" + m_heartWaitCount.get());
						synchronized(m_heartWaitCount)
			        	{
							try
							{
								// Waits up to one minute; close's notify cuts the wait short, and
								// the halt check below then skips the send.
								m_heartWaitCount.wait(HEART_BEAT_TIMEOUT); 
							}
							catch(InterruptedException ie)
							{	
							}
			        	}
						
						if (!m_halt)
						{
							if (TRACE) System.out.println("heart beat thread: send request, beatId=" +
									id);
							// Send a heart beat...
							sendRequest(new HeartBeatRequest(id));
							
							// Expecting the response for this send...
							m_heartWaitCount.incrementAndGet();
							
							id++;
						}
					}
				}
			    catch (IOException ioe)
			    {
			    	// Report the failed send and keep beating
			    	ioe.printStackTrace();
			    	m_halt = false;
			    }
			}
			if (TRACE) System.out.println("heart beat thread: closed.");
		}
	}
}
