package com.ibm.iseries.debugmanager;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.CommLinkEvent;
import com.ibm.iseries.debug.util.CommLinkListener;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugFile;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.PacketInflater;
import com.ibm.iseries.debug.util.PasswordSecurity;
import com.ibm.iseries.debug.util.Request;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;
import com.ibm.iseries.debugmanager.action.DebugManagerActionGroup;
import com.ibm.iseries.debugmanager.packet.DebugManagerPacketInflater;
import com.ibm.iseries.debugmanager.request.DeregisterUsersRequest;
import com.ibm.iseries.debugmanager.request.RegisterUsersRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * User entry point to the Debug Manager.
 */
public class DebugManager extends JFrame implements DebugWindow, CommLinkListener, LAFListener, MouseListener, ActionListener, ListSelectionListener, ChangeListener {

    private final static String USER_CACHE = ".idbgmgrcache";

    //Images
    private final static String GIF = "/com/ibm/iseries/debugmanager/dbg064.gif";
    private final static String MESSAGES_GIF = "/com/ibm/iseries/debug/dbg020.gif";
    private final static String CONNECTED_GIF = "/com/ibm/iseries/debugmanager/dbg027.gif";
    private final static String CONNECTING_GIF = "/com/ibm/iseries/debugmanager/dbg028.gif";
    private final static String DISCONNECTED_GIF = "/com/ibm/iseries/debugmanager/dbg029.gif";
    private final static String FAILED_GIF = "/com/ibm/iseries/debugmanager/dbg030.gif";


    //Table Constants
    private final static int COLUMN_COUNT = 4;
    private final static int COLUMN_DEBUG = 0;
    private final static int COLUMN_SYSTEM = 1;
    private final static int COLUMN_USERS = 2;
    private final static int COLUMN_STATUS = 3;

    private final static String DELETE = "delete";

    /**
     * The cache file version.
     */
    private final static double VERSION = 7.60001;

    /**
     * The debug manager has a single instance.
     */
    private static DebugManager s_instance = null;

    /**
     * Determines whether the single instance has been initialized.
     */
    public static boolean instanceValid() {
        return s_instance != null;
    }

    /**
     * Returns the single instance of this class.
     */
    public static DebugManager instance() {
        // Double-checked creation without volatile; main calls this before any other thread
        // starts.
        if (s_instance == null) {
            synchronized (DebugManager.class) {
                if (s_instance == null) {
                    s_instance = new DebugManager();
                }
            }
        }
        return s_instance;
    }

    /**
     * The settings manager.
     */
    private SettingsManager m_settingsMgr;

    /**
     * The PASE settings manager.
     */
    private SettingsManager m_paseSettingsMgr;

    /**
     * The action group.
     */
    private DebugManagerActionGroup m_actionGroup;

    /**
     * The menu bar.
     */
    private Menubar m_menuBar;

    /**
     * The tool bar.
     */
    private Toolbar m_toolBar;

    /**
     * The content pane.
     */
    private JPanel m_contentPane;

    /**
     * The split pane.
     */
    private JSplitPane m_splitPane;

    /**
     * The systems table.
     */
    private Tbl m_table;

    /**
     * The table model.
     */
    private TblModel m_tableModel;

    /**
     * The scroll pane for the table.
     */
    private JScrollPane m_tableScroll;

    /**
     * The context menu.
     */
    private DebugManagerContextMenu m_contextMenu;

    /**
     * The tab pane.
     */
    private JTabbedPane m_tabPane;

    /**
     * The tabbed pane used to display the log.
     */
    private JTabbedPane m_logPane;

    /**
     * The log.
     */
    private LogText m_log;

    /**
     * The scroll pane used to display the log.
     */
    private JScrollPane m_logScroll;

    /**
     * The Piranha panel.
     */
    private JPanel m_piranha;

    /**
     * The thread which reconnects systems marked for debug.
     */
    private WatchThread m_thread;

    /**
     * The communications inflater.
     */
    private PacketInflater m_inflater;

    /**
     * The columns.
     */
    private int[] m_columns;

    /**
     * The systems list.
     */
    private Vector m_systems;

    /**
     * The cache file.
     */
    private File m_file;

    /**
     * The active dialog.
     */
    private Dialog m_activeDialog;

    /**
     * The interval to watch.
     */
    private int m_watchInterval;

    /**
     * The port arg.
     */
    private int m_portArg;

    /**
     * Left to right orientation.
     */
    private boolean m_isLtoR;

    /**
     * We are closing.
     */
    private boolean m_closing;

    /**
     * Creates the frame.
     */
    public DebugManager() {
        Util.registerApp();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        MRI.init();
        m_settingsMgr = SettingsManager.instance(SettingsManager.IDBG);
        m_paseSettingsMgr = SettingsManager.instance(SettingsManager.PASE);
        m_settingsMgr.init("com/ibm/iseries/debug/idbg.cfg", ".idbg", SettingsManager.IDBG_COMMENT);
        m_paseSettingsMgr.init("com/ibm/iseries/pase/idbgpase.cfg", ".idbgpase", SettingsManager.PASE_COMMENT);

        String title = MRI.get("DBGMGR_TITLE_BAR");
        ImageIcon icon = MRI.getIcon(2, GIF);
        icon.setDescription(title);
        setTitle(title);
        setIconImage(icon.getImage());

        m_inflater = new DebugManagerPacketInflater();
        m_isLtoR = MRI.isLtoR();

        m_columns = new int[COLUMN_COUNT];
        for (int i = 0; i < COLUMN_COUNT; i++) {
            // Fills the inverse table so m_columns[viewIndex] gives the logical column; model
            // methods switch on this, so it must be built before the table model is queried.
            m_columns[mapColIndex(i)] = i;
        }

        m_file = new File(System.getProperty("user.home"), USER_CACHE);

        m_portArg = -1;

        m_systems = new Vector();
    }

    /**
     * Returns the settings manager.
     */
    public SettingsManager getSettingsManager() {
        return m_settingsMgr;
    }

    /**
     * Returns the user configuration.
     */
    public Settings getUserConfig() {
        return m_settingsMgr.getUserConfig();
    }

    /**
     * Returns the action group.
     */
    public DebugManagerActionGroup getActionGroup() {
        return m_actionGroup;
    }

    /**
     * Returns the specified action.
     */
    public Action getAction(String name) {
        return m_actionGroup.getAction(name);
    }

    /**
     * Returns the menubar.
     */
    public Menubar getMenubar() {
        return m_menuBar;
    }

