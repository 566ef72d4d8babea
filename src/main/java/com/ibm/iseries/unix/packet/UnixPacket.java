/*
 * Base for the packets this debugger receives from its server. Each subclass passes its type code
 * to the constructor, the inflater sets the owning debug context and calls read to parse the body,
 * and the subclass's run later acts on it. cleanUp clears the context, so getActionGroup and
 * displayMessage must not be called after it.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.Toolbox;

import java.io.IOException;

public abstract class UnixPacket implements Packet {

    /**
     * Type codes that the inflater maps to subclasses; each must be unique, and a code added here
     * needs a matching case in UnixPacketInflater.
     */
    public static final int LIST_PROCESS = 1524;
    public static final int START_DEBUG = 3000;
    public static final int STRING_MODE = 3001;
    public static final int CONTEXT = 3002;
    public static final int REMOTE_ATTACH = 3003;
    public static final int RESET = 3004;
    public static final int DEBUG_OPT = 3005;
    public static final int SOURCE_FILES = 3006;
    public static final int RESOLVE_SOURCE = 3007;
    public static final int UPDATE_PGM = 3008;
    public static final int SYNC_SOURCE = 3009;
    public static final int EXTEND_BRK = 3010;
    public static final int RESOLVE_METHOD = 3011;
    public static final int METHODS = 3012;
    public static final int RESOLVE_LOADMAP = 3013;

    protected DebugContext m_ctxt;
    protected int m_type;

    public UnixPacket(int type) {

        m_type = type;

    }  // UnixPacket ctor

    public int getType() {

        return m_type;

    }  // getType

    public void cleanUp() {

        m_ctxt = null;

    }  // cleanUp

    public DebugContext getContext() {

        return m_ctxt;

    }  // getContext

    public void setContext(DebugContext ctxt) {

        m_ctxt = ctxt;

    }  // setContext

    public ActionGroup getActionGroup() {

        return m_ctxt.getActionGroup();

    }  // getActionGroup

    /**
     * Puts the message text into the context through setMessage and also opens a message dialog;
     * m_ctxt must be non-null.
     */
    public void displayMessage(ISeriesMessage msgObj) {

        String text = Toolbox.instance().getMsgText(m_ctxt, msgObj);
        m_ctxt.setMessage(text);
        new ISeriesMessageDialog(m_ctxt, msgObj).display(m_ctxt);

    }  // displayMessage

    /**
     * Same as the one-argument form, but also passes the exception code and the text to
     * setDebugIcon before the dialog opens.
     */
    public void displayMessage(ISeriesMessage msgObj, int exceptionCode) {

        String text = Toolbox.instance().getMsgText(m_ctxt, msgObj);
        m_ctxt.setMessage(text);
        m_ctxt.setDebugIcon(exceptionCode, text);
        new ISeriesMessageDialog(m_ctxt, msgObj).display(m_ctxt);

    }  // displayMessage

    /**
     * Implementations read their fields in the order the server writes them; the classes in this
     * package ignore pktSize.
     */
    public abstract void read(CommLink commLink, int pktSize) throws IOException;

}  // UnixPacket
