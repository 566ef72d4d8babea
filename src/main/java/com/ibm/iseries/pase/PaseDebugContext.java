/*
 * Sets up a debugger for PASE programs on top of AbstractDebugContext and drives it from startup
 * to a running session. createPaseDebugger builds the frame and this context, whose constructor
 * loads the PASE settings and then folds the command-line or shortcut arguments into fields and
 * the user config. init fills the arguments that are still empty from the user config, then picks
 * one of three ways to start: connect straight to a server port, open the hub link for a named
 * program or process, or run the "strdbg" action. When the server reports the program,
 * setProgramInfo adopts its address size, picks the register set to match and refreshes the title.
 * startDebugServer packs the gathered arguments into the request that starts the server.
 */
package com.ibm.iseries.pase;

import com.ibm.iseries.debug.AbstractDebugContext;
import com.ibm.iseries.debug.DebugFrame;
import com.ibm.iseries.debug.Desktop;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.manager.RegisterManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.VariableManager;
import com.ibm.iseries.debug.register.RegisterSet;
import com.ibm.iseries.debug.source.DisassemblyPane;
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
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.unix.UnixCommLink;
import com.ibm.iseries.unix.UnixPgmEnvironment;
import com.ibm.iseries.unix.UnixRegisterSet;
import com.ibm.iseries.unix.manager.UnixPgmManager;
import com.ibm.iseries.unix.manager.UnixSourceViewManager;
import com.ibm.iseries.unix.packet.UnixPacketInflater;
import com.ibm.iseries.unix.packet.UnixStartDebugPacket;
import com.ibm.iseries.unix.request.UnixPrimeStepRequest;
import com.ibm.iseries.unix.request.UnixStartServerRequest;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.UnknownHostException;
import java.text.MessageFormat;

/**
 * Provides all the necessary services for debugging PASE programs.
 */
public class PaseDebugContext extends AbstractDebugContext {

    //
    // Private data (instance vars).
    //
    private RegisterSet         m_32BitRegSet;
    /**
     * Each register set is built the first time setProgramInfo sees its address size and is kept
     * for reuse, so switching between 32-bit and 64-bit programs does not rebuild them.
     */
    private RegisterSet         m_64BitRegSet;
    /**
     * Stays 32 until setProgramInfo copies the size from the server reply; getAddrSizeInBits
     * returns it.
     */
    private int                 m_addrSize      = 32;

    // Arguments passed in on the command line or gotten from
    // a shortcut object.
    private String              m_commandArg    = "";   // PASE command
    private String              m_envVarsArg    = "";   // Apply these environment
    // variables
    private int                 m_hubPortArg    = -1;   // Connect to this host
    // server port
    private PacketInflater      m_inflater;
    private String              m_libPathArg    = "";   // Apply this library
                                                        // path
    private int                 m_multiProcArg  = -1;   // Use this to attach to
                                                        // multiple processes
    private int                 m_optionsArg    = -1;   // Start up the debugger
                                                        // with these options
    private String              m_pluginLoadArg = "";   // Use these plug-ins
    private String              m_pluginPathArg = "";   // Search for plug-ins
                                                        // here
    private boolean             m_reatt         = false;
    private String              m_srcPathArg    = "";   // Search here for source
    /**
     * Stays -1 unless -svrPort is given; a value of 0 or more makes init connect straight to that
     * port instead of using the hub link.
     */
    private int                 m_svrPortArg    = -1;   // Connect directly to server
                                                        // on this port

    /**
     * Constructor.
     */
    public PaseDebugContext(DebugFrame frame, String[] args)
    {
        // The order below matters: loadSettings installs the PASE settings manager, and parseArgs
        // then reads and writes the user config; loadConfig runs last.
        super(frame);

        m_inflater = new UnixPacketInflater(this);

        loadSettings("com/ibm/iseries/pase/idbgpase.cfg", ".idbgpase",
            SettingsManager.PASE_COMMENT);

        parseArgs(args);

        // Sets up debugger configuration options.
        loadConfig();
    }