    /**
     * Loads the configuration information.
     */
    public void loadConfig() {
        Settings userConfig = m_settingsMgr.getUserConfig();

        m_watchInterval = userConfig.getInt("dbgmgrWatchInterval", 15);

        String lookAndFeel = userConfig.getString("lookAndFeel", System.getProperty("os.name").startsWith("Windows") ?
            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" :
            UIManager.getCrossPlatformLookAndFeelClassName());
        LAFManager.instance().setLookAndFeel(lookAndFeel, false);

        m_actionGroup = new DebugManagerActionGroup(userConfig);
        m_menuBar = new DebugManagerMenubar(m_actionGroup);
        m_toolBar = new DebugManagerToolbar(m_actionGroup);
        setJMenuBar(m_menuBar);

        m_tableModel = new TblModel();
        m_table = new Tbl(m_tableModel);
        m_tableScroll = new JScrollPane(m_table);
        // Sets a minimum row height of 18 px, most likely so the status icons fit.
        if (m_table.getRowHeight() < 18) {
            m_table.setRowHeight(18);
        }
        m_table.registerKeyboardAction(this, DELETE, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        String description = MRI.get("DBGMGR_MESSAGES_DESCRIPTION");
        ImageIcon icon = MRI.getIcon(0, MESSAGES_GIF);
        m_log = new LogText();
        m_logScroll = new JScrollPane(m_log);
        m_logPane = new JTabbedPane();
        m_logPane.addTab(description, icon, m_logScroll);

        m_table.getSelectionModel().addListSelectionListener(this);
        m_table.addMouseListener(this);
        m_tableScroll.getViewport().addMouseListener(this);
        m_log.addMouseListener(this);

        LAFManager.instance().addListener(this);

        Util.setOrientation(this);
        Util.setOrientation(m_logPane);
        Util.setOrientation(m_tableScroll);
        Util.setOrientation(m_logScroll);
        Util.setOrientation(m_log);

        m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_tableScroll, m_logPane);
        m_splitPane.setOneTouchExpandable(true);

        m_contentPane = new JPanel(new BorderLayout());
        m_contentPane.add(m_toolBar,BorderLayout.NORTH);

        // The optional tab is loaded by name; if loading fails for any reason, the split pane goes
        // directly into the content pane.
        try {
            m_piranha = (JPanel)Class.forName("com.ibm.piranha.debugmanager.JPiranhaDebugMgr").newInstance();
            m_tabPane = new JTabbedPane();
            m_tabPane.add("OS/400", m_splitPane);
            m_tabPane.add("Piranha", m_piranha);
            m_tabPane.addChangeListener(this);
            m_tabPane.addChangeListener((ChangeListener)m_piranha);
            m_contentPane.add(m_tabPane,BorderLayout.CENTER);
        } catch (Throwable t) {
            m_contentPane.add(m_splitPane,BorderLayout.CENTER);
        }

        setContentPane(m_contentPane);

        lookAndFeelModifications();

        loadMgrConfig();
    }

    /**
     * Look and feel modifications.
     */
    private void lookAndFeelModifications() {
        m_tableScroll.getViewport().setBackground(m_table.getBackground());
        m_table.getTableHeader().setReorderingAllowed(false);
        m_contextMenu = new DebugManagerContextMenu(m_actionGroup);
    }

    /**
     * Parses the arguments to main.
     */
    public void parseArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            // An empty argument throws StringIndexOutOfBoundsException here.
            char c = args[i].charAt(0);
            char c1 = args[i].length() > 1 ? args[i].charAt(1) : ' ';
            boolean bad = false;

            if (c == '-') {
                switch (c1) {
                    case 'p':
                        if (!args[i].equals("-p") && !args[i].equals("-port")) {
                            bad = true;
                            break;
                        }

                        if (i + 1 < args.length) {
                            // A non-numeric port throws NumberFormatException and ends parsing; -1
                            // means that no port was given.
                            m_portArg = Integer.parseInt(args[++i]);
                        } else {
                            bad = true;
                        }
                        break;

                    case 's':
                        // Other -s options are ignored silently and are not reported as bad.
                        if (!args[i].equals("-srcUnicode")) {
                            break;
                        }

                        if (++i < args.length) {
                            SourceViewManager.setUnicodeSrc(args[i].toUpperCase().equals("YES"));
                        }
                        break;
                }
            } else {
                bad = true;
            }

