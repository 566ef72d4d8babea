package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.dialog.DecryptionKeyDialog;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.request.SourceViewDecryptRequest;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This packet is sent from the gateway with the current source view information.
 */
public class SourceViewPacket extends DebuggerPacket {
    /**
     * Message ids are matched with indexOf on these space-separated lists, so any substring of a
     * list also counts as a match.
     */
    protected static final String CANT_ACCESS_SOURCE = "CPF954A CPF954C CPF9565 CPF9598 CPF959E CPF9C87";
    protected static final String SOURCE_MODIFIED = "CPF9561 CPF9566 CPF9596 CPF9597";

    /**
     * Reset to 0 when a program completes.
     */
    static int m_decTimes = 0;

    private static final int MAX_TRIES = 3;

    /**
     * Attempt counts keyed by complete view path, created lazily on first use and shared by all
     * packets.
     */
    private static Map m_trytimes = null;

    protected String m_viewId;
    protected String m_source;
    protected int m_startLineNum;
    protected int m_endLineNum;
    protected int m_lineCount;
    protected ISeriesMessage m_msgObj;

    /**
     * Constructor<br>
     */
    public SourceViewPacket() {
        super(DebuggerPacket.SOURCE_VIEW);
    }

    /**
     * Cleans up the <code>SourceViewPacket</code> when it no longer is needed.
     */
    public void cleanUp() {
        super.cleanUp();
        m_viewId = null;
        m_source = null;
        m_msgObj = null;
    }

    /**
     * Get the num of the decryption times for the specified view
     *
     * @return times
     */
    public static Integer getTimes(String viewpath) {
        Integer times;
        if (m_trytimes == null) {
            initTimes();
        }
        if (m_trytimes.containsKey(viewpath)) {
            times = (Integer)m_trytimes.get(viewpath);
        }
        else {
            times = new Integer(0);
            m_trytimes.put(viewpath, times);
        }
        return times;
    }

    /**
     * Add 1 to the num of the decryption times for the specified view
     *
     * @return times
     */
    public static Integer incTimes(String viewpath) {
        Integer times;
        if (m_trytimes == null) {
            initTimes();
        }
        if (m_trytimes.containsKey(viewpath)) {
            times = (Integer)m_trytimes.get(viewpath);
            times = new Integer(times.intValue() + 1);
            m_trytimes.put(viewpath, times);
        }
        else {
            // A new path starts at 0 rather than 1, so the first increment on an unseen path does
            // not count.
            m_trytimes.put(viewpath, new Integer(0));
            times = (Integer)m_trytimes.get(viewpath);
        }
        return times;
    }

    /**
     * initialize the num of the decryption times
     */
    public static void initTimes() {
        m_trytimes = new HashMap();
    }

    /**
     * Reads <code>SourceViewPacket</code> data.
     *
     * @param commLink
     *            CommLink object
     * @param packetLen
     *            the length of the data following the packet header
     */
    public void read(CommLink commLink, int packetLen) throws IOException {
        m_viewId = commLink.readString();

        int sourceFlag = commLink.readInt();
        // Flag 1 selects the normal string read; any other value reads the source as ASCII.
        if (sourceFlag == 1) {
            m_source = commLink.readString();
        }
        else {
            m_source = commLink.readAsciiString();
        }
        m_startLineNum = commLink.readInt();
        m_endLineNum = commLink.readInt();
        m_lineCount = commLink.readInt();

        // Read the indicator for sending the message and
        // receive it if it is there.
        int messageIndicator = commLink.readInt();

        if (messageIndicator == 1) {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(commLink);
        }
    }

