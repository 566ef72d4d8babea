/*
 * Main Swing window of the debugger, holding one or more debug contexts; each context supplies its
 * own menubar, toolbar and main component. With one context, its component sits directly in the
 * content pane. Appending a second builds a tab pane, and stateChanged swaps the menubar, toolbar,
 * status icon and message when tabs switch. Per-context icon code, tooltip and message are kept in
 * records, so updates for a hidden tab are stored and shown once it is selected.
 * addInitialDebugContext must run before appendDebugContext. A static list tracks every open
 * frame, and close cleans up all contexts before exiting the JVM or disposing the window.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboPopup;

//
// This class is the main window framework for the debugger.
//
public class DebugFrame extends JFrame implements DebugConstants, ChangeListener
	{
	// Possible debug icons
	protected final static String  ANIMATED_GIF   = "/com/ibm/iseries/debug/dbg000.gif";
	protected final static String  NORMAL_GIF     = "/com/ibm/iseries/debug/dbg061.gif";
	protected final static String  ERROR_GIF      = "/com/ibm/iseries/debug/dbg057.gif";
	protected final static String  PAUSE_GIF      = "/com/ibm/iseries/debug/dbg065.gif";
	protected final static String  WATCH_GIF      = "/com/ibm/iseries/debug/dbg059.gif";
	protected final static String  BREAK_GIF      = "/com/ibm/iseries/debug/dbg060.gif";
	protected final static String  PGMEND_GIF     = "/com/ibm/iseries/debug/dbg062.gif";
	protected final static String  ENDDBG_GIF     = "/com/ibm/iseries/debug/dbg058.gif";
	protected final static String  STRDBG_GIF     = "/com/ibm/iseries/debug/dbg068.gif";

	// Coloured icons for title bar
	protected final static String WND_NORMAL_GIF   = "/com/ibm/iseries/debug/dbg023.gif";
	protected final static String WND_STRDBG_GIF   = "/com/ibm/iseries/debug/dbg031.gif";
	protected final static String WND_ERROR_GIF   = "/com/ibm/iseries/debug/dbg055.gif";
	protected final static String WND_PAUSE_GIF   = "/com/ibm/iseries/debug/dbg066.gif";
	protected final static String WND_WATCH_GIF   = "/com/ibm/iseries/debug/dbg056.gif";
	protected final static String WND_BREAK_GIF   = "/com/ibm/iseries/debug/dbg053.gif";
	protected final static String WND_PGMEND_GIF  = "/com/ibm/iseries/debug/dbg067.gif";
	protected final static String WND_ENDDBG_GIF  = "/com/ibm/iseries/debug/dbg054.gif";

	protected static final int ANIMATION_TIMER = 750;

	/**
	 * Code of the icon now shown in the status label, which setDebugIcon compares against to skip
	 * redundant redraws. It starts at 0, matching the normal icon the label is created with.
	 */
	protected   int           m_currentIcon;

	/**
	 * One record per context, in tab order; isMasterContext checks slot 0 and isSlaveContext slot
	 * 1. m_ctxtCount mirrors the array length, and m_ctxt/m_ctxtIndex name the selected record.
	 */
	protected   DebugContextRec[]  m_ctxtRec;
	protected   int           m_ctxtCount;
	protected   int           m_ctxtIndex;
	protected   DebugContext      m_ctxt;

	protected   JPanel        m_contentPane;
	protected   JTabbedPane   m_tabPane;
	protected   Menubar       m_menuBar;
	protected   Toolbar       m_toolBar;
	protected   JToolBar      m_iconToolBar;
	protected   JLabel        m_iconLabel;
	protected   JPanel        m_toolBarPanel;
	protected   MsgText       m_msgText;

	protected   ImageIcon     m_animatedIcon;
	protected   ImageIcon     m_normalIcon;

	protected   ImageIcon     m_wndIcon;
	protected   ImageIcon     m_wndErrorIcon;
	protected   ImageIcon     m_wndPauseIcon;
	protected   ImageIcon     m_wndWatchIcon;
	protected   ImageIcon     m_wndBreakIcon;
	protected   ImageIcon     m_wndPgmEndIcon;
	protected   ImageIcon     m_wndEndDbgIcon;
	protected   ImageIcon     m_wndStrDbgIcon;

	protected   ImageIcon     m_errorIcon;
	protected   ImageIcon     m_pauseIcon;
	protected   ImageIcon     m_watchIcon;
	protected   ImageIcon     m_breakIcon;
	protected   ImageIcon     m_pgmEndIcon;
	protected   ImageIcon     m_endDbgIcon;
	protected   ImageIcon     m_strDbgIcon;

	/**
	 * Set by close so that any later call returns at once.
	 */
	protected   boolean       m_closed;

	/**
	 * When false, close disposes this frame even if no registered apps remain, instead of calling
	 * System.exit.
	 */
	boolean       m_exitEnabled = true;

	/**
	 * Raw list shared by all frames: each constructor adds its frame and close removes it again.
	 */
	protected   static ArrayList s_frame = new ArrayList();

	public static ArrayList getAllDebugFrames()
		{
		// Returns the shared list itself, so callers see later additions and removals.
		return s_frame;
		}

	public static boolean debugFrameExists(DebugFrame dbgFrame)
		{
		// Go through your list of frames and check if frame already exists
		DebugFrame df;
		// Compares by reference, so only this exact frame object counts as present.
		for(int i=0,iLen=s_frame.size();i<iLen;i++)
			{
			df = (DebugFrame)s_frame.get(i);
			if(df ==  dbgFrame)
			  return true;
			}
		return false;
		}


	//-------------------------------------------------------------------
	public DebugFrame()
		{
		// Paired with deregisterApp in close, where the resulting app count decides between
		// exiting and disposing.
		Util.registerApp();

		// Set default close operation
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		s_frame.add(this);

		// Initialised before the icon loads below, which all go through MRI.
		MRI.init();  // here we initiate MRI

		m_animatedIcon = MRI.getIcon(0, ANIMATED_GIF);
		m_normalIcon = MRI.getIcon(0, NORMAL_GIF);

		m_animatedIcon = MRI.getIcon(0, ANIMATED_GIF);
		m_normalIcon = MRI.getIcon(0, NORMAL_GIF);
		m_errorIcon  = MRI.getIcon(0, ERROR_GIF);
		m_pauseIcon  = MRI.getIcon(0, PAUSE_GIF);
		m_watchIcon  = MRI.getIcon(0, WATCH_GIF);
		m_breakIcon  = MRI.getIcon(0, BREAK_GIF);
		m_pgmEndIcon = MRI.getIcon(0, PGMEND_GIF);
		m_endDbgIcon = MRI.getIcon(0, ENDDBG_GIF);
		m_strDbgIcon = MRI.getIcon(0, STRDBG_GIF);

		m_wndIcon = MRI.getIcon(0, WND_NORMAL_GIF);
		m_wndErrorIcon = MRI.getIcon(0, WND_ERROR_GIF);
		m_wndPauseIcon = MRI.getIcon(0, WND_PAUSE_GIF);
		m_wndWatchIcon = MRI.getIcon(0, WND_WATCH_GIF);
		m_wndBreakIcon = MRI.getIcon(0, WND_BREAK_GIF);
		m_wndPgmEndIcon = MRI.getIcon(0, WND_PGMEND_GIF);
		m_wndEndDbgIcon = MRI.getIcon(0, WND_ENDDBG_GIF);
		m_wndStrDbgIcon = MRI.getIcon(0, WND_STRDBG_GIF);

		// The window starts with the normal title-bar icon; setDebugIcon swaps it as the debug
		// state changes.
		setIconImage(m_wndIcon.getImage());

		// Allocate our components
		m_contentPane   = new JPanel(new BorderLayout());
		m_iconToolBar   = new JToolBar();
		m_toolBarPanel  = new JPanel(new BorderLayout());
		m_iconLabel     = new JLabel(m_normalIcon);

		m_iconToolBar.setFloatable(false);
		m_iconToolBar.setMargin(new Insets(2,0,2,0));
		m_iconToolBar.add(m_iconLabel);
		
			m_iconToolBar.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
		
		// The status icon sits at the east end for left-to-right layouts and the west end
		// otherwise; the context toolbar later fills the center of this panel.
		m_toolBarPanel.add(m_iconToolBar, (MRI.isLtoR()) ? BorderLayout.EAST : BorderLayout.WEST);
		
		m_msgText = new MsgText();
		// Use a combo box UI whose arrow button points up
		m_msgText.setUI(new upArrowBasicComboBoxUI());
		

		Util.setOrientation(this);
		Util.setOrientation(m_iconLabel);
		Util.setOrientation(m_msgText);

		// North holds the icon and toolbars, south the message history; the center is left for the
		// context component or the tab pane. Window closing is routed to close() through
		// WndAdapter.
		m_contentPane.add(m_toolBarPanel, BorderLayout.NORTH);
		m_contentPane.add(m_msgText, BorderLayout.SOUTH);

		// Insert our panel as the frame's content pane
		setContentPane(m_contentPane);

		// Add inner class listeners
		addWindowListener(new WndAdapter());
		}

	//-------------------------------------------------------------------
	public int getTabHeight()
		{
		int tabHeight = 0;

		if (m_ctxtCount > 1)
			{
			Rectangle r0 = m_tabPane.getBounds();
			Rectangle r1 = m_ctxt.getComponent().getBounds();
			// The tab strip height is the tab pane height minus the selected component height. For
			// example, a 400-pixel pane holding a 375-pixel component gives 25. With fewer than two
			// contexts there is no tab pane and the result is 0.
			tabHeight = r0.height - r1.height;
			}

		return tabHeight;
		}

	//-------------------------------------------------------------------
	public boolean hasMultipleContexts()
		{ return (m_ctxtCount > 1) ? true : false; }

	//-------------------------------------------------------------------
	public void addInitialDebugContext(DebugContext ctxt)
		{
		// Acts only for the very first context; later calls are ignored, and further contexts go
		// through appendDebugContext.
		if ((m_ctxtRec == null) && (m_ctxtCount == 0))
			{
			 m_ctxt = ctxt;
			 m_ctxtIndex = 0;
			 m_ctxtCount = 1;

			m_ctxtRec = new DebugContextRec[m_ctxtCount];
			m_ctxtRec[0] = new DebugContextRec(ctxt);

			m_menuBar = m_ctxt.getMenubar();
			setJMenuBar(m_menuBar);

			m_toolBar = m_ctxt.getToolbar();
			m_toolBarPanel.add(m_toolBar, BorderLayout.CENTER);

			m_contentPane.add(m_ctxt.getComponent(), BorderLayout.CENTER);

			Dimension screenSize = getToolkit().getScreenSize();

			// Since we only do this once for the initial context, feel free to use Settings.
			Settings userConfig = m_ctxt.getUserConfig();
			// The saved position defaults to 100,100. Each coordinate outside 0 to the screen size
			// is reset to 0; for example, a saved left of 2500 on a 1920-wide screen becomes 0,
			// while 1900 is kept.
			int posX = userConfig.getInt("windowLeft", 100);
			int posY = userConfig.getInt("windowTop", 100);

			if ((posX < 0) || (posX > screenSize.width))
				posX = 0;

			if ((posY < 0) || (posY > screenSize.height))
				posY = 0;

			setLocation(posX, posY);
			}
		}

	//-------------------------------------------------------------------
	public void appendDebugContext(DebugContext ctxt, boolean startAsPartners)
		{
		// Does nothing until addInitialDebugContext has created the first record.
		if ((m_ctxtRec != null) && (m_ctxtCount > 0))
			{
			// Link the new context to the current one as partners
			if (startAsPartners)
				{
				// The parent context is the master
				m_ctxt.setPartnerContext(ctxt);

				// The child context is the slave
				ctxt.setPartnerContext(m_ctxt);

				// Disable certain actions, can't be used between master/slave
				ctxt.supportAction("strdbg", false);
				ctxt.supportAction("enddbg", false);
				ctxt.supportAction("rstrdbg", false);
				ctxt.supportAction("kill", false);

				// Enable the pause action in the parent context
				m_ctxt.enableAction("pauset", true);
				}

			// Grows the records by copying into an array one longer with the new context last. For
			// example, one record becomes two with the new one at index 1, the slot isSlaveContext
			// checks.
			DebugContextRec[] ctxtRec = m_ctxtRec;

			m_ctxtCount = ctxtRec.length+1;

			m_ctxtRec = new DebugContextRec[m_ctxtCount];
			for (int j=0; j < ctxtRec.length; j++)
				m_ctxtRec[j] = ctxtRec[j];

			m_ctxtRec[m_ctxtCount-1] = new DebugContextRec(ctxt);

			// Built on the first append only: the component shown so far moves from the content
			// pane into the first tab, and the pane takes the center slot, BorderLayout's default.
			if (m_tabPane == null)
				{
				m_tabPane = new JTabbedPane();
				m_tabPane.addTab(m_ctxt.getDebuggerName(), m_ctxt.getComponent());

				// Unlink the now tabbed debugger:
				m_contentPane.remove(m_ctxt.getComponent());

				// Insert the tab control in the content pane
				m_contentPane.add(m_tabPane);

				// Listen for tab switches
				m_tabPane.addChangeListener(this);
				}

			m_tabPane.addTab(m_ctxtRec[m_ctxtCount-1].m_ctxt.getDebuggerName(),
				m_ctxtRec[m_ctxtCount-1].m_ctxt.getComponent());
			// Partners keep the master tab selected; otherwise select the new tab
			if (startAsPartners)
				{
				// Selecting the tab that is already selected fires no change event, so the title
				// is refreshed here directly.
				m_tabPane.setSelectedComponent(m_ctxt.getComponent());
				m_ctxt.setTitle();
				}
			else
				{
				// This selection change fires stateChanged, which makes the new context current
				// and swaps menubar, toolbar, icon and message.
				m_tabPane.setSelectedComponent(m_ctxtRec[m_ctxtCount-1].m_ctxt.getComponent());
				}

			// Relays out the content pane after components were moved in or out.
			m_contentPane.validate();
			}
		}

	//-------------------------------------------------------------------
	public void removeDebugContext(DebugContext ctxt)
		{
		// Handles two contexts: getContextIndex yields 0 or 1, the survivor is taken from the
		// other slot, and the tab pane is dropped at the end. It expects a tab pane to exist.
		int removeIndex = getContextIndex(ctxt);

		// auto-sync debugger settings
		ctxt.getPgmEnv().autoSave();

		// The removed context is saved and cleaned up before the records are rebuilt without it.
		ctxt.cleanUp();

		DebugContextRec[] ctxtRec = m_ctxtRec;

		// The surviving context is read from the old array, skipping the removed slot, so m_ctxt
		// never refers to the removed context.
		m_ctxt = ctxtRec[(removeIndex == 0) ? 1 : 0].m_ctxt;
		// The survivor always lands at index 0 of the new array because the removed slot is
		// skipped in the copy below. For example, removing index 0 of two makes the old record 1
		// current, drops the count to 1 and moves that record to slot 0.
		m_ctxtIndex = 0;
		m_ctxtCount = m_ctxtRec.length - 1;

		m_ctxtRec = new DebugContextRec[m_ctxtCount];

		int k = 0;
		for (int j=0; j < ctxtRec.length; j++)
			{
			if (j != removeIndex)
				{
				m_ctxtRec[k] = ctxtRec[j];

				// Unlink the removed context from its partner
				if (m_ctxtRec[k].m_ctxt.getPartnerContext() == ctxt)
					m_ctxtRec[k].m_ctxt.setPartnerContext(null);

				k++;
				}
			}

		m_menuBar = m_ctxt.getMenubar();
		setJMenuBar(m_menuBar);

		// The old toolbar is removed first so the panel holds only the survivor's toolbar.
		m_toolBarPanel.remove(m_toolBar);
		m_toolBar = m_ctxt.getToolbar();
		m_toolBarPanel.add(m_toolBar, BorderLayout.CENTER);

		m_ctxt.setTitle();
		// Restores the survivor's stored icon, tooltip and message now that it is current at index
		// 0.
		setDebugIcon(m_ctxt, m_ctxtRec[m_ctxtIndex].m_iconCode, m_ctxtRec[m_ctxtIndex].m_iconTooltip);
		setMessage(m_ctxt, m_ctxtRec[m_ctxtIndex].m_msg);

		// The listener is detached and the pane discarded, so a later append builds a fresh tab
		// pane.
		m_contentPane.remove(m_tabPane);
		m_contentPane.add(m_ctxt.getComponent(), BorderLayout.CENTER);
		m_contentPane.validate();

		m_tabPane.removeChangeListener(this);
		m_tabPane = null;
		}

	//-------------------------------------------------------------------
	public boolean isMasterContext(DebugContext ctxt)
		{ return ((m_ctxtCount > 0) && (ctxt == m_ctxtRec[0].m_ctxt)); }

	//-------------------------------------------------------------------
	public boolean isSlaveContext(DebugContext ctxt)
		{ return ((m_ctxtCount > 1) && (ctxt == m_ctxtRec[1].m_ctxt)); }

	//-------------------------------------------------------------------
	protected int getContextIndex(DebugContext ctxt)
		{
		// With one context, everything maps to 0. Otherwise the selected context maps to
		// m_ctxtIndex and any other context to the opposite of 0 or 1; for example, with tab 1
		// selected, a call for a different context returns 0.
		if (m_ctxtCount == 1)
			return 0;
		if (m_ctxt == ctxt)
			return m_ctxtIndex;
		return (m_ctxtIndex == 0) ? 1 : 0;
		}

	//-------------------------------------------------------------------
	public void bringToFront(DebugContext ctxt)
		{
		// A minimised frame is restored before being raised. Selecting the context's tab
		// afterwards fires stateChanged to make it current.
		if ((getState() & java.awt.Frame.ICONIFIED) == java.awt.Frame.ICONIFIED)
			{
			setState(java.awt.Frame.NORMAL);
			}

		toFront();

		if ((m_ctxtCount > 1) && (m_ctxt != ctxt))
			m_tabPane.setSelectedComponent(ctxt.getComponent());
		}

	//-------------------------------------------------------------------
	public void enableExit()
		{
		m_exitEnabled = true;
		}

	//-------------------------------------------------------------------
	public void disableExit()
		{
		m_exitEnabled = false;
		}

	//-------------------------------------------------------------------
	public void close()
		{
		// Makes close idempotent, whether reached from the window listener or called directly.
		if (m_closed)
			return;

		Util.deregisterApp();

		m_closed = true;

		// Remove go through your list of frames and remove (should be you)
		DebugFrame df;
		// Removes this frame from the shared list by identity, stopping at the first match.
		for(int i=0,iLen=s_frame.size();i<iLen;i++)
			{
			df = (DebugFrame)s_frame.get(i);
			if(df ==  this)
			  {
			  s_frame.remove(i);
			  break;
			  }
			}

		// Cleans up every context, including those in hidden tabs.
		for (int i=0; i < m_ctxtRec.length; i++)
			m_ctxtRec[i].cleanUp();
		m_ctxtRec = null;
		m_ctxt = null;

		m_contentPane = null;
		m_tabPane = null;
		m_menuBar = null;
		m_toolBar = null;
		m_iconToolBar = null;
		m_iconLabel = null;
		m_toolBarPanel = null;
		m_msgText = null;

		m_animatedIcon = null;
		m_normalIcon = null;

		m_wndIcon = null;
		m_wndErrorIcon = null;
		m_wndPauseIcon = null;
		m_wndWatchIcon = null;
		m_wndBreakIcon = null;
		m_wndPgmEndIcon = null;
		m_wndEndDbgIcon = null;
		m_wndStrDbgIcon = null;

		m_errorIcon = null;
		m_pauseIcon = null;
		m_watchIcon = null;
		m_breakIcon = null;
		m_pgmEndIcon = null;
		m_endDbgIcon = null;
		m_strDbgIcon = null;

		// Exits the JVM only when Util reports zero registered apps after this frame's
		// deregistration and exit is enabled; otherwise only this window is disposed.
		if ((Util.getAppCount() == 0) && (m_exitEnabled))
			{
			System.exit(0);
			}
		else
			{
			dispose();
			}
		}

	//-------------------------------------------------------------------
	public void setMessage(DebugContext ctxt, String msg)
		{
		// The message is always stored for its context but enters the visible history only for the
		// selected one.
		int index = getContextIndex(ctxt);

		m_ctxtRec[index].m_msg = msg;
		if (index == m_ctxtIndex)
			{
			// Caps the history: at 31 entries, the oldest is dropped before adding, so the list
			// holds at most 31.
			if (m_msgText.getItemCount() > 30)
				m_msgText.removeItemAt(0);

			// Selecting the newest entry makes it the text shown in the combo box.
			m_msgText.addItem(makeObj(msg));
			m_msgText.setSelectedIndex(m_msgText.getItemCount()-1);
			}
		}

	//-------------------------------------------------------------------
	public void clearMessage(DebugContext ctxt)
		{
		}

    //-------------------------------------------------------------------
    public void setDebugIcon(DebugContext ctxt, int iconCode)
	{
		// The code is stored even for a hidden context, so stateChanged can restore it. The label
		// and title-bar icon change only for the selected context, and only when the code differs
		// from m_currentIcon.
		int index = getContextIndex(ctxt);
		m_ctxtRec[index].m_iconCode = iconCode;

		if ((index != m_ctxtIndex) || (m_currentIcon == iconCode))
			return;

		m_currentIcon = iconCode;
		// Codes 1 and 6 to 8 also set a tooltip naming the program path, or the job id when the
		// path is empty; codes 2 to 5 change only the images. Code 0 and any unlisted code take
		// the default branch.
		switch (m_currentIcon)
			{
			case 2: // Error
				m_iconLabel.setIcon(m_errorIcon);
				setIconImage(m_wndErrorIcon.getImage());
				break;

			case 3: // Pause
				m_iconLabel.setIcon(m_pauseIcon);
				setIconImage(m_wndPauseIcon.getImage());
				break;

			case 4: // Watch
				m_iconLabel.setIcon(m_watchIcon);
				setIconImage(m_wndWatchIcon.getImage());
				break;

			case 5: // Break
				m_iconLabel.setIcon(m_breakIcon);
				setIconImage(m_wndBreakIcon.getImage());
				break;

			case 6: // Program ended
				m_iconLabel.setIcon(m_pgmEndIcon);
				setIconImage(m_wndPgmEndIcon.getImage());
				if (ctxt.getPgmPath().length() > 0) {
				Object [] args = {ctxt.getPgmPath()};
				setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PGM_COMPLETED_FMT"), args));
				}
				else {
				Object [] args = {ctxt.getJobId()};
				setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PROCESS_COMPLETED_FMT"), args));
				}
				break;

			case 7: // Debug ended
				m_iconLabel.setIcon(m_endDbgIcon);
				setIconImage(m_wndEndDbgIcon.getImage());
				if (ctxt.getPgmPath().length() > 0) {
				Object [] args = {ctxt.getPgmPath()};
				setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PGM_ENDDBG_FMT"), args));
				}
				else {
				Object [] args = {ctxt.getJobId()};
				setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PROCESS_ENDDBG_FMT"), args));
				}
				break;

			case 8: // Debug started
				m_iconLabel.setIcon(m_strDbgIcon);
				setIconImage(m_wndStrDbgIcon.getImage());
				if (ctxt.getPgmPath().length() > 0) {
				Object [] args = {ctxt.getPgmPath()};
				setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PGM_STRDBG_FMT"), args));
				}
				else {
				Object [] args = {ctxt.getJobId()};
				setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PROCESS_STRDBG_FMT"), args));
				}
				break;

			default: // Normal...
				m_iconLabel.setIcon(m_normalIcon);
				setIconImage(m_wndIcon.getImage());
				break;

			case 1: // Animated
				// waiting for program to start
				m_iconLabel.setIcon(m_animatedIcon);
				setIconImage(m_wndIcon.getImage());

				if (ctxt.getPgmPath().length() > 0)
				  {
				  Object [] args = {ctxt.getPgmPath()};
				  setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PGM_WAITING_FMT"), args));
				  }
				else
				  {
				  Object [] args = {ctxt.getJobId()};
				  setDebugIconTooltip(ctxt, MessageFormat.format(MRI.get("DBG_PROCESS_WAITING_FMT"), args));
				  }

				break;
			}
		}

	//-------------------------------------------------------------------
	public void setDebugIcon(DebugContext ctxt, int iconCode, String tooltip)
		{
		// The explicit tooltip is set after the icon, so it replaces any tooltip the switch
		// produced.
		setDebugIcon(ctxt, iconCode);
		setDebugIconTooltip(ctxt, tooltip);
		}

	//-------------------------------------------------------------------
	public void setDebugIconTooltip(DebugContext ctxt, String tooltip)
		{
		// Stored per context like the message; the label text and its icon's description change
		// only for the selected context.
		int index = getContextIndex(ctxt);

		m_ctxtRec[index].m_iconTooltip = tooltip;
		if (index == m_ctxtIndex)
			{
			m_iconLabel.setToolTipText(tooltip);
			((ImageIcon)m_iconLabel.getIcon()).setDescription(tooltip);
			}
		}

	//-------------------------------------------------------------------
	public void setTitle(DebugContext ctxt, String title)
		{
		// With tabs, titles from hidden contexts are ignored; stateChanged later asks the newly
		// selected context to set its title.
		if ((m_ctxtCount > 1) && (m_ctxt != ctxt))
			return;

		setTitle(title);

		// Set the description for the window icons to
		// be the window title...
		m_wndIcon.setDescription(title);
		m_wndErrorIcon.setDescription(title);
		m_wndPauseIcon.setDescription(title);
		m_wndWatchIcon.setDescription(title);
		m_wndBreakIcon.setDescription(title);
		m_wndPgmEndIcon.setDescription(title);
		m_wndEndDbgIcon.setDescription(title);
		m_wndStrDbgIcon.setDescription(title);
		}

	//-------------------------------------------------------------------
	public void stateChanged(ChangeEvent e)
		{
		// Tab has switched

		// Update index and DebugContext
		m_ctxtIndex = m_tabPane.getSelectedIndex();
		// The tab index equals the record index because tabs are added in the same order as
		// records.
		m_ctxt = m_ctxtRec[m_ctxtIndex].m_ctxt;

		// Update titlebar
		m_ctxt.setTitle();

		// Update menubar
		m_menuBar = m_ctxt.getMenubar();
		setJMenuBar(m_menuBar);

		// Update toolbar to the selected context's buttons
		m_toolBarPanel.remove(m_toolBar);
		// Removing before adding keeps a single toolbar in the panel's center slot.
		m_toolBar = m_ctxt.getToolbar();
		m_toolBarPanel.add(m_toolBar, BorderLayout.CENTER);

		// Update icon and it's tooltip text
		setDebugIcon(m_ctxt, m_ctxtRec[m_ctxtIndex].m_iconCode, m_ctxtRec[m_ctxtIndex].m_iconTooltip);

		// Update message line
		setMessage(m_ctxt, m_ctxtRec[m_ctxtIndex].m_msg);
		}

	//-------------------------------------------------------------------
	private Object makeObj(final String item)
	  {
	  // Each message gets a fresh wrapper, so repeated texts stay separate entries that are
	  // compared by identity rather than string equality.
	  return new Object() { public String toString() { return item; } };
	  }

	//-------------------------------------------------------------------
	private class DebugContextRec
		{
		/**
		 * Context owned by this record; cleanUp releases it.
		 */
		public DebugContext    m_ctxt;
		/**
		 * Code last passed to setDebugIcon for this context, where 0 means the normal icon; it is
		 * replayed when the tab is selected again.
		 */
		public int        m_iconCode;
		public String     m_iconTooltip;
		public String     m_msg;

		public DebugContextRec(DebugContext ctxt)
			{
			m_ctxt = ctxt;
			m_iconCode = 0; // Normal icon
			}

		public DebugContextRec(DebugContext ctxt, int iconCode, String iconTooltip, String msg)
			{
			m_ctxt = ctxt;
			m_iconCode = iconCode;
			m_iconTooltip = iconTooltip;
			m_msg = msg;
			}

		public void cleanUp()
			{
			if (m_ctxt != null)
				{
				// The null check below makes a second cleanUp do nothing.
				m_ctxt.cleanUp();
				m_ctxt = null;
				m_iconTooltip = null;
				m_msg = null;
				}
			}
		}

	//-------------------------------------------------------------------
	private class WndAdapter extends WindowAdapter
		{
		public void windowClosing(WindowEvent e)
			{
			// Window closing runs the full close sequence, which may exit the JVM.
			close();
			}
		}

	//-------------------------------------------------------------------
	private class upArrowBasicComboBoxUI extends javax.swing.plaf.basic.BasicComboBoxUI
	  {
	  public upArrowBasicComboBoxUI()
	    {
	    }

	  protected JButton createArrowButton()
	    {
	    // The arrow button uses the basic UI's colours but points north, matching a popup that
	    // opens above the field.
	    JButton button = new javax.swing.plaf.basic.BasicArrowButton
	      (javax.swing.plaf.basic.BasicArrowButton.NORTH,
	       UIManager.getColor("ComboBox.buttonBackground"),
	       UIManager.getColor("ComboBox.buttonShadow"),
	       UIManager.getColor("ComboBox.buttonDarkShadow"),
	       UIManager.getColor("ComboBox.buttonHighlight"));
	    // Keeps the name the basic combo box UI gives its arrow button.
	    button.setName("ComboBox.arrowButton");
	    return button;
	    }
	  }

	//-------------------------------------------------------------------
	// Message line combo box whose popup opens above it
	private class MsgText extends JComboBox
	  {
	  public MsgText()
	    {
	    }

	  public void firePopupMenuWillBecomeVisible()
	    {
	    // The basic UI's first accessible child is its popup.
	    BasicComboPopup bcp = (BasicComboPopup)getUI().getAccessibleChild(this, 0);
	    int height = bcp.getHeight();
	    
	    // Before the popup is first shown it has no size, so its preferred height is used instead.
	    if (height == 0)
	      {
	      height = bcp.getPreferredSize().height;
	      }

	    // Places the popup directly above the box; for example, a box at screen y 700 with a
	    // 150-pixel popup puts the popup's top at 550. Listeners are notified afterwards.
	    bcp.setLocation(getLocationOnScreen().x, getLocationOnScreen().y - height);
	    super.firePopupMenuWillBecomeVisible();
	    }
	  }

	}