            if (bad) {
                System.out.println("Bad argument:" + args[i]);
            }
        }
    }

    /**
     * Starts the watch thread.
     */
    public void init() {
        //Start the watch thread.
        m_thread = new WatchThread();
        m_thread.setDaemon(true);
        m_thread.start();

        m_table.requestFocus();
    }

    /**
     * Closes the debug manager and cleans up its resources.
     */
    public void close() {
        if (s_instance == null) {
            return;
        }

        Util.deregisterApp();
        // Setting m_closing suppresses action updates from link status events fired while links
        // are closing.
        m_closing = true;

        //Stop the watch thread.
        if (m_thread != null) {
            m_thread.halt();
            m_thread.interrupt();
            m_thread = null;
        }

        // Each link deregisters its users before it closes; this happens before the config is
        // saved so that shutdown is complete first.
        int size = m_systems.size();
        for (int i = 0; i < size; i++) {
            closeCommLink((SystemRec)m_systems.elementAt(i));
        }

        commitMgrConfig();

        m_menuBar.cleanUp();
        m_toolBar.cleanUp();

        LAFManager.instance().removeListener(this);
        // s_instance is cleared before exit or dispose, so a second close call returns early.
        s_instance = null;

        if (m_piranha != null) {
            if (m_piranha.equals("CLOSING")) {
            }
        }

        //Exit if we were the last to terminate.
        if (Util.getAppCount() == 0) {
            System.exit(0);
        } else {
            dispose();
        }
    }

    /**
     * Loads the manager specific configuration information.
     */
    private void loadMgrConfig() {
        Settings userConfig = m_settingsMgr.getUserConfig();

        Dimension screenSize = getToolkit().getScreenSize();

        int top = userConfig.getInt("dbgmgrWindowTop", 100);
        int left = userConfig.getInt("dbgmgrWindowLeft", 100);

        // A saved position that is negative or beyond the screen is reset to 0, so the window
        // reopens visibly after a display change.
        if ((top < 0) || (top > screenSize.height)) {
            top = 0;
        }
        if ((left < 0) || (left > screenSize.width)) {
            left = 0;
        }

        setLocation(left, top);

        int width = userConfig.getInt("dbgmgrTableWidth", 500);
        int height = userConfig.getInt("dbgmgrTableHeight", 50);
        int div = userConfig.getInt("dbgmgrTableDiv", 50);
        m_table.setPreferredScrollableViewportSize(new Dimension(width, height));
        m_tableScroll.setMinimumSize(new Dimension(100, 37));
        m_splitPane.setDividerLocation(div);

        int debugWidth = userConfig.getInt("dbgmgrDebugColWidth", -1);
        int systemWidth = userConfig.getInt("dbgmgrSystemColWidth", -1);
        int userWidth = userConfig.getInt("dbgmgrUserColWidth", -1);
        int statusWidth = userConfig.getInt("dbgmgrStatusColWidth", -1);

        // The debug column is pinned to its header width plus 10 px, which limits the saved
        // preferred width.
        if (debugWidth >= 0) {
            TableColumn col = m_table.getColumnModel().getColumn(mapColIndex(COLUMN_DEBUG));
            int w = m_table.getFontMetrics(m_table.getFont()).stringWidth(MRI.get("DBGMGR_DEBUG"));
            col.setMinWidth(w + 10);
            col.setMaxWidth(w + 10);
            col.setPreferredWidth(debugWidth);
        }

        if (systemWidth >= 0) {
            m_table.getColumnModel().getColumn(mapColIndex(COLUMN_SYSTEM)).setPreferredWidth(systemWidth);
        }

        if (userWidth >= 0) {
            m_table.getColumnModel().getColumn(mapColIndex(COLUMN_USERS)).setPreferredWidth(userWidth);
        }

        if (statusWidth >= 0) {
            m_table.getColumnModel().getColumn(mapColIndex(COLUMN_STATUS)).setPreferredWidth(statusWidth);
        }

        width = userConfig.getInt("dbgmgrLogWidth", 500);
        height = userConfig.getInt("dbgmgrLogHeight", 50);
        m_logScroll.setMinimumSize(new Dimension(100, 20));
        m_logScroll.setPreferredSize(new Dimension(width, height));

        try {
            //Attempt to read in the cache file.
            if (m_file.exists() && m_file.canRead()) {
                DebugFile df = new DebugFile(m_file);
                int count = df.readInt();

                int selectedRow = -1;

                // Each record reads its own variable-length user list, so the count must match
                // what commitMgrConfig wrote or later records are misread.
                for (int i = 0; i < count; i++) {
                    SystemRec sys = new SystemRec(df);

                    if ((selectedRow < 0) && sys.m_debug) {
                        selectedRow = i;
                    }

                    m_systems.addElement(sys);
                }

                df.close();

                //Sort it.
                Collections.sort(m_systems);

                // A first debug-enabled record at index 0 is not selected here, but the count
                // branch below then selects row 0 anyway.
                if (selectedRow > 0) {
                    m_table.setRowSelectionInterval(selectedRow, selectedRow);
                } else if (count > 0) {
                    m_table.setRowSelectionInterval(0, 0);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Writes out the manager specific configuration information.
     */
    private void commitMgrConfig() {
        Settings userConfig = m_settingsMgr.getUserConfig();

        Rectangle bounds = getBounds();
        Rectangle tableBounds = m_tableScroll.getViewportBorderBounds();
        Dimension logBounds = m_logScroll.getSize();

        userConfig.setInt("dbgmgrWindowTop", bounds.y);
        userConfig.setInt("dbgmgrWindowLeft", bounds.x);
        userConfig.setInt("dbgmgrTableWidth", tableBounds.width);
        userConfig.setInt("dbgmgrTableHeight", tableBounds.height);
        userConfig.setInt("dbgmgrTableDiv", m_splitPane.getDividerLocation());

        userConfig.setInt("dbgmgrDebugColWidth", m_table.getColumnModel().getColumn(mapColIndex(COLUMN_DEBUG)).getWidth());
        userConfig.setInt("dbgmgrSystemColWidth", m_table.getColumnModel().getColumn(mapColIndex(COLUMN_SYSTEM)).getWidth());
        userConfig.setInt("dbgmgrUserColWidth", m_table.getColumnModel().getColumn(mapColIndex(COLUMN_USERS)).getWidth());
        userConfig.setInt("dbgmgrStatusColWidth", m_table.getColumnModel().getColumn(mapColIndex(COLUMN_STATUS)).getWidth());

        userConfig.setInt("dbgmgrLogWidth", logBounds.width);
        userConfig.setInt("dbgmgrLogHeight", logBounds.height);

        //Save the user's look and feel preference
        userConfig.setString("lookAndFeel", LAFManager.instance().getLookAndFeel());

        userConfig.commit();

        //Persist PASE settings
        m_paseSettingsMgr.commitUserConfig();

        try {
            //Write out the systems list.
            DebugFile df = new DebugFile(m_file, VERSION);

            int count = m_systems.size();
            df.writeInt(count);

            for (int i = 0; i < count; i++) {
                ((SystemRec)m_systems.elementAt(i)).write(df);
            }

            df.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Refreshes the content in the frame.
     */
    public void refresh() {
        m_menuBar.repaint(m_menuBar.getVisibleRect());
        m_toolBar.repaint(m_toolBar.getVisibleRect());
        m_logPane.repaint(m_logPane.getVisibleRect());
        m_table.repaint(m_table.getVisibleRect());
        m_tableScroll.repaint(m_tableScroll.getVisibleRect());
    }

    /**
     * Removes one or more systems.
     */
    public void removeSystems(String[] systemNames) {
        Vector removed = new Vector();

        //For each system name.
        for (int i = 0; i < systemNames.length; i++) {
            //Locate the system.
            int index = Collections.binarySearch(m_systems, systemNames[i]);
            if (index >= 0) {
                //Remove the system.
                removed.addElement(m_systems.elementAt(index));

                m_systems.removeElementAt(index);

                //Notify the table listeners.
                m_tableModel.fireTableRowsDeleted(index, index);
            }
        }

        //Clear the current selection and update the action context.
        m_table.clearSelection();
        prepareActionContext();

        //Close the links of the removed systems, now that the selection and m_systems agree.
        for (int i = 0; i < removed.size(); i++) {
            closeCommLink((SystemRec)removed.elementAt(i));
        }
    }

    /**
     * Adds a message to the log.
     */
    public void logMsg(String msg) {
        m_log.logMsg(msg);
    }

    /**
     * Clears the log.
     */
    public void clearMessages() {
        m_log.clear();
    }

    /**
     * Returns the selected systems.
     */
    public String[] getSelectedSystems() {
        int[] rows = m_table.getSelectedRows();
        String[] systems = new String[rows.length];

        for (int i = 0; i < rows.length; i++) {
            systems[i] = ((SystemRec)m_systems.elementAt(rows[i])).m_systemName;
        }

        return systems;
    }

    /**
     * Returns the users for the specified system.
     */
    public String[] getUsers(String systemName) {
        //Locate the system.
        String[] users = null;

        int index = Collections.binarySearch(m_systems, systemName);

        if (index >= 0) {
            users = ((SystemRec)m_systems.elementAt(index)).getUsers();
        }

        return users;
    }

    /**
     * Adds a user to a system
     *
     * @param systemName system name
     * @param userName user name
     * @param rememberPassword remember password
     */
    public void addUserToSystem(String systemName, String userName, boolean rememberPassword) {
        // Names are normalised before searching because the record comparisons are case sensitive.
        systemName = Util.firstUpper(systemName);
        userName = Util.firstUpper(userName);
        SystemRec sys = null;
        boolean createCommLink = false;

        //Locate the system in the table.
        int index = Collections.binarySearch(m_systems, systemName);
        if (index < 0) {
            //New system so create a record for it.
            index = (index * -1) - 1;

            sys = new SystemRec(systemName, true);
            m_systems.insertElementAt(sys, index);

            //Notify the table listeners.
            m_tableModel.fireTableRowsInserted(index, index);
            createCommLink = sys.m_debug;
        } else {
            //System already exists.
            sys = (SystemRec)m_systems.elementAt(index);
        }

        if (sys != null) {
            //Add the user.
            sys.addUser(userName, rememberPassword);

            //Update the table.
            m_tableModel.fireTableRowsUpdated(index, index);
            m_table.setRowSelectionInterval(index, index);
        }

        // A brand-new system has debug on, so connecting registers its users. An existing system
        // only registers the added user, and only if it is already connected.
        if (createCommLink) {
            //New system so create the comm link.
            createCommLink(sys, true);
        } else {
            //Register the users.
            registerUsers(sys, new String[]{userName});
        }

        //Prepare the action context.
        prepareActionContext();
    }

    /**
     * Removes one or more users from a system.
     */
    public void removeUsersFromSystem(String systemName, String[] userNames) {
        //Locate the system.
        int index = Collections.binarySearch(m_systems, systemName);
        if (index >= 0) {
            SystemRec sys = (SystemRec)m_systems.elementAt(index);

            //Remove the user from the list.
            sys.removeUsers(userNames);
            deregisterUsers(sys, userNames);

            //If this was the last user for the system.
            if (sys.getUserCount() == 0) {
                closeCommLink(sys);
                sys.m_debug = false;
                sys.m_commLink = null;
            }

            //Update the table.
            m_tableModel.fireTableRowsUpdated(index, index);
            m_table.setRowSelectionInterval(index, index);
        }

        //Prepare the action context.
        prepareActionContext();
    }

    /**
     * Sends a request to the specified system.
     */
    private boolean sendRequest(SystemRec sys, Request request) {

        boolean sent = false;

        //Communicate with the system.
        if (sys.m_commLink != null) {
            try {
                // The request is cleaned up only after a send that does not throw; on an exception
                // it is left as it is.
                sent = sys.m_commLink.sendRequest(request);

                //Clean up.
                request.cleanUp();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return sent;
    }

    /**
     * Registers the users for the specified system.
     */
    private void registerUsers(SystemRec sys, String[] userNames) {
        // Registration is skipped while the link is down; attemptConnect registers all users once
        // the status reaches CONNECTED.
        if ((sys.m_commLink != null) && sys.m_commLink.isConnected() && (userNames.length != 0)) {
            sendRequest(sys, new RegisterUsersRequest(userNames));
        }
    }

    /**
     * Deregisters the users for the specified system.
     */
    private void deregisterUsers(SystemRec sys, String[] userNames) {
        if ((sys.m_commLink != null) && sys.m_commLink.isConnected() && (userNames.length != 0)) {
            sendRequest(sys, new DeregisterUsersRequest(userNames));
        }
    }

    /**
     * Clears the context for contributed actions.
     */
    private void clearActionContext() {
        if (m_closing) {
            return;
        }

        m_actionGroup.getAction("strdbg2").setEnabled(false);
        m_actionGroup.getAction("strpasedbg").setEnabled(false);
        m_actionGroup.getAction("rmvsys").setEnabled(false);
        m_actionGroup.getAction("addusr").setEnabled(false);
        m_actionGroup.getAction("rmvusr").setEnabled(false);
    }

    /**
     * Prepares the context for contributed actions.
     */
    private void prepareActionContext() {
        if (m_closing) {
            return;
        }

        int[] rows = m_table.getSelectedRows();
        SystemRec sys = null;

        boolean start = false;
        boolean startPASE = false;
        boolean rmv = false;
        boolean addUsr = false;
        boolean rmvUsr = false;

        m_actionGroup.clearSystemContext();

        if (rows.length > 0) {
            if (rows.length == 1) {
                addUsr = true;

                sys = (SystemRec)m_systems.elementAt(rows[0]);
                if (sys != null) {
                    m_actionGroup.setSystemContext(sys.m_systemName, sys.getUsers());

                    if (sys.m_debug && (sys.m_commLink != null) && sys.m_commLink.isConnected()) {
                        start = true;
                        // PASE debugging is offered only on a connected link whose host version
                        // supports the PASE feature.
                        startPASE = isSupported(DebugContext.PASE, sys.m_commLink.getSystemVersion());
                    }

                    if (sys.m_users.size() > 0) {
                        rmvUsr = true;
                    }
                }
            }
            // Removal is enabled for any selection, while user actions need exactly one row
            // selected.
            rmv = true;
        }

        m_actionGroup.getAction("strdbg2").setEnabled(start);
        m_actionGroup.getAction("strpasedbg").setEnabled(startPASE);
        m_actionGroup.getAction("rmvsys").setEnabled(rmv);
        m_actionGroup.getAction("addusr").setEnabled(addUsr);
        m_actionGroup.getAction("rmvusr").setEnabled(rmvUsr);
    }

    /**
     * Creates the communication link thread for a system.
     */
    private void createCommLink(SystemRec sys, boolean connect) {
        try {
            // The link is built once with the first user, or an empty name when there are none;
            // later calls only start a new connect thread.
            if (sys.m_commLink == null) {
                //Use the first user if not already registered.
                String user = "";

                if (sys.m_users.size() > 0) {
                    user = ((UserRec)sys.m_users.elementAt(0)).m_user;
                }

                sys.m_commLink = new CommLink(this, sys.m_systemName, user, m_portArg, m_inflater);
                sys.m_commLink.addListener(this);
            }

            if (connect) {
                // Connecting runs on its own thread because attemptConnect loops and may run host
                // commands.
                new ConnectThread(sys).start();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Closes a communication link for a system.
     */
    private void closeCommLink(SystemRec sys) {
        if (sys.m_commLink != null) {
            deregisterUsers(sys, sys.getUsers());
            sys.m_commLink.close();
        }
    }

    /**
     * Attempts to connect to the system.
     */
    private boolean attemptConnect(SystemRec sys) {
        boolean connected = false;
        boolean failed = false;
        boolean startedDebug = false;

        // Loops until the link is either connected or definitely failed. AUTH_FAILED falls
        // through without changing either flag, so it retries connect; REFUSED tries to start the
        // server only once, guarded by startedDebug.
        while (!connected && !failed) {
            sys.m_commLink.connect(true);

            switch (sys.m_commLink.getStatus()) {
                // FAILED and CANCELED end the attempt without retrying and also turn off the debug
                // flag, so WatchThread stops reconnecting this system.
                case CommLink.FAILED:
                case CommLink.CANCELED:
                    sys.m_debug = false;
                    failed = true;
                    break;

                case CommLink.CONNECTED:
                    if (sys.getUsers().length == 0) {
                        // A link opened without a registered user records the user it actually
                        // signed on with, so that the user is shown and registered.
                        sys.addUser(Util.firstUpper(sys.m_commLink.getUser()), PasswordSecurity.instance().rememberPassword());
                        m_table.repaint(m_table.getVisibleRect());
                    }
                    registerUsers(sys, sys.getUsers());
                    connected = true;
                    break;

                case CommLink.UNREACHABLE:
                    Object[] args = new Object[]{
                            Util.firstUpper(sys.m_commLink.getSystem())
                    };
                    String msg = MessageFormat.format(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"), args);
                    String title = MRI.get("DBG_ERROR");
                    Util.errorMessage(getJFrame(), title, msg);
                    sys.m_debug = false;
                    failed = true;
                    break;

                case CommLink.REFUSED:
                    //Try to start the debug server once.
                    if (!startedDebug) {
                        try {
                            args = new Object[]{
                                    sys.m_commLink.getSystem()
                            };

                            msg = MessageFormat.format(MRI.get("DBGMGR_STRTCPSVR_FMT"), args);
                            m_log.logMsg(msg);

                            String system = sys.m_commLink.getSystem();
                            String user = sys.m_commLink.getUser();
                            String totp = sys.m_commLink.getTOTP();
                            int securePreference = sys.m_commLink.getSecurePreference();
                            AS400 as400 = Toolbox.instance().getAS400(system, user, totp, securePreference, this);

                            // A null AS400 (sign-on cancelled) ends the attempt as failed, as a
                            // cancelled sign-on at connect does (CANCELED).
                            if (as400 == null) {
                                sys.m_debug = false;
                                failed = true;
                            } else {
                                startedDebug = true;
                                CommandCall cmdCall = new CommandCall(as400);
                                // If starting the server fails, the program call is tried next.
                                // When both return false, failed is set and the cached password is
                                // cleared below. When both calls succeed, the loop reconnects.
                                if (!cmdCall.run("QSYS/STRTCPSVR SERVER(*DBG)")) {
                                    if (!cmdCall.run("QSYS/CALL PGM(QSYS/QTESSTRSVR)")) {
                                        failed = true;
                                    }
                                }
                            }
                        } catch (AS400SecurityException e) {
                            msg = Util.showPasswordError(getJFrame());
                            m_log.logMsg(msg);
                            sys.m_debug = false;
                            failed = true;
                        } catch (Throwable t) {
                            msg = Util.showCommError(getJFrame(), sys.m_commLink.getSystem());
                            m_log.logMsg(msg);
                            sys.m_debug = false;
                            failed = true;
                        }
                    } else {
                        //Break out.
                        sys.m_debug = false;
                        failed = true;
                    }

                    // Clears remembered credentials for this system and user whenever server
                    // start-up fails, so the next attempt prompts again.
                    if (failed) {
                        PasswordSecurity.instance().clear(sys.m_commLink.getSystem(), sys.m_commLink.getUser());
                    }
                    break;

                case CommLink.AUTH_FAILED:
                    //Retry the connection.
                    break;

                default:
                    failed = true;
                    break;
            }
        }

        return connected;
    }

    /**
     * Maps the column index.
     */
    private int mapColIndex(int col) {
        // Maps between logical column ids and view column positions; right-to-left layouts mirror
        // the order, e.g. with 4 columns logical 0 maps to view 3 and logical 3 to view 0. The
        // mapping is its own inverse, so the same function serves both directions.
        return m_isLtoR ? col : COLUMN_COUNT - col - 1;
    }

    /**
     * Respond to window closed events.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            close();
        }
    }

    /**
     * Returns the JFrame for this window.
     */
    public JFrame getJFrame() {
        return this;
    }

    /**
     * Returns the HelpSet ID for this window.
     */
    public int getHelpSetId() {
        return 0;
    }

    /**
     * Returns the target system for this window.
     */
    public String getSystem() {
        return m_actionGroup.getSystem();
    }

    /**
     * Returns the target system version for this window.
     */
    public double getSystemVersion() {
        // Returns 0 when nothing is selected or the selected link is not connected, which fails
        // every isSupported check.
        double version = 0;
        int pos = m_table.getSelectedRow();
        if (pos >= 0) {
            SystemRec sys = (SystemRec)m_systems.elementAt(pos);
            if ((sys.m_commLink != null) && sys.m_commLink.isConnected()) {
                version = sys.m_commLink.getSystemVersion();
            }
        }

        return version;
    }

    /**
     * Determines whether a feature is supported.
     */
    public boolean isSupported(int feature, double version) {
        switch (feature) {
            case DebugContext.PASE:
                // Version numbers are compared as doubles; PASE (used for PASE start) needs
                // at least 5.20002.
                return version >= 5.20002;

            case DebugContext.MEMORY_PANEL:
            case DebugContext.STRDBG_INIT_CMD:
            case DebugContext.STRDBG_OPTIONS:
                // The range excludes 5.20001 itself while allowing the 5.1 levels from 5.10002
                // upward.
                return (version >= 5.10002 && version < 5.20001) || (version >= 5.20002);

            case DebugContext.IO_PANEL:
                return version >= 5.20003;

            case DebugContext.STRDBG_ILE_PASE:
                return version >= 5.30002;

            case DebugContext.DCRPT_KEY:
                return version >= 7.10001;

            case DebugContext.IASP_DEVICE:
                return version >= 7.20001;

        }

        return false;
    }

    /**
     * Returns the user for this window.
     */
    public String getUser() {
        return m_actionGroup.getUser();
    }

    /**
     * Displays a wait cursor.
     */
    public void postClock() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Removes the wait cursor.
     */
    public void retractClock() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Displays a default cursor.
     */
    public void cancelClock() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Returns the active dialog.
     */
    public Dialog getActiveDialog() {
        return m_activeDialog;
    }

    /**
     * Sets the active dialog.
     */
    public void setActiveDialog(Dialog dialog) {
        m_activeDialog = dialog;
    }

    /**
     * Sends a request to the selected system, connecting to it first if needed.
     */
    public boolean sendRequest(Request request) {

        boolean sent = false;
        // Requests go only to a single selected row; with zero or several rows selected, nothing
        // is sent and false is returned.
        if (m_table.getSelectedRowCount() == 1) {
            int pos = m_table.getSelectedRow();
            SystemRec sys = (SystemRec)m_systems.elementAt(pos);

            //If the system is not connected connect it.
            if ((sys.m_commLink == null) || !sys.m_commLink.isConnected() || !sys.m_debug) {
                sys.m_debug = true;
                createCommLink(sys, true);
                prepareActionContext();
                m_table.repaint(m_table.getVisibleRect());
            }

            //Wait up to five seconds for the connection.
            for (int i = 0; i < 5; i++) {
                if (!sys.m_commLink.isConnected()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }

                if (sys.m_commLink.isConnected()) {
                    return sendRequest(sys, request);
                } else if (sys.m_commLink.isFailed()) {
                    //cleanUp the request.
                    request.cleanUp();
                    return sent;
                }
            }
        }
        return sent;
    }

    /**
     * Comm link status changed.
     */
    public void commLinkStatusChanged(CommLinkEvent event) {
        if (m_closing) {
            return;
        }
        m_table.repaint(m_table.getVisibleRect());

        //Log the event information.
        CommLink commLink = (CommLink)event.getSource();

        switch (event.getType()) {

            case CommLinkEvent.CONNECTING: {
                Object[] args = new Object[]{
                        Util.lower(commLink.getSystem()), commLink.getIp()
                };
                String msg = MessageFormat.format(MRI.get("DBG_CONNECTING_FMT"), args);
                m_log.logMsg(msg);
            }
            break;

            case CommLinkEvent.CONNECTED: {
                Object[] args = new Object[]{
                        Util.lower(commLink.getSystem()), commLink.getIp(), String.valueOf(commLink.getPort())
                };
                String msg = MessageFormat.format(MRI.get("DBG_CONNECTED_PORT_FMT"), args);
                m_log.logMsg(msg);
                if (!commLink.isSecured()) {
                    msg = MRI.get("DBG_NOT_SECURE_CONNECTION");
                    m_log.logMsg(msg);
                }
            }
            break;

            case CommLinkEvent.DROPPED: {
                Object[] args = new Object[]{
                        Util.lower(commLink.getSystem())
                };
                String msg = MessageFormat.format(MRI.get("DBG_DROPPED_CONNECTION_FMT"), args);
                m_log.logMsg(msg);
            }
            break;

            case CommLinkEvent.FAILED: {
                Object[] args = new Object[]{
                        Util.lower(commLink.getSystem())
                };
                String msg = MessageFormat.format(MRI.get("DBG_COMMUNICATION_ERROR_FMT"), args);
                m_log.logMsg(msg);
            }
            break;

            case CommLinkEvent.AUTH_FAILED: {
                String msg = MRI.get("DBG_PASSWORD_ERROR");
                m_log.logMsg(msg);
            }
            break;
        }

        prepareActionContext();
    }

    /**
     * Comm link packet received.
     */
    public void commLinkPacket(CommLinkEvent event) {
        Packet packet = event.getPacket();
        if (packet != null) {
            // Packets arrive on the comm link thread; each packet is a Runnable and is handed to
            // the Swing event thread to run.
            SwingUtilities.invokeLater(packet);
        }
    }

    /**
     * Fires when the look and feel changes.
     */
    public void lookAndFeelChanged(LAFEvent event) {
        lookAndFeelModifications();
    }

    /**
     * Handles popup menu triggers.
     */
    private boolean handlePopupMenu(MouseEvent event) {
        boolean consumed = false;
        if (event.isPopupTrigger()) {
            Component comp = (Component)event.getSource();

            // Right-clicking an unselected row selects it first, and the selection listener then
            // prepares the actions. Clicking outside any row disables the per-system actions
            // before the menu is shown.
            if (comp == m_table) {
                int row = m_table.rowAtPoint(event.getPoint());

                if (row >= 0) {
                    if (m_table.isRowSelected(row)) {
                        prepareActionContext();
                    } else {
                        m_table.setRowSelectionInterval(row, row);
                    }
                } else {
                    clearActionContext();
                }
            } else {
                clearActionContext();
            }

            m_contextMenu.show(comp, event.getX(), event.getY());
            consumed = true;
        } else {
            prepareActionContext();
        }

        return consumed;
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent event) {
        handlePopupMenu(event);
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent event) {
        handlePopupMenu(event);
    }

    /**
     * Invoked when the mouse has been clicked on a component.
     */
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent event) {
        // Delete is registered for the whole window but acts only while the table has focus and
        // removing systems is enabled.
        if (event.getActionCommand().equals(DELETE) && m_table.hasFocus()) {
            Action action = m_actionGroup.getAction("rmvsys");
            if (action.isEnabled()) {
                action.run();
            }
        }
    }

    /**
     * Invoked on table selection changes.
     */
    public void valueChanged(ListSelectionEvent event) {
        prepareActionContext();
    }

    /**
     * Invoked on tab pane changes.
     */
    public void stateChanged(ChangeEvent event) {
        if (m_tabPane.getSelectedComponent() == m_splitPane) {
            setJMenuBar(m_menuBar);

            // When the main tab is re-selected, the first toolbar in the content pane is replaced
            // with this frame's toolbar, as the other tab may have installed its own.
            Component[] comps = m_contentPane.getComponents();
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof JToolBar) {
                    m_contentPane.remove(i);
                    m_contentPane.add(m_toolBar, BorderLayout.NORTH);
                    break;
                }
            }
        }
    }

    /**
     * User Record
     */
    private class UserRec implements Comparable {

        /**
         * The user.
         */
        public String m_user = "";

        /**
         * Remember the password.
         */
        public boolean m_rememberPassword;

        /**
         * Constructs a user record.
         */
        public UserRec(String user, boolean rememberPassword) {
            m_user = user;
            m_rememberPassword = rememberPassword;
        }

        /**
         * Compares this user to the specified user by name. The argument can either be a String or a UserRec.
         */
        public int compareTo(Object obj) {
            // Accepts a String so the user list can be searched by bare name; the comparison is
            // case sensitive.
            int result;
            if (obj instanceof String) {
                result = m_user.compareTo((String)obj);
            } else {
                result = m_user.compareTo(((UserRec)obj).m_user);
            }
            return result;
        }
    }

    /**
     * System record for the table.
     */
    private class SystemRec implements Comparable {

        /**
         * The system name.
         */
        public String m_systemName = "";

        /**
         * The comm link.
         */
        public CommLink m_commLink = null;

        /**
         * Whether debugging is enabled for the system.
         */
        public boolean m_debug = false;

        /**
         * The list of users.
         */
        public Vector m_users = null;

        /**
         * The user string.
         */
        public String m_userStr = "";

        /**
         * The label.
         */
        public JLabel m_label = null;

        /**
         * Constructs a system record.
         */
        public SystemRec(String systemName, boolean debug) {
            m_systemName = systemName;
            m_debug = debug;
            m_users = new Vector();
            m_label = new JLabel();
        }

        /**
         * Constructs a system record from a cache file.
         */
        public SystemRec(DebugFile df) throws IOException {
            m_label = new JLabel();
            m_systemName = df.readString();
            m_debug = df.readBoolean();

            int count = df.readInt();

            m_users = new Vector();
            for (int i = 0; i < count; i++) {
                String user = df.readString();
                boolean rememberPassword = df.readBoolean();
                UserRec ur = new UserRec(user, rememberPassword);
                m_users.addElement(ur);
                // The user string is rebuilt for every user read, so it is complete once the loop
                // ends; sorting afterwards does not regenerate it, so it keeps the order from the
                // file.
                genUserStr();
            }

            //Sort the user list.
            Collections.sort(m_users);
        }

        /**
         * Write out the system information.
         */
        public void write(DebugFile df) throws IOException {
            df.writeString(m_systemName);
            df.writeBoolean(m_debug);
            int count = m_users.size();
            df.writeInt(count);
            for (int i = 0; i < count; i++) {
                UserRec rec = (UserRec)m_users.elementAt(i);
                df.writeString(rec.m_user);
                df.writeBoolean(rec.m_rememberPassword);
            }
        }

        /**
         * Returns the user count.
         */
        public int getUserCount() {
            return m_users.size();
        }

        /**
         * Returns the users.
         */
        public String[] getUsers() {
            int count = m_users.size();
            String[] users = new String[count];

            for (int i = 0; i < count; i++) {
                users[i] = ((UserRec)m_users.elementAt(i)).m_user;
            }
            return users;
        }

        /**
         * Adds a user if it is not already one of the registered users.
         */
        public void addUser(String userName, boolean rememberPassword) {
            int index = Collections.binarySearch(m_users, userName);
            if (index < 0) {
                // Same insertion-point conversion as for systems; it keeps m_users sorted by name
                // so binarySearch with a String key stays valid.
                m_users.insertElementAt(new UserRec(userName, rememberPassword), (index * -1) - 1);
                genUserStr();
            }
        }

        /**
         * Removes users from the list of registered users.
         */
        public void removeUsers(String[] userNames) {
            for (int i = 0; i < userNames.length; i++) {
                int index = Collections.binarySearch(m_users, userNames[i]);
                if (index >= 0) {
                    m_users.removeElementAt(index);
                }
            }
            genUserStr();
        }

        /**
         * Builds the user list.
         */
        public void genUserStr() {
            StringBuffer buf = new StringBuffer(50);
            int count = m_users.size();

            for (int i = 0; i < count; i++) {
                UserRec rec = (UserRec)m_users.elementAt(i);
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(rec.m_user);
            }

            m_userStr = buf.toString();
        }

        /**
         * Compares this system to the specified system by name. The argument can either be a String or a SystemRec.
         */
        public int compareTo(Object obj) {
            // Accepts a String so Collections.binarySearch can be called with a bare system name.
            // The comparison is case sensitive, so callers normalise names with Util.firstUpper
            // before inserting.
            int result;

            if (obj instanceof String) {
                result = m_systemName.compareTo((String)obj);
            } else {
                result = m_systemName.compareTo(((SystemRec)obj).m_systemName);
            }

            return result;
        }
    }

    /**
     * A Connection thread so that we can continue to receive other keystrokes.
     */
    private class ConnectThread extends Thread {

        /**
         * The system.
         */
        private SystemRec m_sys = null;

        /**
         * Constructs a connect thread.
         */
        public ConnectThread(SystemRec sys) {
            m_sys = sys;
        }

        /**
         * Attempts to connect to the system.
         */
        public void run() {
            if (m_sys != null) {
                attemptConnect(m_sys);
            }
        }
    }

    /**
     * Thread which periodically reconnects systems marked for debug.
     */
    private class WatchThread extends Thread {

        /**
         * The sleep time.
         */
        private int m_sleepTime = m_watchInterval * 60 * 1000;

        /**
         * Whether the watch thread should stop.
         */
        private boolean m_halt = false;

        /**
         * Responsible to halt the watch thread.
         */
        public void halt() {
            m_halt = true;
        }

        /**
         * Reconnects systems marked for debug that are not connected.
         */
        public void run() {
            // m_halt is not volatile; close also interrupts the thread so that a sleeping loop
            // wakes up and rechecks the flag.
            while (!m_halt) {
                // The size is read once per pass, so rows removed on the event thread during a
                // pass can make elementAt go out of range.
                int count = m_systems.size();
                for (int i = 0; i < count; i++) {
                    SystemRec rec = (SystemRec)m_systems.elementAt(i);
                    if (rec.m_debug) {
                        if (rec.m_commLink == null) {
                            createCommLink(rec, true);
                        } else if (!rec.m_commLink.isConnected() && !rec.m_commLink.isConnecting()) {
                            createCommLink(rec, true);
                        }
                    }
                }

                try {
                    sleep(m_sleepTime);
                } catch (InterruptedException ie) {
                    //Ignore any interruptions.
                }
            }
        }
    }

    /**
     * Extension of a JTable so we can provide cell renderers for individual columns.
     */
    private class Tbl extends JTable {

        /**
         * The default table cell renderer.
         */
        private DefaultTableCellRenderer m_renderer;

        /**
         * The connecting icon.
         */
        private ImageIcon m_connectingIcon;

        /**
         * The connected icon.
         */
        private ImageIcon m_connectedIcon;

        /**
         * The disconnected icon.
         */
        private ImageIcon m_disconnectedIcon;

        /**
         * The failed icon.
         */
        private ImageIcon m_failedIcon;

        /**
         * Constructs a Tbl.
         */
        public Tbl(AbstractTableModel model) {
            super(model);
            Util.setAccessible(this, MRI.get("DBGMGR_LIST_DESCRIPTION"));

            m_renderer = new DefaultTableCellRenderer();
            m_renderer.setIconTextGap(10);

            m_connectingIcon = MRI.getIcon(2, CONNECTING_GIF);
            m_connectedIcon = MRI.getIcon(2, CONNECTED_GIF);
            m_disconnectedIcon = MRI.getIcon(2, DISCONNECTED_GIF);
            m_failedIcon = MRI.getIcon(2, FAILED_GIF);

            m_connectingIcon.setDescription(MRI.get("DBGMGR_CONNECTING"));
            m_connectedIcon.setDescription(MRI.get("DBGMGR_READY"));
            m_disconnectedIcon.setDescription(MRI.get("DBGMGR_DISCONNECTED"));
            m_failedIcon.setDescription(MRI.get("DBGMGR_FAILED"));
        }

        /**
         * Returns the cell renderer.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            // m_renderer is shared across rows and its icon is reset on every call; unrecognised
            // statuses keep the icon from the previous row rendered.
            if (m_columns[column] == COLUMN_STATUS) {
                SystemRec rec = (SystemRec)m_systems.elementAt(row);
                if (rec.m_commLink != null) {
                    switch (rec.m_commLink.getStatus()) {
                        case CommLink.CONNECTING:
                            m_renderer.setIcon(m_connectingIcon);
                            break;

                        case CommLink.CONNECTED:
                            m_renderer.setIcon(m_connectedIcon);
                            break;

                        case CommLink.CLOSED:
                        case CommLink.CLOSING:
                        case CommLink.CANCELED:
                            m_renderer.setIcon(m_disconnectedIcon);
                            break;

                        case CommLink.FAILED:
                        case CommLink.DROPPED:
                        case CommLink.PORT_NOT_MAPPED:
                            m_renderer.setIcon(m_failedIcon);
                            break;

                        default:
                            break;
                    }
                } else {
                    m_renderer.setIcon(m_disconnectedIcon);
                }
                return m_renderer;
            } else {
                return super.getCellRenderer(row, column);
            }
        }
    }

    /**
     * The table model.
     */
    private class TblModel extends AbstractTableModel {

        /**
         * The number of columns in the table.
         */
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        /**
         * The number of rows in the table.
         */
        public int getRowCount() {
            return m_systems.size();
        }

        /**
         * Returns the name of a column.
         */
        public String getColumnName(int colIndex) {
            switch (m_columns[colIndex]) {
                case COLUMN_DEBUG:
                    return MRI.get("DBGMGR_DEBUG");
                case COLUMN_SYSTEM:
                    return MRI.get("DBGMGR_SYSTEM");
                case COLUMN_USERS:
                    return MRI.get("DBGMGR_USER");
                case COLUMN_STATUS:
                    return MRI.get("DBGMGR_STATUS");
                default:
                    return " ";
            }
        }

        /**
         * The table value at a specified location.
         */
        public Object getValueAt(int row, int column) {
            SystemRec rec = (SystemRec)m_systems.elementAt(row);
            Object value = null;
            switch (m_columns[column]) {
                case COLUMN_DEBUG:
                    value = new Boolean(rec.m_debug);
                    break;

                case COLUMN_SYSTEM:
                    value = Util.lower(rec.m_systemName);
                    break;

                case COLUMN_USERS:
                    value = Util.upper(rec.m_userStr);
                    break;

                case COLUMN_STATUS:
                    if (rec.m_commLink != null) {
                        switch (rec.m_commLink.getStatus()) {

                            case CommLink.CONNECTING:
                                value = MRI.get("DBGMGR_CONNECTING");
                                break;

                            case CommLink.CONNECTED:
                                String ready = MRI.get("DBGMGR_READY");
                                if (rec.m_commLink.isSecured()) {
                                    value = ready + " - " + MRI.get("DBG_SECURE");
                                } else {
                                    value = ready + " - " + MRI.get("DBG_NOT_SECURE");
                                }
                                break;

                            // Failure text is shown only while debug is on; after a user turns
                            // debug off, the failed link shows as blank.
                            case CommLink.FAILED:
                            case CommLink.DROPPED:
                                if (rec.m_debug) {
                                    value = MRI.get("DBGMGR_FAILED");
                                } else {
                                    value = "";
                                }
                                break;

                            case CommLink.CLOSED:
                            case CommLink.CANCELED:
                                value = "";
                                break;

                            case CommLink.CLOSING:
                                value = MRI.get("DBGMGR_DISCONNECTING");
                                break;

                            case CommLink.PORT_NOT_MAPPED:
                                value = MRI.get("DBGMGR_PORT_NOT_MAPPED");
                                // Rendering this status also updates the record's label text, so
                                // getValueAt has a side effect for PORT_NOT_MAPPED.
                                rec.m_label.setText(MRI.get("DBGMGR_PORT_NOT_MAPPED"));
                                break;

                            default:
                                break;
                        }
                    } else {
                        value = "";
                    }
                    break;
            }

            return value;
        }

        /**
         * Sets the table value at a specified location.
         */
        public void setValueAt(Object value, int row, int column) {
            // Only the debug column is editable (see isCellEditable); toggling it opens or closes
            // the link, and does nothing if the value is unchanged.
            if (m_columns[column] == COLUMN_DEBUG) {
                //Update the debug flag.
                //Create or close the comm link.
                SystemRec rec = (SystemRec)m_systems.elementAt(row);
                boolean enabled = ((Boolean)value).booleanValue();
                // The link object is kept on close, so re-enabling reuses it in createCommLink.
                if (rec.m_debug != enabled) {
                    rec.m_debug = enabled;
                    if (rec.m_debug) {
                        createCommLink(rec, true);
                    } else {
                        closeCommLink(rec);
                    }
                    prepareActionContext();
                    m_table.repaint(m_table.getVisibleRect());
                }
            }
        }

        /**
         * Returns the column class.
         */
        public Class getColumnClass(int column) {
            switch (m_columns[column]) {
                case COLUMN_DEBUG:
                    return Boolean.class;

                case COLUMN_SYSTEM:
                case COLUMN_USERS:
                case COLUMN_STATUS:
                    return String.class;

                default:
                    return String.class;
            }
        }

        /**
         * Determines whether the cell is editable.
         */
        public boolean isCellEditable(int row, int column) {
            return m_columns[column] == COLUMN_DEBUG;
        }
    }

    /**
     * The Log text.
     */
    private class LogText extends JTextArea implements Runnable {

        /**
         * The log messages.
         */
        private ArrayList m_msgs;

        /**
         * The font height.
         */
        private int m_fontHeight;

        /**
         * The date formatter.
         */
        private DateFormat m_dateFmt;

        /**
         * Constructs the log text.
         */
        public LogText() {
            setEditable(false);
            m_msgs = new ArrayList();
            m_fontHeight = getFontMetrics(getFont()).getHeight();
            m_dateFmt = DateFormat.getInstance();
            Util.setAccessible(this, MRI.get("DBGMGR_MESSAGES_DESCRIPTION"));
        }

        /**
         * Clears the text.
         */
        public void clear() {
            setText("");
        }

        /**
         * Logs a message.
         */
        public void logMsg(String msg) {
            // Messages are queued under the class lock because logMsg is called from connect and
            // watch threads, while run executes on the event thread.
            synchronized (DebugManager.class) {
                m_msgs.add(msg);
                SwingUtilities.invokeLater(this);
            }
        }

        /**
         * Adds a message to the log.
         */
        public void run() {
            String msg = null;

            synchronized (DebugManager.class) {
                // Each invokeLater pairs with exactly one queued message, so the queue is never
                // empty when this runs.
                msg = (String)m_msgs.get(0);
                m_msgs.remove(0);
            }

            //Append the message to the console.
            append("<" + m_dateFmt.format(new Date()) + "> ");

            // Adds a newline only when one is missing, so each entry ends up on its own line.
            if (msg.endsWith("\n")) {
                append(msg);
            } else {
                append(msg + '\n');
            }

            //Scroll to the bottom of the messages.
            Rectangle bounds = getVisibleRect();
            // Targets the line after the last one, e.g. 10 lines at 16 px in a 64 px view gives y
            // = 11*16-64 = 112; no scroll happens while the text fits.
            bounds.y = (getLineCount() + 1) * m_fontHeight - bounds.height;

            if (bounds.y > 0) {
                scrollRectToVisible(bounds);
            }
        }

        /**
         * Reports that this component does not manage focus.
         */
        public boolean isManagingFocus() {
            return false;
        }
    }

    /**
     * Main for the debug manager.
     */
    public static void main(String[] args) {
        DebugManager dm = DebugManager.instance();
        dm.loadConfig();
        dm.parseArgs(args);
        dm.pack();
        dm.setVisible(true);
        dm.init();
    }
}
