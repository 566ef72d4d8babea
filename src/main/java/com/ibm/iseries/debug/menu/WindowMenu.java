/*
 * Builds a Window submenu whose fixed head is the close-all and minimize-all actions plus a
 * separator, followed by a list of open source views that refresh rebuilds each time.
 * m_defaultMenuItems counts the fixed head, so refresh removes only the view entries below it.
 * Each view entry carries its view id as the action command, and actionPerformed uses that id to
 * bring the matching source to the front.
 */
package com.ibm.iseries.debug.menu;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.SubMenu;
import com.ibm.iseries.debug.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JMenuItem;

public class WindowMenu extends SubMenu implements ActionListener {

	private DebugContext m_ctxt;

	// Default menu items
	private int m_defaultMenuItems = 0;

	public WindowMenu(DebugContext ctxt) {
		super(MRI.get("DBG_WINDOW_MENU"));
		m_ctxt = ctxt;

		// Add: Close All, Minimize All
		ActionGroup actions = m_ctxt.getActionGroup();
		addAction(actions, "clsa");
		addAction(actions, "mina");

		// Add separator bar
		addSeparator();
		// The separator is not added through addAction, so it is counted here; otherwise refresh
		// would delete it as a view entry.
		m_defaultMenuItems++;
	}

	/**
	*@see com.ibm.iseries.debug.util.SubMenu#cleanUp()
	*/
	public void cleanUp() {
	}

	/**
	 * @see com.ibm.iseries.debug.util.SubMenu#refresh()
	 */
	public void refresh() {
		DebugSource[] sources = m_ctxt.getDesktop().getAllSource();

		boolean visible = false;
		// Items are removed from the end down to the fixed head so lower indices stay valid. The
		// listener is detached so discarded items no longer call back into this menu.
		for (int i = getItemCount() - 1; i >= m_defaultMenuItems; i--) {
			getItem(i).removeActionListener(this);
			remove(i);
		}

		// Any open windows
		if (sources.length > 0) {

			ArrayList menuArray = new ArrayList();
			// Add open windows
			for (int i = 0; i < sources.length; i++) {
				FrameMenu window = new FrameMenu(sources[i].getCompletePath());
				window.addActionListener(this);
				window.setActionCommand(sources[i].getViewId());

				menuArray.add(window);

				// Set accessible name
				Util.setAccessible(window, sources[i].getCompletePath());

				// Set Orientation
				Util.setOrientation(window);
			}

			// Sort
			Collections.sort(menuArray);

			// Add
			JMenuItem window = null;
			// Numbering happens after sorting, so numbers follow path order: paths "B" and "A"
			// become "1  A" and "2  B".
			for (int i = 0; i < sources.length; i++) {
				window = (JMenuItem) menuArray.get(i);
				// Add number; mnemonic only for 1-9
				String prefix = String.valueOf(i + 1) + "  ";
				window.setText(prefix + window.getText());
				// Only items 1 to 9 get a mnemonic, because item 10's prefix starts with '1',
				// which would clash with item 1.
				if (i + 1 < 10)
					window.setMnemonic(prefix.charAt(0));
				// Add
				add(window);
			}
			// Clean up
			menuArray.clear();
			visible = true;
		}

		// Set actions enabled/disabled
		m_ctxt.getAction("clsa").setEnabled(visible);
		// Both head actions are disabled when no source is open.
		m_ctxt.getAction("mina").setEnabled(visible);
	}

	/** 
	 * @see com.ibm.iseries.debug.util.SubMenu#addAction(ActionGroup, String)
	 */
	public JMenuItem addAction(ActionGroup actions, String actionId) {
		JMenuItem item = super.addAction(actions, actionId);
		if (item != null)
			m_defaultMenuItems++;
		return item;
	}

	/**
	 * Called when a window is selected to bring the window into focus.
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String viewId = e.getActionCommand();
		DebugSource source = m_ctxt.getDesktop().getSource(viewId);
		// The view may have closed after the menu was built; an unknown id is ignored.
		if (source != null) {
			m_ctxt.getDesktop().activateSource(source, -1);
			source.viewRequestFocus();
		}
	}

	//====================================================================
	// Inner Class: FrameMenu
	//====================================================================

	private class FrameMenu extends JMenuItem implements Comparable {

		public FrameMenu(String text) {
			super(text);
		}

		/**
		 * Ordering is by plain string comparison of the path text, since sorting runs before any
		 * number prefix is added.
		 */
		public int compareTo(Object obj) {
			return getText().compareTo(((FrameMenu) obj).getText());
		}

	}

}
