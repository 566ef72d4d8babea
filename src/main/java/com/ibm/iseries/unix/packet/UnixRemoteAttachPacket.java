/*
 * Reacts to a server request to open another debug session: read takes a reason code, a port and
 * an info string, and run posts the clock, dispatches on the reason and retracts the clock. Reason
 * 1 saves the user configuration, shifts the stored window position 20 pixels down and right when
 * the window does not fill the screen, and clones the context onto the given server port; reason 2
 * starts an ILE debug context for the job id in the info string unless a partner context already
 * exists.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Settings;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;

public class UnixRemoteAttachPacket extends UnixPacket implements DebugConstants {

    private static final int ATTACH_PORT = 1;
    private static final int ATTACH_ILE = 2;

    private int m_reason;
    private int m_port;
    private String m_info;

    public UnixRemoteAttachPacket() {

        super(UnixPacket.REMOTE_ATTACH);

    }  // UnixRemoteAttachPacket ctor

    public void read(CommLink commLink, int pktSize) throws IOException {

        m_reason = commLink.readInt();
        m_port = commLink.readInt();
        m_info = commLink.readString();

    }  // read

    public void run() {

        m_ctxt.postClock();

        // Unknown reasons do nothing beyond posting and retracting the clock.
        switch (m_reason) {

            case ATTACH_PORT:
                attachPort();
                break;

            case ATTACH_ILE:
                attachILE();
                break;

            default:
                break;

        }

        m_ctxt.retractClock();

    }  // run

    private void attachPort() {

        // Committed before the offset, so the offset then overwrites only windowTop and windowLeft
        // on top of the saved settings.
        m_ctxt.commitUserConfig();
        Rectangle rect = m_ctxt.getJFrame().getBounds();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Offset the jframe window if it is
        // less than the screen dimensions.

        if ((rect.width < dim.width) || (rect.height < dim.height)) {

            // Example: a 1024x768 frame at x 100, y 50 on a 1920x1080 screen is stored as top 70,
            // left 120. A frame at least as large as the screen in both directions keeps its saved
            // position.
            Settings userCfg = m_ctxt.getUserConfig();
            rect.y += 20;
            userCfg.setInt("windowTop", rect.y);
            rect.x += 20;
            userCfg.setInt("windowLeft", rect.x);
            userCfg.commit();

        }

        // m_info is not used on this path; only the port number reaches the clone.
        String[] args = new String[] {"-s", m_ctxt.getSystem(),
                "-u", m_ctxt.getUser(),
                "-svrPort", String.valueOf(m_port)};
        m_ctxt.clone(args);

    }  // attachPort

    private void attachILE() {

        // With a partner context already present, the request is ignored.
        if (!m_ctxt.hasPartnerContext()) {

            // Launch the ILE debugger.

            String[] args = new String[] {"-s", m_ctxt.getSystem(),
                    "-u", m_ctxt.getUser(),
                    "-pid", m_info
                    };
            DebugContext dbgCtxt = new IleDebugContext(m_ctxt.getDebugFrame(), args);
            m_ctxt.getDebugFrame().appendDebugContext(dbgCtxt, true);
            dbgCtxt.init();

        }  // partner ctxt needed

    }  // attachILE

}  // UnixRemoteAttachPacket
