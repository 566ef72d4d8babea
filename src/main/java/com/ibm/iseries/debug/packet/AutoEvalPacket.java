package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbox;

import java.io.IOException;
import java.text.MessageFormat;

/**
	AUTO_EVAL=1518
	
	Evaluate auto variable info sent from debug host to GUI client.
**/
public class AutoEvalPacket extends DebuggerPacket {

	/**
	 * High bit of the var mask; marks requests that come from hovering over a variable.
	 */
	private static final int FROM_FLYOVER = 0x80000000;
	/**
	 * Message IDs matched by substring search; a matching flyover error clears the status line
	 * instead of reporting.
	 */
	private static final String IGNORE_IDS = "CPF7E12 CPF7E15 CPF7E27 CPF7E10 CPF9897";

	private int m_varMask;
	private VariableDescriptor m_descriptor;
	private ISeriesMessage m_msgObj;

	/**
	  * AutoEvalPacket constructor 
	  */
	public AutoEvalPacket() {
		super(DebuggerPacket.AUTO_EVAL);
	}

	/**
	  * Release the used objects.
	  */
	public void cleanUp() {
		super.cleanUp();
		m_descriptor = null;
		m_msgObj = null;
	}

	/**
	  * Evaluate auto variable info sent from debug host.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		// Var mask
		m_varMask = network.readInt();

		// Variable
		m_descriptor = new VariableDescriptor();
		m_descriptor.read(network);

		// Error messages
		if (network.readInt() == 1) {
			m_msgObj = new ISeriesMessage();
			m_msgObj.read(network);
		}
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		if (m_msgObj != null) {

			// Flyover requests - ignore some error messages
			if ((m_varMask & FROM_FLYOVER) != 0) {
				// indexOf matches any substring, so an ID that is part of this list also counts as
				// ignored.
				if (IGNORE_IDS.indexOf(m_msgObj.getMsgId()) == -1) {
					// Display short error msg
					String errMsg = Toolbox.instance().getMsgText(m_ctxt, m_msgObj);
					Object args[] = { m_descriptor.getName(), errMsg };
					String msg = MessageFormat.format(MRI.get("DBG_AUTO_EVAL_ERROR_FMT"), args);
					m_ctxt.setMessage(msg);
				} else {
					m_ctxt.clearMessage();
				}
			} else {
				// Display short error msg
				String errMsg = Toolbox.instance().getMsgText(m_ctxt, m_msgObj);
				Object args[] = { m_descriptor.getName(), errMsg };
				String msg = MessageFormat.format(MRI.get("DBG_AUTO_EVAL_ERROR_FMT"), args);
				m_ctxt.setMessage(msg);
			}

			// Update view
			DebugSource source = m_ctxt.getDesktop().getSource(m_descriptor.getViewId());
			if (source != null) {
				// A null tooltip hides the flyover for the failed evaluation.
				source.displayAutoEvalTooltip(null);
			}
		} else {
			String msg = null;

			switch (m_descriptor.getType()) {

				// For PTR and MCHADR with a child, the first child is treated as the pointed-to
				// value.
				case VariableDescriptor.PTR :
				case VariableDescriptor.MCHADR :
					if (m_descriptor.hasChildren()) {
						VariableDescriptor child = m_descriptor.getChild(0);
	
						// Is the pointed-to value a string?
						switch (child.getType()) {
							// For these child types the value is a string and is shown together
							// with the pointer's own value.
							case VariableDescriptor.STRING :
							case VariableDescriptor.STRINGF :
							case VariableDescriptor.STRINGU :
							case VariableDescriptor.STRINGA :
								{
									// Get string
									String chars = child.getValue();

									// Truncate string if too long
									int maxLen = m_ctxt.getUserConfig().getInt("autoEvalMaxLength", 32);
									if (chars.length() > maxLen) {
										// This keeps maxLen + 1 characters, so with maxLen 32 a
										// 40-character value keeps 33 characters plus ...". A
										// value of exactly 33 characters would throw here.
										chars = chars.substring(0, maxLen + 1) + "...\"";
									}

									// Format msg
									Object args[] = { m_descriptor.getName(), chars, m_descriptor.getValue()};
									msg = MessageFormat.format(MRI.get("DBG_AUTO_EVAL_STRING_FMT"), args);
								}
								break;
	
							default :
								break;
						}
					}
					break;

				case VariableDescriptor.STRUCT :
					{
						Object args[] = { m_descriptor.getName() };
						msg = MessageFormat.format(MRI.get("DBG_AUTO_EVAL_STRUCTURE"), args);
					}
					break;

				case VariableDescriptor.ARRAY :
					{
						Object args[] = { m_descriptor.getName() };
						msg = MessageFormat.format(MRI.get("DBG_AUTO_EVAL_ARRAY"), args);
					}
					break;

				default :
					break;
			}

			// Default message: Name: Value
			if (msg == null) {
				Object args[] = { m_descriptor.getName(), m_descriptor.getValue() };
				msg = MessageFormat.format(MRI.get("DBG_AUTO_EVAL_FMT"), args);
			}

			// Set message
			m_ctxt.setMessage(msg);

			// Update message
			DebugSource source = m_ctxt.getDesktop().getSource(m_descriptor.getViewId());
			if (source != null) {
				source.displayAutoEvalTooltip(msg);
			}
		}

		// Release
		cleanUp();
	}
}
