/*
 * Shows a block of debuggee memory at an address chosen in a controls view, with previous/next
 * paging and a save/cancel bar for edits, as a tab panel that can also sit in its own frame. init
 * builds the memory pane and a controls object loaded from configuration, lays them out, then
 * registers with the context, memory and look-and-feel managers, and cleanUp undoes all of that.
 * Reads go out through requestMemory to the memory manager and come back later through
 * memoryAvailable or memoryNotAvailable, which accept only data matching or inside the controls'
 * range. An edit starts when the pane calls memoryEditInitiated, which locks the address controls
 * and paging until saveEdit writes the block or cancelEdit discards it. While suspended or hidden,
 * refresh events only set m_notCurrent, and a later exposure reads the memory.
 */
package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.MemoryListener;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.memory.MemoryAddrCtrlView;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.memory.MemoryEditListener;
import com.ibm.iseries.debug.memory.MemoryPane;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugPanelFrame;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.MultiClickButton;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Serves as listener for three managers, for edits in its own memory pane, and for mouse and
 * button events from its own components.
 */
public class MemoryAddrPanel extends TabPanel
                             implements ContextListener, MemoryListener, MemoryEditListener,
                                        LAFListener,
                                        MouseListener, ActionListener, DebugConstants {

    /**
     * Returned by getKey to identify this kind of panel.
     */
    public static final String KEY = "memory";

    /**
     * Resource path of the tab icon passed to MRI.getIcon.
     */
    protected static final String GIF = "/com/ibm/iseries/debug/dbg073.gif";

    /**
     * SAVE, CANCEL, PREV and NEXT are both the action commands set on the four buttons and the
     * strings compared in actionPerformed, so a change here changes both ends.
     */
    protected static final String SAVE = "save";

    protected static final String CANCEL = "cancel";

    protected static final String PREV = "prev";

    protected static final String NEXT = "next";

    /**
     * Fetched in init under "memmgr"; target of every read and write request; null after cleanUp.
     */
    protected MemoryManager m_memMgr;

    protected JPanel m_panel;

    /**
     * Class named by the "memControls" config key; holds the address, byte count, character mode
     * and bytes per line that each read uses.
     */
    protected MemoryAddrCtrlView m_ctrls;

    /**
     * Displays the hex data and tracks edits, reporting them back through the MemoryEditListener
     * methods.
     */
    protected MemoryPane m_memory;

    protected JPanel m_buttons;

    protected JButton m_save;

    protected JButton m_cancel;

    protected JButton m_prev;

    protected JButton m_next;

    /**
     * Rebuilt by lookAndFeelModifications on every look-and-feel change.
     */
    protected ContextMenu m_contextMenu;

    /**
     * Set when a refresh was skipped because the panel was suspended or not exposed; setExposed
     * reads memory if it is set, and clear(false) resets it.
     */
    protected boolean m_notCurrent;

    /**
     * True from memoryEditInitiated until cleanUpEdit, so the buttons are switched only once per
     * edit.
     */
    protected boolean m_editing;

    /**
     * Last state applied by setEnabled; the comparison there makes a repeated call do nothing.
     */
    protected boolean m_enabled = true;

    // states restored on the prev/next buttons when the panel is re-enabled

    protected boolean m_prevEnabled = true;

    /**
     * Both are recomputed by updateAddressRelatedInfo each time a matching block arrives.
     */
    protected boolean m_nextEnabled = true;

    /**
     * Builds only the components; m_ctrls and m_memory stay null until init is called.
     */
    public MemoryAddrPanel() {

        super(MRI.get("DBG_MEMORY"), MRI.getIcon(0, GIF));

        addComponents();
    }

    /**
     * Initializes without a tab pane; cloneFrame uses this form.
     */
    public MemoryAddrPanel(DebugContext ctxt) {

        super(MRI.get("DBG_MEMORY"), MRI.getIcon(0, GIF));

        addComponents();
        init(ctxt, null);
    }

    /**
     * Save and cancel start disabled; the two glues split the spare width, so save and cancel sit
     * centred in the space to the right of the paging buttons.
     */
    protected void addComponents() {

        m_panel = new JPanel(new BorderLayout());

        m_buttons = new JPanel();

        m_save = new JButton(MRI.get("DBG_SAVE"));
        m_cancel = new JButton(MRI.get("DBG_CANCEL"));
        m_prev = new MultiClickButton(MRI.get("DBG_PREV_BUTTON"));
        m_next = new MultiClickButton(MRI.get("DBG_NEXT_BUTTON"));

        m_save.setActionCommand(SAVE);
        m_cancel.setActionCommand(CANCEL);
        m_prev.setActionCommand(PREV);
        m_next.setActionCommand(NEXT);

        m_save.addActionListener(this);
        m_cancel.addActionListener(this);
        m_prev.addActionListener(this);
        m_next.addActionListener(this);

        // reduce the margins on the buttons

        Insets buttonInsets = new Insets(0, 5, 0, 5);
        m_save.setMargin(buttonInsets);
        m_cancel.setMargin(buttonInsets);
        m_prev.setMargin(buttonInsets);
        m_next.setMargin(buttonInsets);

        // the user needs to make changes before enabling save and cancel

        m_save.setEnabled(false);
        m_cancel.setEnabled(false);

        // Lays the buttons out in one row with 3 pixels of padding above and below.
        m_buttons.setLayout(new BoxLayout(m_buttons, BoxLayout.X_AXIS));
        m_buttons.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

        Dimension gap = new Dimension(3, 0);

        m_buttons.add(Box.createRigidArea(gap));
        m_buttons.add(m_prev);
        m_buttons.add(Box.createRigidArea(gap));
        m_buttons.add(m_next);
        m_buttons.add(Box.createHorizontalGlue());
        m_buttons.add(m_save);
        m_buttons.add(Box.createRigidArea(gap));
        m_buttons.add(m_cancel);
        m_buttons.add(Box.createHorizontalGlue());

        // Accessible names are taken from the button labels.
        Util.setAccessible(m_save, m_save.getText());
        Util.setAccessible(m_cancel, m_cancel.getText());
        Util.setAccessible(m_prev, m_prev.getText());
        Util.setAccessible(m_next, m_next.getText());
        Util.setOrientation(m_buttons);
        Util.setOrientation(m_save);
        Util.setOrientation(m_cancel);
        Util.setOrientation(m_prev);
        Util.setOrientation(m_next);
    }

    /**
     * Uses m_ctxt, so it only works after super.init has run; called from init and from
     * lookAndFeelChanged, each time replacing the menu with a fresh one.
     */
    protected void lookAndFeelModifications() {

        m_contextMenu = (ContextMenu) Util.loadObject(
                m_ctxt.getConfig().getString("memoryContextMenu", null));
        m_contextMenu.init(m_ctxt.getActionGroup());
    }

    /**
     * Nothing is returned; the data arrives later through memoryAvailable or memoryNotAvailable.
     */
    public void requestMemory() {

        m_memMgr.requestMemoryRead(m_ctrls.getAddress(), m_ctrls.getByteCount());
    }

    /**
     * acceptEdit runs first so getHexData and getTags include the edit; the whole displayed block
     * is then written at the pane's address.
     */
    public void saveEdit() {

        m_memory.acceptEdit();
        cleanUpEdit();
        m_memMgr.requestMemoryWrite(m_memory.getAddress(), m_memory.getHexData(), m_memory.getTags());
    }

    /**
     * Restores the pane's data, returns the buttons to browsing state and reports the cancel in
     * the status message.
     */
    public void cancelEdit() {

        m_memory.cancelEdit();
        cleanUpEdit();
        m_ctxt.setMessage(MRI.get("DBG_MEMORY_EDIT_CANCELED"));
    }

    /**
     * Counterpart of memoryEditInitiated; used by both saveEdit and cancelEdit.
     */
    protected void cleanUpEdit() {

        m_editing = false;
        m_ctrls.enableAddressControls(true);
        m_save.setEnabled(false);
        m_cancel.setEnabled(false);
        m_prev.setEnabled(true);
        m_next.setEnabled(true);
    }

    /**
     * Moves back one full block, e.g. address 0x1000 with a byte count of 256 becomes 0xF00, then
     * reads it.
     */
    public void scrollPrevious() {

        MemoryAddress addr = m_ctrls.getAddress().subtract(m_ctrls.getByteCount());
        m_ctrls.setAddress(addr);
        requestMemory();
    }

    /**
     * Moves forward one full block, e.g. 0x1000 with 256 bytes becomes 0x1100, then reads it.
     */
    public void scrollNext() {

        MemoryAddress addr = m_ctrls.getAddress().add(m_ctrls.getByteCount());
        m_ctrls.setAddress(addr);
        requestMemory();
    }

    /**
     * Runs after a matching block is shown; refreshes the frame title and the paging buttons,
     * keeping their states in m_prevEnabled and m_nextEnabled so setEnabled can restore them.
     */
    protected void updateAddressRelatedInfo() {

        if(isInFrame()) {
            getParentFrame().setTitle(getFrameTitle());
        }

        int nBytes = m_ctrls.getByteCount();
        MemoryAddress addr = m_ctrls.getAddress();
        // prev and next are the addresses the buttons would move to and appear in their tooltips.
        MemoryAddress prev = addr.subtract(nBytes);
        MemoryAddress next = addr.add(nBytes);

        // there is nothing before address zero

        if(addr.isZero()) {
            m_prevEnabled = false;
            m_prev.setEnabled(false);
            m_prev.setToolTipText(null);
        }
        else {
            m_prevEnabled = true;
            m_prev.setEnabled(true);

            Object[] margs = { prev.toString() };
            String toolTip = MessageFormat.format(MRI.get("DBG_GO_TO_ADDRESS_FMT"), margs);
            m_prev.setToolTipText(toolTip);
        }

        // there is nothing after the maximum address

        if(next.isMax()) {
            // The check is on next, not addr, so the button turns off when one more step would
            // reach the maximum.
            m_nextEnabled = false;
            m_next.setEnabled(false);
            m_next.setToolTipText(null);
        }
        else {
            m_nextEnabled = true;
            m_next.setEnabled(true);

            Object[] margs = { next.toString() };
            String toolTip = MessageFormat.format(MRI.get("DBG_GO_TO_ADDRESS_FMT"), margs);
            m_next.setToolTipText(toolTip);
        }
    }

    /**
     * When disabling, prev and next are forced off but their computed states are kept, so
     * re-enabling brings back the boundary states.
     */
    public void setEnabled(boolean enable) {

        if(enable != m_enabled) {

            // set the state for future use

            m_enabled = enable;

            // set the enabled based on the new state

            m_ctrls.enableAddressControls(m_enabled);
            m_memory.setEnabled(m_enabled);

            if(enable) {
                m_prev.setEnabled(m_prevEnabled);
                m_next.setEnabled(m_nextEnabled);
            }
            else {
                m_prev.setEnabled(false);
                m_next.setEnabled(false);
            }
        }
    }

    public MemoryAddress getAddress() {

        return m_ctrls.getAddress();
    }

    public MemoryAddress getAddressAtCursor() {

        return m_memory.getAddressAtCursor();
    }

    /**
     * Only updates the controls; no read is issued until requestMemory.
     */
    public void setAddress(MemoryAddress addr) {

        m_ctrls.setAddress(addr);
    }

    public void insertAddress(MemoryAddress addr) {

        // The controls' alignment is cleared before the address is inserted.
        m_ctrls.clearAlignment();
        m_ctrls.insertAddress(addr);
    }

    public int getByteCount() {

        return m_ctrls.getByteCount();
    }

    public void setByteCount(int nBytes) {

        m_ctrls.setByteCount(nBytes);
    }

    public int getCharacterMode() {

        return m_ctrls.getCharacterMode();
    }

    /**
     * Keeps the controls and the pane in step; cloneFrame passes false for updateUI.
     */
    public void setCharacterMode(int charMode, boolean updateUI) {

        m_ctrls.setCharacterMode(charMode);
        m_memory.setCharacterMode(charMode, updateUI);
    }

    public int getBytesPerLine() {

        return m_ctrls.getBytesPerLine();
    }

    public void setBytesPerLine(int nBytes, boolean updateUI) {

        m_ctrls.setBytesPerLine(nBytes);
        m_memory.setBytesPerLine(nBytes, updateUI);
    }

    public String getHexData() {

        return m_memory.getHexData();
    }

    public String getHexDataAtCursor(int nBytes) {

        return m_memory.getHexDataAtCursor(nBytes);
    }

    // IMPORTANT: these actions must be not be related to enabled state and only deal with cursor/data

    public void clearActionContext() {

        // Turns off the five memory actions that depend on the pane having data.
        m_ctxt.enableAction("gotomem", false);
        m_ctxt.enableAction("newmem", false);
        m_ctxt.enableAction("gotooff", false);
        m_ctxt.enableAction("godsm", false);
        m_ctxt.enableAction("find", false);
    }

    /**
     * The actions are on only when the pane holds data, so after clear(false) or before the first
     * read all five are off.
     */
    public void prepareActionContext() {

        boolean enabled = (m_memory.getByteCount() > 0);

        m_ctxt.enableAction("gotomem", enabled);
        m_ctxt.enableAction("newmem", enabled);
        m_ctxt.enableAction("gotooff", enabled);
        m_ctxt.enableAction("godsm", enabled);
        m_ctxt.enableAction("find", enabled);
    }

    // methods to handle tab panel behavior

    public void init(DebugContext ctxt, TabbedPane tabPane) {

        // m_ctxt is set only by super.init, so every step before it uses the ctxt parameter.
        m_memMgr = (MemoryManager)ctxt.getManager("memmgr");

        m_memory = new MemoryPane(ctxt, 1);

        m_memory.setEditListener(this); // must do this before m_memory is used in the controls

        // The controls need the pane, so they are created after it.
        m_ctrls = (MemoryAddrCtrlView)Util.loadObject(ctxt.getConfig().getString("memControls", ""));
        m_ctrls.init(ctxt, m_memory);

        super.init(ctxt, tabPane); // done after everything is initialized

        // these listeners are used to set the active panel

        m_ctrls.addMouseListener(this);
        m_memory.addMouseListener(this);
        m_buttons.addMouseListener(this);
        m_memory.addFocusListener(this);

        // Controls on top, memory in the centre, buttons at the bottom.
        m_panel.add(m_ctrls.getComponent(), BorderLayout.NORTH);
        m_panel.add(m_memory.getComponent(), BorderLayout.CENTER);
        m_panel.add(m_buttons, BorderLayout.SOUTH);

        lookAndFeelModifications();

        // Registration comes last so no manager event arrives before the layout and context menu
        // exist.
        m_ctxt.getManager("ctxtmgr").addListener(this);
        m_ctxt.getManager("memmgr").addListener(this);
        m_ctxt.getManager("lafmgr").addListener(this);
    }

    /**
     * Listeners are removed before fields are nulled so no later event reaches a null field; the
     * panel cannot be reused after this.
     */
    public void cleanUp() {

        m_ctxt.getManager("ctxtmgr").removeListener(this);
        m_ctxt.getManager("memmgr").removeListener(this);
        m_ctxt.getManager("lafmgr").removeListener(this);

        m_ctrls.removeMouseListener(this);
        m_memory.removeMouseListener(this);
        m_buttons.removeMouseListener(this);
        m_memory.removeFocusListener(this);

        m_ctrls.cleanUp();
        m_memory.cleanUp();

        m_memMgr = null;
        m_panel = null;
        m_ctrls = null;
        m_memory = null;
        m_buttons = null;

        m_save = null;
        m_cancel = null;
        m_prev = null;
        m_next = null;

        m_contextMenu = null;

        super.cleanUp();
    }

    public String getHelpId() {

        return "dbgmemory_p";
    }

    public String getKey() {

        return KEY;
    }

    public JComponent getComponent() {

        return m_panel;
    }

    public void requestFocus() {

        // Focus goes to the hex component of the pane's view.
        m_memory.getView().getHexComponent().requestFocus();
    }

    /**
     * The active panel gets the memory actions set from its data; an inactive one turns them off.
     */
    public void setActivePanel(boolean active) {

        super.setActivePanel(active);

        if(active) {
            prepareActionContext();
        }
        else {
            clearActionContext();
        }
    }

    /**
     * Reads only if a refresh was skipped while hidden.
     */
    public void setExposed(boolean exposed) {

        super.setExposed(exposed);

        // to be refreshed, must be exposed and not suspended

        if(exposed && m_notCurrent && !isSuspended()) {
            requestMemory();
        }
    }

    /**
     * Only clear(false) empties the view, address history and stale flag; with keepContent true
     * the panel is left as it is.
     */
    public void clear(boolean keepContent) {

        if(!keepContent) {
            // Empties the pane, the address history and the paging buttons.
            m_memory.clear();

            // reset the controls (clears history too)

            m_ctrls.clearAddressHistory();
            m_prev.setEnabled(false);
            m_next.setEnabled(false);

            m_notCurrent = false;
        }
    }

    // methods to handle freeze

    public boolean canDoSuspend() {

        // always allow setting suspend state - changes as appropriate

        return true;
    }

    /**
     * Resuming always reads memory, whether or not m_notCurrent is set.
     */
    public void setSuspended(boolean suspended) { // maintain synchronization with subcomponents

        super.setSuspended(suspended);

        m_memory.setSuspended(suspended);

        m_ctrls.enableAddressControls(!suspended);

        m_prev.setEnabled(!suspended);
        m_next.setEnabled(!suspended);

        if(!suspended) requestMemory();
    }

    public boolean canClone() {

        return true;
    }

    /**
     * The clone copies the view settings and the data already shown, so it displays memory without
     * a new read.
     */
    public DebugPanelFrame cloneFrame(int xLoc, int yLoc) {

        MemoryAddrPanel clone = new MemoryAddrPanel(m_ctxt);

        clone.setAddress(m_ctrls.getAddress());
        clone.setByteCount(m_ctrls.getByteCount());
        clone.setCharacterMode(m_ctrls.getCharacterMode(), false);
        clone.setBytesPerLine(m_ctrls.getBytesPerLine(), false);

        // fill in the memory in the clone with the available data

        clone.m_memory.setHexData(m_memory.getAddress(), m_memory.getHexData(), m_memory.getTags(),
                                  m_memory.isEditable());

        Rectangle bounds = null;

        // With no data the current bounds are reused, centred on xLoc and grown by 15 by 30;
        // otherwise the preferred size plus 10 by 20, with the height capped at the main frame's
        // height minus 100, e.g. 400 by 900 in an 800-high frame gives width 410 and height 700.
        if(m_memory.getByteCount() == 0) {
            bounds = getComponent().getBounds();
            bounds.x = xLoc - bounds.width/2;
            bounds.y = yLoc;
            bounds.width += 15;
            bounds.height += 30;
        }
        else {

            Dimension idealSize = getComponent().getPreferredSize();
            bounds = new Rectangle(xLoc - idealSize.width/2,
                                   yLoc,
                                   idealSize.width + 10,
                                   idealSize.height + 20);

            Rectangle parent = m_ctxt.getJFrame().getBounds();

            if(bounds.height > parent.height-100) bounds.height = parent.height-100;
        }

        return new DebugPanelFrame(clone, getFrameTitle(), bounds);
    }

    /**
     * The title shows the controls' current address.
     */
    public String getFrameTitle() {

        Object[] margs = { m_ctrls.getAddress().toString() };
        return MessageFormat.format(MRI.get("DBG_MEMORY_ADDR_TITLE_BAR_FMT"), margs);
    }

    public boolean canDoCopyPanel() {

        return true;
    }

    /**
     * Copies the whole memory view through the pane.
     */
    public void copyPanel() {

        m_memory.copyAll();
    }

    // methods to handle find

    public boolean canDoFind() {

        return true;
    }

    public boolean find(String text) {

        // The controls perform the search and decide the result.
        return m_ctrls.find(text);
    }

    // methods to handle listeners

    public void contextChanged(ContextEvent event) {

        // CONTEXT_CHANGE and CONTEXT_REFRESH refresh now or mark the data stale until the panel is
        // exposed and not suspended; PROGRAM_RUNNING disables the panel; PROGRAM_COMPLETED calls
        // clear(true), which clears nothing here.
        switch(event.getType()) {

        case ContextEvent.CONTEXT_CHANGE:
        case ContextEvent.CONTEXT_REFRESH:

            if(isSuspended() || !isExposed())
                m_notCurrent = true;
            else
                requestMemory();

            // Re-enables the panel after a PROGRAM_RUNNING event disabled it.
            setEnabled(true);

            break;

        case ContextEvent.PROGRAM_RUNNING:

            setEnabled(false);
            break;

        case ContextEvent.PROGRAM_COMPLETED:

            clear(true);
            break;

        default: break;
        }
    }

    /**
     * Ignored while suspended or while the pane is editing, so incoming data cannot overwrite an
     * unsaved edit.
     */
    public void memoryAvailable(MemoryEvent event) {

        if(!isSuspended() && !m_memory.isEditing()) {

            // only use data that is at or within the address we are attempting to get

            MemoryAddress addr = event.getAddress();
            int nBytes = event.getByteCount();

            // A block matching the request replaces the view; one inside the requested range is
            // merged into it; any other block is dropped.
            if(m_ctrls.isAddressMatch(addr, nBytes)) {

                m_memory.setHexData(addr, event.getHexData(), event.getTags(), !event.dataReadOnly());
                updateAddressRelatedInfo();

                // The offset of the controls' edit address within the received block tells
                // highlightPos where to place the highlight.
                int pos = m_ctrls.getEditAddress().difference(addr);
                m_memory.highlightPos(pos); // change the focus to keep up with the requested address
            }
            else if(m_ctrls.isAddressInRange(addr, nBytes)) {

                m_memory.mergeHexData(addr, event.getHexData(), event.getTags());
            }

        }
    }

    /**
     * Only a failure of the exact requested block puts the message text in the pane; other
     * failures are ignored.
     */
    public void memoryNotAvailable(MemoryEvent event) {

        if(!isSuspended() && !m_memory.isEditing()) {

            MemoryAddress addr = event.getAddress();
            int nBytes = event.getByteCount();

            if(m_ctrls.isAddressMatch(addr, nBytes)) {

                Object[] margs = { addr.toString() };
                String pageText = MessageFormat.format(MRI.get("DBG_ADDRESS_NOT_AVAILABLE_FMT"), margs);

                m_memory.setPaneText(pageText);
            }
        }
    }

    /**
     * Changed memory is handled the same way as freshly read data.
     */
    public void memoryChanged(MemoryEvent event) {

        memoryAvailable(event);
    }

    /**
     * Reads now if exposed and not suspended, otherwise marks the view stale for setExposed.
     */
    public void memoryPossiblyChanged(MemoryEvent event) {

        if(!isSuspended() && isExposed())
            requestMemory();
        else
            m_notCurrent = true;
    }

    public void memoryNotChanged(MemoryEvent event) {

        // Rereads when the event covers exactly the requested block.
        if(m_ctrls.isAddressMatch(event.getAddress(), event.getByteCount()))
        {
            requestMemory();
        }
    }

    public void memoryAddressSizeChanged(int addrSizeInBits, int addrOffsetSizeInBits) {

        // The controls are reset only when their address size differs from addrSizeInBits.
        if(m_ctrls.getAddressSizeInBits() != addrSizeInBits)
            m_ctrls.resetAddressSize(addrSizeInBits, addrOffsetSizeInBits);
    }

    /**
     * Only a panel in its own frame closes that frame; a tab panel stays.
     */
    public void memoryMgrCleanUp() {

        if(isInFrame())
            getParentFrame().dispose();
    }

    public void memoryMgrClear() {

        // Likewise, only a framed panel clears its view.
        if(isInFrame())
            clear(false);
    }

    /**
     * Disables address entry and paging and enables save and cancel while the edit is open.
     */
    public void memoryEditInitiated() {

        if(!m_editing) // be judicious about what we enable/disable
        {
            m_editing = true;

            m_ctrls.enableAddressControls(false);
            m_save.setEnabled(true);
            m_cancel.setEnabled(true);
            m_prev.setEnabled(false);
            m_next.setEnabled(false);
        }
    }

    /**
     * Lets the pane commit an edit through the same path as the save button.
     */
    public void memoryEditCommitted() {

        saveEdit(); // this will clean up properly
    }

    /**
     * Lets the pane abort an edit through the same path as the cancel button.
     */
    public void memoryEditAborted() {

        cancelEdit(); // this will clean up properly
    }

    public void lookAndFeelChanged(LAFEvent event) {

        lookAndFeelModifications();
    }

    /**
     * Unknown commands are ignored.
     */
    public void actionPerformed(ActionEvent event) {

        String command = event.getActionCommand();

        if(command.equals(SAVE)) saveEdit();
        else if(command.equals(CANCEL)) cancelEdit();
        else if(command.equals(PREV)) scrollPrevious();
        else if(command.equals(NEXT)) scrollNext();
    }

    /**
     * Called from both press and release because the Swing popup trigger comes on one or the other
     * depending on the platform; returns true when the menu was shown.
     */
    protected boolean handlePopupMenu(MouseEvent event) {

        boolean result = false;

        if(event.isPopupTrigger()) {
            // The cast holds because this listener is added only to Swing components.
            JComponent comp = (JComponent)event.getSource();

            // enable appropriate action objects when memory pane source

            if(comp == m_memory.getView().getHexComponent()) prepareActionContext();
            else clearActionContext();

            m_contextMenu.show(comp, event.getX(), event.getY());
            result = true;
        }

        return result;
    }

    /**
     * Any press makes this the active panel and focuses the component pressed.
     */
    public void mousePressed(MouseEvent event) {

        JComponent comp = (JComponent)event.getSource();

        m_ctxt.setActivePanel(this);
        comp.requestFocus(); // be sure the component becomes active

        if(!handlePopupMenu(event)) {
            // A double click on the hex component, with data shown and no edit open, runs the
            // goto-memory action.
            if(event.getClickCount() == 2 && m_memory.getByteCount() > 0 && !m_memory.isEditing()) {
                if(comp == m_memory.getView().getHexComponent()) {

                    // The actions are prepared first because the action's enabled state depends on
                    // it.
                    prepareActionContext(); // enable the 'goto memory' Action
                    Action action = m_ctxt.getAction("gotomem");

                    if(action != null && action.isEnabled())
                        action.run();
                }
                else {
                    clearActionContext();
                }
            }
        }
    }

    /**
     * Mouse-released event.
     * @param event mouse event
     */
    public void mouseReleased(MouseEvent event) {

        // Shows the context menu on platforms where the popup trigger comes on release.
        handlePopupMenu(event);
    }

    /**
     * Mouse-clicked event.
     * @param event mouse event
     */
    public void mouseClicked(MouseEvent event) { }

    /**
     * Mouse-entered event.
     * @param event mouse event.
     */
    public void mouseEntered(MouseEvent event) { }

    /**
     * Mouse-exited event.
     * @param event mouse event.
     */
    public void mouseExited(MouseEvent event) { }
}
