package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.request.ReleaseSvcEntryPtRequest;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The gateway sends this packet to the debugger to inform it that a job, which is currently being debugged, has
 * encountered a service entry point. The debugger, with authorization from the user, will start debugging the service
 * jobs program.
 */
public class RemoteAttachPacket extends DebuggerPacket implements DebugConstants {
    /**
     * Only this reason value is defined; m_reason is read but not checked.
     */
    private static final int SERVICE_ENTRY_POINT = 0;
    /**
     * Polling allows 250 ms steps up to 30 s, so about 121 checks before giving up.
     */
    private static final int WAIT_TIME = 250;
    private static final int MAX_WAIT_TIME = 30000;
    private int m_reason;
    private String m_info;
    private String m_system;
    private String m_user;
    private String m_pgmLib;
    private String m_pgmName;
    private int m_pgmType;
    private String m_jobId;
    private DebugContext m_newCtxt;
    private int m_waitTime;

    /**
     * Constructor
     */
    public RemoteAttachPacket() {
        super(DebuggerPacket.REMOTE_ATTACH);
    }

    /**
     * Cleans up the <code>RemoteAttachPacket</code> when it no longer is needed.
     */
    public void cleanUp() {
        super.cleanUp();
        m_info = null;
        m_system = null;
        m_user = null;
        m_pgmLib = null;
        m_pgmName = null;
        m_jobId = null;
    }

    /**
     * Reads <code>RemoteAttachPacket</code> data.
     *
     * @param commLink
     *            CommLink object
     * @param packetLen
     *            the length of the data following the packet header
     */
    public void read(CommLink commLink, int packetLen) throws IOException {
        // Store the system and user for later use.
        m_system = commLink.getSystem();
        m_user = commLink.getUser();

        // Read the reason and associated information.
        m_reason = commLink.readInt();
        m_info = commLink.readString();

        // Read the program information.
        m_pgmLib = commLink.readString();
        m_pgmName = commLink.readString();
        m_pgmType = commLink.readInt();

        // Read the job id.
        m_jobId = commLink.readString();
        m_jobId = Util.firstUpperJobId(m_jobId);

        // Library and program names are capitalized for program types 0 and 1 only.
        if (m_pgmType == 0 || m_pgmType == 1) {
            m_pgmLib = Util.firstUpper(m_pgmLib);
            m_pgmName = Util.firstUpper(m_pgmName);
        }
    }

    /**
     * Runs <code>RemoteAttachPacket</code> logic.
     */
    public void run() {
        // The first run asks the user; later runs are the polls queued by invokeLater until the
        // new debugger initializes or time runs out.
        if (m_newCtxt == null) {
            // Bring the debugger to the front.
            m_ctxt.bringToFront();

            // Play the alert sound.
            Toolkit.getDefaultToolkit().beep();

            // Create a PgmDescriptor object for the current program.
            PgmDescriptor pd = new PgmDescriptor(m_pgmLib, m_pgmName, m_pgmType);

            Object[] args = new Object[] {pd.getPgmPath(), m_jobId};

            // Format a service entry point message for display.
            String srvEntry = MessageFormat.format(MRI.get("DBG_SERVICE_ENTRY_POINT_FMT"), args);

            if (Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_ATTENTION"), srvEntry) == JOptionPane.YES_OPTION) {
                // Post the clock.
                m_ctxt.postClock();

                // Save the services jobs user configuration.
                m_ctxt.commitUserConfig();

                // Retrieve the existing debugger's bounds.
                Rectangle bounds = m_ctxt.getJFrame().getBounds();

                // Retrieve the screen size.
                Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();

                // If the debugger's bounds are less than the screen size, the new debugger screen
                // is offset by 20 pixels.
                if ((bounds.width < scrSize.width) || (bounds.height < scrSize.height)) {
                    Settings userConfig = m_ctxt.getUserConfig();
                    // The += also moves the local bounds; the new window opens 20 pixels down and
                    // right, e.g. (100,50) becomes (120,70).
                    userConfig.setInt("windowTop", bounds.y += 20);
                    userConfig.setInt("windowLeft", bounds.x += 20);
                    userConfig.commit();
                }

                // Construct argument array in order to create a new debugger.
                String[] args2 = new String[]{"-s", m_system, "-u", m_user, "-j", m_jobId, "-svcept", "-p",
                        pd.getPgmPath()};

                // Create the new debugger.
                m_newCtxt = m_ctxt.clone(args2);

                // Place this task on the task queue.
                SwingUtilities.invokeLater(this);
            }
            else {
                // Send a release service entry point request to the IBM i.
                m_ctxt.sendRequest(new ReleaseSvcEntryPtRequest());
            }
        }
        else if (!m_newCtxt.isInitialized() && (m_waitTime <= MAX_WAIT_TIME)) {
            // Wait.
            try {
                // This sleep runs on the event thread, so the UI freezes for each 250 ms step.
                Thread.sleep(WAIT_TIME);
                m_waitTime += WAIT_TIME;
            }
            catch (Throwable exc1) {
            }

            // Place this task on the task queue.
            SwingUtilities.invokeLater(this);
        }
        else {
            // Send a release service entry point request to the IBM i.
            m_ctxt.sendRequest(new ReleaseSvcEntryPtRequest());

            // Retract the clock.
            m_ctxt.retractClock();

            // Clean up the packet.
            cleanUp();
        }
    }
}
