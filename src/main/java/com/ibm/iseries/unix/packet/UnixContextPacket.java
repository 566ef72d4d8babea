package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * Handles a context packet: it reports where execution stopped, in source and assembly terms, and
 * fires a context event for the panels.
 */
public class UnixContextPacket extends UnixPacket implements DebugConstants {

    private String m_viewId;
    private int m_lineNum;
    private String m_asmViewId;
    private int m_asmLineNum;
    private int m_mask;
    private int m_watchNum;
    private ISeriesMessage m_msgObj;

    public UnixContextPacket() {

        super(UnixPacket.CONTEXT);

    }  // UnixContextPacket ctor

    public void cleanUp() {

        super.cleanUp();
        m_viewId = null;
        m_asmViewId = null;
        m_msgObj = null;

    }  // cleanUp

    /**
     * Fields are read in the order the sender writes them; reordering any read misaligns every
     * later field.
     */
    public void read(CommLink commLink, int pktSize) throws IOException {

        m_viewId = commLink.readString();
        m_lineNum = commLink.readInt();
        m_asmViewId = commLink.readString();
        m_asmLineNum = commLink.readInt();
        m_mask = commLink.readInt();
        m_watchNum = commLink.readInt();
        // A value of 1 indicates that a message object follows.
        if (commLink.readInt() == 1)
        {
           m_msgObj = new ISeriesMessage();
           m_msgObj.read(commLink);
        }

    }  // read

    public void run() {

        // Stop animation.
        //
        m_ctxt.stopAnimation();

        String instrAddr = null;

        // The instruction address is filled in only for an assembly stop whose module address is
        // known; otherwise it stays null.
        if (ContextEvent.isAsmMask(m_mask)) {

            PgmManager pmgr = (PgmManager)m_ctxt.getManager("pgmmgr");
            MemoryAddress methodBase = pmgr.getModuleAddress(m_asmViewId);
            if (methodBase != null) {
                // Assembly line numbers are 1-based and each instruction takes 4 bytes, so line 1
                // maps to the module base and line 3 maps to base + 8.
                instrAddr = methodBase.add((m_asmLineNum-1)*4).toString();
            }

        }

        // Create and fire a context event.
        //
        ContextEvent contextEvent = new ContextEvent
            (this, m_viewId, m_lineNum, m_asmViewId, m_asmLineNum, instrAddr, m_mask, m_watchNum, m_msgObj);

        // If the step was invoked from the call stack panel and the step line number
        // is equal to the current line number, then set the event type to bring to front.

        ActionGroup ag = m_ctxt.getActionGroup();

        // The callstack line is compared with both the source and the assembly line, because the
        // step may have been made from either view.
        if( ( ag.isCallstackContext() ) && ( (ag.m_lineNum == m_lineNum) || (ag.m_lineNum == m_asmLineNum))) 
        {

           contextEvent.setType(ContextEvent.CONTEXT_CALLSTACK);

        } // Selected from callstack panel and line number is equal

        ContextManager cmgr = (ContextManager)m_ctxt.getManager("ctxtmgr");
        // The event is fired before cleanUp because cleanUp clears m_ctxt, and the managers are
        // looked up through it.
        cmgr.fireContextEvent(contextEvent);
        // Release the context event.

        contextEvent.cleanUp();

        // Release packet object.

        cleanUp();

    }  // run

}  // UnixContextPacket
