package com.ibm.iseries.debug.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows help topics. Each topic is an HTML page resource named after its help id,
 * com/ibm/iseries/debug/util/help/&lt;helpId&gt;.html. There is one Help per help set (0 for the system
 * debugger and the Debug Manager, 1 for the PASE debugger), each with its own help window, which
 * stays open beside the window that asked for help.
 */
public class Help
{
	public static final String HELP_DIR = "/com/ibm/iseries/debug/util/help/";

	/**
	 * Keyed by help set id; only accessed inside the synchronized instance().
	 */
	private static Hashtable s_instances = new Hashtable();

	private JDialog m_window = null;
	private JEditorPane m_pane = null;

	/**
	 * Returns the Help of the help set.
	 */
	public static synchronized Help instance(int helpSetId)
	{
		// A help set id seen for the first time gets a new Help that is kept for later calls.
		Integer key = Integer.valueOf(helpSetId);
		Help help = (Help)s_instances.get(key);

		if (help == null)
		{
			help = new Help();
			s_instances.put(key, help);
		}

		return help;
	}

	private Help()
	{
	}

	/**
	 * Shows the topic of the help id. A null or empty id does nothing; an id without a page
	 * shows a "not available" text.
	 *
	 * @param helpId The help id of the topic.
	 * @param owner  The asking window: a DebugWindow or a component.
	 */
	public void displayHelp(String helpId, Object owner)
	{
		if (helpId == null || helpId.length() == 0)
			return;

		Window parent;
		// A Window is its own parent, another component gives its window ancestor; any other owner
		// must be a DebugWindow, else the cast throws.
		if (owner instanceof Component)
			parent = (owner instanceof Window) ? (Window)owner : SwingUtilities.getWindowAncestor((Component)owner);
		else
			parent = ((DebugWindow)owner).getJFrame();

		// The window is owned by the asking window so that it is usable beside a modal dialog;
		// a request from another window gets a new help window.
		if (m_window == null || m_window.getOwner() != parent)
		{
			// Each Help keeps one help window; the one owned by another window is disposed first.
			if (m_window != null)
				m_window.dispose();

			m_pane = new JEditorPane();
			m_pane.setEditable(false);
			m_pane.setContentType("text/html");

			JScrollPane scroll = new JScrollPane(m_pane);
			scroll.setPreferredSize(new Dimension(500, 400));

			m_window = new JDialog(parent, MRI.get("DBG_HELP"));
			m_window.setContentPane(scroll);
			// Lays the pane out in the locale's text direction.
			Util.setOrientation(m_pane);
			m_window.pack();
			m_window.setLocationRelativeTo(parent);
		}

		// The id becomes part of the resource path, e.g. "start" maps to HELP_DIR + "start.html".
		URL url = Help.class.getResource(HELP_DIR + helpId + ".html");
		try
		{
			// A missing page goes through the same handling as a page that fails to load.
			if (url == null)
				throw new IOException(helpId);

			m_pane.setPage(url);
		}
		catch (IOException e)
		{
			// A fresh document, so that a later request for the page shown before reloads it.
			m_pane.setDocument(m_pane.getEditorKit().createDefaultDocument());
			m_pane.setText(MRI.get("DBG_JAVA_HELP_ID_NOT_FOUND"));
		}

		// toFront raises the window even when it was already showing.
		m_window.setVisible(true);
		m_window.toFront();
	}
}
