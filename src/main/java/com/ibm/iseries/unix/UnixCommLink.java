package com.ibm.iseries.unix;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.PacketInflater;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Reimplements some of the network access methods with UNIX-specific
 * functionality.  {@link com.ibm.iseries.debug.util.CommLink}
 */
public class UnixCommLink extends CommLink {
	
	/**
	 * Only this class reads the sign-on flag, through requireSignon(); the three encoding flags
	 * below decide whether strings travel as UNICODE or ASCII.
	 */
	private boolean m_requireSignOn = true;
	private boolean m_unicodeHeaders = true;
	private boolean m_unicodeMsgs = false;
	private boolean m_unicodeStrings = false;

	/**
	 * Constructs a UnixCommLink.
	 * 
	 * @param window
	 * @param user
	 * @param port
	 * @param inflater
	 * @throws IOException
	 */
	public UnixCommLink(DebugWindow window, String user, int port,
			PacketInflater inflater) throws IOException {
		super(window, user, port, inflater);
	}

	/**
	 * Constructs a UnixCommLink.
	 * 
	 * @param window
	 * @param system
	 * @param user
	 * @param port
	 * @param inflater
	 * @param overrideSecurePreference
	 * @throws UnknownHostException
	 */
	public UnixCommLink(DebugWindow window, String system, String user,
			int port, PacketInflater inflater, int overrideSecurePreference)
			throws UnknownHostException {
		super(window, system, user, port, inflater, overrideSecurePreference);
	}

	/**
	 * Changes field setting to enable/disable a required sign-on with the
	 * server.
	 * 
	 * @param requireSignOn
	 */
	public void setRequireSignOn(boolean requireSignOn) {
		m_requireSignOn = requireSignOn;
	}
	
	/**
	 * Changes field setting to enable the UNICODE encoding of the header packet
	 * for accepted connections.
	 * 
	 * @param unicodeHeaders
	 */
	public void setUnicodeHeaders(boolean unicodeHeaders) {
		m_unicodeHeaders = unicodeHeaders;
	}

	/**
	 * Changes field setting to enable the use of UNICODE encodings after
	 * a session has been established.
	 * 
	 * @param unicodeMsgs
	 */
	public void setUnicodeMessages(boolean unicodeMsgs) {
		m_unicodeMsgs = unicodeMsgs;
	}

	/**
	 * Changes field setting to enable UNICODE string encoding.
	 * 
	 * @param unicodeStrings
	 */
	public void setUnicodeStrings(boolean unicodeStrings) {
		m_unicodeStrings = unicodeStrings;
	}

	/**
	 * Returns whether a sign-on is required with the server.
	 */
	protected boolean requireSignon() {
		return m_requireSignOn;
	}

	public boolean connect(boolean layout) {
		// Handshake strings must use the header encoding, so the string mode is switched before
		// the base class writes or reads the connect header.
		setUnicodeStrings(m_unicodeHeaders);
		return super.connect(layout);
	}
	
	public boolean accept(boolean layout) {
		// Same as connect: the accepted side must read the header in the header encoding, so this
		// is set before the base accept runs.
		setUnicodeStrings(m_unicodeHeaders);
		return super.accept(layout);
	}
	
	public boolean relay(boolean layout) {
		// The relay runs under whatever encoding was in force; only afterwards does the link drop
		// back to the message encoding for later commands.
		boolean result = super.relay(layout);
		//
		// This sets the default UNICODE setting for the next command
		//
		setUnicodeStrings(m_unicodeMsgs);
		return result;
	}

	protected void readConnectHeader() throws IOException {
		if (m_unicodeHeaders) {
			super.readConnectHeader();
		}
		else {
			// Field order must match writeConnectHeader's non-UNICODE branch: version, then host
			// name, then address. The size int written there is not read here.
			m_dataVersion = readDouble();
			String hostName = readString();
			// A system name already set is kept; only a null or empty one is filled from the
			// peer's host name, upper-cased.
			if (m_system == null || m_system.length() == 0) {
				m_system = Util.upper(hostName);
			}
			m_ip = readString();
		}
	}
	
	protected void writeConnectHeader() throws IOException {
		if (m_unicodeHeaders) {
			super.writeConnectHeader();
		}
		else {
			InetAddress inetAddr = InetAddress.getLocalHost();
			String hostName = inetAddr.getHostName();
			String hostAddr = inetAddr.getHostAddress();
			writeDouble(s_dataVersion);
			// The size sent is the byte count of both strings as measured by writeSize, so it
			// follows the current string mode set by connect or accept.
			writeInt(writeSize(hostName) + writeSize(hostAddr));
			writeString(hostName);
			writeString(hostAddr);
			flush();
		}
	}


	public String readString() throws IOException {
		// Every string read and write, headers included, goes through this flag, so it must match
		// the peer's encoding at that point in the session.
		if (m_unicodeStrings) {
			return super.readString();
		}
		else {
			return readAsciiString();
		}
	}


	public void writeString(String str) throws IOException {
		if (m_unicodeStrings) {
			super.writeString(str);
		}
		else {
			writeAsciiString(str);
		}		
	}

	public int writeSize(String str) {
		if (m_unicodeStrings) {
			return super.writeSize(str);
		}
		else {
			return writeAsciiSize(str);
		}
	}

}
