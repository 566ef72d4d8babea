/*
 * Reads a count-prefixed list of thread descriptors from the link and stores them in an array in
 * arrival order. For Unix-type programs it fills in each descriptor's address from the program
 * manager. run then hands the array to the threads panel and clears the packet, so read must run
 * before run.
 */
package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.ThreadDescriptor;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.panel.ThreadsPanel;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

public class ThreadsPacket extends DebuggerPacket
{
	private ThreadDescriptor[] m_descriptors;

	public ThreadsPacket()
	{
		super(DebuggerPacket.THREADS);
	}

	public void cleanUp()
	{
		super.cleanUp();
		m_descriptors = null;
	}

	public void read(CommLink commLink, int packetSize) throws IOException
	{
		// The manager is looked up once before the loop, so m_ctxt must already be set when read
		// is called.
		PgmManager pgmManager = (PgmManager) m_ctxt.getManager("pgmmgr");

		int threadCount = commLink.readInt();
		m_descriptors = new ThreadDescriptor[threadCount];

		for (int x = 0; x < threadCount; ++x)
		{
			ThreadDescriptor current = new ThreadDescriptor();
			current.read(commLink);

			// Set the program address for unix based programs.
			if (PgmDescriptor.isUnixPgm(current.getPgmType()))
			{
				// The address comes from the descriptor's own view id and line number, which
				// current.read has just filled in.
				current.setAddress(pgmManager.getViewAddress(current.getViewId(), current.getLineNum()));
			}

			m_descriptors[x] = current;
		}
	}

	public void run()
	{
		ThreadsPanel threadsPanel = (ThreadsPanel) m_ctxt.getPanel("threads");
		threadsPanel.setThreads(m_descriptors);
		// Only the packet's reference is dropped; the panel was given the same array just before.
		cleanUp();
	}
}
