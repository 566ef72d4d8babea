/*
 * Hosts TabPanel objects as the tabs of a JTabbedPane and keeps them in a list whose indexes match
 * the tab indexes, as long as tabs are added only through addTab(TabPanel). On each selection
 * change, stateChanged unexposes the previous top panel, exposes the new one, makes it the
 * context's active panel and notes whether it can clone. A mouse press arms cloning. A drag of 10
 * pixels then asks the top panel for a clone frame, and later drags move that frame until release.
 */
package com.ibm.iseries.debug.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedPane extends JTabbedPane implements ChangeListener, MouseListener, MouseMotionListener
{
	private DebugContext m_ctxt = null;
	/**
	 * Panels in tab order; stateChanged and mouseDragged index it with the selected tab index, so
	 * it must stay aligned with the tabs.
	 */
	private ArrayList m_panels = null;
	/**
	 * Selected tab index recorded by the last stateChanged, or -1 before any selection;
	 * isPanelExposed reads it directly.
	 */
	private int m_topPanel = -1;
	private Point m_clickPoint = null;
	private boolean m_cloneSupported = false;
	private boolean m_cloneActive = false;
	private DebugPanelFrame m_cloneFrame = null;

	public TabbedPane(DebugContext ctxt)
	{
		super();

		Util.setOrientation(this);

		m_ctxt = ctxt;
		m_panels = new ArrayList();

		addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void saveSettings()
	{
		TabPanel panel;
		int count = m_panels.size();
		for (int ii=0; ii<count; ii++)
		{
			panel = (TabPanel)m_panels.get(ii);
			panel.saveSettings();
		}
	}

	public void cleanUp()
	{
		removeChangeListener(this);
		removeMouseListener(this);
		removeMouseMotionListener(this);
		removeAll();
		m_panels.clear();

		m_ctxt = null;
		m_panels = null;
		m_clickPoint = null;
	}

	public void clearPanels()
	{
		TabPanel panel;
		int count = m_panels.size();
		for (int ii=0; ii<count; ii++)
		{
			panel = (TabPanel)m_panels.get(ii);
			panel.clear(false);
		}
	}

	public void addTab(TabPanel panel)
	{
		// Added to the list before super.addTab because adding the first tab selects it and fires
		// stateChanged, which looks the panel up in m_panels.
		m_panels.add(panel);
		super.addTab(panel.getTabText(), panel.getTabIcon(), panel.getComponent());

		// Runs after the tab exists so a restored suspended state can change this tab's icon
		// through setTabIcon.
		panel.init(m_ctxt, this);
	}

	public void setTabText(TabPanel panel, String text)
	{
		int index = indexOfComponent(panel.getComponent());
		if (index >= 0)
		{
			setTitleAt(index, text);
		}
	}

	public void setTabIcon(TabPanel panel, Icon icon)
	{
		int index = indexOfComponent(panel.getComponent());
		if (index >= 0)
		{
			setIconAt(index, icon);
		}
	}

	public boolean isPanelExposed(TabPanel panel)
	{
		return (panel == (TabPanel)m_panels.get(m_topPanel));
	}

	public void exposePanel(TabPanel panel)
	{
		if (isPanelExposed(panel) == false)
		{
			setSelectedComponent(panel.getComponent());
		}
	}

	public boolean isSupported(TabPanel panel)
	{
		int index = indexOfComponent(panel.getComponent());
		return ((index >= 0) && isEnabledAt(index));
	}

	public void setSupported(TabPanel panel, boolean supported)
	{
		int index = indexOfComponent(panel.getComponent());
		if (index >= 0)
		{
			setEnabledAt(index, supported);
		}
	}

	/**
	  * StateChanged - called when the selected tab changes.
	  */
	public void stateChanged(ChangeEvent e)
	{
		TabPanel panel = null;

		// setExposed(false) on the old top panel also clears its active state.
		if (m_topPanel >= 0)
		{
			panel = (TabPanel)m_panels.get(m_topPanel);
			panel.setExposed(false);
		}
		m_topPanel = getSelectedIndex();
		if (m_topPanel >= 0)
		{
			panel = (TabPanel)m_panels.get(m_topPanel);
			panel.setExposed(true);

			m_ctxt.setActivePanel(panel);

			m_cloneSupported = panel.canClone();
		}
	}

	/* ########################################################################### */
	/* MouseListener methods                                                       */
	/* ########################################################################### */
	public void mousePressed(MouseEvent e)
	{
		// Arms cloning only when the selected panel reported canClone at the last selection
		// change.
		m_cloneActive = m_cloneSupported;
		m_clickPoint = e.getPoint();
	}

	public void mouseReleased(MouseEvent e)
	{
		// The frame stays where the drag left it; only the reference is dropped, so the next press
		// starts afresh.
		m_cloneActive = false;
		m_cloneFrame = null;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/* ########################################################################### */
	/* MouseMotionListener methods                                                 */
	/* ########################################################################### */
	public void mouseDragged(MouseEvent e)
	{
		// Each drag centres the frame horizontally on the pointer in screen coordinates, with its
		// top edge at the pointer; e.g. width 300 at screen x 800 gives frame x 650.
		if (m_cloneFrame != null)
		{
			Rectangle rect = m_cloneFrame.getBounds();
			Point point = new Point(e.getPoint());
			javax.swing.SwingUtilities.convertPointToScreen(point, this);
			rect.x = point.x - (((rect.width / 2)));
			rect.y = point.y;
			m_cloneFrame.setBounds(rect);
		}
		else if (m_cloneActive && ((Math.abs(e.getPoint().y - m_clickPoint.y) >= 10) || (Math.abs(e.getPoint().x - m_clickPoint.x) >= 10)))
		{
			// Reached after a move of at least 10 pixels on either axis, e.g. press (20,5) then
			// drag to (25,15); clearing m_cloneActive stops a null result being requested again
			// before the next press.
			TabPanel panel = (TabPanel)m_panels.get(m_topPanel);
			Point point = new Point(e.getPoint());
			javax.swing.SwingUtilities.convertPointToScreen(point, this);
			m_cloneFrame = panel.cloneFrame(point.x, point.y);
			m_cloneActive = false;
		}
	}

	public void mouseMoved(MouseEvent e)
	{
	}
}
