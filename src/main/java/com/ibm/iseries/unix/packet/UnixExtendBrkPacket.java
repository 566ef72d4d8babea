/*
 * Answers a server query about a view id with an extend-breakpoint request: read stores the id,
 * and run picks the request's boolean flag from the program manager's lookups and, when needed,
 * from the user's answer to a confirmation dialog, then sends the request and releases the packet.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.request.UnixExtendBrkRequest;

import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class UnixExtendBrkPacket extends UnixPacket {

    private String m_viewId;

    public UnixExtendBrkPacket() {

        super(UnixPacket.EXTEND_BRK);

    }  // UnixExtendBrkPacket ctor

    public void cleanUp() {

        super.cleanUp();
        m_viewId = null;

    }  // cleanUp

    public void read(CommLink commLink, int pktSize) throws IOException {

        m_viewId = commLink.readString();

    }  // read

    public void run() {

        PgmManager pmgr = (PgmManager)m_ctxt.getManager("pgmmgr");

        PgmDescriptor pdesc = pmgr.getProgram(m_viewId);
        ModuleDescriptor moduleDesc = pmgr.getModule(m_viewId);
        // When either the program or the module is unknown for this view id, no dialog is shown
        // and the request goes out with false.
        if (pdesc == null || moduleDesc == null) {

            UnixExtendBrkRequest req = new UnixExtendBrkRequest(m_viewId, false);
            m_ctxt.sendRequest(req);

        }
        else {

            Object[] args = new Object[] {moduleDesc.getModuleName(), pdesc.getPgmPath()};
            String msg = MessageFormat.format
                (MRI.get("DBG_DUP_MODULE_ENCOUNTERED_FMT"), args);

            // Only a YES answer sets the flag to true; any other value returned by the dialog
            // sends false.
            int action = Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), msg);

            UnixExtendBrkRequest req = new UnixExtendBrkRequest
                (m_viewId, action==JOptionPane.YES_OPTION);
            m_ctxt.sendRequest(req);

        }

        // Release packet object.

        cleanUp();

    }  // run

}  // UnixExtendBrkPacket
