/*
 * Abstract base for one debug session shown in a DebugFrame. It builds the session's Swing layout
 * of split panes and tab panes from settings, tracks the active panel, source view and dialog, and
 * turns that state into action enablement. Subclasses supply the settings, managers, action group,
 * menus, desktop, disassembly view and comm link through the abstract load and create hooks;
 * m_settingsMgr must be set before loadConfig, which builds everything the other methods use.
 * establishCommLink connects to the system and registers this object as the link's listener, so
 * status changes and incoming packets come back through commLinkStatusChanged and commLinkPacket.
 * A nested clock counter drives the wait cursor, a one-shot timer delays the running display,
 * clear resets the session for reuse, and cleanUp tears it down once.
 */
package com.ibm.iseries.debug;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.panel.ConsolePanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.CommLinkEvent;
import com.ibm.iseries.debug.util.CommLinkListener;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugPgmEnv;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.PasswordSecurity;
import com.ibm.iseries.debug.util.Request;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Tokenizer;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public abstract class AbstractDebugContext implements
		DebugContext, CommLinkListener, DebugConstants {

	/**
	 * One-shot timer that calls startAnimation ANIMATION_TIMER milliseconds after each start. The
	 * listener is attached by init, not by the constructor; the context constructor calls init
	 * right after creating the timer, and without that call the timer would fire with nothing
	 * listening.
	 */
	private class AnimationTimer extends Timer implements ActionListener {
		public AnimationTimer(){
			// No listener is passed yet, and setRepeats(false) makes each start produce exactly
			// one firing.
			super(ANIMATION_TIMER, null);
			setRepeats(false);
		}
		
		public void init(){
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent event) {
			startAnimation();
		}
	}
	
	/**
	 * Delay in milliseconds before a run is shown as running. If stopAnimation comes within 750 ms
	 * of startAnimationTimer, the running state is never shown, so short steps do not flicker.
	 */
	protected static final int ANIMATION_TIMER = 750;

	protected DebugFrame m_frame;
	/**
	 * Explicitly linked second context. Its presence makes saveContextConfig add the frame's tab
	 * height to the saved bottom heights, and removePartnerContext removes it from the frame.
	 */
	protected DebugContext m_partnerCtxt;
	
	protected Menubar m_menuBar;
	protected Toolbar m_toolBar;

	/**
	 * The main pane splits top from bottom vertically. The top pane holds the top tab pane beside
	 * the desktop, and the bottom pane holds the two bottom tab panes. m_srcSplitPane exists only
	 * while the disassembly is shown, with the desktop above and the disassembly below.
	 */
	protected JSplitPane m_mainSplitPane;
	protected JSplitPane m_topSplitPane;
	protected JSplitPane m_botSplitPane;
	protected JSplitPane m_srcSplitPane;

	protected TabbedPane m_topTabPane;
	protected TabbedPane m_botMainTabPane;
	protected TabbedPane m_botOtherTabPane;

	protected DebugDesktop m_desktop;

	protected DebugSource m_disassembly;
	protected DebugPgmEnv m_pgmEnv;
	
	protected AnimationTimer m_animationTimer;
	
	/**
	 * Pending means the timer is started but has not fired; active means the running state is
	 * shown. stopAnimation checks the two flags separately, so it can cancel a pending timer or
	 * end an active display.
	 */
	protected boolean m_animationPending;
	protected boolean m_animationActive;

	protected CommLink m_commLink;
	/**
	 * Connect tries made in the current establishCommLink call. FAILED and REFUSED events show an
	 * error dialog only when the count is above 1, so the first refusal stays quiet while the hub
	 * is started.
	 */
	protected int m_connectAttempts;

	protected ActionGroup m_actionGroup;

	/**
	 * Panels keyed by TabPanel.getKey(), filled by loadTabPanels, and managers keyed by name,
	 * filled by loadManagers. cleanUp sets both maps to null, so lookups must not happen after it.
	 */
	protected HashMap m_panels;
	protected HashMap m_mgrs;
	
	protected SettingsManager m_settingsMgr;
	protected ContextManager m_ctxtMgr;
	protected CursorManager m_cursorMgr;

	protected Dialog m_activeDialog;
	protected TabPanel m_activePanel;
	protected DebugSource m_activeSource;

	/**
	 * Bit mask of variable display formats: 1 hex, 2 EBCDIC, 4 ASCII, 8 Unicode.
	 */
	protected int m_varMask;
	protected int m_lastRunAction;
	
	/**
	 * Nesting depth of postClock calls not yet matched by retractClock.
	 */
	protected int m_clockDepth;

	protected boolean m_initialized;
	protected boolean m_closed;

	/**
	 * Session arguments start as empty strings, and m_pidArg uses -1 for no process id. clear
	 * resets the program, job and pid arguments but keeps the system and user.
	 */
	protected String m_sysArg = "";
	protected String m_userArg = "";
	protected String m_pgmArg = "";
	protected String m_pgmParmsArg = "";
	
	protected String m_jobIdArg = "";
	protected int m_pidArg = -1;
	
	protected String m_dcrptKey = "";
	protected String m_iaspName = "";
	
	/**
	 * Program name to client source path. clear empties it and cleanUp sets it to null, so the
	 * add, remove and get methods below must not be called after cleanUp.
	 */
	protected HashMap m_addPgmClientSrcPathMap;
	
	/**
	 * Only creates the timer, the empty maps and the MRI initialization; no layout or managers
	 * exist until loadConfig runs.
	 */
	public AbstractDebugContext(DebugFrame frame){

		m_frame = frame;
		m_animationTimer = new AnimationTimer();
		m_animationTimer.init();
		m_mgrs = new HashMap();
		m_panels = new HashMap();
		m_addPgmClientSrcPathMap = new HashMap();
		MRI.init();
	}

	public JFrame getJFrame(){
		
		return m_frame;
	}
	
	public void bringToFront(){
		
		m_frame.bringToFront(this);
	}
	
	public String getSystem() { return m_sysArg; }
	
	public double getSystemVersion(){
		
		// Answers 0.0 when no link exists.
		return (m_commLink != null) ? m_commLink.getSystemVersion() : 0.0;
	}
	
	public String getUser(){
		
		return m_userArg;
	}
	
	/**
	 * Only the outermost call sets the wait cursor and notifies the cursor manager. For example,
	 * post, post, retract leaves the wait cursor on, and a second retract restores it.
	 */
	public void postClock(){
		
		if(++m_clockDepth == 1){
			getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if(m_cursorMgr != null)
				m_cursorMgr.firePostCursor(CursorManager.CLOCK);
		}
	}
	
	public void retractClock(){
		
		// Clamping the depth at 0 keeps unmatched retracts from driving it negative, so a later
		// single postClock still shows the wait cursor.
		if(--m_clockDepth <= 0){
			getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			m_clockDepth = 0;
			if(m_cursorMgr != null)
				m_cursorMgr.firePostCursor(CursorManager.DEFAULT);
		}
	}
	
	/**
	 * Drops every nesting level at once, for paths that leave unmatched postClock calls, such as a
	 * dropped connection.
	 */
	public void cancelClock(){
		
		getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		m_clockDepth = 0;
		if(m_cursorMgr != null)
			m_cursorMgr.firePostCursor(CursorManager.DEFAULT);
	}
	
	public Dialog getActiveDialog(){
		
		return m_activeDialog;
	}
	
	public void setActiveDialog(Dialog dialog){
		
		m_activeDialog = dialog;
	}
	
	/**
	 * Answers false without sending when there is no connected link. A throwable from the link is
	 * printed and counted as not sent, and the request is cleaned up only after a send attempt.
	 */
	public boolean sendRequest(Request request){
		
		boolean sent = false;
		
		if(m_commLink != null && m_commLink.isConnected()){
			
			try { sent = m_commLink.sendRequest(request); }
			catch(Throwable t){ t.printStackTrace(); }
			
			request.cleanUp();
		}
		
		return sent;
	}
	
	/**
	 * Answers null when there is no connected link or the link throws; otherwise it answers
	 * whatever packet the link returns within the timeout.
	 */
	public Packet sendRequestAndWait(Request request, int timeout){
		
		Packet packet = null;
		
		if(m_commLink != null && m_commLink.isConnected()){
			
			try { packet = m_commLink.sendRequestAndWait(request, timeout); }
			catch(Throwable t){ t.printStackTrace(); }
			
			request.cleanUp();
		}
		
		return packet;
	}
	
	/**
	 * This base class answers false for every option and version; a subclass overrides it to report
	 * real support.
	 */
	public boolean isSupported(int option, double version){
		
		return false;
	}

	public DebugFrame getDebugFrame(){
		
		return m_frame;
	}
	
	public boolean isInitialized(){
		
		return m_initialized;
	}
	
	public void close(){
		
		m_frame.close();
	}
	
	public boolean isClosed(){
		
		return m_closed;
	}
		
	/**
	 * The m_closed guard makes a second call a no-op. The program environment is autosaved before
	 * its cleanUp. commitUserConfig runs before the tab panes, panels and managers are cleaned up,
	 * because saveContextConfig reads pane bounds and calls saveSettings on the tab panes.
	 */
	public void cleanUp() {

		if (m_closed)
			return;
		
		// Set before any teardown so that commLinkStatusChanged, setActivePanel and
		// setActiveSource(String) ignore calls made while the parts are going away.
		m_closed = true;
		
		stopAnimation();
		closeCommLink();

		if(m_pgmEnv != null){
			m_pgmEnv.autoSave();
			m_pgmEnv.cleanUp();
		}

		m_actionGroup.cleanUp();
		m_menuBar.cleanUp();
		m_toolBar.cleanUp();
		m_desktop.cleanUp();

		m_addPgmClientSrcPathMap.clear();
		m_addPgmClientSrcPathMap = null;
		
		if(m_disassembly != null)
			m_disassembly.cleanUp();

		commitUserConfig();
		cleanUpTabbedPanes();
		cleanUpPanels();
		cleanUpManagers();
	}

	/**
	 * Resets the session to its no-program state without closing the link. iconState is applied
	 * only when a link exists. The disassembly pane stays in place but is emptied; managers are
	 * cleared and reinitialized, and the layout is committed to the user config.
	 */
	public void clear(int iconState) {

		stopAnimation();

		if(m_commLink != null)
			setDebugIcon(iconState);
		
		m_actionGroup.clearAllContexts();
		m_actionGroup.setDefaultEnablement();
		m_menuBar.setDefaultEnablement();
		m_pgmArg = "";
		
		m_jobIdArg = "";
		m_pidArg = -1;

		setTitle();
		clearMessage();

		m_desktop.clear();
		
		m_topTabPane.clearPanels();
		m_botMainTabPane.clearPanels();
		m_botOtherTabPane.clearPanels();

		m_addPgmClientSrcPathMap.clear();
		
		if(m_disassembly != null){
			// The disassembly is deactivated before it is cleared, so no cleared view stays marked
			// active.
			if(m_activeSource == m_disassembly){
				m_disassembly.setActiveSource(false);
				m_activeSource = null;
			}
			m_disassembly.clear();
			// The pane is still shown after clearing, so "showdsm" is disabled and "hidedsm" stays
			// enabled.
			enableAction("showdsm", false);
			enableAction("hidedsm", true);
		}

		m_activeSource = null;
		m_actionGroup.setActiveSource(null);
	
		if(m_pgmEnv != null)
			m_pgmEnv.autoSave();
		
		clearManagers();
		commitUserConfig();
	}
	
	public void addClientSrcPath(String pgmName, String clientPath){
		
		m_addPgmClientSrcPathMap.put(pgmName, clientPath);
	}
	
	public void rmvClientSrcPath(String pgmName){
		
		m_addPgmClientSrcPathMap.remove(pgmName);
	}
	
	public String getClientSrcPath(String pgmName){
		
		return (String) m_addPgmClientSrcPathMap.get(pgmName);
	}

	/**
	 * A peer context is any other context held by the frame, whereas a partner context is one set
	 * explicitly through setPartnerContext.
	 */
	public boolean hasPeerContext(){ return m_frame.hasMultipleContexts(); }
	public boolean hasPartnerContext(){ return m_partnerCtxt != null; }

	public DebugContext getPartnerContext(){ return m_partnerCtxt; }
	public void setPartnerContext(DebugContext partner){ m_partnerCtxt = partner; }
	public void removePartnerContext(){
		
		if(m_partnerCtxt != null)
			m_frame.removeDebugContext(m_partnerCtxt);
	}

	public boolean isMasterContext(){ return m_frame.isMasterContext(this); }
	public boolean isSlaveContext(){ return m_frame.isSlaveContext(this); }
	
	public void firstContextEvent(){ }
	
	/**
	 * Saves the new system in the user config, drops the current link, resets the icon and runs
	 * the "strdbg" action to start again, all under one clock.
	 */
	public void changeSystem(String sys){
		
		postClock();
		
		m_sysArg = sys;
		getUserConfig().setString("system", m_sysArg);
		
		closeCommLink();
		setDebugIcon(0, null);
		getAction("strdbg").run();
		
		retractClock();
	}
	
	public String getJobId(){ return m_jobIdArg; }
	public int getPID(){ return m_pidArg; }
	public String getPgmPath(){ return m_pgmArg; }
	
	public String getDcrptKey(){ return m_dcrptKey; }
	public void setDcrptKey(String dcryptKey){ m_dcrptKey = dcryptKey; }
	
	public String getIASPName(){ return m_iaspName; }
	public void setIASPName(String iaspName){ m_iaspName = iaspName; }
	
	public ActionGroup getActionGroup(){ return m_actionGroup; }

	public Action getAction(String key) {
		return (Action) m_actionGroup.get(key);
	}

	public void enableAction(String key, boolean enable) {

		Action action = (Action) m_actionGroup.get(key);
		if (action != null)
			action.setEnabled(enable);
	}

	public void supportAction(String key, boolean enable) {

		Action action = (Action) m_actionGroup.get(key);
		if (action != null)
			action.setSupported(enable);
	}

	public JComponent getComponent() { return m_mainSplitPane; }
	public Menubar getMenubar() { return m_menuBar; }
	public Toolbar getToolbar() { return m_toolBar; }
	public DebugDesktop getDesktop() { return m_desktop; }
	
	/**
	 * Chooses the disassembly view when it is shown and not active. Otherwise it chooses the
	 * bottom main tab pane for left-to-right text or the top tab pane for right-to-left.
	 */
	public JComponent getDesktopNextFocusComponent(){
		
		JComponent view;
		
		if(m_disassembly != null && m_activeSource != m_disassembly)
			view = m_disassembly.getViewComponent();
		else
			view = (MRI.isLtoR()) ? m_botMainTabPane : m_topTabPane;
		
		return view;
	}

	public Manager getManager(String key) {
		return (Manager) m_mgrs.get(key);
	}

	public TabPanel getPanel(String key) {
		return (TabPanel) m_panels.get(key);
	}

	public DebugPgmEnv getPgmEnv(){ return m_pgmEnv; }

	public DebugSource getDisassembly() { return m_disassembly; }
	public boolean isDisassemblyShown() { return m_disassembly != null; }
	public boolean isDisassemblyActive() {
		return (m_disassembly != null && m_activeSource == m_disassembly);
	}

	protected abstract DebugSource loadDisassembly(Settings settings);
	
	/**
	 * Showing wraps the desktop and a newly loaded disassembly in a vertical split that takes the
	 * desktop's place in the top split pane. Hiding cleans up the disassembly and puts the desktop
	 * back. A call that matches the current state changes only the "showdsm" and "hidedsm"
	 * enablement. The top divider location is read first and restored after each component swap.
	 */
	public void showDisassembly(boolean show, boolean finished) {

		int divLoc = m_topSplitPane.getDividerLocation();

		if (show) {
			if (m_disassembly == null) {
				m_disassembly = loadDisassembly(m_settingsMgr.getConfig());
				m_srcSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
				m_srcSplitPane.setOneTouchExpandable(true);
				// Three quarters of the height goes to the desktop; the same ratio as resize
				// weight gives it 75 percent of any extra space.
				m_srcSplitPane.setDividerLocation(0.75);
				m_srcSplitPane.setResizeWeight(0.75);

				m_topSplitPane.remove(m_desktop.getComponent());
				m_srcSplitPane.setTopComponent(m_desktop.getComponent());
				m_srcSplitPane.setBottomComponent( m_disassembly.getComponent());

				if (MRI.isLtoR()) {
					m_topSplitPane.setRightComponent(m_srcSplitPane);
				} else {
					m_topSplitPane.setLeftComponent(m_srcSplitPane);
				}
				
				m_topSplitPane.setDividerLocation(divLoc);
				m_topSplitPane.validate();
				// The disassembly view is closed on the desktop so the same view is not open in
				// both places.
				m_desktop.closeSource(m_disassembly.getViewId());

					// When finished is true and an assembler context line number above 0 is
					// recorded, the source view manager is asked to show that view and line in the
					// new pane.
					if (finished && m_ctxtMgr.getAsmContextLineNum() > 0) {
						SourceViewManager mgr = (SourceViewManager) getManager("srcmgr");
						mgr.requestSourceViewContext(m_ctxtMgr.getAsmContextViewId(), 
													 m_ctxtMgr.getAsmContextLineNum());
					}
			}
		} else {
			if (m_disassembly != null){
				
				boolean wasActive = (m_disassembly == m_activeSource);
				
				m_disassembly.cleanUp();
				m_disassembly = null;

				m_topSplitPane.remove(m_srcSplitPane);
				m_srcSplitPane.removeAll();
				m_srcSplitPane = null;

				if (MRI.isLtoR()) {
					m_topSplitPane.setRightComponent(m_desktop.getComponent());
				} else {
					m_topSplitPane.setLeftComponent(m_desktop.getComponent());
				}
				
				m_topSplitPane.setDividerLocation(divLoc);
				m_topSplitPane.validate();	
				
				if(wasActive){
					// m_activeSource is set to null before the call, so
					// setActiveSource(DebugSource) does not call setActiveSource(false) on the
					// disassembly that was just cleaned up.
					m_activeSource = null;
					setActiveSource(m_desktop.getActiveViewId());
				}
			}
		}

		enableAction("showdsm", !show);
		enableAction("hidedsm", show);
	}

	public Settings getConfig(){ return m_settingsMgr.getConfig(); }
	public Settings getUserConfig(){ return m_settingsMgr.getUserConfig(); }
	
	/**
	 * Layout values are written into the user config before the settings manager commits it, so
	 * they are included.
	 */
	public void commitUserConfig(){ 
		
		saveContextConfig(); 
		m_settingsMgr.commitUserConfig();
	}

	public TabPanel getActivePanel() { return m_activePanel; }
	public void clearActivePanel(){
		
		m_activePanel = null;
		m_actionGroup.setActivePanel(null);
	}

	/**
	 * Ignored after close, and panel must not be null. The previous panel is deactivated only when
	 * a different panel is chosen. For example, a panel that can suspend and is suspended gets
	 * "supd" off and "rupd" on. "goline" and "goaddr" are turned off because a panel is not a
	 * source view.
	 */
	public void setActivePanel(TabPanel panel) {
		
		if(m_closed) return;
			
		if (m_activePanel != null) {
			if (panel != m_activePanel) {
				m_activePanel.setActivePanel(false);
			}
		}

		m_activePanel = panel;
		m_activePanel.setActivePanel(true);

		if (panel.canDoSuspend()) {
			enableAction("supd", !panel.isSuspended());
			enableAction("rupd", panel.isSuspended());
		} else {
			enableAction("supd", false);
			enableAction("rupd", false);
		}

		enableAction("cols", panel.canDoColumns());
		enableAction("find", panel.canDoFind());
		enableAction("copy", panel.canDoCopy());
		enableAction("cpypnl", panel.canDoCopyPanel());
		enableAction("goline", false);
		enableAction("goaddr", false);
		
		if(panel.getKey() != "programs")
			enableAction("chgview", false);

		m_actionGroup.setActivePanel(m_activePanel);
	}
	
	public DebugSource getActiveSource() { return m_activeSource; }
	/**
	 * Null is allowed and turns off all navigation actions. An assembler source enables "goaddr"
	 * and disables "goline" and "gometh"; any other source does the reverse. Unlike the String
	 * overload, this method leaves m_activePanel as it is and clears only the action group's
	 * active panel.
	 */
	public void setActiveSource(DebugSource source) {

		if (m_activeSource != null) {
			if (source != m_activeSource) {
				m_activeSource.setActiveSource(false);
			}
		}

		m_activeSource = source;

		if (m_activeSource != null) {
			m_activeSource.setActiveSource(true);
		}

		enableAction("cols", false);
		enableAction("supd", false);
		enableAction("rupd", false);
		enableAction("cpypnl", false);

		if (m_activeSource == null) {
			enableAction("goline", false);
			enableAction("gometh", false);
			enableAction("goaddr", false);
			enableAction("chgview", false);
		} else {
			enableAction("find", true);
			enableAction("chgview", true);
			enableAction("goline", !m_activeSource.isAssembler());
			enableAction("gometh", !m_activeSource.isAssembler());
			enableAction("goaddr", m_activeSource.isAssembler());
		}

		m_actionGroup.setActivePanel(null);
		m_actionGroup.setActiveSource(m_activeSource);
	}

	/**
	 * Ignored after close. The active panel is deactivated first. The disassembly is chosen only
	 * when its view id equals viewId; for any other id, the desktop's current active source is
	 * used rather than a lookup by viewId.
	 */
	public void setActiveSource(String viewId) {

		if(m_closed) return;
		
		if (m_activePanel != null) {
			m_activePanel.setActivePanel(false);
			m_activePanel = null;
		}

		DebugSource view = null;

		if (m_disassembly != null && m_disassembly.getViewId().equals(viewId)) {
			view = m_disassembly;
		} else {
			view = m_desktop.getActiveSource();
		}
		
		setActiveSource(view);
	}

	public void setMessage(String message) { m_frame.setMessage(this, message); }
	public void clearMessage() { m_frame.clearMessage(this); }
	public void setDebugIcon(int state) { m_frame.setDebugIcon(this, state); }
	public void setDebugIcon(int state, String tooltip) { m_frame.setDebugIcon(this, state, tooltip); }
	public void setDebugIconTooltip(String tip) { m_frame.setDebugIconTooltip(this, tip); }

	public void allowRunAction(boolean allow) { m_ctxtMgr.allowRun(allow); }
	public boolean runActionAllowed() { return m_ctxtMgr.runAllowed(); }
	
	/**
	 * Records which run action started the run so it can be read later, then tells the context
	 * manager a run began.
	 */
	public void runActionInitiated(int action) {

		m_lastRunAction = action;
		m_ctxtMgr.runInitiated();
	}
	
	/**
	 * Marks the animation pending and starts the one-shot timer, so the running display appears
	 * only if the run is still going after ANIMATION_TIMER ms.
	 */
	public void startAnimationTimer(){
		
		m_animationPending = true;
		m_animationTimer.start();
		m_frame.clearMessage(this);
	}

	/**
	 * The m_animationActive guard makes repeated calls do nothing. The first call sets debug icon
	 * state 1, marks the program as running in the action group and fires PROGRAM_RUNNING to
	 * context listeners.
	 */
	public void startAnimation() {

		if(!m_animationActive){
			m_animationPending = false;
			m_animationActive = true;
			m_frame.setDebugIcon(this, 1);
			getActionGroup().setPgmRunning(true);
			ContextEvent ctxtEvent = new ContextEvent(this, ContextEvent.PROGRAM_RUNNING);
			m_ctxtMgr.fireContextEvent(ctxtEvent);
		}
	}

	/**
	 * Stops a pending timer and ends an active display. The debug icon is left as it is, so
	 * callers set the icon themselves, as clear does.
	 */
	public void stopAnimation() {

		if(m_animationPending){
			m_animationPending = false;
			m_animationTimer.stop();	
		}
		
		if (m_animationActive) {
			m_animationActive = false;
			m_actionGroup.setPgmRunning(false);
		}
	}

	public int getVariableDisplayMask() {
		return m_varMask;
	}

	/**
	 * Answers the updated mask. For example, mask 2 with 1 added becomes 3, and removing 2 from 3
	 * leaves 1.
	 */
	public int addToVariableDisplayMask(int mask) {
		return m_varMask |= mask;
	}

	public int removeFromVariableDisplayMask(int mask) {
		return m_varMask &= ~mask;
	}

	public boolean isConnected() {

		boolean up = false;

		if (m_commLink != null) {
			up = m_commLink.isConnected();
		}

		return up;
	}

	/**
	 * Gets an AS400 object for the stored system and user, then runs STRTCPSVR for the *DBG server
	 * and falls back to calling QTESSTRSVR when the first command returns false. It answers true
	 * only when one of the commands reports success. A security error shows a password message; an
	 * I/O error sets icon state 2 and shows an error dialog; any other throwable clears the
	 * message and sets icon state 2.
	 */
	protected boolean startDebugHub() {

		boolean started = false;
		
		// The console panel is optional, so every log call checks it for null.
		ConsolePanel console = (ConsolePanel) m_panels.get("console");

		try {
			AS400 as400 = Toolbox.instance().getAS400(m_sysArg, m_userArg, null, PreferencesSecurityPage.TLS_USER_SETTING, this);

			if (as400 != null) {
				Object[] args = {m_sysArg};
				String message = MessageFormat.format(MRI.get("DBGMGR_STRTCPSVR_FMT"), args);
				if(console != null) console.logMsg(message);
				m_frame.setMessage(this, message);
				CommandCall cmd = new CommandCall(as400);
				started = cmd.run("QSYS/STRTCPSVR SERVER(*DBG)");
				if(!started)
					started = cmd.run("CALL PGM(QSYS/QTESSTRSVR)");
			}
		} catch (AS400SecurityException e) {
			String message = Util.showPasswordError(getJFrame());
			m_frame.setMessage(this, message);
		} catch (IOException e) {
			e.printStackTrace();
			Object[] args = { Util.firstUpper(m_sysArg) };
			String message = MessageFormat.format(MRI.get("DBG_COMMUNICATION_ERROR_FMT"), args);
			if(console != null) console.logMsg(message);
			m_frame.setMessage(this, message);
			m_frame.setDebugIcon(this, 2, message);
			Util.errorMessage(m_frame, MRI.get("DBG_ERROR"), message);
		} catch (Throwable t) {
			m_frame.clearMessage(this);
			m_frame.setDebugIcon(this, 2, null);
			t.printStackTrace();
		}

		return started;
	}

	/**
	 * Answers false here, so with this base behavior establishCommLink closes every link it
	 * connects; subclasses override it to start the server.
	 */
	protected boolean startDebugServer(){ return false; } 
	
	/**
	 * Passes the server version to the action group, which sets which actions are supported.
	 */
	protected void validateDebugServer(double version){

		m_actionGroup.setSupported(version);
	}
	
	public boolean establishCommLink(String system){
		
		m_sysArg = system;
		return establishCommLink();
	}
	
	/**
	 * Connection sequence: create the link, connect, retry once if status AUTH_FAILED is returned,
	 * and try starting the hub and reconnecting if status REFUSED is returned. After that the debug server must
	 * start and the relay must succeed. On any failure the link is closed. m_sysArg and m_userArg
	 * are refreshed from the link after each connect, because the connect may change them.
	 * m_connectAttempts counts tries so that status listeners report errors only after the first
	 * one.
	 */
	public boolean establishCommLink() {

		boolean established;

		postClock();
		
		clearMessage();

		try {
			m_connectAttempts = 0;
			// If creation throws UnknownHostException, the field keeps its previous value, an
			// error dialog is shown, and the method returns false after retracting its clock.
			m_commLink = createCommLink();
			m_commLink.addListener(this);
		} catch (UnknownHostException e) {
			Object[] args = { Util.firstUpper(m_sysArg) };
			String message = MessageFormat.format(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"), args);
			String title = MRI.get("DBG_ERROR");
			Util.errorMessage(m_frame, title, message);
			retractClock();
			return false;
		}

		// The local copy keeps the link usable in this method even if a status handler, such as
		// the one for DROPPED, calls closeCommLink and sets the field to null.
		CommLink commLink = m_commLink;

		m_connectAttempts++;
		established = commLink.connect(false);

		// AUTH_FAILED: the stored password was rejected
		if (commLink.getStatus() == CommLink.AUTH_FAILED) {
			PasswordSecurity.instance().clear(commLink.getSystem(), commLink.getUser());
			established = commLink.connect(false);
		}

		m_sysArg = commLink.getSystem();
		m_userArg = commLink.getUser();

		if (!established) {
			// REFUSED: connect failed, try starting the debug hub first
			if (commLink.getStatus() == CommLink.REFUSED) {
				if (startDebugHub()) {
					// Counting the second try means a FAILED or REFUSED event from this connect
					// now shows an error dialog.
					m_connectAttempts++;
					established = commLink.connect(false);
					m_sysArg = commLink.getSystem();
					m_userArg = commLink.getUser();
				}
			}
		}

		if (established) { 
			
			established = startDebugServer();
			if(established)
				established = commLink.relay(true);
		}

		if (!established) {
			closeCommLink();
			retractClock();
		} else {
			// On success, action support is set from the version the link reports.
			validateDebugServer(commLink.getSystemVersion());
		}
		
		setTitle();
		retractClock();
		
		return established;
	}

	protected abstract CommLink createCommLink() throws UnknownHostException;
	
	/**
	 * The listener is removed before close, so closing sends no status events back to this
	 * context. Any throwable from the link is ignored.
	 */
	public void closeCommLink() {
		try {
			if (m_commLink != null) {
				m_commLink.removeListener(this);
				m_commLink.close();
				m_commLink.cleanUp();
				m_commLink = null;
			}
		} catch (Throwable t) { }
	}

	public String getCommLinkId() {
		return (m_commLink != null) ? m_commLink.getSystem() : "";
	}
	
	/**
	 * Used when nothing is selected: every breakpoint action is off except "rabrk", which depends
	 * on whether any breakpoint exists. The "brkmgr" manager must be loaded.
	 */
	public void updateBreakpointActions(){

		enableAction("dgrp", false);
		enableAction("grpp", false);
		enableAction("abrk", false);
		enableAction("rbrk", false);
		enableAction("ebrk", false);
		enableAction("dbrk", false);
		enableAction("brkp", false);
		enableAction("editbrk", false);
		enableAction("rabrk", ((BreakpointManager) getManager("brkmgr")).hasBreakpoints());
		enableAction("gosrc", false);
	}
	
	/**
	 * State REMOVED means only adding is allowed. State ENABLED allows properties, disable and
	 * remove; state DISABLED allows properties, enable and remove. A null descriptor counts as addable. Any other state
	 * leaves every flag false.
	 */
	public void updateBreakpointActions(BreakpointDescriptor desc) {

		boolean addAllowed = false;
		boolean insertAllowed = false;
		boolean enableAllowed = false;
		boolean disableAllowed = false;
		boolean propertiesEnabled = false;

		if (desc != null) {
			switch (desc.getState()) {
			case BreakpointDescriptor.REMOVED:
				addAllowed = true;
				break;
			case BreakpointDescriptor.ENABLED:
				propertiesEnabled = true;
				disableAllowed = true;
				insertAllowed = true;
				break;
			case BreakpointDescriptor.DISABLED:
				propertiesEnabled = true;
				enableAllowed = true;
				insertAllowed = true;
				break;
			}
		} else {
			addAllowed = true;
		}

		enableAction("dgrp", false);
		enableAction("grpp", false);
		enableAction("abrk", addAllowed);
		enableAction("rbrk", insertAllowed);
		enableAction("ebrk", enableAllowed);
		enableAction("dbrk", disableAllowed);
		enableAction("brkp", propertiesEnabled);
		enableAction("editbrk",	propertiesEnabled);
		enableAction("rabrk", ((BreakpointManager) getManager("brkmgr")).hasBreakpoints());
		enableAction("gosrc", false);
	}

	/**
	 * The loop stops early once both an enabled and a disabled breakpoint are found. For example,
	 * three selected with one disabled and two enabled turns on both "ebrk" and "dbrk", turns off
	 * "brkp", and turns off "gosrc". With exactly one selection, "gosrc" is enabled and aimed at
	 * that breakpoint's view id and line.
	 */
	public void updateBreakpointActions(boolean groupsOnly,
			int groupCount, ArrayList selected) {

		int selectedCount = selected.size();
		boolean gotoRegionVisible = groupCount == 1;
		boolean propertiesVisible = selectedCount == 1;
		boolean hasItems = selectedCount > 0;
		boolean hasDisabled = false;
		boolean hasEnabled = false;
		boolean addAllowed = false;

		for (int i = 0; i < selectedCount; i++) {

			BreakpointDescriptor desc = (BreakpointDescriptor) selected.get(i);

			if (!hasDisabled && desc.isDisabled()) {
				hasDisabled = true;
				if (hasEnabled)
					break;
			}

			if (!hasEnabled && desc.isEnabled()) {
				hasEnabled = true;
				if (hasDisabled)
					break;
			}
		}

		enableAction("dgrp", groupsOnly && (groupCount > 0));
		enableAction("grpp", groupsOnly && gotoRegionVisible);
		enableAction("abrk", addAllowed);
		enableAction("rbrk", hasItems);
		enableAction("ebrk", hasDisabled);
		enableAction("dbrk", hasEnabled);
		enableAction("brkp", propertiesVisible);
		enableAction("editbrk", hasItems);
		enableAction("rabrk", ((BreakpointManager) getManager("brkmgr")).hasBreakpoints());
		
		if(propertiesVisible){
			enableAction("gosrc", true);
			BreakpointDescriptor desc = (BreakpointDescriptor)selected.get(0);
			getActionGroup().setGotoSrcContext(desc.getViewId(), desc.getLineNum());
		}else{
			enableAction("gosrc", false);
		}
	}

	public void setTitle(String title) { m_frame.setTitle(this, title); }

	public abstract void parseArgs(String[] argv);

	protected abstract void loadSettings(String configFile, String userFile, String comment);

	protected abstract void loadManagers(Settings config);
	protected abstract ActionGroup loadActionGroup(Settings config);
	protected abstract Menubar loadMenuBar(Settings config);
	protected abstract Toolbar loadToolBar(Settings config);
	protected abstract DebugPgmEnv loadPgmEnv(Settings config);
	protected abstract DebugDesktop loadDesktop(Settings config);

	/**
	 * Order matters: the program environment, then the managers, whose context and cursor managers
	 * are cached for later calls, then the action group, menus, toolbar and desktop, then the
	 * panes that contain the desktop, and finally the tabs and the saved layout.
	 */
	public void loadConfig() {

		Settings config = m_settingsMgr.getConfig();
		Settings userConfig = m_settingsMgr.getUserConfig();

		boolean saveHex = userConfig.getBool("varsHex", false);
		boolean saveEBCDIC = userConfig.getBool("varsEBCDIC", true);
		boolean saveASCII = userConfig.getBool("varsASCII", false);
		boolean saveUnicode = userConfig.getBool("varsUNICODE", false);

		// display mask bits: 1 hex, 2 EBCDIC, 4 ASCII, 8 Unicode
		if (saveHex)
			m_varMask |= 1;

		// Only one of EBCDIC, ASCII and Unicode is set, in that order of priority. For example,
		// varsHex true with varsEBCDIC true gives mask 3, and varsEBCDIC false with varsASCII true
		// gives 4.
		if (saveEBCDIC) {
			m_varMask |= 2;
		} else if (saveASCII) {
			m_varMask |= 4;
		} else if (saveUnicode) {
			m_varMask |= 8;
		}

		// Defaults to the Windows look and feel on Windows and to the cross-platform one
		// elsewhere; a saved user setting overrides either.
		String lookAndFeel = (System.getProperty("os.name").startsWith(
				"Windows")) ? LAFManager.WINDOWS_LAF
				: UIManager.getCrossPlatformLookAndFeelClassName();
		lookAndFeel = userConfig.getString("lookAndFeel", lookAndFeel);
		LAFManager.instance().setLookAndFeel(lookAndFeel, false);

		m_pgmEnv = loadPgmEnv(config);
		
		loadManagers(config);
		m_ctxtMgr = (ContextManager)m_mgrs.get("ctxtmgr");
		m_cursorMgr = (CursorManager)m_mgrs.get("cursormgr");
		
		m_actionGroup = loadActionGroup(config);
		m_menuBar = loadMenuBar(config);
		m_toolBar = loadToolBar(config);
		
		m_desktop = loadDesktop(config);

		m_topTabPane = new TabbedPane(this);
		m_botMainTabPane = new TabbedPane(this);
		m_botOtherTabPane = new TabbedPane(this);

		// For right-to-left text the panes are mirrored, with the desktop on the left of the top
		// split and the main tab pane on the right of the bottom split.
		if (MRI.isLtoR()) {
			m_topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					m_topTabPane, m_desktop.getComponent());
		} else {
			m_topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					m_desktop.getComponent(), m_topTabPane);
		}

		m_topSplitPane.setOneTouchExpandable(true);

		if (MRI.isLtoR()) {
			m_botSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					m_botMainTabPane, m_botOtherTabPane);
		} else {
			m_botSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					m_botOtherTabPane, m_botMainTabPane);
		}

		m_botSplitPane.setOneTouchExpandable(true);

		m_mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				m_topSplitPane, m_botSplitPane);
		m_mainSplitPane.setOneTouchExpandable(true);

		loadTabs(config);
		loadContextConfig();
	}

	protected void loadTabs(Settings config) {

		loadTabPanels(m_topTabPane, config, "topTabs");
		loadTabPanels(m_botMainTabPane, config, "botMainTabs");
		loadTabPanels(m_botOtherTabPane, config, "botOtherTabs");
	}

	/**
	 * The section is a token list of class names. A token starting with "com.ibm.iseries" is used
	 * as is; any other token is prefixed with panelPkg and a dot, so panelPkg "a.b" with token "X"
	 * loads "a.b.X". Objects that fail to load or are not TabPanels are skipped. With duplicate
	 * keys, both tabs are added but the map keeps the later panel.
	 */
	protected void loadTabPanels(TabbedPane tabPane, Settings config, String tabSection) {

		String modulePkg = config.getString("panelPkg", "");
		String modules = config.getString(tabSection, "");
		String tokens[] = Tokenizer.tokenize(modules);

		for (int i = 0; i < tokens.length; i++) {

			String clsName;

			if (tokens[i].startsWith("com.ibm.iseries")) {
				clsName = tokens[i];
			} else {
				clsName = modulePkg + "." + tokens[i];
			}

			Object obj = Util.loadObject(clsName);

			if (obj != null && obj instanceof TabPanel) {
				TabPanel tabPanel = (TabPanel) obj;
				tabPane.addTab(tabPanel);
				m_panels.put(tabPanel.getKey(), tabPanel);
			}
		}
	}

	/**
	 * Sizes are in pixels, with defaults used when a key is missing. A zero minimum size lets the
	 * split dividers collapse each pane fully.
	 */
	protected void loadContextConfig(){
		
		Settings userConfig = m_settingsMgr.getUserConfig();

		Dimension minimumSize = new Dimension(0, 0);

		int topWidth = userConfig.getInt("topWidth", 250);
		int topHeight = userConfig.getInt("topHeight", 325);
		int topDiv = userConfig.getInt("topDiv", 250);
		int botDiv = userConfig.getInt("botDiv", 375);
		int mainDiv = userConfig.getInt("mainDiv", 325);

		m_topTabPane.setMinimumSize(minimumSize);
		m_topTabPane.setPreferredSize(new Dimension(topWidth, topHeight));
		m_topSplitPane.setDividerLocation(topDiv);
		m_mainSplitPane.setDividerLocation(mainDiv);

		int srcWidth = userConfig.getInt("srcWidth", 500);
		int srcHeight = userConfig.getInt("srcHeight", 325);
		m_desktop.getComponent().setMinimumSize(minimumSize);
		m_desktop.getComponent().setPreferredSize(new Dimension(srcWidth, srcHeight));

		int botMainWidth = userConfig.getInt("botMainWidth", 375);
		int botMainHeight = userConfig.getInt("botMainHeight", 225);
		m_botMainTabPane.setMinimumSize(minimumSize);
		m_botMainTabPane.setPreferredSize(new Dimension(botMainWidth, botMainHeight));
		m_botSplitPane.setDividerLocation(botDiv);

		int botOtherWidth = userConfig.getInt("botOtherWidth", 375);
		int botOtherHeight = userConfig.getInt("botOtherHeight", 225);
		m_botOtherTabPane.setMinimumSize(minimumSize);
		m_botOtherTabPane.setPreferredSize(new Dimension(botOtherWidth, botOtherHeight));
	}

	protected void saveContextConfig(){
		
		Settings userConfig = m_settingsMgr.getUserConfig();
		Rectangle frameBounds = m_frame.getBounds();
		Rectangle desktopBounds = m_desktop.getComponent().getBounds();
		Rectangle topBounds = m_topTabPane.getBounds();
		Rectangle botMainBounds = m_botMainTabPane.getBounds();
		Rectangle botOtherBounds = m_botOtherTabPane.getBounds();
		// The partner's tab height is added back to the saved bottom heights. For example, a
		// bounds height of 200 with a tab height of 25 saves 225.
		int tabHeight = (hasPartnerContext()) ? getDebugFrame().getTabHeight() : 0;

		userConfig.setInt("windowTop", frameBounds.y);
		userConfig.setInt("windowLeft", frameBounds.x);

		userConfig.setInt("topWidth", topBounds.width);
		userConfig.setInt("topHeight", topBounds.height);
		userConfig.setInt("topDiv", m_topSplitPane.getDividerLocation());
		userConfig.setInt("botDiv", m_botSplitPane.getDividerLocation());
		userConfig.setInt("mainDiv", m_mainSplitPane.getDividerLocation());

		userConfig.setInt("srcWidth", desktopBounds.width);
		userConfig.setInt("srcHeight", desktopBounds.height);

		userConfig.setInt("botMainWidth", botMainBounds.width);
		userConfig.setInt("botMainHeight", botMainBounds.height + tabHeight);

		userConfig.setInt("botOtherWidth", botOtherBounds.width);
		userConfig.setInt("botOtherHeight", botOtherBounds.height + tabHeight);

		m_topTabPane.saveSettings();
		m_botMainTabPane.saveSettings();
		m_botOtherTabPane.saveSettings();

		String laf = LAFManager.instance().getLookAndFeel();
		userConfig.setString("lookAndFeel", laf);
	}

	/**
	 * Each manager is cleared and then reinitialized so it can serve the next program, whereas
	 * cleanUpManagers ends the managers for good.
	 */
	protected void clearManagers(){
		
		for (Iterator iter = m_mgrs.values().iterator(); iter.hasNext();) {
			Manager mgr = (Manager) iter.next();
			mgr.clear();
			mgr.init();
		}
	}
	
	protected void cleanUpTabbedPanes() {

		m_topTabPane.cleanUp();
		m_botMainTabPane.cleanUp();
		m_botOtherTabPane.cleanUp();
	}

	/**
	 * The map is set to null afterward, so getManager must not be called after cleanUp.
	 */
	protected void cleanUpManagers() {

		for (Iterator iter = m_mgrs.values().iterator(); iter.hasNext();)
			((Manager) iter.next()).cleanUp();

		m_mgrs.clear();
		m_mgrs = null;
	}

	protected void cleanUpPanels() {

		for (Iterator iter = m_panels.values().iterator(); iter.hasNext();)
			((TabPanel) iter.next()).cleanUp();

		m_panels.clear();
		m_panels = null;
	}

	/**
	 * Ignored after close and when no link is held. Each event logs to the console when one exists
	 * and shows a message in the frame; FAILED and REFUSED raise a dialog only after the first
	 * connect try. The CLOSED, CLOSING, CANCELED and PORT_NOT_MAPPED events update the frame
	 * message only when a console exists.
	 */
	public void commLinkStatusChanged(CommLinkEvent event) {

		if(m_closed || m_commLink == null) return;
		
		CommLink commLink = (CommLink) event.getSource();
		String message = null;
		String title = null;
		ConsolePanel console = (ConsolePanel) m_panels.get("console");

		switch (event.getType()) {
		case CommLinkEvent.FAILED:
		case CommLinkEvent.REFUSED:
			Object args[] = { Util.lower(commLink.getSystem()) };
			message = MessageFormat.format(
					MRI.get("DBG_COMMUNICATION_ERROR_FMT"), args);
			if (console != null)
				console.logMsg(message);
			m_frame.setMessage(this, message);
			if (m_connectAttempts > 1)
				Util.errorMessage(m_frame, MRI.get("DBG_ERROR"), message);
			break;
		case CommLinkEvent.CONNECTING:
			args = new Object[] { Util.lower(commLink.getSystem()),
					commLink.getIp() };
			message = MessageFormat.format(
					MRI.get("DBG_CONNECTING_FMT"), args);
			if (console != null)
				console.logMsg(message);
			m_frame.setMessage(this, message);
			break;
		case CommLinkEvent.CONNECTED:
			args = new Object[] { Util.lower(commLink.getSystem()),
					commLink.getIp(), String.valueOf(commLink.getPort()) };
			message = MessageFormat.format(
					MRI.get("DBG_CONNECTED_PORT_FMT"), args);
			if (console != null)
				console.logMsg(message);
			m_frame.setMessage(this, message);
			break;
		case CommLinkEvent.CLOSED:
		case CommLinkEvent.CLOSING:
		case CommLinkEvent.CANCELED:
		case CommLinkEvent.PORT_NOT_MAPPED:
			if (console != null) {
				message = Util.firstUpper(MRI.get("DBGMGR_DISCONNECTED"));
				console.logMsg(message);
				m_frame.setMessage(this, message);
			}
			break;
		case CommLinkEvent.DROPPED:

				// Any open dialog other than a message dialog is disposed, since it would act on a
				// session that is gone.
				Dialog currentDialog = getActiveDialog();
				if (currentDialog != null && !(currentDialog instanceof ISeriesMessageDialog))
					currentDialog.dispose();

				args = new Object[] { Util.lower(commLink.getSystem()) };
				message = MessageFormat.format(
						MRI.get("DBG_DROPPED_CONNECTION_FMT"), args);
				title = MRI.get("DBG_ERROR");
				// clear runs before closeCommLink because clear sets the icon only while
				// m_commLink is non-null; state 2 marks the error.
				clear(2);
				setDebugIconTooltip(message);
				if (console != null)
					console.logMsg(message);
				m_frame.setMessage(this, message);
				Util.errorMessage(m_frame, title, message);
				closeCommLink();
				// A drop can arrive while postClock calls are outstanding, so all clock nesting is
				// cancelled at once.
				cancelClock();
			break;
			
		case CommLinkEvent.ACCEPTING:

			message = MRI.get("DBG_ACCEPTING_CONNECTION_FMT");
			if (console != null)
				console.logMsg(message);
			m_frame.setMessage(this, message);
			break;
			
		case CommLinkEvent.ACCEPTED:
			args = new Object[] { Util.lower(commLink.getSystem()),
					commLink.getIp() };
			message = MessageFormat.format(
					MRI.get("DBG_ACCEPTED_CONNECTION_FMT"), args);
			if (console != null)
				console.logMsg(message);
			m_frame.setMessage(this, message);

			// The log records whether the accepted connection is secured, and that note replaces
			// the accepted message in the frame.
			if (commLink.isSecured()) {
				message = MRI.get("DBG_SECURE_CONNECTION");
				if (console != null)
					console.logMsg(message);
			} else {
				message = MRI.get("DBG_NOT_SECURE_CONNECTION");
				if (console != null)
					console.logMsg(message);
			}
			
			m_frame.setMessage(this, message);

			break;
		case CommLinkEvent.AUTH_FAILED:

			message = MRI.get("DBG_PASSWORD_ERROR");
			if (console != null)
				console.logMsg(message);
			m_frame.setMessage(this, message);
			break;
		case CommLinkEvent.UNREACHABLE:

			args = new Object[] {Util.firstUpper(commLink.getSystem())};
			message = MessageFormat.format(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"), args);
			title = MRI.get("DBG_ERROR");
			Util.errorMessage(getJFrame(), title, message);
			break;
		}
	}

	/**
	 * Each non-null packet is run later on the Swing event thread, so its handling can safely
	 * touch the UI; null packets are ignored.
	 */
	public void commLinkPacket(CommLinkEvent event) {

		Packet packet = event.getPacket();
		
		if (packet != null)
			SwingUtilities.invokeLater(packet);
	}
}
