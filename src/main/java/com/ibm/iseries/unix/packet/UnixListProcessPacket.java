/*
 * Receives a list of process descriptors, sorted as they are read, plus an optional server
 * message, and hands them to the active dialog. run falls back to the debug manager's window when
 * no debug context is set, shows any message against the active dialog or the window, and passes
 * the list on only when the active dialog is a process-browse dialog; cleanUp then drops both the
 * list and the message.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debugmanager.DebugManager;
import com.ibm.iseries.unix.UnixProcessDescriptor;
import com.ibm.iseries.unix.dialog.UnixBrowseProcessDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class UnixListProcessPacket extends UnixPacket {

    private ArrayList m_process;    
    private ISeriesMessage m_msgObj;

    public UnixListProcessPacket() {

        super(UnixPacket.LIST_PROCESS);

    }  // UnixListProcessPacket ctor

    public void cleanUp() {

        super.cleanUp();
        m_process = null;        
        m_msgObj = null;

    }  // cleanUp

    public void read(CommLink commLink, int pktSize) throws IOException {

        // The body is a count, then that many descriptors, then a flag int; a count of zero gives
        // an empty list, not null.
        int count = commLink.readInt();
        m_process = new ArrayList(count);
        for (int i=0; i<count; ++i) {

            UnixProcessDescriptor unixProc = new UnixProcessDescriptor();
            unixProc.read(commLink);
            m_process.add(unixProc);

        }
        // Sorting uses the descriptors' natural ordering, and the list reaches the dialog in that
        // order.
        Collections.sort(m_process);

        // A value of 1 indicates that a message object follows.
        if (commLink.readInt() == 1)
        {
           m_msgObj = new ISeriesMessage();
           m_msgObj.read(commLink);
        }

    }  // read

    public void run() {

        DebugWindow ctxt = m_ctxt;
        if (ctxt == null) {
            ctxt = DebugManager.instance();
        }

        Dialog dialog = ctxt.getActiveDialog();

        if (m_msgObj != null) {

            String text = Toolbox.instance().getMsgText(ctxt, m_msgObj);
      	    String help = Toolbox.instance().getMsgHelp(m_msgObj);
            if (dialog != null) {
                new ISeriesMessageDialog(dialog, text, help).display();
            }
            else if (m_ctxt != null) {	
                new ISeriesMessageDialog(ctxt, text, help).display(ctxt);
            }

        }

        // The list is handed over even when a message was also shown.
        if (dialog != null && dialog instanceof UnixBrowseProcessDialog) {

            ((UnixBrowseProcessDialog)dialog).setProcesses(m_process);

        }

        // Release packet object.

        cleanUp();

    }  // run

}  // UnixListProcessPacket
