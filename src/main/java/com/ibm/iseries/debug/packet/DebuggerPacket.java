package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.Toolbox;

import java.io.IOException;

/**
 * Base class for host-to-client packets. A packet gets its context from setContext, fills its
 * fields in read, and acts in run; cleanUp nulls the context, so nothing may use it afterwards.
 */
public abstract class DebuggerPacket implements Packet {

	// Packet type constants
	public static final int START_DEBUG = 1500;
	/**
	 * Type codes run from 1500 to 1534. 1524 is not assigned here.
	 */
	public static final int END_DEBUG = 1501;

	public static final int ADD_PGM = 1502;
	public static final int RMV_PGM = 1503;

	public static final int THREADS = 1510;

	public static final int SOURCE_VIEW = 1504;
	public static final int LINE_BREAK = 1505;
	public static final int CONTEXT = 1506;
	public static final int CONSOLE = 1507;
	public static final int LOCALS = 1508;
	public static final int CALL_STACK = 1509;
	public static final int MONITORS = 1511;
	public static final int DSPMODSRC = 1512;
	public static final int MODIFY_VAR = 1513;
	public static final int EVAL_VAR = 1514;
	public static final int MODIFY_THREAD = 1515;
	public static final int PGM_COMPLETED = 1516;
	public static final int WATCH = 1517;
	public static final int AUTO_EVAL = 1518;
	public static final int CLEAR_PGM = 1519;
	public static final int CLEAR_WATCH_ALL = 1520;
	public static final int INFO = 1521;
	public static final int LIST_JOB = 1522;
	public static final int FIND = 1523;
	public static final int MEMORY_ADDR = 1525;
	public static final int REGISTERS = 1526;
	public static final int ASSEMBLER_VIEW = 1527;
	public static final int MEMORY_EXP = 1528;
	public static final int REMOTE_ATTACH = 1529;
	public static final int OPER_PROGRESS = 1530;
	public static final int SET_OPTIONS = 1531;
	public static final int REDIRECT_IO = 1532;
	public static final int TRANSLATE_PID = 1533;
	public static final int HEART_BEAT = 1534;

	protected DebugContext m_ctxt;
	protected int m_type;

	/**
	 * Constructor for default packet.
	 */
	public DebuggerPacket(int type) {
		m_type = type;
	}

	/**
	 * @see com.ibm.iseries.debug.util.Packet#getType()
	 */
	public int getType() {
		return (m_type);
	}

	/**
	 * @see com.ibm.iseries.debug.util.Packet#cleanUp()
	 */
	public void cleanUp() {
		// Subclasses call this last in their own cleanUp. Any use of m_ctxt after this point
		// throws.
		m_ctxt = null;
	}

	/**
	 * Gets the debug context.
	 */
	public DebugContext getContext() {
		return (m_ctxt);
	}

	/**
	 * @see com.ibm.iseries.debug.util.Packet#setContext(DebugContext)
	 */
	public void setContext(DebugContext ctxt) {
		m_ctxt = ctxt;
	}

	/**
	 * Gets the action group.
	 * @return The action group
	 */
	public ActionGroup getActionGroup() {
		return (m_ctxt.getActionGroup());
	}

	/**
	 * Display the message.
	 * @param msgObj
	 */
	public void displayMessage(ISeriesMessage msgObj) {
		// Format full msg
		String msg = Toolbox.instance().getMsgText(m_ctxt, msgObj);
		m_ctxt.setMessage(msg);

		// Display msg in dialog
		ISeriesMessageDialog dialog = new ISeriesMessageDialog(m_ctxt, msgObj);
		// The dialog is shown after the status line is set, so the text stays visible after it
		// closes.
		dialog.display(m_ctxt);
	}

	/**
	 * Display the message and debug stop icon.
	 * @param msgObj
	 */
	public void displayMessage(ISeriesMessage msgObj, int stopIcon) {
		// Format full msg
		String msg = Toolbox.instance().getMsgText(m_ctxt, msgObj);
		// The same full message text serves both as the status line and as the stop icon's text.
		m_ctxt.setMessage(msg);

		// Set debug stop reason
		m_ctxt.setDebugIcon(stopIcon, msg);

		// Display msg in dialog
		ISeriesMessageDialog dialog = new ISeriesMessageDialog(m_ctxt, msgObj);
		dialog.display(m_ctxt);
	}

	/**
	 * Reads the information from the communications
	 * line and updates the object accordingly.
	 * @param network Reference to the network.
	 * @exception IOException Errors from CommLink are propagated up.
	 */
	public abstract void read(CommLink network, int packetLen) throws IOException;
}
