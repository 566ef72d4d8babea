/*
 * Starts a PASE debug session for the system and user chosen in the debug manager. run takes the
 * system and users from the action group, narrows them to one user and shows a
 * UnixStartDebugDialog backed by the PASE settings manager. On confirmation it refreshes the
 * manager, posts the communication clock, logs a status message and queues a DebuggerInvoker. The
 * invoker builds option/value argument pairs from the dialog and calls
 * PaseDebugContext.createPaseDebugger. It retracts the clock after that call returns.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;
import com.ibm.iseries.pase.PaseDebugContext;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/*
 * Action for "Start PASE Debug Session" menu item.
 */
public class DebugManagerStartPaseDebugAction
extends Action
{

    public static final String             KEY = "strpasedbg"; //$NON-NLS-1$

    public static final String             GIF = "/com/ibm/iseries/debugmanager/dbg074.gif"; //$NON-NLS-1$

    public DebugManagerStartPaseDebugAction()
    {
        super(KEY, MRI.get("DBG_START_PASE_DEBUG_MENU"), //$NON-NLS-1$
              MRI.getIcon(0, GIF), KeyEvent.VK_F5, 0,
              false);
    }

    public void run()
    {
        // Retrieve the current system and user selection
        DebugManager parent = DebugManager.instance();
        PickFromListDialog dlg;
        String system = parent.getActionGroup().m_system;
        // If either value is null, no usable selection exists and the action returns before any
        // dialog opens.
        String[] userIDs = parent.getActionGroup().m_users;

        // Only run if a system and its users are selected
        if ((system == null) || (userIDs == null))
            return;

        // Determine which user was selected
        String userID = ""; //$NON-NLS-1$

        // Several users bring up a single-select pick list whose choice is stored back with
        // setUser. One user is taken directly. An empty array leaves userID as the empty string.
        if (userIDs.length > 1)
        {
            // Prompt for which user to debug against
            dlg = new PickFromListDialog(parent, 
                                         MRI.get("DBGMGR_SELECT_USER_DIALOG_TITLE"), //$NON-NLS-1$
                                         MRI.get("DBGMGR_SELECT_PASE_USER_LABEL"), MRI.get("DBG_OK"), //$NON-NLS-1$ //$NON-NLS-2$
                                         null, userIDs, 0);
            dlg.setSingleSelect();
            dlg.display(parent);

            if (dlg.wasCanceled())
                return;
            else
            {
                userID = userIDs[dlg.getSelectedIndex()];
                parent.getActionGroup().setUser(userID);
            }
        }
        else if (userIDs.length > 0)
            userID = userIDs[0];

        // Display the dialog used to gather start debug information
        String label =  getName();
        // The dialog title reuses the action's name without a trailing "..."; for example
        // "Start..." becomes "Start", and a name without that suffix is used unchanged.
        if (label.endsWith("...")) //$NON-NLS-1$
        {
            label = label.substring(0, label.length()-3);
        }
        // Unlike the ILE action, this dialog gets its settings manager from
        // SettingsManager.instance(SettingsManager.PASE) instead of the manager's own, and it
        // receives no stored program type.
        UnixStartDebugDialog pdlg = 
            new UnixStartDebugDialog(parent, SettingsManager.instance(SettingsManager.PASE), label, system, userID, "dbgstrpasedbg"); //$NON-NLS-1$
        pdlg.display(parent);

        // Execute successful start action
        if (!pdlg.wasCanceled())
        {
            // Refresh Debug Manager
            parent.refresh();

            // Start communication clock
            parent.postClock();

            // Log to status
            parent.logMsg(MRI.get("DBGMGR_STARTING_PASE_DEBUGGER")); //$NON-NLS-1$

            // Start debug session object
            SwingUtilities.invokeLater(new DebuggerInvoker(pdlg, system, userID));
        }

    }

    // Runnable that starts the PASE debugger
    private class DebuggerInvoker
    implements Runnable
    {
        // Data members
        private UnixStartDebugDialog m_dialog = null;
        /**
         * Captured when the invoker is queued, so later selection changes in the action group do
         * not reach this session.
         */
        private String               m_system = null;
        private String               m_user   = null;

        // Constructor
        public DebuggerInvoker(UnixStartDebugDialog dialog,
                               String system,
                               String user)
        {
            m_dialog = dialog;
            m_system = system;
            m_user   = user;
        }

        /**
         * Runs later on the Swing event thread, after the dialog has closed; the dialog is kept
         * only so its getters can be read here.
         */
        public void run()
        {
            // Query the dialog for needed parameters
        	int mProc       = m_dialog.getMultiProc();
        	int options     = m_dialog.getOptionsMask();
        	String pgmPath  = m_dialog.getPgmPath();
            String pgmParms = m_dialog.getPgmParms();
            String pid      = m_dialog.getPid();
            String libPath  = m_dialog.getLibPath();
            String envVars  = m_dialog.getEnvVars();
            String srcPath  = m_dialog.getHostSourcePath();
            String cltPath  = m_dialog.getClientSourcePath();
            String command  = m_dialog.getCommand();
            
            // Prepare the debugger command arguments
            int arrayLen = 10;

            // arrayLen starts at 10 for the five pairs that are always written: -m, -o, -system,
            // -user and -pid, the last one even when pid is empty. Each nonempty optional value
            // adds 2; for example, a program path with parameters gives 10 + 2 + 2 = 14. These
            // tests must match the append blocks below, or slots stay null or the writes run past
            // the end of the array.
            if (libPath.length() > 0)
                arrayLen += 2;
            if (envVars.length() > 0)
                arrayLen += 2;
            if (srcPath.length() > 0)
                arrayLen += 2;
            if (cltPath.length() > 0)
                arrayLen += 2;
            if (command.length() > 0)
                arrayLen += 2;
            if (pgmPath.length() > 0)
                arrayLen += 2;
            if (pgmParms.length() > 0)
                arrayLen += 2;

            String[] args = new String[arrayLen];

            int index = 0;
            
            args[index++] = "-m"; //$NON-NLS-1$
            // The multiprocess value and options mask are ints and are passed as decimal strings;
            // for example, 3 becomes "3".
            args[index++] = String.valueOf(mProc);
            args[index++] = "-o"; //$NON-NLS-1$
            args[index++] = String.valueOf(options);
            args[index++] = "-system"; //$NON-NLS-1$
            args[index++] = m_system;
            args[index++] = "-user"; //$NON-NLS-1$
            args[index++] = m_user;
            args[index++] = "-pid"; //$NON-NLS-1$
            args[index++] = pid;
            if (libPath.length() > 0)
            {
                args[index++] = "-libpath"; //$NON-NLS-1$
                args[index++] = libPath;
            }
            if (envVars.length() > 0)
            {
                args[index++] = "-env"; //$NON-NLS-1$
                args[index++] = envVars;
            }
            if (srcPath.length() > 0)
            {
                args[index++] = "-sourcepath"; //$NON-NLS-1$
                args[index++] = srcPath;
            }
            if (cltPath.length() > 0)
            {
                args[index++] = "-clientsourcepath"; //$NON-NLS-1$
                args[index++] = cltPath;
            }
            if (command.length() > 0)
            {
                args[index++] = "-command"; //$NON-NLS-1$
                args[index++] = command;
            }
            // Here the program path and its parameters are the last two pairs, after -command. The
            // ILE action instead writes its -p pair before -command.
            if (pgmPath.length() > 0)
            {
                args[index++] = "-program"; //$NON-NLS-1$
                args[index++] = pgmPath;
            }
            if (pgmParms.length() > 0)
            {
                args[index++] = "-parms"; //$NON-NLS-1$
                args[index++] = pgmParms;
            }
             
            // Call static method to invoke the PASE debugger
            PaseDebugContext.createPaseDebugger(args);

            // Stop communication clock
            DebugManager.instance().retractClock();
        }
    }

}