    /**
     * Runs <code>SourceViewPacket</code> logic.
     */
    public void run() {
        if (m_msgObj == null) {
            // Fire a source view event to indicate that a source view
            // has been received.
            SourceViewEvent srcViewEvent = new SourceViewEvent(this, m_viewId, m_source, m_startLineNum, m_endLineNum,
                    m_lineCount);
            SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
            srcMgr.fireSourceViewEvent(srcViewEvent);

            // If a line count was received, update the associated view
            // with the count.
            if (m_lineCount > 0) {
                PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
                ViewDescriptor viewDesc = pgmMgr.getView(m_viewId);

                if (viewDesc != null) {
                    if (viewDesc.getTotalLineCount() != m_lineCount) {
                        viewDesc.setTotalLineCount(m_lineCount);
                    }
                }
            }
        }
        else {
            boolean showStatus = true;
            boolean showDialog = true;

            String msgId = m_msgObj.getMsgId();
            boolean inputOk = true;
            String dcrptKey = m_ctxt.getDcrptKey();
            // Decryption attempts are counted per complete view path.
            String viewpath = ((PgmManager)m_ctxt.getManager("pgmmgr")).getCompletePath(m_viewId);
            // Read before any retry, so the warning shows the attempts already made.
            int times = getTimes(viewpath).intValue();

            // Determine if the modified message requires a refresh of
            // the source view.
            if (SOURCE_MODIFIED.indexOf(msgId) >= 0) {
                SourceViewEvent srcViewEvent = new SourceViewEvent(this, m_viewId, m_source, m_startLineNum, m_endLineNum,
                        m_lineCount);
                SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
                srcMgr.fireSourceViewEvent(srcViewEvent);
            }
            // Determine if no source was returned or the view is encrypted.
            else if ((CANT_ACCESS_SOURCE.indexOf(msgId) < 0 && m_source.length() <= 0) || msgId.equals("CPF957E")) {
                // After three attempts, or on systems below 7.10001, the error dialog and status
                // are shown instead of another prompt.
                if (msgId.equals("CPF957E") && (times < MAX_TRIES)) {
                    if (m_ctxt.getSystemVersion() >= 7.10001) {
                        if (times > 0) {
                            // Remaining attempts, e.g. after 1 failure this shows 2.
                            Object[] args = new Object[]{Integer.toString(MAX_TRIES - times)};

                            String warnMsg = MessageFormat.format(MRI.get("DBG_DECTIMES_WARN"), args);
                            Util.errorMessage(m_ctxt.getDebugFrame(), MRI.get("DBG_ERROR"), warnMsg);
                        }
                        SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
                        // Ask user for the decryption key...
                        if (dcrptKey.length() == 0) {
                            DecryptionKeyDialog dDia = new DecryptionKeyDialog(m_ctxt.getJFrame(),
                                    MRI.get("DBG_ENTER_DECRYPTION_KEY"), "dbgentdeckey");
                            PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
                            dDia.setCompletePath(pgmMgr.getCompletePath(m_viewId));
                            String viewType = "";
                            switch (pgmMgr.getView(m_viewId).getViewType()) {
                                case ViewDescriptor.SOURCE:
                                    viewType = MRI.get("DBG_SOURCE_VIEW");
                                    break;
                                case ViewDescriptor.LISTING:
                                    viewType = MRI.get("DBG_LISTING_VIEW");
                                    break;
                                case ViewDescriptor.STATEMENT:
                                    viewType = MRI.get("DBG_STATEMENT_VIEW");
                                    break;
                                default:
                                    viewType = MRI.get("DBG_OTHER");
                                    break;
                            }
                            dDia.setViewName(viewType);
                            // A 30-character source is split into three 10-character fields:
                            // library, file and member.
                            if (m_source.length() == 30) {
                                dDia.setSrcLibrary(m_source.substring(0, 10));
                                dDia.setSrcFile(m_source.substring(10, 20));
                                dDia.setSrcMbr(m_source.substring(20, 30));
                            }
                            dDia.display();
                            if (!dDia.wasCanceled())
                                dcrptKey = dDia.getPassword();
                            else
                                inputOk = false;
                        }
                        // A cancelled dialog skips the retry so the error message is shown.
                        if (inputOk) {
                            // Send the decryption key, then request the source view again.
                            SourceViewDecryptRequest decReq = new SourceViewDecryptRequest(dcrptKey);
                            m_ctxt.sendRequest(decReq);
                            srcMgr.requestSourceView(m_viewId);

                            // The stored key is cleared after one use, so a failed retry prompts
                            // the user.
                            if (m_ctxt.getDcrptKey().length() > 0)
                                m_ctxt.setDcrptKey("");
                            showDialog = false;
                            showStatus = false;
                            incTimes(viewpath);
                        }

                    }
                }
            }
            // The source is not accessible; try a local or alternate view.
            else {
                PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
                SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
                String altViewId = pgmMgr.getAlternateViewId(m_viewId);

                // An empty alternate id falls back to a local source view and shows nothing;
                // otherwise the alternate view is requested and only the status line is shown.
                if (altViewId.length() == 0) {
                    srcMgr.requestLocalSourceView(m_viewId, m_source);
                    showDialog = false;
                    showStatus = false;
                }
                else {
                    srcMgr.requestAlternateSourceView(altViewId);
                    showDialog = false;
                }
            }
            // Determine if we should display the results status
            // of the operation.
            if (showStatus || showDialog) {
                // Retrieve the message text.
                String msgText = Toolbox.instance().getMsgText(m_ctxt, m_msgObj);

                if (showStatus) {
                    m_ctxt.setMessage(msgText);
                }

                if (showDialog) {
                    ((SourceViewManager)m_ctxt.getManager("srcmgr")).clearAutoViewId(m_viewId);
                    ISeriesMessageDialog msgDialog = new ISeriesMessageDialog(m_ctxt, m_msgObj);
                    msgDialog.display(m_ctxt);
                }
            }
        }

        // Retract the clock.
        m_ctxt.retractClock();

        // Clean up the packet.
        cleanUp();
    }
}
