package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
	ASSEMBLER_VIEW=1527
	
	Assembler view information sent from debug host to GUI client.
**/
public class AssemblerViewPacket extends SourceViewPacket {

	private static final int DISPLAY_FULL_SCREEN = 0;
	private static final int DISPLAY_IN_SPLIT_SCREEN = 1;

	private String m_startAddress;
	private int m_displayMode;

	/**
	  * AssemblerViewPacket constructor 
	  */
	public AssemblerViewPacket() {
		super();
		m_type = DebuggerPacket.ASSEMBLER_VIEW;
	}

	/**
	  * Release the used objects
	  */
	public void cleanUp() {
		super.cleanUp();
		m_startAddress = null;
	}

	/**
	  * Assembler view information sent from debug host to GUI client.
	  */
	public void read(CommLink network, int packetLen) throws IOException {
		// The superclass fields are read first because the start address and display mode follow
		// them in the stream.
		super.read(network, packetLen);
		m_startAddress = network.readString();
		m_displayMode = network.readInt();
	}

	/**
	  * Commit this packet.
	  */
	public void run() {
		if (m_msgObj != null) {
			// Display error message
			displayMessage(m_msgObj);
		} else {
			// Any mode other than the two known values shows nothing, but the clock is still
			// retracted below.
			switch (m_displayMode) {
				case DISPLAY_FULL_SCREEN :
					displayFullScreen();
					break;
				case DISPLAY_IN_SPLIT_SCREEN :
					displaySplitScreen();
					break;
			}
		}

		// Release asynchronous request
		m_ctxt.retractClock();

		// Release
		cleanUp();
	}

	/**
	  * Display the view in full screen.
	  */
	public void displayFullScreen() {
		// Create new source
		SourceViewEvent event = new SourceViewEvent(this, m_viewId, m_source, new MemoryAddress(m_startAddress), m_startLineNum, m_endLineNum, m_lineCount);

		// Send an event for listeners
		SourceViewManager svmgr = (SourceViewManager) m_ctxt.getManager("srcmgr");
		svmgr.fireSourceViewEvent(event);

		// Update total line count
		if (m_lineCount > 0) {
			PgmManager pgmgr = (PgmManager) m_ctxt.getManager("pgmmgr");

			// Set total line count for view
			ViewDescriptor view = pgmgr.getView(m_viewId);
			// The total line count is updated only when it changed and only if the view is known
			// to the program manager.
			if (view != null && view.getTotalLineCount() != m_lineCount)
				view.setTotalLineCount(m_lineCount);
		}
	}

	/**
	  * Display a view in the desktop panel along with the view that was active.
	  */
	public void displaySplitScreen() {
		// Check if disassembly view is shown
		if (!m_ctxt.isDisassemblyShown())
			m_ctxt.showDisassembly(true, false);

		// Check if disassembly view is active
		if (!m_ctxt.isDisassemblyActive())
			m_ctxt.getDisassembly().viewRequestFocus();

		// The same event shape as the full-screen path, here handed directly to the disassembly
		// view instead of fired to listeners.
		SourceViewEvent event = new SourceViewEvent(this, m_viewId, m_source, new MemoryAddress(m_startAddress), m_startLineNum, m_endLineNum, m_lineCount);

		// Set source view
		m_ctxt.getDisassembly().setSourceCode(event);

		// Scroll to line specified
		m_ctxt.getDisassembly().scrollToLineNum(m_startLineNum);

		// Set active source view after scrolling to line
		m_ctxt.setActiveSource(m_ctxt.getDisassembly());
	}
}