    /**
     * Creates a new frame holding a new PASE debug context.
     */
    public static PaseDebugContext createPaseDebugger(String[] args)
    {
        // The frame is packed and shown before init runs, because init may open dialogs or run the
        // "strdbg" action against the visible frame.
        DebugFrame frame = new DebugFrame();
        PaseDebugContext context = new PaseDebugContext(frame, args);
        frame.addInitialDebugContext(context);
        frame.pack();
        frame.setVisible(true);

        context.init();
        context.setTitle();

        return context;
    }

    /**
     * Prepares this object for garbage collection.
     */
    public void cleanUp()
    {
        // Only the references are dropped here; super.cleanUp finishes the teardown. The string
        // arguments become null, which init tolerates because it tests them for null as well as
        // for empty.
        m_inflater = null;
        m_libPathArg = null;
        m_envVarsArg = null;
        m_srcPathArg = null;
        m_pluginLoadArg = null;
        m_pluginPathArg = null;
        m_32BitRegSet = null;
        m_64BitRegSet = null;

        super.cleanUp();
    }

    /**
     * Clears the PASE debugger.
     */
    public void clear(int iconState)
    {
        // Only the environment, source path, plug-in and command arguments are reset to empty
        // strings; the other argument fields keep their values.
        super.clear(iconState);

        m_envVarsArg = "";
        m_srcPathArg = "";
        m_pluginLoadArg = "";
        m_pluginPathArg = "";
        m_commandArg = "";
    }

    /**
     * Clones this debug context.
     */
    public DebugContext clone(String[] args)
    {
        // A clone is a whole new frame and context built from the given arguments; it shares no
        // state with this context.
        return PaseDebugContext.createPaseDebugger(args);
    }

    /**
     * Creates a communications link to the PASE debugger host server.
     */
    protected CommLink createCommLink() throws UnknownHostException
    {
        // Uses the hub port from -port, which is -1 when that option is absent, and passes -1 as
        // the last argument, whereas directConnectToServer passes 0.
        return new UnixCommLink(this, m_sysArg, m_userArg, m_hubPortArg, m_inflater, -1);
    }

