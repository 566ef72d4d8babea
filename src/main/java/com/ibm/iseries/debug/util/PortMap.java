/*
 * Looks up a numeric port for a named service by opening a socket to a system on a fixed port,
 * writing the service name and reading a reply. The static getPort runs the whole exchange: it
 * constructs, queries once and closes, then turns each failure into -1 with an optional error
 * dialog. Each instance holds one socket and its two streams, so getPort(String) must come after
 * the constructor and before close.
 */
package com.ibm.iseries.debug.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.JFrame;

public class PortMap
{
    private DataInputStream m_in = null;
    private OutputStream m_out = null;
    private Socket m_socket = null;

    /**
     * Returns -1 when the reply holds no port, the host is unknown or I/O fails; suppress only
     * hides the dialog, and -1 is still returned.
     */
    public static int getPort(JFrame owner, String system, String target, boolean suppress)
    {
        int port = -1;
        try
        {
            PortMap portMapper = new PortMap(system);
            port = portMapper.getPort(target);
            portMapper.close();
            // A reachable system that gives no port for the name still yields -1, reported with
            // its own message, apart from the host and I/O failures.
            if (port == -1)
            {
                Object[] args = new Object[]{target, Util.firstUpper(system)};
                String message = MessageFormat.format(MRI.get("DBG_PORT_NOT_MAPPED_ERROR_FMT"), args);
                String title = MRI.get("DBG_ERROR");
                if (!suppress)
                {
                    Util.errorMessage(owner, title, message);
                }
            }
        }
        catch (UnknownHostException e)
        {
            Object[] args = new Object[]{Util.firstUpper(system)};
            String message = MessageFormat.format(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"), args);
            String title = MRI.get("DBG_ERROR");
            if (!suppress)
            {
                Util.errorMessage(owner, title, message);
            }
        }
        catch (IOException e2)
        {
            Object[] args = new Object[]{Util.firstUpper(system)};
            String message = MessageFormat.format(MRI.get("DBG_PORT_MAPPER_ERROR_FMT"), args);
            String title = MRI.get("DBG_ERROR");
            if (!suppress)
            {
                Util.errorMessage(owner, title, message);
            }
        }
        return port;
    }

    public PortMap(String system) throws UnknownHostException, IOException
    {
        this.m_socket = new Socket(system, 449);
        this.m_in = new DataInputStream(new BufferedInputStream(this.m_socket.getInputStream()));
        this.m_out = this.m_socket.getOutputStream();
    }

    /**
     * The name is written with no length prefix or terminator, in the platform default charset.
     * The reply starts with one status byte, and only status 43 is followed by a four-byte
     * big-endian port read by readInt.
     */
    public int getPort(String target) throws IOException
    {
        int port = -1;
        byte[] bytes = target.getBytes();
        this.m_out.write(bytes, 0, bytes.length);
        this.m_out.flush();
        if (this.m_in.readByte() == 43)
        {
            port = this.m_in.readInt();
        }
        return port;
    }

    /**
     * Closing the socket also closes both streams taken from it; any failure is only printed.
     */
    public void close()
    {
        try
        {
            this.m_socket.close();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
