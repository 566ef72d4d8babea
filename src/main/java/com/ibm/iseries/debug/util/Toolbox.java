package com.ibm.iseries.debug.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.MessageFile;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shared holder of AS400 objects cached per system and user, and of one cached message file with
 * its last message.
 */
public class Toolbox
{
	private static Toolbox s_instance = null;

	private HashMap m_as400 = null;
	private MessageFile m_msgFile = null;
	private String m_msgFileName = "";
	private String m_msgFileLib  = "";
	private ISeriesMessage m_lastMsgObj = null;
	private AS400Message m_lastMsg = null;

	/**
	  * Returns access to the toolbox singleton.
	  */
	public static Toolbox instance()
	{
		// The instance is created lazily on first use under the class lock.
		if (s_instance == null)
		{
			synchronized (Toolbox.class)
			{
				if (s_instance == null)
				{
					s_instance = new Toolbox();
				}
			}
		}
		return s_instance;
	}

	/**
	  * Constructs the 'Toolbox' singleton.
	  */
	public Toolbox()
	{
		m_as400 = new HashMap();
	}

	/**
	  * Cleanup the 'Toolbox' singleton.
	  */
	public void cleanUp()
	{
		// Every cached AS400 object is disconnected before the map is cleared.
		Iterator iter = m_as400.values().iterator();
		AS400 temp;
		while (iter.hasNext()) {
			temp = (AS400)iter.next();
			temp.disconnectAllServices();

		}
		m_msgFile = null;
		m_as400.clear();
	}

	/**
	  * Get or create an AS400 object for the necessary system and user.
	  * Note that creating an AS400 object will not occur twice for the same system and user.
	  * All AS400 objects created are tracked and disconnected in the cleanUp() operation.
	  * An authentication preference other than NON_SECURE_ONLY or ALWAYS_SECURE is replaced by the
	  * secure connection preference.
	  */
	public AS400 getAS400(String system, String userID, String totp, int authPref, DebugWindow dw)
	throws AS400SecurityException, IOException
	{
		int authentication;
		
		// Only NON_SECURE_ONLY and ALWAYS_SECURE are used as given. Anything else, such as the
		// TLS_USER_SETTING passed by getMsgText, takes Util.secureConnectionPreference().
		if (authPref == PreferencesSecurityPage.NON_SECURE_ONLY || authPref == PreferencesSecurityPage.ALWAYS_SECURE){
    		authentication = authPref;
    	}
    	else{
    		authentication = Util.secureConnectionPreference();    	}
		
		
		
		AS400 as400 = null;
		// The key is the uppercased system followed by the uppercased user. The TOTP and
		// authentication are not part of the key, so a cached object is returned whatever is
		// passed for them.
		String key = system.toUpperCase() + userID.toUpperCase();
		as400 = (AS400)m_as400.get(key);
		if (as400 == null)
		{
			as400 = PasswordSecurity.instance().prepareAS400(system, userID, authentication, totp, dw);
			if (as400 != null)	/* ensure that some AS400 object has been created before adding to hash map */
			{
				m_as400.put(key, as400);
			}
		}
		return as400;
	}

	/**
	  * Retrieves the specified message text from the system message file.
	  *
	  * @param  msgId The message id to retrieve.
	  * @param  replacementData The replacement data for the message.
	  * @param  msgFile The message file to use.
	  * @param  msgFileLib The message file library to use.
	  * @return appropriate message text
	  */
	public String getMsgText(DebugWindow dw, String msgId, byte[] replacementData, String msgFile, String msgFileLib)
	{
		String msg = "";

		dw.postClock();
		// The message file is reused only while the name and library equal the previous ones
		// exactly (case-sensitive). Otherwise it is recreated.
		if ((m_msgFile == null) || (!m_msgFileName.equals(msgFile)) || (!m_msgFileLib.equals(msgFileLib)))
		{
			AS400 as400 = null;
			try
			{
				String system = dw.getSystem();
				String userId = dw.getUser();
				as400 = Toolbox.instance().getAS400(system, userId, null, PreferencesSecurityPage.TLS_USER_SETTING, dw);
			}
			catch (AS400SecurityException e)
			{
				e.printStackTrace();
			}
			catch (java.io.IOException e)
			{
				e.printStackTrace();
			}

			if (as400 == null)
			{
				// Every return path retracts the clock posted on entry.
				dw.retractClock();
				return "";
			}

			String msgPath = null;
			// "*LIBL" maps to the %LIBL% path, and QSYS files sit directly under /QSYS.LIB.
			// Library MYLIB and file MSGS give /QSYS.LIB/MYLIB.LIB/MSGS.MSGF.
			if (msgFileLib.toUpperCase().equals("*LIBL"))
			{
				msgPath = "/QSYS.LIB/%LIBL%.LIB/" + msgFile + ".MSGF";
			}
			else if (msgFileLib.toUpperCase().equals("QSYS"))
			{
				msgPath = "/QSYS.LIB/" + msgFile + ".MSGF";
			}
			else
			{
				msgPath = "/QSYS.LIB/" + msgFileLib + ".LIB/" + msgFile + ".MSGF";
			}
			m_msgFile = new MessageFile(as400, msgPath);
			m_msgFileName = msgFile;
			m_msgFileLib = msgFileLib;
		}

		try
		{
			m_lastMsg = m_msgFile.getMessage(msgId, replacementData);
			if (m_lastMsg != null)
			{
				msg = m_lastMsg.getText();
			}
		}
		catch (java.lang.Throwable e)
		{
			// Any failure drops the cached file and message so the next call rebuilds them. The
			// result is then "".
			m_lastMsg = null;
			m_msgFile = null;
			m_msgFileName = "";
			m_msgFileLib = "";
		}
		dw.retractClock();

		return msg;
	}

	/**
	  * Retrieves the specified message text from the system message file.
	  *
	  * @param  msgObj The message to retrieve.
	  * @return appropriate message text
	  */
	public String getMsgText(DebugWindow dw, ISeriesMessage msgObj)
	{
		// Asking again for the same message object returns the cached text without posting the
		// clock or contacting the system.
		if ((msgObj == m_lastMsgObj) && (m_lastMsg != null))
		{
			return m_lastMsg.getText();
		}
		m_lastMsgObj = msgObj;
		return getMsgText(dw, msgObj.getMsgId(), msgObj.getReplacementData(), msgObj.getMsgFile(), msgObj.getMsgFileLibrary());
	}

	/**
	  * Retrieves the specified message help from the system message file associated with the last message obtained.
	  *
	  * @return appropriate message help
	  */
	public String getMsgHelp(ISeriesMessage msgObj)
	{
		String hlp = "";
		// Help is returned only for the message fetched last, otherwise "".
		if ((msgObj == m_lastMsgObj) && (m_lastMsg != null))
		{
			hlp = m_lastMsg.getHelp();
		}
		return hlp;
	}
}
