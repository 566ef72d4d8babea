package com.ibm.iseries.debug.packet;

import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.event.RegisterEvent;
import com.ibm.iseries.debug.manager.RegisterManager;
import com.ibm.iseries.debug.register.RegisterDefinition;
import com.ibm.iseries.debug.register.RegisterDescriptor;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;

import java.io.IOException;

/**
 * This packet is sent from the gateway to inform the debugger that a request to read or write one or more registers
 * has completed.
 */
public class RegistersPacket extends DebuggerPacket {
    private static final int READ = 1;
    private static final int WRITE = 2;
    private int m_action;
    /**
     * The manager and set are fetched in read(), so the "regmgr" manager must exist before the
     * packet is read.
     */
    private RegisterManager m_regMgr;
    private RegisterSet m_regSet;
    /**
     * Holds only the last descriptor read; a write reply is expected to carry the edited register
     * last.
     */
    private RegisterDescriptor m_regDesc;
    private ISeriesMessage m_msgObj;

    /**
     * Constructor
     */
    public RegistersPacket() {
        super(DebuggerPacket.REGISTERS);
    }

    /**
     * Cleans up the <code>RegistersPacket</code> when it no longer is needed.
     */
    public void cleanUp() {
        super.cleanUp();
        m_regMgr = null;
        m_regSet = null;
    }

    /**
     * Reads <code>RegistersPacket</code> data. DS: +0 ACTION (Integer(4), Input) +4 NBR_OF_REGISTER_DESCRIPTORS
     * (Integer(4), Input) followed by the register descriptors, then COMP_MSG_INDICATOR (Integer(4), Input) and
     * COMP_MSG (ISeriesMessage, Input, conditional).
     *
     * @param commLink
     *            CommLink object
     * @param packetLen
     *            the length of the data following the packet header
     */
    public void read(CommLink commLink, int packetLen) throws IOException {

        // Get the register manager and register set.
        m_regMgr = (RegisterManager)m_ctxt.getManager("regmgr");
        m_regSet = m_regMgr.getRegisterSet();

        // Read the requested action.
        m_action = commLink.readInt();

        // Read the number of register descriptors in this packet.
        int count = commLink.readInt();

        // Each descriptor is stored into the shared register set as it is read, so the set is
        // updated even when the packet ends with an error message.
        for (int i = 0; i < count; i++) {
            // Read a register descriptor.
            m_regDesc = new RegisterDescriptor();
            m_regDesc.read(commLink);

            // Set the associated descriptor for the register set.
            m_regSet.setDescriptor(m_regDesc);
        }

        // Read the indicator for sending the message and
        // receive it if it is there.
        int messageIndicator = commLink.readInt();

        if (messageIndicator == 1) {
            m_msgObj = new ISeriesMessage();
            m_msgObj.read(commLink);
        }
    }

    /**
     * Runs <code>RegistersPacket</code> logic.
     */
    public void run() {
        if (m_msgObj == null) {
            RegisterEvent regEvent = null;
            RegisterDefinition regDef;

            // An action other than READ or WRITE leaves the event null, which is still passed to
            // the manager.
            switch (m_action) {
                case READ:
                    // Once we read all registers, we need to fire all register
                    // values.
                    // Fire a register event to indicate that one or more registers
                    // have been read.
                    regEvent = new RegisterEvent(this, RegisterEvent.REFRESH, m_regSet);
                    break;
                case WRITE:
                    // Fire a register event to indicate that one or more
                    // registers have been written.
                    regDef = m_regMgr.getDefinition(m_regDesc.getId());

                    // A plain register gets a single-register event (WRITE); a parent or child
                    // register refreshes the whole set (REFRESH) because related registers change
                    // with it.
                    if (!regDef.isParentRegister() && !regDef.isChildRegister()) {
                        regEvent = new RegisterEvent(this, RegisterEvent.WRITE, m_regSet, m_regDesc);
                    }
                    else {
                        regEvent = new RegisterEvent(this, RegisterEvent.REFRESH, m_regSet);
                    }
                    m_ctxt.setMessage(MRI.get("DBG_REGISTER_EDIT_SUCCESSFUL"));
                    break;
            }

            m_regMgr.fireRegisterEvent(regEvent);
        }
        else {
            // Display the message.
            displayMessage(m_msgObj);
        }

        cleanUp();
    }
}
