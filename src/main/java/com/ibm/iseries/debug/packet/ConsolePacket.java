package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.panel.ConsolePanel;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Toolbox;

import java.io.IOException;

/**
	CONSOLE=1507
	
	Console message sent from debug host to GUI client.
**/
public class ConsolePacket extends DebuggerPacket {

	private String m_msg;
	private ISeriesMessage m_msgObj;

	/**
	  * ConsolePacket constructor 
	  */
	public ConsolePacket() {
		super(DebuggerPacket.CONSOLE);
	}

	/**
	  * Release the used objects 
	  */
	public void cleanUp() {
		super.cleanUp();
		m_msg = null;
		m_msgObj = null;
	}

	/**
	  * Console message sent from debug host to GUI client.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		m_msg = network.readString();

		// A flag of 1 means an error message follows the text.
		if (network.readInt() == 1) {
			m_msgObj = new ISeriesMessage();
			m_msgObj.read(network);
		}
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		ConsolePanel console = (ConsolePanel) m_ctxt.getPanel("console");

		// Without a console panel both the message and the error are dropped.
		if (console != null) {

			// Log message
			console.logMsg(m_msg);

			// Log error message, if any
			if (m_msgObj != null) {
				// Log message
				String errMsg = Toolbox.instance().getMsgText(m_ctxt, m_msgObj);
				// The error text goes both to the console log and to the status message.
				console.logMsg(errMsg);

				// Set message
				m_ctxt.setMessage(errMsg);
			}
		}
	}
}
