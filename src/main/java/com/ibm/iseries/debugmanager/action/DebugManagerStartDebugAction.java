/*
 * Starts an ILE debug session for the system and user chosen in the debug manager. run takes the
 * system and users from the manager's action group, narrows them to one user and shows a
 * StartDebugDialog. On confirmation it refreshes the manager, posts the communication clock, logs
 * a status message and queues a DebuggerInvoker. The invoker later reads the dialog's values and
 * turns them into option/value argument pairs for IleDebugContext.createIleDebugger. It retracts
 * the clock after that call returns.
 */
package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.packet.SourceViewPacket;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/*
 * Action for "Start Debug Session" menu item.
 */
public class DebugManagerStartDebugAction
extends Action
implements DebugConstants
{

    public static final String             KEY = "strdbg2"; //$NON-NLS-1$

    public static final String             GIF = "/com/ibm/iseries/debug/dbg031.gif"; //$NON-NLS-1$

    public DebugManagerStartDebugAction()
    {
        super (KEY,  MRI.get("DBGMGR_START_DEBUG_MENU"),//$NON-NLS-1$
                MRI.getIcon(0, GIF), KeyEvent.VK_F4, 0,false);
    }

    public void run()
    {
        DebugManager parent = DebugManager.instance();
        PickFromListDialog dlg;
        // Both values come from the action group's current selection. If either is null, nothing
        // usable is selected and the action returns without showing anything.
        String system = parent.getActionGroup().m_system;
        String[] userIDs = parent.getActionGroup().m_users;

        // Only run if a system and its users are selected
        if ((system == null) || (userIDs == null))
            return;

        // Reset the elapsed time values
        SourceViewPacket.initTimes();

        // Determine which user was selected
        String userID = ""; //$NON-NLS-1$
        // Several users bring up a single-select pick list, and the choice is written back to the
        // action group with setUser. Exactly one user is used directly. An empty array leaves
        // userID as the empty string and still opens the start dialog.
        if (userIDs.length > 1)
        {
            // Prompt for which user to debug against
            dlg = new PickFromListDialog(parent, 
                                         MRI.get("DBGMGR_SELECT_USER_DIALOG_TITLE"), //$NON-NLS-1$
                                         MRI.get("DBGMGR_SELECT_USER_LABEL"), MRI.get("DBG_OK"), //$NON-NLS-1$ //$NON-NLS-2$
                                         null, userIDs, 0);
            dlg.setSingleSelect();
            dlg.display(parent);

            if (dlg.wasCanceled())
                return;
            else
            {
                // getSelectedIndex indexes into the same userIDs array that was handed to the
                // dialog, so both must keep the same order.
                userID = userIDs[dlg.getSelectedIndex()];
                parent.getActionGroup().setUser(userID);
            }
        }
        else if (userIDs.length > 0)
            userID = userIDs[0];

        // Display the dialog used to gather start debug information
        int strdbgPgmType = parent.getUserConfig().getInt("strdbgPgmType", 0); //$NON-NLS-1$
        // The program type stored under "strdbgPgmType" in the user configuration, or 0 as the
        // fallback given to getInt, is passed in as the dialog's starting type.
        StartDebugDialog strDlg = new StartDebugDialog(parent, parent.getSettingsManager(), strdbgPgmType, 
                                                       system, userID, "dbgstrdbg"); //$NON-NLS-1$
        strDlg.display(parent);

        // Execute successful start action
        if (!strDlg.wasCanceled())
        {
            // Refresh Debug Manager
            parent.refresh();

            // Start communication clock
            parent.postClock();

            // Log to status
            parent.logMsg(MRI.get("DBGMGR_STARTING_DEBUGGER")); //$NON-NLS-1$

            // Start debug session object
            SwingUtilities.invokeLater(new DebuggerInvoker(strDlg, system, userID));
        }
    }

    // Runnable that starts the ILE debugger
    private class DebuggerInvoker
    implements Runnable
    {
        // Data members
        private StartDebugDialog m_dialog = null;
        /**
         * Captured when the invoker is queued, so later changes to the action group's selection do
         * not affect the session being started.
         */
        private String           m_system = null;
        private String           m_user   = null;

        // Constructor
        public DebuggerInvoker(StartDebugDialog dialog,
                               String system,
                               String user)
        {
            m_dialog = dialog;
            m_system = system;
            m_user   = user;
        }

        /**
         * Runs on the Swing event thread some time after the action's run has queued it, so the
         * status message and refresh are already issued. The dialog is closed by then and is kept
         * only for its getter values.
         */
        public void run()
        {
            // Query dialog for needed parameters
            String lib = m_dialog.getPgmLibrary();
            String pgm = m_dialog.getPgmName();
            int    pgmType  = m_dialog.getPgmType();
            String pgmArgs    = m_dialog.getPgmParms();
            String command    = m_dialog.getCommand();
            String job        = m_dialog.getJobId();
            String classPath  = m_dialog.getClassPath();
            String srcPath    = m_dialog.getHostSourcePath();
            String clientPath = m_dialog.getClientSourcePath();
            String key        = m_dialog.getDcrptKey();
            String iaspName   = m_dialog.getIASPName();

            // Prepare the debugger command arguments
            int arrayLen = 4;
            String pgmPath = ""; //$NON-NLS-1$
            // A program path is built only when a library or a program name was given. With both
            // empty, pgmPath stays empty and no -p pair is added.
            if ((lib.length() > 0) || (pgm.length() > 0))
            {
                pgmPath = PgmDescriptor.getPgmPath(lib, pgm, pgmType);
            }

            // arrayLen starts at 4 for the fixed -s and -u pairs and grows by 2 for each nonempty
            // optional value. These tests must match the append blocks below, or the array keeps
            // null slots or the writes throw ArrayIndexOutOfBoundsException. Example: with only a
            // job and program parameters the array has 4 + 2 + 2 = 8 entries.
            if (job.length() > 0)
                arrayLen += 2;
            if (pgmPath.length() > 0)
                arrayLen += 2;
            if (command.length() > 0)
                arrayLen += 2;
            if (classPath.length() > 0)
                arrayLen += 2;
            if (srcPath.length() > 0)
                arrayLen += 2;
            if (clientPath.length() > 0)
                arrayLen += 2;
            if (pgmArgs.length() > 0)
                arrayLen += 2;
            if (key.length() > 0)
                arrayLen += 2;
            if (iaspName.length() > 0) 
                arrayLen += 2;

            String[] args = new String[arrayLen];
 

            int index = 0;
            // The -s and -u pairs are always written first, even when userID is the empty string
            // from an empty user list.
            args[index++] = "-s"; //$NON-NLS-1$
            args[index++] = m_system;
            args[index++] = "-u"; //$NON-NLS-1$
            args[index++] = m_user;
            if (job.length() > 0)
            {
                args[index++] = "-j"; //$NON-NLS-1$
                args[index++] = job;
            }
            if (pgmPath.length() > 0)
            {
                args[index++] = "-p"; //$NON-NLS-1$
                args[index++] = pgmPath;
            }
            if (command.length() > 0)
            {
                args[index++] = "-command"; //$NON-NLS-1$
                args[index++] = command;
            }
            if (classPath.length() > 0)
            {
                args[index++] = "-c"; //$NON-NLS-1$
                args[index++] = classPath;
            }
            if (srcPath.length() > 0)
            {
                args[index++] = "-sourcepath"; //$NON-NLS-1$
                args[index++] = srcPath;
            }
            if (clientPath.length() > 0)
            {
                args[index++] = "-clientsourcepath"; //$NON-NLS-1$
                args[index++] = clientPath;
            }
            if (key.length() > 0)
            {
                args[index++] = "-key"; //$NON-NLS-1$
                args[index++] = key;
            }
            if (iaspName.length() > 0)
            {
                args[index++] = "-iaspname"; //$NON-NLS-1$
                args[index++] = iaspName;
            }
            // -parms last: the debugger takes all the arguments after it as the parameters
            if (pgmArgs.length() > 0)
            {
                args[index++] = "-parms"; //$NON-NLS-1$
                args[index++] = pgmArgs;
            }

            // Call static method to invoke the ILE debugger
           IleDebugContext.createIleDebugger(args);

            // Stop communication clock
            DebugManager.instance().retractClock();
        }
    }

}
