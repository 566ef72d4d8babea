package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * The component serves as the row header and provides
 * the ability to synchronize the top of the data area and the
 * address for the row. Scrolling is handled by the memory
 * pane and this component does not support scrolling.
 */
public class MemoryAddrHeader extends JTextArea
   implements MemoryRowHeader
{
	private DebugContext m_ctxt;   /** context object used to get configuration information   */
	private MemoryAddress m_addr;  /** start address */
	private int m_byteCount;       /** total number of bytes displayed */          
	private int m_bytesPerLine;    /** number of bytes per line of data    */

	public MemoryAddrHeader()
	{
		super();

		setEditable(false);
		getCaret().setVisible(false);
	}

	public void init(DebugContext context)
	{
		m_ctxt = context;
	}

	public void cleanUp()
	{
		m_ctxt = null;
		m_addr = null;

		setText("");
	}

	/* ------------ MemoryRowHeader Impl ------------ */

	public JComponent getComponent()
	{
		return this;
	}

	public void setAddress(MemoryAddress addr, int byteCount, int bytesPerLine)
	{
		// Should never pass a null address
		if (m_addr != null && m_addr.equals(addr)
				&& m_byteCount == byteCount && m_bytesPerLine == bytesPerLine)
		{
			return; // Already set
		}

		m_addr = addr;
		m_byteCount = byteCount;
		m_bytesPerLine = bytesPerLine;

		// First determine if the address is to be filled or not.
		int addrSizeInBits = m_ctxt.getAddrSizeInBits();
		int addrOffsetSizeInBits = m_ctxt.getAddrOffsetSizeInBits();

		int fillJustify = 0;

		// Partial address fill mode is only used when the address size
		// is larger than the offset size and the address itself has
		// more bits than the offset size.
		if (addrOffsetSizeInBits > 0 && addrSizeInBits > addrOffsetSizeInBits
				&& m_addr.getBitCount() > addrOffsetSizeInBits)
		{
			// This is the number of leading hex digits beyond the offset part. For example, with a
			// 128-bit address and a 64-bit offset, 128/4 - 64/4 = 16.
			fillJustify = (addrSizeInBits / 4 - addrOffsetSizeInBits / 4);
		}

		// This is only a capacity hint sized from the nibbles per address and the number of rows;
		// the buffer grows if it is too small.
		StringBuffer addrs = new StringBuffer((m_addr.getNibbleCount() + 1)
				* (m_byteCount / m_bytesPerLine + 5));

		// One row is written per bytesPerLine step, and bytesPerLine must be nonzero. For example,
		// 128 bytes at 16 per line gives 8 rows at offsets 0, 16, ... 112.
		for (int i = 0; i < m_byteCount; i += m_bytesPerLine)
		{
			addrs.append(m_addr.add(i).toString(fillJustify));
			addrs.append("   "); // separate the address from the start
			// of the memory starting position

			if (i + m_bytesPerLine < m_byteCount)
			{
				addrs.append('\n');
			}
		}

		setText(addrs.toString());
	}

	public void clear()
	{
		setText("");

		m_addr = null;
		// Zeroing the fields, together with the null address, makes the next setAddress rebuild
		// the text.
		m_byteCount = 0;
		m_bytesPerLine = 0;
	}

	/* ------------ Overrides ------------ */

	/**
	 * Never get focus.
	 */
	public boolean isManagingFocus()
	{
		return false;
	}

	/**
	 * Indicate that we are not focus traversable.
	 */
	public boolean isFocusTraversable()
	{
		return false;
	}

	/**
	 * Process mouse events. Only popup triggers are passed on.
	 * 
	 * @param event the mouse event.
	 */
	protected void processMouseEvent(MouseEvent event)
	{
		// Only popup triggers are passed on, so clicks cannot move the hidden caret or select
		// text.
		if (event.isPopupTrigger())
		{
			super.processMouseEvent(event);
		}
	}

	/**
	 * Process mouse motion events.
	 * 
	 * All mouse motion events are filtered out.
	 * 
	 * @param event the mouse event.
	 */
	public void processMouseMotionEvent(MouseEvent event)
	{
		// nop--do nothing.
	}

	/**
	 * This does nothing, because the memory pane owns scrolling and text updates must not scroll
	 * this header by themselves.
	 */
	public void scrollRectToVisible(Rectangle rect)
	{
		// nop--do nothing.
	}

	/**
	 * Update the UI.
	 */
	public void updateUI()
	{
		super.updateUI();

		// The font is set again after a look-and-feel change, so addresses stay fixed-pitch and
		// line up with the data rows.
		setFont(SettingsManager.getFixedPitchFont());
	}

}
