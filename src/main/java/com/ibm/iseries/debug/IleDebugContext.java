/*
 * Sets up and runs an ILE debug session against a host debug server. The constructor loads
 * settings, parses the command line into fields and the user configuration, and then loads the
 * configuration. `createIleDebugger` calls `init` only after the frame is packed and visible.
 * `init` either translates a process id, runs the strdbg action or opens the communication link.
 * The `StartDebugPacket` that comes back is handled by `setProgramInfo`, which records the
 * program, job and PID. Feature checks compare the server version against per-feature thresholds,
 * and the panels, title and start request all depend on those checks and on user settings.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.packet.DebuggerPacketInflater;
import com.ibm.iseries.debug.packet.StartDebugPacket;
import com.ibm.iseries.debug.request.StartDebugServerRequest;
import com.ibm.iseries.debug.request.TranslatePidRequest;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugPgmEnv;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.PacketInflater;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.UnknownHostException;
import java.text.MessageFormat;

public class IleDebugContext extends AbstractDebugContext {
	private String m_classPathArg = "";

	private String m_cmdArg = "";

	/**
	 * Hub port from -port; stays -1 when the option is absent and is passed as is to the
	 * `CommLink`.
	 */
	private int m_hubPortArg = -1;

	private String m_iaspNameArg = "";

	/**
	 * Created in the constructor and handed to each `CommLink` this context creates; `cleanUp`
	 * drops it.
	 */
	private PacketInflater m_inflater;

	/**
	 * Program reported by the server's `StartDebugPacket`; null when the packet's program type is
	 * -1.
	 */
	private PgmDescriptor m_pgm;

	private String m_srcPathArg = "";

	/**
	 * Set by -svcept. While true, `setProgramInfo` skips opening the program and
	 * `firstContextEvent` does it instead, once. It also sets bit 1 of the debug options.
	 */
	private boolean m_svcEntryPt;

	/**
	 * Creates a debug frame with a new ILE debug context, shows it and
	 * initializes the context.
	 */
	public static IleDebugContext createIleDebugger(String[] args) {
		DebugFrame frame = new DebugFrame();
		IleDebugContext context = new IleDebugContext(frame, args);
		frame.addInitialDebugContext(context);
		frame.pack();
		frame.setVisible(true);
		// `init` runs before `setTitle`, so the title reflects any communication link that `init`
		// opened.
		context.init();
		context.setTitle();
		return context;
	}

	public IleDebugContext(DebugFrame frame, String[] args) {
		super(frame);
		m_inflater = new DebuggerPacketInflater(this);
		// `parseArgs` reads the user configuration through the settings manager that
		// `loadSettings` assigns, so this order is required. `loadConfig` runs last, so its title
		// uses the parsed arguments.
		loadSettings(SettingsManager.IDBG_CFG, SettingsManager.IDBG_USER_CFG, SettingsManager.IDBG_COMMENT);
		parseArgs(args);
		loadConfig();
	}

	public void cleanUp() {
		m_inflater = null;
		m_pgm = null;
		// Unlike `clear`, which resets the argument strings to empty for reuse, `cleanUp` nulls
		// them along with the inflater and program.
		m_cmdArg = null;
		m_classPathArg = null;
		m_srcPathArg = null;
		m_iaspNameArg = null;
		super.cleanUp();
	}

	public void clear(int iconState) {
		super.clear(iconState);
		m_cmdArg = "";
		m_classPathArg = "";
		m_srcPathArg = "";
		m_svcEntryPt = false;
		m_iaspNameArg = "";
	}

	public DebugContext clone(String[] args) {
		IleDebugContext ctxt = createIleDebugger(args);
		// `createIleDebugger` has already run `init`, which sets the flag to true; the clone is
		// marked uninitialized again.
		ctxt.m_initialized = false;
		return ctxt;
	}

	protected CommLink createCommLink() throws UnknownHostException {
		return new CommLink(this, m_sysArg, m_userArg, m_hubPortArg, m_inflater);
	}

	public void firstContextEvent() {
		// The check-and-clear makes the deferred open happen on the first context event only;
		// later events find the flag false.
		if (m_svcEntryPt) {
			m_svcEntryPt = false;
			if (m_pgm != null) {
				m_pgmEnv.autoOpen(m_pgm.getPgmLibrary(), m_pgm.getPgmName(),
						m_pgm.getPgmType());
			}
		}
	}

	public int getAddrOffsetSizeInBits() {
		return 0;
	}

	public int getAddrSizeInBits() {
		return 64;
	}

	public String getDebuggerName() {
		return MRI.get("DBG_SYSTEM_DEBUGGER");
	}

	/**
	 * Builds the option bit flags sent to the debug server.
	 */
	public int getDebugOptions() {
		// Bits are or-ed independently. For example, -svcept with pgmCompletionOff true gives 1 |
		// 2 = 3. Bit 8 needs both the redirect setting and a job id of exactly "*SUBMIT".
		Settings cfg = getUserConfig();
		int options = 0;
		if (m_svcEntryPt)
			options |= 1;
		if (cfg.getBool("pgmCompletionOff", false))
			options |= 2;
		if (cfg.getBool("varsIncBaseClass", false))
			options |= 4;
		if (cfg.getBool("strdbgRedirectIO", false) && m_jobIdArg.equals("*SUBMIT"))
			options |= 8;
		if (cfg.getBool("strdbgIlePase", false))
			options |= 16;
		return options;
	}

	public int getHelpSetId() {
		return 0;
	}

	public void init() {
		// A PID of 0 or more takes priority over everything else. Otherwise a missing program or
		// job runs the strdbg action. With both present, a link is opened only when a system name
		// was given.
		if (m_pidArg >= 0) {
			establishCommLink();
			sendRequest(new TranslatePidRequest(m_pidArg));
			m_initialized = true;
		} else if (m_pgmArg.length() == 0 || m_jobIdArg.length() == 0) {
			m_initialized = true;
			getAction("strdbg").run();
		} else if (m_sysArg.length() > 0) {
			establishCommLink();
			m_initialized = true;
		} else
			m_initialized = true;
		// The heartbeat runs whenever the server supports HEART_BEAT, whichever branch above was
		// taken.
		if (isSupported(DebugContext.HEART_BEAT, getSystemVersion()))
			m_commLink.heartBeat();
	}

	/**
	 * Reports whether the debug server of the given version supports a
	 * feature.
	 */
	public boolean isSupported(int feature, double version) {
		switch (feature) {
		case DebugContext.HEART_BEAT:
			// Each release band has its own minimum fix level. For example, 7.35 passes (7.30003 ≤
			// 7.35 < 7.4), 7.40001 fails because its band needs 7.40003, and 7.6 passes.
			return (version >= 7.30003 && version < 7.4)
					|| (version >= 7.40003 && version < 7.5)
					|| version >= 7.50003;
		case DebugContext.SQL_EVAL:
			return (version >= 7.10002 && version < 7.2) || version >= 7.20002;
		case DebugContext.COND_SEP:
			return (version >= 7.30002 && version < 7.4) || version >= 7.40002;
		case DebugContext.ADD_PGM_HOST_SOURCE_PATH:
			return (version >= 7.20001);
		case DebugContext.DCRPT_KEY:
			return (version >= 7.10001);
		case DebugContext.IASP_DEVICE:
			return (version >= 7.20001);
		case DebugContext.SQL_STEP:
			return (version >= 7.10001);
		case DebugContext.SVC_ENTRY_PT:
			return (version >= 5.20002);
		case DebugContext.MEMORY_PANEL:
		case DebugContext.STRDBG_INIT_CMD:
		case DebugContext.STRDBG_OPTIONS:
			// `&&` binds tighter than `||`, so this is two ranges. For example, 5.2 falls in the
			// gap between 5.20001 and 5.20002 and fails, while 5.1 fails because it is below
			// 5.10002.
			return version >= 5.10002 && version < 5.20001
					|| version >= 5.20002;
		case DebugContext.INC_BASE_CLASSES:
		case DebugContext.STEP_OUT:
			return (version >= 5.30001);
		case DebugContext.STRDBG_ILE_PASE:
			// STRDBG_ILE_PASE is also refused when this context has a partner context.
			return (version >= 5.30002) && !hasPartnerContext();
		case DebugContext.IO_PANEL:
			return (version >= 5.20003);
		default:
			return super.isSupported(feature, version);
		}
	}

	protected ActionGroup loadActionGroup(Settings config) {
		return new ActionGroup(this, config);
	}

	public void loadConfig() {
		super.loadConfig();
		// The cast requires that the manager registered under "brkgrpmgr" is a
		// `BreakpointGroupManager`; it is initialized after the base configuration load and the
		// title update.
		setTitle();
		((BreakpointGroupManager) getManager("brkgrpmgr")).init();
	}

	protected DebugDesktop loadDesktop(Settings config) {
		return new Desktop(this);
	}

	protected DebugSource loadDisassembly(Settings config) {
		return null;
	}

	protected void loadManagers(Settings config) {
		// Uses the settings manager instance assigned in `loadSettings`, so `loadSettings` must
		// run before managers are loaded.
		m_mgrs.put(m_settingsMgr.getKey(), m_settingsMgr);
		BreakpointGroupManager bmg = new BreakpointGroupManager(this);
		BreakpointManager bm = new BreakpointManager(this);
		ContextManager ctxtMgr = new ContextManager(this);
		PgmManager pgmMgr = new PgmManager(this);
		SourceViewManager sourceMgr = new SourceViewManager(this);
		MemoryManager memoryMgr = new MemoryManager(this);

		VariableManager localMgr = new VariableManager(this);
		CursorManager cursorMgr = new CursorManager();

		m_mgrs.put(bmg.getKey(), bmg);
		m_mgrs.put(bm.getKey(), bm);
		m_mgrs.put(ctxtMgr.getKey(), ctxtMgr);
		m_mgrs.put(pgmMgr.getKey(), pgmMgr);
		m_mgrs.put(sourceMgr.getKey(), sourceMgr);
		m_mgrs.put(memoryMgr.getKey(), memoryMgr);
		m_mgrs.put(localMgr.getKey(), localMgr);
		m_mgrs.put(cursorMgr.getKey(), cursorMgr);
		// The look-and-feel manager is a shared instance, registered under its own key rather than
		// created per context.
		m_mgrs.put(LAFManager.instance().getKey(), LAFManager.instance());
	}

	protected Menubar loadMenuBar(Settings config) {
		// The menu bar is the object named by the menuBar setting and must be a `DebuggerMenubar`;
		// its `init` receives this context.
		DebuggerMenubar menubar = (DebuggerMenubar) Util.loadObject(config
				.getString("menuBar", null));
		menubar.init(this);
		return menubar;
	}

	protected DebugPgmEnv loadPgmEnv(Settings config) {
		return new PgmEnvironment(this, ".idbgenv",
				MRI.get("DBG_ENV_FILTER_TITLE"));
	}

	public void loadSettings(String configFile, String userFile, String comment) {
		m_settingsMgr = SettingsManager.instance(SettingsManager.IDBG);
		m_settingsMgr.init(configFile, userFile, comment);
	}

	protected Toolbar loadToolBar(Settings config) {
		DebuggerToolbar toolbar = (DebuggerToolbar) Util.loadObject(config
				.getString("toolBar", null));
		toolbar.init(this);
		return toolbar;
	}

	/**
	 * Parses the command line options, storing some of them in the user
	 * configuration.
	 */
	public void parseArgs(String[] args) {
		Settings config = m_settingsMgr.getUserConfig();
		for (int i = 0; i < args.length; ++i) {
			char c = args[i].charAt(0);
			// The second character selects the option family. A one-character argument yields a
			// space, which falls to the default case and is reported as bad.
			char m = args[i].length() > 1 ? args[i].charAt(1) : ' ';
			boolean bad = false;
			// Every option except the flag -svcept needs a following argument; any other last
			// argument is reported as bad.
			if (c != '-' || (i + 1 >= args.length && !args[i].equals("-svcept")))
				bad = true;
			else {
				switch (m) {
				case 'p':
					if (args[i].equals("-p") || args[i].equals("-program")) {
						// `++i` consumes the option's value. A non-blank program string is split
						// into library, name and type, which are stored in the user configuration.
						m_pgmArg = args[++i];
						if (m_pgmArg.trim().length() > 0) {
							PgmDescriptor pgm = new PgmDescriptor(m_pgmArg);
							if (pgm != null) {
								config.setString("strdbgPgmLib", pgm
										.getPgmLibrary());
								config.setString("strdbgPgmName", pgm.getPgmName());
								config.setInt("strdbgPgmType", pgm.getPgmType());
							}
						}
					} else if (args[i].equals("-parms")) {
						// all remaining arguments are program parameters
						while (++i < args.length) {
							m_pgmParmsArg = m_pgmParmsArg + args[i];
							m_pgmParmsArg = m_pgmParmsArg + " ";
						}
						m_pgmParmsArg = m_pgmParmsArg.trim();
						config.setString("strdbgPgmParms", m_pgmParmsArg);
					} else if (args[i].equals("-pid"))
						m_pidArg = Integer.parseInt(args[++i]);
					else if (args[i].equals("-port"))
						m_hubPortArg = Integer.parseInt(args[++i]);
					else
						bad = true;
					break;
				case 'k':
					if (args[i].equals("-k") || args[i].equals("-key"))
						m_dcrptKey = args[++i];
					else
						bad = true;
					break;
				case 'j':
					if (args[i].equals("-j") || args[i].equals("-job"))
						m_jobIdArg = args[++i];
					else
						bad = true;
					break;
				case 'u':
					if (args[i].equals("-u") || args[i].equals("-user"))
						m_userArg = args[++i];
					else
						bad = true;
					break;
				case 's':
					if (args[i].equals("-s") || args[i].equals("-system"))
						m_sysArg = args[++i];
					else if (args[i].equals("-sourcepath")) {
						m_srcPathArg = args[++i];
						config.setString("strdbgHostSrcPath", m_srcPathArg);
					} else if (args[i].equals("-svcept"))
						m_svcEntryPt = true;
					else if (args[i].equals("-srcUnicode")) {
						SourceViewManager
								.setUnicodeSrc(args[++i].toUpperCase().equals(
										"YES"));
					} else
						bad = true;
					break;
				case 'c':
					if (args[i].equals("-c") || args[i].equals("-classpath")) {
						m_classPathArg = args[++i];
						config.setString("strdbgClassPath", m_classPathArg);
					} else if (args[i].equals("-clientsourcepath"))
						config.setString("strdbgClientSrcPath", args[++i]);
					else if (args[i].equals("-command")) {
						m_cmdArg = args[++i];
						config.setString("strdbgCmd", m_cmdArg);
					} else
						bad = true;
					break;
				case 'e':
					if (args[i].equals("-e") || args[i].equals("-exit")) {
						i++;
						// Case-insensitive YES enables exit; any other value disables it.
						if (args[i].toUpperCase().equals("YES"))
							m_frame.enableExit();
						else
							m_frame.disableExit();
					}
					break;
				case 'i':
					if (args[i].equals("-i") || args[i].equals("-iaspname")) {
						setIASPName(args[++i]);
						config.setString("striaspName", m_iaspNameArg);
					} else
						bad = true;
					break;
				case 'l':
					// -location <left>x<top>
					if (args[i].equals("-location")) {
						String location = args[++i];
						// For "100x200", left is 100 and top is 200. Each value is stored only if
						// it lies within the screen size. An 'x' in the first position, or none at
						// all, skips the option.
						int x = location.indexOf('x');
						if (x > 0) {
							Dimension screen = Toolkit.getDefaultToolkit()
									.getScreenSize();
							int left = Integer.parseInt(location
									.substring(0, x));
							int top = Integer.parseInt(location.substring(x + 1));
							if (left >= 0 && left < screen.width)
								config.setInt("windowLeft", left);
							if (top >= 0 && top < screen.height)
								config.setInt("windowTop", top);
						}
					}
					break;
				default:
					bad = true;
					break;
				}
			}
			if (bad)
				System.out.println("Bad argument: " + args[i]);
		}
	}

	/**
	 * Switches the last run action to partner step and synchronizes the
	 * partner contexts.
	 */
	public void primePartnerStep() {
		// Synchronization happens only on a change, so repeated calls once the last run action is
		// 4 do nothing.
		if (m_lastRunAction != 4) {
			m_lastRunAction = 4;
			m_ctxtMgr.synchronizePartnerStep();
		}
	}

	public void setProgramInfo(Packet p) {
		if (!(p instanceof StartDebugPacket))
			return;
		StartDebugPacket pkt = (StartDebugPacket) p;
		// A failed strdbg still marks the context initialized but leaves the program, job and
		// title untouched and shows no clock.
		if (pkt.strdbgFailed()) {
			m_initialized = true;
			return;
		}
		// `postClock` and `retractClock` bracket the update, except on the early returns above.
		postClock();

		TabPanel ui = getPanel("io");
		if (ui != null)
			ui
					.setSupported(pkt.initiatedFromGUI()
							&& isSupported(DebugContext.IO_PANEL, getSystemVersion())
							&& getUserConfig().getBool("strdbgRedirectIO", false));

		if (pkt.getPgmType() != -1) {
			m_pgm = new PgmDescriptor(pkt.getPgmLib(), pkt.getPgmName(), pkt
					.getPgmType());
			// The program argument is replaced by the path built from the server's values, so the
			// title shows what the server reported.
			m_pgmArg = m_pgm.getPgmPath();
		} else
			m_pgm = null;
		m_jobIdArg = pkt.getJobId();
		m_pidArg = pkt.getPID();
		setTitle();
		setDebugIcon(8);
		// With a service entry point, the program is opened later by `firstContextEvent` instead
		// of here.
		if (m_pgm != null && !m_svcEntryPt)
			m_pgmEnv.autoOpen(m_pgm.getPgmLibrary(), m_pgm.getPgmName(), m_pgm
					.getPgmType());
		m_initialized = true;
		retractClock();
	}

	public void setTitle() {
		// Arguments fill the title format in the order program, job id, short system name, user.
		// The secure or not-secure suffix is added only once a link exists.
		Object[] args = { m_pgmArg, Util.firstUpperJobId(m_jobIdArg),
				Util.upper(Util.getSystemShortName(m_sysArg)),
				Util.upper(m_userArg) };
		String title = MessageFormat.format(MRI.get("DBG_TITLE_BAR_FMT"), args);
		if (m_commLink != null) {
			if (m_commLink.isSecured())
				title += MRI.get("DBG_SECURE");
			else
				title += MRI.get("DBG_NOT_SECURE");
		}
		setTitle(title);
	}

	protected boolean startDebugServer() {
		StartDebugServerRequest pkt = null;
		if (getIASPName().trim().length() != 0) {
			// With an IASP name, the command gains a group setting. For example, "CALL X" with
			// IASP1 becomes "CALL X; SETASPGRP ASPGRP(IASP1)". The other arguments match the
			// branch below.
			pkt = new StartDebugServerRequest(m_pgmArg, m_pgmParmsArg, m_cmdArg
					+ "; SETASPGRP ASPGRP(" + getIASPName() + ")", m_jobIdArg,
					m_userArg, getUserConfig().getString("strdbgJVM", ""),
					m_classPathArg, m_srcPathArg, getDebugOptions());
		} else {
			pkt = new StartDebugServerRequest(m_pgmArg, m_pgmParmsArg,
					m_cmdArg, m_jobIdArg, m_userArg, getUserConfig()
							.getString("strdbgJVM", ""), m_classPathArg,
					m_srcPathArg, getDebugOptions());
		}
		pkt.setContext(this);
		return sendRequest(pkt);
	}

	protected void validateDebugServer(double version) {
		super.validateDebugServer(version);
		TabPanel ui = getPanel("memory");
		// The memory panel depends on MEMORY_PANEL and the I/O panel on IO_PANEL plus the redirect
		// I/O setting.
		if (ui != null)
			ui.setSupported(isSupported(DebugContext.MEMORY_PANEL, version));
		ui = getPanel("io");
		if (ui != null)
			ui.setSupported(isSupported(DebugContext.IO_PANEL, version)
					&& getUserConfig().getBool("strdbgRedirectIO", false));
	}
}