    /**
     * Connect directly to the PASE server.
     */
    protected void directConnectToServer(String sys, String user, int svrPort)
    {
        // postClock and retractClock bracket the whole connection attempt, and the title is
        // refreshed whether the connection works or not.
        postClock();
        clearMessage();
        try
        {
            UnixCommLink link = new UnixCommLink(this, sys, user, svrPort, m_inflater, 0);
            link.addListener(this);
            // Unicode headers, messages and sign-on are all switched off before connect, because
            // this direct link goes to the server port itself rather than through the hub.
            link.setUnicodeHeaders(false);
            link.setUnicodeMessages(false);
            link.setRequireSignOn(false);
            // On success the link becomes m_commLink and starts listening; on failure this context
            // is removed as a listener, so the link that is dropped cannot report events to it
            // later.
            if (link.connect(false))
            {
                m_commLink = link;
                link.setUnicodeStrings(false);
                link.listen();
                m_initialized = true;
            }
            else
            {
                link.removeListener(this);
            }
        }
        catch (UnknownHostException e)
        {
            // An unknown host reports m_sysArg, with its first letter in upper case, in an error
            // dialog; m_commLink and m_initialized are left as they were.
            Object[] os =
            { Util.firstUpper(m_sysArg) };
            String message = MessageFormat.format(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"), os);
            String title = MRI.get("DBG_ERROR");
            Util.errorMessage(m_frame, title, message);
        }
        setTitle();

        retractClock();
    }

    public int getAddrOffsetSizeInBits()
    {
        // PASE addresses have no offset part, so this is always 0.
        return 0;
    }

    public int getAddrSizeInBits()
    {
        return m_addrSize;
    }

    /**
     * Returns the name of the debugger.
     */
    public String getDebuggerName()
    {
        return MRI.get("DBG_PASE_DEBUGGER");
    }

    /**
     * Returns the debug options that should be used for the current program
     * being debugged.
     */
    public int getDebugOptions()
    {
        // -1 means "not yet known". The mask is built once from the user config and cached, and a
        // value given with -o skips the build entirely. With none of these keys set, break
        // behavior 0 adds 0x40 and the true defaults add 0x2, 0x20, 0x8, 0x10, 0x80, 0x800 and
        // 0x1000, which gives 0x18FA (6394).
        if (m_optionsArg == -1)
        {
            Settings userConfig = getUserConfig();
            m_optionsArg = 0;

            // Exactly one bit is chosen for break behavior; a stored value other than 0, 1 or 2
            // adds no bit.
            switch (userConfig.getInt("strdbgBreakBehavior", 0))
            {
            case 0:
                m_optionsArg |= 0x40;
                break;
            case 1:
                m_optionsArg |= 4;
                break;
            case 2:
                m_optionsArg |= 0x100;
                break;
            }
            if (userConfig.getBool("strdbgResolveLoadmap", true))
            {
                m_optionsArg |= 2;
            }
            if (userConfig.getBool("strdbgResolveMethods", true))
            {
                m_optionsArg |= 0x20;
            }
            if (userConfig.getBool("strdbgPauseOnLoad", true))
            {
                m_optionsArg |= 8;
            }
            if (userConfig.getBool("strdbgIncludeStatics", true))
            {
                m_optionsArg |= 0x10;
            }
            if (userConfig.getBool("strdbgExcludeCompiler", true))
            {
                m_optionsArg |= 0x80;
            }
            if (userConfig.getBool("strdbgRedirectIO", false))
            {
                m_optionsArg |= 0x200;
            }
            if (userConfig.getBool("strdbgGenCodePase", true))
            {
                m_optionsArg |= 0x800;
            }
            if (userConfig.getBool("strdbgIgnoreTrapPase", true))
            {
                m_optionsArg |= 0x1000;
            }
            if (userConfig.getBool("strdbgIlePase", false))
            {
                m_optionsArg |= 0x400;
            }
        }
        return m_optionsArg;
    }

    /**
     * Returns the help set id.
     */
    public int getHelpSetId()
    {
        return 1;
    }

    /**
     * Initializes the PASE debugger.
     */
    public void init()
    {
        // -m takes only values from 1 to 3; anything else leaves -1, and the user config then
        // supplies the value, with 3 as the default.
        if (m_multiProcArg == -1)
        {
            m_multiProcArg = getUserConfig().getInt("strdbgMultiProc", 3);
        }
        // Arguments left empty by parseArgs fall back to the values saved in the user config under
        // the same keys that parseArgs writes.
        if ((m_srcPathArg == null) || (m_srcPathArg.length() == 0))
        {
            m_srcPathArg = getUserConfig().getString("strdbgHostSrcPath", "");
        }
        if ((m_pluginLoadArg == null) || (m_pluginLoadArg.length() == 0))
        {
            m_pluginLoadArg = getUserConfig().getString("strdbgHostPluginLoad", "");
        }
        if ((m_pluginPathArg == null) || (m_pluginPathArg.length() == 0))
        {
            m_pluginPathArg = getUserConfig().getString("strdbgHostPluginPath", "");
        }
        if (m_optionsArg == -1)
        {
            m_optionsArg = getDebugOptions();
        }
        // The three startup paths are tried in this order. A server port wins over everything; a
        // program path or process id comes next; with neither, the "strdbg" action is enabled and
        // run.
        if (m_svrPortArg >= 0)
        {
            enableAction("strdbg", false);
            directConnectToServer(m_sysArg, m_userArg, m_svrPortArg);
        }
        else if (m_pgmArg.length() != 0 || m_jobIdArg.length() != 0)
        {
            // A program or pid with no system name leaves the link unopened; the context is marked
            // initialized without any connection.
            if (m_sysArg.length() > 0)
            {
                enableAction("strdbg", false);
                // The "strdbg" action is disabled first, so it cannot be started again while the
                // hub link is being set up.
                establishCommLink();
                m_initialized = true;
            }
            else
            {
                m_initialized = true;
            }
        }
        else
        {
            m_initialized = true;
            enableAction("strdbg", true);
            getAction("strdbg").run();
        }
    }

    /**
     * Queries whether the feature is supported by the server.
     */
    public boolean isSupported(int feature, double version)
    {
        boolean supported = false;

        // Only STRDBG_ILE_PASE gets a PASE-specific rule; every other feature is decided by the
        // superclass.
        switch (feature)
        {
        case DebugContext.STRDBG_ILE_PASE:
            // STRDBG_ILE_PASE needs server version 5.30002 or later, and when a partner context
            // exists only the master context reports it as supported.
            supported = version >= 5.30002
                && (!hasPartnerContext() || isMasterContext());
            break;

        default:
            supported = super.isSupported(feature, version);
            break;
        }

        return supported;
    }

    /**
     * Creates the action group.
     */
    protected ActionGroup loadActionGroup(Settings userConfig)
    {
        return new ActionGroup(this, userConfig);
    }

    /**
     * Sets up debugger configuration options.
     */
    public void loadConfig()
    {
        // The breakpoint group manager is fetched by its "brkgrpmgr" key, so loadManagers must
        // already have registered it, and the superclass's loadConfig is the step expected to do
        // that.
        super.loadConfig();
        setTitle();

        // Initialize the breakpoint group manager.
        BreakpointGroupManager bpgm;
        bpgm = (BreakpointGroupManager) getManager("brkgrpmgr");
        bpgm.init();
    }

    /**
     * Loads and initializes the <code>DebugDesktop</code>.
     */
    protected DebugDesktop loadDesktop(Settings userConfig)
    {
        return new Desktop(this);
    }

    /**
     * Loads the Disassembly Pane.
     */
    protected DebugSource loadDisassembly(Settings userConfig)
    {
        return new DisassemblyPane(this);
    }

    /**
     * Loads the <code>DebugContext</code>'s managers.
     */
    protected void loadManagers(Settings userConfig)
    {
        // Managers are stored by their own getKey values, so lookups such as "memmgr", "regmgr"
        // and "brkgrpmgr" depend on those keys. The settings manager goes in first, before the
        // others are created.
        m_mgrs.put(m_settingsMgr.getKey(), m_settingsMgr);

        BreakpointGroupManager bpgm = new BreakpointGroupManager(this);
        BreakpointManager bpm = new BreakpointManager(this);
        ContextManager ctxMgr = new ContextManager(this);
        UnixPgmManager pgm = new UnixPgmManager(this);
        UnixSourceViewManager src = new UnixSourceViewManager(this);
        RegisterManager regMgr = new RegisterManager(this);
        MemoryManager memMgr = new MemoryManager(this);
        VariableManager varMgr = new VariableManager(this);
        CursorManager curMgr = new CursorManager();

        m_mgrs.put(bpgm.getKey(), bpgm);
        m_mgrs.put(bpm.getKey(), bpm);
        m_mgrs.put(ctxMgr.getKey(), ctxMgr);
        m_mgrs.put(pgm.getKey(), pgm);
        m_mgrs.put(src.getKey(), src);
        m_mgrs.put(regMgr.getKey(), regMgr);
        m_mgrs.put(memMgr.getKey(), memMgr);
        m_mgrs.put(varMgr.getKey(), varMgr);
        m_mgrs.put(curMgr.getKey(), curMgr);

        // Add the look & feel manager
        m_mgrs.put(LAFManager.instance().getKey(), LAFManager.instance());
    }

    /**
     * Loads and initializes the <code>DebugDesktop</code> menu bar.
     */
    protected Menubar loadMenuBar(Settings userConfig)
    {
        // The menu bar class is named by the "menuBar" user setting and loaded through
        // Util.loadObject; the result must be a PaseMenubar, or the cast throws.
        PaseMenubar mb = (PaseMenubar) Util
            .loadObject(userConfig.getString("menuBar", null));
        mb.init(this);
        return mb;
    }

    /**
     * Loads and initializes the <code>DebugPgmEnv</code>.
     */
    protected DebugPgmEnv loadPgmEnv(Settings userConfig)
    {
        // Environment entries are kept in the user file ".idbgpaseenv", under a PASE-specific
        // filter title.
        return new UnixPgmEnvironment(this, ".idbgpaseenv",
            MRI.get("DBG_PASE_ENV_FILTER_TITLE"));
    }

    /**
     * Loads the settings.
     */
    public void loadSettings(String factorySettings, String userFile, String comment)
    {
        // The PASE settings manager comes from SettingsManager.instance, and init loads the
        // factory file from the classpath and the user file on top of it.
        m_settingsMgr = SettingsManager.instance(SettingsManager.PASE);
        m_settingsMgr.init(factorySettings, userFile, comment);
    }

    /**
     * Loads and initializes the <code>DebugDesktop</code> tool bar.
     */
    protected Toolbar loadToolBar(Settings userConfig)
    {
        // Loaded the same way as the menu bar: the "toolBar" setting names a class that must be a
        // PaseToolbar.
        PaseToolbar toolbar = (PaseToolbar) Util
            .loadObject(userConfig.getString("toolBar", null));
        toolbar.init(this);
        return toolbar;
    }

    /**
     * Parses the command line arguments or the shortcut arguments.
     */
    public void parseArgs(String[] args)
    {
        int i;
        Settings userConfig = getUserConfig();

        // Each option is read from its second character and then matched in full. It only counts
        // when another argument follows it, so a flag in last place is reported as bad. For
        // example, {"-s","SYS","-u","ME"} sets m_sysArg to "SYS" and m_userArg to "ME".
        for (i = 0; i < args.length; i++)
        {
            char ch = args[i].charAt(0);
            char param = args[i].length() > 1 ? args[i].charAt(1) : ' ';
            boolean bad = false;

            if (ch == '-' && i + 1 < args.length)
            {
                switch (param)
                {

                case 'c':
                    if (args[i].equals("-c") || args[i].equals("-command"))
                    {
                        m_commandArg = args[++i];
                        userConfig.setString("strdbgCmd", m_commandArg);
                    }
                    else if (args[i].equals("-clientsourcepath"))
                    {
                        userConfig.setString("strdbgClientSrcPath", args[++i]);
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                case 'e':
                    if (args[i].equals("-env"))
                    {
                        m_envVarsArg = args[++i];
                        userConfig.setString("strdbgEnvVars", m_envVarsArg);
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                case 'l':
                    if (args[i].equals("-libpath"))
                    {
                        m_libPathArg = args[++i];
                        userConfig.setString("strdbgLibPath", m_libPathArg);
                    }
                    else if (args[i].equals("-location"))
                    {
                        // "100x200" splits at the 'x' (index 3) into left 100 and top 200. Each
                        // coordinate is saved only if it lies on the screen. With no 'x', or with
                        // 'x' as the first character, the option is silently ignored.
                        String location = args[++i];
                        int index = location.indexOf('x');
                        if (index > 0)
                        {
                            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                            int left = Integer.parseInt(location.substring(0, index));
                            int top = Integer.parseInt(location.substring(index + 1));
                            if (left >= 0 && left < d.width)
                            {
                                userConfig.setInt("windowLeft", left);
                            }
                            if (top >= 0 && top < d.height)
                            {
                                userConfig.setInt("windowTop", top);
                            }
                        }
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                case 'm':
                    if (args[i].equals("-m") || args[i].equals("-multiproc"))
                    {
                        // A count outside 1 to 3 is dropped without any message, and init later
                        // falls back to the config value.
                        int multiProc = Integer.parseInt(args[++i]);
                        if (multiProc >= 1 && multiProc <= 3)
                        {
                            m_multiProcArg = multiProc;
                            userConfig.setInt("strdbgMultiProc", m_multiProcArg);
                        }
                    }
                    break;

                case 'o':
                    if (args[i].equals("-o") || args[i].equals("-options"))
                    {
                        // A mask given here is kept as-is, so getDebugOptions will not rebuild it.
                        // Only bits 0x2, 0x4, 0x8 and 0x10 are mirrored into the user config as
                        // booleans.
                        m_optionsArg = Integer.parseInt(args[++i]);
                        userConfig.setBool("strdbgResolveLoadmap", (m_optionsArg & 2) != 0);
                        userConfig.setBool("strdbgExtendBrks", (m_optionsArg & 4) != 0);
                        userConfig.setBool("strdbgPauseOnLoad", (m_optionsArg & 8) != 0);
                        userConfig.setBool("strdbgIncludeStatics", (m_optionsArg & 0x10) != 0);
                    }
                    break;

                case 'p':
                    if (args[i].equals("-p") || args[i].equals("-program"))
                    {
                        // get the -p value.
                        m_pgmArg = args[++i];
                        userConfig.setString("strdbgPgmPath", m_pgmArg);
                    }
                    else if (args[i].equals("-pid"))
                    {
                        // get the -pid value.
                        m_jobIdArg = args[++i];
                        userConfig.setString("strdbgPID", m_jobIdArg);
                        // An empty pid leaves m_pidArg alone, since Integer.parseInt would throw
                        // on an empty string.
                        if (m_jobIdArg.length() > 0)
                        {
                            m_pidArg = Integer.parseInt(m_jobIdArg);
                        }
                    }
                    else if (args[i].equals("-parms"))
                    {
                        // -parms takes every remaining argument, so it must come last. The words
                        // are appended to any existing m_pgmParmsArg with spaces and then trimmed:
                        // {"-parms","a","b"} gives "a b".
                        while (++i < args.length)
                        {
                            m_pgmParmsArg += args[i];
                            m_pgmParmsArg += " ";
                        }
                        m_pgmParmsArg = m_pgmParmsArg.trim();
                        userConfig.setString("strdbgPgmParms", m_pgmParmsArg);
                    }
                    else if (args[i].equals("-port"))
                    {
                        m_hubPortArg = Integer.parseInt(args[++i]);
                    }
                    else if (args[i].equals("-pluginload"))
                    {
                        m_pluginLoadArg = args[++i];
                        userConfig.setString("strdbgHostPluginLoad", m_pluginLoadArg);
                    }
                    else if (args[i].equals("-pluginpath"))
                    {
                        m_pluginPathArg = args[++i];
                        userConfig.setString("strdbgHostPluginPath", m_pluginPathArg);
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                case 'r':
                    if (args[i].equals("-reatt"))
                    {
                        // The i++ also uses up the argument after -reatt, which is then ignored.
                        m_reatt = true;
                        i++;
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                case 's':
                    if (args[i].equals("-s") || args[i].equals("-system"))
                    {
                        m_sysArg = args[++i];
                    }
                    else if (args[i].equals("-svrPort"))
                    {
                        m_svrPortArg = Integer.parseInt(args[++i]);
                    }
                    else if (args[i].equals("-sourcepath"))
                    {
                        m_srcPathArg = args[++i];
                        userConfig.setString("strdbgHostSrcPath", m_srcPathArg);
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                case 'u':
                    if (args[i].equals("-u") || args[i].equals("-user"))
                    {
                        m_userArg = args[++i];
                    }
                    else
                    {
                        bad = true;
                    }
                    break;

                default:
                    bad = true;
                    break;
                }
            }
            else
            {
                bad = true;
            }
            if (bad)
            {
                // Bad arguments are only printed; parsing goes on with the next argument.
                System.out.println("Bad argument: " + args[i]);
            }
        }
    }

    /**
     * Primes the partner context for stepping.
     */
    public void primePartnerStep()
    {
        // The request is sent only when the last run action is not 4, and m_lastRunAction is then
        // set to 4, so repeated calls send nothing while it stays 4.
        if (m_lastRunAction != 4)
        {
            sendRequest(new UnixPrimeStepRequest());
            m_lastRunAction = 4;
        }
    }

    /**
     * Sets the program-specific information for the debugger.
     */
    public void setProgramInfo(Packet rep)
    {
        // Only a start-debug reply carries program information; any other packet is ignored.
        if (!(rep instanceof UnixStartDebugPacket))
        {
            return;
        }
        postClock();

        UnixStartDebugPacket reply = (UnixStartDebugPacket) rep;

        m_addrSize = reply.getAddrSizeInBits();
        m_pgmArg = reply.getPgmPath();
        m_jobIdArg = reply.getPid();
        // The pid arrives as text and is parsed only when it is not empty.
        if (m_jobIdArg.length() > 0)
        {
            m_pidArg = Integer.parseInt(m_jobIdArg);
        }

        // Set up register & memory pane appropriately.
        MemoryManager memMgr = (MemoryManager) getManager("memmgr");
        RegisterManager regMgr = (RegisterManager) getManager("regmgr");

        RegisterSet regSet = null;
        // An address size other than 32 or 64 leaves regSet null, and that null is what gets
        // passed to the register manager.
        switch (m_addrSize)
        {
        case 32:
            if (m_32BitRegSet == null)
            {
                m_32BitRegSet = new UnixRegisterSet(m_addrSize);
            }
            regSet = m_32BitRegSet;
            break;

        case 64:
            if (m_64BitRegSet == null)
            {
                m_64BitRegSet = new UnixRegisterSet(m_addrSize);
            }
            regSet = m_64BitRegSet;
            break;
        }

        // The memory view learns the new address size before the register set is swapped, so both
        // panes match the program that was just reported.
        memMgr.fireMemoryAddressSizeChanged(m_addrSize, 0);
        regMgr.setRegisterSet(regSet);
        setTitle();

        setDebugIcon(8);

        // Auto-open the program.
        PgmDescriptor desc = new PgmDescriptor(reply.getPgmPath());
        // The program path is split by PgmDescriptor into library, name and type, and the
        // environment uses those to open the program automatically.
        m_pgmEnv.autoOpen(desc.getPgmLibrary(), desc.getPgmName(), desc.getPgmType());

        retractClock();
    }

    /**
     * Sets up debugger title option.
     */
    public void setTitle()
    {
        String title = "";
        String secure = "";

        // A program path picks the program title format, which also shows the pid. Without one,
        // the attach format is used, showing the pid, the system short name and the user in upper
        // case.
        if (m_pgmArg.length() > 0)
        {
            // Debug an existing program
            Object[] os =
            { m_pgmArg, m_jobIdArg, Util.upper(Util.getSystemShortName(m_sysArg)),
                    Util.upper(m_userArg) };
            title = MessageFormat.format(MRI.get("DBG_PASE_TITLE_BAR_FMT"), os);
        }
        else
        {
            // Attach to a job.
            Object[] os =
            { m_jobIdArg, Util.upper(Util.getSystemShortName(m_sysArg)), Util.upper(m_userArg) };
            title = MessageFormat.format(MRI.get("DBG_PASE_ATTACH_TITLE_BAR_FMT"), os);
        }
        // The secure or not-secure marker, set off by four spaces, is added only once a comm link
        // exists, so titles set before connecting have no marker.
        if (m_commLink != null)
        {
            if (m_commLink.isSecured())
            {
                secure = MRI.get("DBG_SECURE");
            }
            else
            {
                secure = MRI.get("DBG_NOT_SECURE");
            }
            title += "    " + secure;
        }
        setTitle(title);
    }

    /**
     * Starts the debug server.
     */
    protected boolean startDebugServer()
    {
        String srcPath = m_srcPathArg;
        if (m_reatt)
        {
            srcPath = "-A:" + srcPath;    // '-A' tacked on to front of source
            // path if reattaching
        }
        // Each plug-in value must be longer than one character to trigger the append. For example,
        // source "/src" with reattach, load "p1" and path "/plg" gives "-A:/src:@p1:@/plg".
        if (m_pluginLoadArg.length() > 1 || m_pluginPathArg.length() > 1)
        {
            // Append the plug-in load list and search path, each after a ":@" separator.
            srcPath += ":@";
            srcPath += m_pluginLoadArg;
            srcPath += ":@";
            srcPath += m_pluginPathArg;
        }
        // All the server arguments go in one request; m_optionsArg must already be resolved, which
        // init makes sure of through getDebugOptions.
        return sendRequest(new UnixStartServerRequest(m_pgmArg, m_pgmParmsArg, m_libPathArg,
            m_envVarsArg, srcPath, m_jobIdArg, m_multiProcArg, m_commandArg, m_optionsArg,
            m_userArg));
    }
}
