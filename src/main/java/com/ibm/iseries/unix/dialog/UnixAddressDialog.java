/*
 * Shows a prompt and a memory-address editor, and accepts the entry only if it lies within
 * optional low and high bounds. Both the OK button's doit command and Enter in the editor lead to
 * doOk, which commits any pending edit, checks the bounds, beeps and stays open on a miss, else
 * clears the canceled flag and disposes; the caller then reads getAddress.
 */
package com.ibm.iseries.unix.dialog;

import com.ibm.iseries.debug.memory.MemoryAddrControl;
import com.ibm.iseries.debug.memory.MemoryAddrEditListener;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UnixAddressDialog extends Dialog implements MemoryAddrEditListener 
{
	private JPanel				m_panel;
	private JPanel				m_basePanel;
	private MemoryAddrControl	m_addrCtrl;
	/**
	 * Either bound may be null, which skips that side of the check in doOk.
	 */
	private MemoryAddress		m_lowBound;
	private MemoryAddress		m_hiBound;
	private MemoryAddress		m_addr;

	public UnixAddressDialog(DebugContext ctxt, String title, String prompt)
	{
		this(ctxt, title, prompt, null, null);
	}

	public UnixAddressDialog(
		DebugContext ctxt, String title, String prompt,
		MemoryAddress lowBound, MemoryAddress hiBound)
	{
		super(ctxt.getJFrame(), title, true, "");

		m_lowBound = lowBound;
		m_hiBound = hiBound;

		m_panel = new JPanel(new BorderLayout());
		m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
		listenForEscape(m_panel);

		// The BoxLayout needs the panel it lays out, so it is set after construction.
		m_basePanel = new JPanel(null);
		m_basePanel.setLayout(new BoxLayout(m_basePanel, BoxLayout.Y_AXIS));

		JLabel promptLabel = Util.getAccessibleLabel(prompt);
		promptLabel.setAlignmentX(MRI.isLtoR() ? Component.LEFT_ALIGNMENT : 
			Component.RIGHT_ALIGNMENT);
		Util.setOrientation(promptLabel);

		// With a low bound the editor starts from that address; otherwise it is sized from the
		// context's address width.
		if (m_lowBound != null)
			m_addrCtrl = new MemoryAddrControl(
								m_lowBound, ctxt.getAddrOffsetSizeInBits()); 
		else
			m_addrCtrl = new MemoryAddrControl(
								ctxt.getAddrSizeInBits(), 
								ctxt.getAddrOffsetSizeInBits());
		m_addrCtrl.appendAddress(m_hiBound);

		m_addrCtrl.setAlignmentX(MRI.isLtoR() ? Component.LEFT_ALIGNMENT : 
									Component.RIGHT_ALIGNMENT);
		// Capping the maximum at the preferred size keeps the vertical BoxLayout from stretching
		// the editor across the panel.
		Dimension size = m_addrCtrl.getPreferredSize();
		m_addrCtrl.setMaximumSize(size);
		m_addrCtrl.setEditListener(this);
		m_addrCtrl.enableCancel(false);

		m_basePanel.add(promptLabel);
		m_basePanel.add(Box.createRigidArea(new Dimension(10, 3)));
		m_basePanel.add(m_addrCtrl);
		m_basePanel.add(Box.createVerticalGlue());

		m_panel.add(m_basePanel, BorderLayout.NORTH);
		m_panel.add(defaultButtons(MRI.get("DBG_OK"), true, false), 
						BorderLayout.SOUTH);
		setContentPane(m_panel);
	}

	public void cleanUp()
	{
		super.cleanUp();

		// The bounds and m_addr are not cleared, so getAddress still answers after cleanUp.
		m_addrCtrl.cleanUp();

		m_panel = null;
		m_basePanel = null;
		m_addrCtrl = null;
	}

	public MemoryAddress getAddress()
	{
		return m_addr;
	}

	public void doOk()
	{
		// Commits text still being typed so the address read next is the latest value.
		if (m_addrCtrl.isEditing())
			m_addrCtrl.acceptEdit();

		m_addr = m_addrCtrl.getAddress();
		// For example, with a low bound of 0x1000 an entry of 0x0FFF compares below it, so the
		// dialog beeps and stays open.
		if (m_lowBound != null && m_addr.compareTo(m_lowBound) < 0)
		{
			getToolkit().beep();
			return;
		}
		if (m_hiBound != null && m_addr.compareTo(m_hiBound) > 0)
		{
			getToolkit().beep();
			return;
		}

		setCanceled(false);
		dispose();
	}

	public void addressEditInitiated(MemoryAddrControl ctrl)
	{
	}

	public void addressEditCommitted(MemoryAddrControl ctrl)
	{
		if (ctrl.enterWasPressed())
			doOk();
	}

	public void addressEditAborted(MemoryAddrControl ctrl)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);

		String actionName = e.getActionCommand();
		if (actionName.equals("doit"))
			doOk();
	}
}
