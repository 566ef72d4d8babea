/*
 * Carries method names and an optional server message for the methods panel: read fills a string
 * array from a count followed by that many strings and a flag int, and run either passes the names
 * to the panel or, when a message came with them, shows the message instead.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.unix.panel.UnixMethodsPanel;

import java.io.IOException;

public class UnixMethodsPacket extends UnixPacket {

    private String[] m_methods;
    private ISeriesMessage m_msgObj;

    public UnixMethodsPacket() {

        super(UnixPacket.METHODS);

    }  // UnixMethodsPacket ctor

    public void cleanUp() {

        super.cleanUp();
        m_methods = null;
        m_msgObj = null;

    }  // cleanUp

    public void read(CommLink commLink, int pktSize) throws IOException {

        int count = commLink.readInt();
        m_methods = new String[count];
        for (int i=0; i<count; ++i) {

            m_methods[i] = commLink.readString();

        }
        // A value of 1 indicates that a message object follows.
        if (commLink.readInt() == 1)
        {
           m_msgObj = new ISeriesMessage();
           m_msgObj.read(commLink);
        }

    }  // read

    public void run() {

        // The names are ignored whenever a message is present; if no methods panel is available,
        // they are dropped without notice.
        if( m_msgObj == null ) 
        { 
           UnixMethodsPanel panel = (UnixMethodsPanel)m_ctxt.getPanel("methods");
           if( panel != null )
           {
              panel.setMethods(m_methods);
           }
        }
        else
        {
           displayMessage(m_msgObj);
        }

        // Release packet object.

        cleanUp();

    }  // run

}  // UnixMethodsPacket
