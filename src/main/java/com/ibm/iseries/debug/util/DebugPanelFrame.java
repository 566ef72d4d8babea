package com.ibm.iseries.debug.util;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
	Base class for debug frames which contain a debug panel.
*/
public class DebugPanelFrame extends JFrame
{
	/**
		The name of the gif file containing the frame icon.
	*/
	protected static final String WND_GIF = "/com/ibm/iseries/debug/dbg023.gif";

	/**
		Internal tab panel referenced by this frame.
	*/
	private TabPanel m_tab = null;

	/**
		Constructs a DebugPanelFrame.

		@param title The title of the frame.
	*/
	public DebugPanelFrame(String title)
	{
		super(title);

		// Every constructor runs init(), so all frames share the close behaviour, icon and window
		// listener.
		init();
	}

	/**
		Constructs a DebugPanelFrame.
	*/
	public DebugPanelFrame()
	{
		init();
	}

	/**
		Constructs a DebugPanelFrame.

		@param panel The TabPanel displayed in this frame.
		@param title The title of the frame.
	*/
	public DebugPanelFrame(TabPanel panel, String title)
	{
		this(panel, title, null);
	}

	/**
		Constructs a DebugPanelFrame.

		@param panel The TabPanel displayed in this frame.
		@param title The title of the frame.
		@param bounds The frame's bounds.
	*/
	public DebugPanelFrame(TabPanel panel, String title, Rectangle bounds)
	{
		super(title);

		init();

		m_tab = panel;
		// The panel learns its frame before it becomes the content pane.
		m_tab.setParentFrame(this);

		setContentPane(m_tab.getComponent());

		// Without bounds the frame is built but left hidden for the caller to show.
		if (bounds != null)
		{
			// pack() comes first so the given bounds override the packed size.
			pack();
			setBounds(bounds);
			setVisible(true);
		}
	}

	/**
		Initialization.
	*/
	protected void init()
	{
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		setIconImage(MRI.getIcon(0, WND_GIF).getImage());

		addWindowListener(new WndAdapter());
	}

	/**
		Handles cleaning up if the window is closed.
	*/
	protected void close()
	{
		if (m_tab != null)
		{
			// Drops the active-panel reference before the panel frees its resources.
			if (m_tab.isActivePanel())
			{
				m_tab.getContext().clearActivePanel();
			}
			m_tab.cleanUp();
		}
	}

	private class WndAdapter extends WindowAdapter
	{
		@Override
		public void windowClosing(WindowEvent e)
		{
			close();
		}
	};
}
