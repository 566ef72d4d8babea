package com.ibm.iseries.debugmanager.action;

import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.Settings;

/**
 * Defines the action group for the Debug Manager, and holds the system selected in its table
 * together with that system's users.
 */
public class DebugManagerActionGroup
extends ActionGroup
{
    /**
     * Selected system; null means no single system is selected.
     */
    public String m_system = null;

    /**
     * Users of the selected system; null when no system is selected.
     */
    public String[] m_users = null;

    /**
     * User to work with on the selected system.
     */
    private String m_user = null;

    /**
     * Constructor.
     *
     * @param userCfg The user configuration
     */
    public DebugManagerActionGroup(Settings userCfg)
    {
        // The user configuration is handed to ActionGroup.
        super(userCfg);

        // Add the actions
        putAction(new DebugManagerAboutAction());
        putAction(new DebugManagerAddSysAction());
        putAction(new DebugManagerAddUserAction());
        putAction(new DebugManagerClearMsgsAction());
        putAction(new DebugManagerCloseAction());
        putAction(new DebugManagerHelpAction());
        putAction(new DebugManagerPreferencesAction());
        putAction(new DebugManagerRmvSysAction());
        putAction(new DebugManagerRmvUserAction());
        putAction(new DebugManagerStartDebugAction());
        putAction(new DebugManagerStartPaseDebugAction());
    }

    /**
     * Set the context to the specified system and its users. The first user becomes the
     * current user until another one is picked with setUser.
     *
     * @param system The system name
     * @param users The users of the system
     */
    public void setSystemContext(String system, String[] users)
    {
        m_system = system;
        m_users = users;
        // users must not be null. An empty array sets the user to "", not null, so only a cleared
        // context makes getUser return null.
        m_user = (users.length > 0) ? users[0] : "";
    }

    /**
     * Clear the system context.
     */
    public void clearSystemContext()
    {
        // All three are cleared together, so getSystem and getUser both return null afterwards.
        m_system = null;
        m_users = null;
        m_user = null;
    }

    /**
     * Returns the selected system.
     */
    public String getSystem()
    {
        return m_system;
    }

    /**
     * Sets the user picked for the selected system.
     *
     * @param user The user
     */
    public void setUser(String user)
    {
        // The user is not checked against m_users.
        m_user = user;
    }

    /**
     * Returns the user for the selected system.
     */
    public String getUser()
    {
        return m_user;
    }

}
