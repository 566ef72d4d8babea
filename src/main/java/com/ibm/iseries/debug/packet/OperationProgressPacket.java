/*
 * Reports the progress of a long engine operation, such as a find or resolving a load map or a
 * method. read takes an operation code and a percent done. When no dialog is active, a report of 0
 * percent opens a progress dialog whose text depends on the operation; cancelling that dialog
 * sends a cancel request for the operation. While a progress dialog is active, later reports
 * update its percentage.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.action.FindAction;
import com.ibm.iseries.debug.dialog.ProgressDialog;
import com.ibm.iseries.debug.request.OperationCancelRequest;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;

public class OperationProgressPacket extends DebuggerPacket
{
    /**
     * Operation codes from the engine. The AUTO variants add a suggestion text to the dialog; the
     * MANUAL ones do not.
     */
    private static final int RESOLVING_LOADMAP_MANUAL = 1;
    private static final int RESOLVING_LOADMAP_AUTO = 2;
    private static final int PERFORMING_FIND = 3;
    private static final int RESOLVING_METHOD_MANUAL = 4;
    private static final int RESOLVING_METHOD_AUTO = 5;

    private int m_operation;
    private int m_percentDone;

    public OperationProgressPacket()
    {
        super(DebuggerPacket.OPER_PROGRESS); 
    }

    public void read(CommLink cl, int packetLen) throws IOException
    {
        m_operation = cl.readInt();
        m_percentDone = cl.readInt();
    }

    public void run()
    {
        Dialog activeDialog = m_ctxt.getActiveDialog();

        // A report above 0 percent with no dialog open, or any report while a different kind of
        // dialog is active, is ignored.
        if (activeDialog == null)
        {
            // the first progress report opens the progress dialog
            if (m_percentDone == 0)
            {
                String title = MRI.get("DBG_ATTENTION");
                String msg = "";
                String supportMsg = null;
                switch (m_operation)
                {
                    case PERFORMING_FIND:
                        FindAction action = (FindAction)m_ctxt.getAction("find");
                        // The searching message is filled with the last find text and the system
                        // name with its first letter in upper case.
                        Object[] args = { action.getLastFindText(), Util.firstUpper(m_ctxt.getSystem()) };
                        msg = MessageFormat.format(MRI.get("DBG_SEARCHING_FMT"), args);
                        break;
                    case RESOLVING_LOADMAP_AUTO:
                        supportMsg = MRI.get("DBG_DISABLE_LOADMAP_SUGGESTION");
                        // falls through
                    case RESOLVING_LOADMAP_MANUAL:
                        msg = MRI.get("DBG_RESOLVING_LOADMAP_LABEL");
                        break;
                    case RESOLVING_METHOD_AUTO:
                        supportMsg = MRI.get("DBG_DISABLE_METHOD_SUGGESTION");
                        // falls through
                    case RESOLVING_METHOD_MANUAL:
                        msg = MRI.get("DBG_RESOLVING_METHOD_LABEL");
                        break;
                }

                Dialog dialog = new ProgressDialog(m_ctxt.getJFrame(), title, msg, supportMsg);
                dialog.display(m_ctxt);

                if (dialog.wasCanceled())
                {
                    OperationCancelRequest request = new OperationCancelRequest(m_operation);
                    m_ctxt.sendRequest(request);

                    // For the manual operations and find, cancelling also retracts the clock and
                    // clears the status message. The automatic resolutions leave both alone.
                    if (m_operation == RESOLVING_LOADMAP_MANUAL
                        || m_operation == RESOLVING_METHOD_MANUAL
                        || m_operation == PERFORMING_FIND)
                    {
                        m_ctxt.retractClock();
                        m_ctxt.clearMessage();
                    }
                }
            }
        }
        else if (activeDialog instanceof ProgressDialog)
            ((ProgressDialog)activeDialog).update(m_percentDone);

        cleanUp();
    }
}
