/*
 * Builds the Swing controls that pick which memory range the debugger shows and how it is
 * formatted, and turns changes in them into memory read requests. init must run first: it stores
 * the settings, the "memmgr" manager and the MemoryPane, then builds an address panel and a format
 * panel and places them by reading direction. Address and offset edits arrive through the edit
 * listener callbacks, and combo box and check box changes arrive in actionPerformed, keyed by
 * action command. Both routes end in requestMemory or in calls on the MemoryPane. The chosen byte
 * count, character mode and bytes per line are written to the user settings, and the next build
 * starts from them.
 */
package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel contains the address, address offset, byte count,
 * character mode and bytes per line controls of the memory view,
 * and passes the resulting requests on to the memory manager and
 * the MemoryPane.
 */
public class MemoryAddrCtrls extends JPanel
   implements MemoryAddrCtrlView, MemoryAddrEditListener,
   MemoryOffsetEditListener, DebugConstants, 
   ActionListener
{
	/**
	 * Action commands set on the combo boxes and the check box; actionPerformed compares each
	 * event's command against these to pick a branch.
	 */
	protected static final String BYTES = "bytes";
    protected static final String BYTES_PER = "bytesper";
    protected static final String MODE = "mode";
    protected static final String OFFSET_OP = "offsetop";
    protected static final String ALIGN_ON = "alignon";

    protected Settings m_userCfg;    /** setting manager                       */
    protected MemoryManager m_memMgr; /** memory service                        */
    protected MemoryPane m_memory;   /** Memory text area and scroll bar       */
    protected MemoryAddrControl m_addrCtrl; /** address control for initial/new address   */
    protected MemoryOffsetControl m_offsetCtrl;/** address Offset control       */
    protected JComboBox m_bytesCtrl; /** byte control for 32,64,128...bytes    */
    protected JComboBox m_modeCtrl; /** the character mode contrl for EBCDIC, ASCII, etc */
    protected JComboBox m_bytesPerCtrl; /** the bytes per line control for 1,2,4, etc */
    /**
     * Chooses whether the hex offset is added to or subtracted from the address; m_oper keeps its
     * last selected item, "+" until the user changes it.
     */
    protected JComboBox m_plusMinus;
    protected String m_oper;
    protected JCheckBox m_alignCtrl;
    /**
     * Mirrors the align check box; when true, requestMemory aligns the start address to the
     * bytes-per-line value. It is false on a new object, so the box starts unchecked.
     */
    protected boolean m_alignOn;

    public MemoryAddrCtrls()
    {
        // Only layout and border are set here; every control is created later in init.
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    }

    public void init(DebugContext context, MemoryPane memory)
    {
        // These fields must be set before the create methods run, because both read m_userCfg for
        // their starting values.
        m_userCfg = context.getUserConfig();
        m_memMgr = (MemoryManager)context.getManager("memmgr");
        m_memory = memory;

        // In right-to-left locales the address and format panels swap sides.
        add(createAddrComponents(context), MRI.isLtoR() ? BorderLayout.WEST : BorderLayout.EAST);
        add(createFmtComponents(context), MRI.isLtoR() ? BorderLayout.EAST : BorderLayout.WEST);
    }

    public void cleanUp()
    {
    	m_addrCtrl.cleanUp(); m_offsetCtrl.cleanUp();
        m_userCfg = null; m_memMgr = null; m_memory = null;
        m_addrCtrl = null; m_offsetCtrl = null; m_bytesCtrl = null;
        // m_oper goes back to "+" rather than null, the same value createAddrComponents gives it.
        m_modeCtrl = null; m_bytesPerCtrl = null; m_plusMinus = null; m_oper = "+";
        m_alignCtrl = null; m_alignOn = false;
    }
    
    public JComponent getComponent()
    {
        return this;
    }
    
    /**
     * Adds nothing to DefaultListCellRenderer, so every combo box using it draws its items the
     * default way.
     */
    protected class DummyRenderer extends DefaultListCellRenderer
    {
        public DummyRenderer()
        {
            super();
        }
    }

    public int getAddressSizeInBits()
    {
    	return m_addrCtrl.getAddressSizeInBits();
    }
    
    public MemoryAddress getAddress()
    {	
        return m_addrCtrl.getAddress();
    }
    
    public MemoryAddress getEditAddress()
    {
    	return m_addrCtrl.getEditAddress();
    }

    public void setAddress(MemoryAddress address)
    {
        m_addrCtrl.setAddress(address);
    }

    public void insertAddress(MemoryAddress address)
    {
    	m_addrCtrl.insertAddress(address);
    }
    
    public void clearAddressHistory()
    {
        m_addrCtrl.clearAddressHistory();
    }
    
    public void resetAddressSize(int addrSizeInBits, int addrOffsetSizeInBits)
    {
    	m_addrCtrl.resetAddressSize(addrSizeInBits, addrOffsetSizeInBits);
    }

    public boolean isAddressMatch(MemoryAddress address, int byteCount)
    {
        // A match needs both the same start address and the same byte count; the same start with a
        // different count is not a match.
        return getAddress().equals(address) && getByteCount() == byteCount;
    }

    /**
     * Determine whether the given address range overlaps
     *    the currently displayed address range.
     */
    
    public boolean isAddressInRange(MemoryAddress address, int byteCount)
    {	
    	// Calculate ending address
    	MemoryAddress start = address;
    	// Both ranges are inclusive, so the end is start plus count minus one; 16 bytes at 0x1000
    	// end at 0x100F.
    	MemoryAddress end = start.add(byteCount - 1);
    	
    	// Currently displayed range
    	MemoryAddress curStart = getAddress();
    	MemoryAddress curEnd = curStart.add(getByteCount() - 1);
    	            
        int startVsCurStart = start.compareTo(curStart);
        int startVsCurEnd   = start.compareTo(curEnd);
        int endVsCurStart   = end.compareTo(curStart);
        int endVsCurEnd     = end.compareTo(curEnd);

        // Together the three tests catch any overlap: new start inside, new end inside, or the new
        // range enclosing the displayed one. With 0x1000..0x107F shown, 32 bytes at 0x0FF0 end at
        // 0x100F and pass the second test, and 0x400 bytes at 0x0F00 pass the third.
        if ((startVsCurStart >= 0 && startVsCurEnd <= 0)     // start in displayed range
                       || (endVsCurStart >= 0 && endVsCurEnd <= 0)    // end is in displayed range
                       || (startVsCurStart <= 0 && endVsCurEnd >= 0)) // originally displayed range is within range of start to end
        {
        	return true;
        }
        
        return false;
    }
    
    public int getAddressOffset()
    {
    	return m_offsetCtrl.getOffset();
    }

    public boolean find(String textToFind)
    {
        return m_memory.find(textToFind);
    }

    protected void validateCharacterMode(int mode)
    {
        // The first bytes-per-line item shows whether "1" is present, so repeated calls never
        // insert it twice and never remove a different item.
        String firstItemStr = (String)m_bytesPerCtrl.getItemAt(0);
        switch (mode)
        {
        // Mode indexes 0 and 1 allow one byte per line; index 2, the third mode entry, does not,
        // so "1" is removed for it. Any other index leaves the list alone.
        case 0:
        case 1:
            if (Integer.parseInt(firstItemStr) != 1)
            {
                // Inserting at index 0 keeps the list in ascending order.
                m_bytesPerCtrl.insertItemAt(String.valueOf(1), 0);
            }
            break;
        case 2:
            if (Integer.parseInt(firstItemStr) == 1)
            {
                m_bytesPerCtrl.removeItemAt(0);
            }
            break;
        }
    }

    public void setCharacterMode(int mode)
    {
        validateCharacterMode(mode);

        // The listener is taken off around the programmatic selection because JComboBox fires an
        // action event on selection change; without this, actionPerformed would push the mode back
        // to the MemoryPane. The setting is saved directly instead.
        m_modeCtrl.removeActionListener(this);
        m_modeCtrl.setSelectedIndex(mode);
        m_modeCtrl.addActionListener(this);

        m_userCfg.setInt("memCharMode", mode);
    }

    public int getCharacterMode()
    {
        return m_modeCtrl.getSelectedIndex();
    }

    public void setByteCount(int byteCount)
    {
        // Same listener removal as setCharacterMode, so setting the count from code does not
        // trigger requestMemory.
        m_bytesCtrl.removeActionListener(this);
        m_bytesCtrl.setSelectedItem(String.valueOf(byteCount));
        m_bytesCtrl.addActionListener(this);

        m_userCfg.setInt("memBytes", byteCount);
    }

    public int getByteCount()
    {
    	String byteCount = (String)m_bytesCtrl.getSelectedItem();    
    	// Items are decimal strings, so the selection is parsed back to an int.
    	return Integer.parseInt(byteCount);
    }

    protected void validateBytesPerLine(int bytesPerLine)
    {
        // The mirror of validateCharacterMode: one byte per line removes the third mode entry, and
        // any other width appends it again. The item count test keeps it from being added twice.
        if (bytesPerLine == 1)
        {
            if (m_modeCtrl.getItemCount() > 2)
            {
                m_modeCtrl.removeItemAt(2);
            }
        }
        else
        {
            if (m_modeCtrl.getItemCount() <= 2)
            {
                m_modeCtrl.addItem(MRI.get("DBG_UNICODE"));
            }
        }
    }

    public void setBytesPerLine(int bytesPerLine)
    {
        validateBytesPerLine(bytesPerLine);

        m_bytesPerCtrl.removeActionListener(this);
        m_bytesPerCtrl.setSelectedItem(String.valueOf(bytesPerLine));
        m_bytesPerCtrl.addActionListener(this);

        m_userCfg.setInt("memBPL", bytesPerLine);
    }

    public int getBytesPerLine()
    {
        return Integer.parseInt((String)m_bytesPerCtrl.getSelectedItem());
    }

    public String getOffsetOperation()
    {
        return (String) m_plusMinus.getSelectedItem();
    }

    public void enableAddressControls(boolean enabled)
    {
        m_addrCtrl.setEnabled(enabled);
        m_bytesCtrl.setEnabled(enabled);
    }

    protected JPanel createAddrComponents(DebugContext context)
    {
        boolean ltoR = MRI.isLtoR();

        // Create labels
        JLabel addrLabel = Util.getAccessibleLabel(MRI.get("DBG_ADDRESS_LABEL"));
        JLabel bytesLabel = Util.getAccessibleLabel(MRI.get("DBG_BYTES_LABEL"));
        
        // Create the Plus-Minus control
        m_plusMinus = new JComboBox();
        m_plusMinus.setRenderer(new DummyRenderer());
        m_plusMinus.addItem("+");
        m_plusMinus.addItem("-");
        m_plusMinus.setSelectedItem("+");
        m_plusMinus.setActionCommand(OFFSET_OP);
        m_plusMinus.addActionListener(this);
        // Starts in step with the "+" selected just above.
        m_oper = "+";
        m_plusMinus.addActionListener(this);

        // Create controls
        m_addrCtrl = new MemoryAddrControl(context.getAddrSizeInBits(),
                                           context.getAddrOffsetSizeInBits());
        m_addrCtrl.setEditListener(this);
    		// The offset control is built with a fixed 32 instead of the context's address sizes
    		// used for the address control.
    		m_offsetCtrl = new MemoryOffsetControl(32);
        m_offsetCtrl.setEditListener(this);
    
        // Create byte control
        int bytes = m_userCfg.getInt("memBytes", 128);
    
        m_bytesCtrl = new JComboBox();
        m_bytesCtrl.setRenderer(new DummyRenderer());
        m_bytesCtrl.addItem(String.valueOf(32));
        m_bytesCtrl.addItem(String.valueOf(64));
        m_bytesCtrl.addItem(String.valueOf(128));
        m_bytesCtrl.addItem(String.valueOf(256));
        m_bytesCtrl.addItem(String.valueOf(512));
        m_bytesCtrl.addItem(String.valueOf(1024));
        m_bytesCtrl.addItem(String.valueOf(2048));
        m_bytesCtrl.addItem(String.valueOf(4096));
        m_bytesCtrl.setSelectedItem(String.valueOf(bytes));
        m_bytesCtrl.setActionCommand(BYTES);
        m_bytesCtrl.addActionListener(this);
    
        // Create align controls
        String alignText = MRI.get("DBG2_ALIGN_LABEL");
        // Initial check state comes from m_alignOn.
        m_alignCtrl = new JCheckBox(alignText, m_alignOn);
        m_alignCtrl.setActionCommand(ALIGN_ON);
        m_alignCtrl.addActionListener(this);

        // Place boxes in panel
        JPanel addrPanel = new JPanel(new BorderLayout());
        // Single-column grids, so each label row lines up with the control in the same row of the
        // center column.
        JPanel leftPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        JPanel centerPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        JPanel centerTop = new JPanel(new FlowLayout(ltoR ? FlowLayout.LEFT : FlowLayout.RIGHT, 0, 0));
        JPanel rightPanel = new JPanel(new GridLayout(0, 1, 0, 3));
    
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        leftPanel.add(addrLabel);
        leftPanel.add(bytesLabel);
        centerPanel.add(m_addrCtrl);
        centerPanel.add(m_bytesCtrl);
        centerTop.add(m_plusMinus);
        centerTop.add(m_offsetCtrl);
        centerTop.add(m_alignCtrl);
        rightPanel.add(centerTop);
        // Blank label gives the right column a second row, keeping the offset row level with the
        // address and not stretched across both rows.
        rightPanel.add(new JLabel(" ")); // Dummy
          
        addrPanel.add(leftPanel, ltoR ? BorderLayout.WEST : BorderLayout.EAST);
        addrPanel.add(centerPanel, BorderLayout.CENTER);
        addrPanel.add(rightPanel, ltoR ? BorderLayout.EAST : BorderLayout.WEST);

        // Set up accessibility
        Util.setAccessible(m_addrCtrl, addrLabel);
        Util.setAccessible(m_bytesCtrl, bytesLabel);
          
        // Set up orientation
        Util.setOrientation(m_addrCtrl, addrLabel);
        Util.setOrientation(m_bytesCtrl, bytesLabel);
    
        Util.setOrientation(centerTop);
        
        return addrPanel;
    }   

    protected JPanel createFmtComponents(DebugContext context)
    {
        boolean ltoR = MRI.isLtoR();
    
        // Create labels

        JLabel formatLabel = Util.getAccessibleLabel(MRI.get("DBG_FORMAT_LABEL"));
        JLabel bytesPerLineLabel = Util.getAccessibleLabel(MRI.get("DBG_BYTES_PER_LINE_LABEL"));
          
        // Create format control
        int charMode = m_userCfg.getInt("memCharMode", 1);
        m_modeCtrl = new JComboBox();
        m_modeCtrl.setRenderer(new DummyRenderer());
        m_modeCtrl.addItem(MRI.get("DBG_EBCDIC"));
        m_modeCtrl.addItem(MRI.get("DBG_ASCII"));
        m_modeCtrl.addItem(MRI.get("DBG_UNICODE"));
        m_modeCtrl.setSelectedIndex(charMode);
        m_modeCtrl.setActionCommand(MODE);
        m_modeCtrl.addActionListener(this);
        
        // Slight increase in width
        Dimension size = m_modeCtrl.getPreferredSize();
        // Widens the mode box by 5 pixels past its preferred width.
        size.width += 5;
        m_modeCtrl.setPreferredSize(size); 

        // Create bytes per line control
        int bytesPerLine = m_userCfg.getInt("memBPL", 16);
        m_bytesPerCtrl = new JComboBox();
        m_bytesPerCtrl.setRenderer(new DummyRenderer());
        m_bytesPerCtrl.addItem(String.valueOf(1));
        m_bytesPerCtrl.addItem(String.valueOf(2));
        m_bytesPerCtrl.addItem(String.valueOf(4));
        m_bytesPerCtrl.addItem(String.valueOf(8));
        m_bytesPerCtrl.addItem(String.valueOf(16));
        m_bytesPerCtrl.addItem(String.valueOf(32));
        m_bytesPerCtrl.setSelectedItem(String.valueOf(bytesPerLine));
        m_bytesPerCtrl.setActionCommand(BYTES_PER);
        m_bytesPerCtrl.addActionListener(this);

        // Set up accessibility
        Util.setAccessible(m_modeCtrl, formatLabel);
        Util.setAccessible(m_bytesPerCtrl, bytesPerLineLabel);
        
        // Set up orientation
        Util.setOrientation(m_modeCtrl, formatLabel);
        Util.setOrientation(m_bytesPerCtrl, bytesPerLineLabel);

        // Place boxes in panel
        JPanel modePanel = new JPanel(new BorderLayout());
        JPanel leftPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        JPanel centerPanel = new JPanel(new GridLayout(0, 1, 0, 3));

        if (ltoR)
        {
              leftPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        }
        else 
        {
          // If RtoL, indent on the left rather than the right
            leftPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        }
        leftPanel.add(formatLabel);
        leftPanel.add(bytesPerLineLabel);
        centerPanel.add(m_modeCtrl);
        centerPanel.add(m_bytesPerCtrl);

        modePanel.add(leftPanel, ltoR ? BorderLayout.WEST : BorderLayout.EAST);
        modePanel.add(centerPanel, BorderLayout.CENTER);
 
        return modePanel;
    }

    /**
     * Every path that shows new memory ends here: the address and offset commits, refreshMemory,
     * and a byte count change.
     */
    protected void requestMemory()
    {
        // Stop editing the address and set the editable state of the memory pane.
        if (m_addrCtrl.isEditing())
        {
            // A pending address edit is committed first so getAddress returns the typed value, not
            // the previous one.
            m_addrCtrl.acceptEdit();
        }

        // Re-enables the pane that the edit-initiated callbacks disabled.
        m_memory.setEnabled(true);

        // Request memory from the agent.
        MemoryAddress address = getAddress();
        int byteCount = getByteCount();
        m_userCfg.setInt("memBytes", byteCount);
        
        // If the requested range would run past the highest address,
     	// move the start back so the range ends on the highest address
     	// and show the corrected address.
        if ( !(address.canAdd(byteCount)) ) {
        	// Begin align address
        	address = address.setMax();
        	// For a 32-bit address with 128 bytes, the maximum 0xFFFFFFFF minus 127 gives
        	// 0xFFFFFF80, whose range ends exactly on the highest address. The corrected start is
        	// written back to the address control.
        	address = address.subtract(byteCount - 1);
            // End edit of address
             setAddress(address);
        }   
         
        if (m_alignOn)
        {   // If alignment is enabled snap to a bytes-per-line boundary.
            // Only the read request uses the aligned address; the address control keeps the
            // unaligned value and the byte count is unchanged.
            m_memMgr.requestMemoryRead(address.align(getBytesPerLine()), byteCount);
        } 
        else
        {	// No alignment in effect.
            m_memMgr.requestMemoryRead(address, byteCount);
        }
    }

    public void addressEditInitiated(MemoryAddrControl control)
    {
        // The pane stays disabled while an address or offset is typed; abort re-enables it, and
        // commit re-enables it inside requestMemory.
        m_memory.setEnabled(false);
    }

    public void addressEditCommitted(MemoryAddrControl control)
    {
        requestMemory();
    }

    public void addressEditAborted(MemoryAddrControl control)
    {
        m_memory.setEnabled(true);
    }

    public void offsetEditInitiated(MemoryOffsetControl control)
    {
        m_memory.setEnabled(false);
    }
 
    /**
     * Commit the offset edit. If the hex offset is not
     * zero, it is added to or subtracted from the
     * current address (wrapping around the address
     * space), the result is inserted into the address
     * control and the offset is reset to zero.
     * Memory is then requested.
	   */
    public void offsetEditCommitted(MemoryOffsetControl control)
    {
    	// Commits a pending address edit first so the offset is applied to the address just typed.
    	if (m_addrCtrl.isEditing())
        {
            m_addrCtrl.acceptEdit();
        }
		
        m_offsetCtrl.acceptEdit();
        String s = m_offsetCtrl.getHexOffset();
        // The offset counts as zero when its hex text equals a run of '0' characters of the same
        // length, cut from the 64-zero literal.
        boolean defaultVal = s.equals("0000000000000000000000000000000000000000000000000000000000000000".substring(0,s.length()));
        
        if ( !defaultVal )
            {
                MemoryAddress addr1 = m_addrCtrl.getAddress();
                MemoryAddress addr2; 
    
                // The operator chooses wrapping addition or subtraction, so a result past either
                // end of the address space wraps around instead of failing.
                if (m_oper == "+")
                {
                	addr2 = addr1.addWrap(s);
                }
                else 
                {
                	addr2 = addr1.subtractWrap(s);
                }
                
                // The shifted address becomes the current one, and the offset is reset to zero so
                // a later commit does not apply it a second time.
                m_addrCtrl.insertAddress(addr2);
                m_offsetCtrl.setOffset(0);
            }
            // Memory is read even when the offset is zero, so committing a zero offset re-reads
            // the current address.
            requestMemory();
    }
       
    public void offsetEditAborted(MemoryOffsetControl control)
    {
        m_memory.setEnabled(true);
    }
      
    /**
     * Called when the operator type or the alignment setting
     * changes. Applies the offset to the address, inserts the
     * result into the address control and requests memory,
     * unless both the address and the offset are zero.
    */
    public void refreshMemory()
    {
        String s = m_offsetCtrl.getHexOffset();       
        // The address comes from the control's unFormatAddress text rather than getAddress.
        MemoryAddress addr1 = new MemoryAddress(m_addrCtrl.unFormatAddress());
        MemoryAddress addr2; 
        // Both parts use the non-short-circuit & and are always evaluated. Only a zero address
        // combined with a zero offset returns early, and then nothing is reinserted or requested.
        boolean allZeros = addr1.isZero() & s.equals("0000000000000000000000000000000000000000000000000000000000000000".substring(0,s.length()));
                
        if (allZeros)
            {
                return;
            }   
           
        // Unlike offsetEditCommitted, this path reinserts and re-reads even when the offset is
        // zero, so switching the operator or alignment refreshes a nonzero address.
        if (m_oper == "+")
            {
                addr2 = addr1.addWrap(s);
            }
        else
                {
                	addr2 = addr1.subtractWrap(s);
                }            
        m_addrCtrl.insertAddress(addr2);
        m_offsetCtrl.setOffset(0);
        requestMemory();
    }

    public void actionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();

        if (cmd.equals(BYTES))
        {
            // requestMemory reads the new count from the combo box and saves it.
            requestMemory();
        }
        else if (cmd.equals(MODE))
        {
            int charMode = getCharacterMode();
            // The bytes-per-line list is adjusted before the MemoryPane redraws, so "1" cannot
            // stay selectable with the third mode entry.
            validateCharacterMode(charMode);
            m_memory.setCharacterMode(charMode, true);
            m_userCfg.setInt("memCharMode", charMode);
        }
        else if (cmd.equals(BYTES_PER))
        {
            int bytesPerLine = getBytesPerLine();
            // The mode list is adjusted first, so the third mode entry cannot stay selectable with
            // one byte per line.
            validateBytesPerLine(bytesPerLine);
            m_memory.setBytesPerLine(bytesPerLine, true);
            m_userCfg.setInt("memBPL", bytesPerLine);
        }
        else if (cmd.equals(OFFSET_OP))
        {
            // m_oper is updated before refreshMemory because that method reads it to choose add or
            // subtract.
            m_oper = getOffsetOperation();
            refreshMemory();
        }
        else if ( cmd.equals(ALIGN_ON) )
        {
            // m_alignOn is updated before refreshMemory because requestMemory reads it to decide
            // on alignment.
            m_alignOn = m_alignCtrl.isSelected();
            refreshMemory();
        }
    }

    /**
    * Clear the check box.
    */
    public void clearAlignment()
    {
    	// JCheckBox.setSelected fires no action event, so actionPerformed is not called and no
    	// memory is re-read; m_alignOn is synced here directly instead.
    	m_alignCtrl.setSelected(false);
    	m_alignOn = m_alignCtrl.isSelected();
    }

}
