package com.ibm.iseries.debug.util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

// Base class for menu and toolbar actions.
public abstract class Action extends AbstractAction implements Runnable
{
    // Action keys; also used as config property prefixes, e.g. "abrkKey"
    // for the keystroke of the add line breakpoint action.
    public static final String ABOUT = "about";

    public static final String CLOSE = "close";

    public static final String STR_DBG = "strdbg";

    public static final String END_DBG = "enddbg";

    public static final String RESTR_DBG = "rstrdbg";

    public static final String STR_PASE_DBG = "strpdbg";

    public static final String ADD_LINE_BRK = "abrk";

    public static final String ENABLE_LINE_BRK = "ebrk";

    public static final String DISABLE_LINE_BRK = "dbrk";

    public static final String EDIT_LINE_BRK = "editbrk";

    public static final String CHG_LINE_BRK = "brkp";

    public static final String RMV_LINE_BRK = "rbrk";

    public static final String RMV_ALL_LINE_BRK = "rabrk";

    public static final String NEW_BRK_GROUP = "ngrp";

    public static final String DLT_BRK_GROUP = "dgrp";

    public static final String CHG_BRK_GROUP = "grpp";

    public static final String ADD_PGM = "addpgm";

    public static final String RMV_PGM = "rmvpgm";

    public static final String END_PGM = "endpgm";

    public static final String RESUME = "resume";

    public static final String PAUSE = "pause";

    public static final String PAUSE_TRANSITION = "pauset";

    public static final String STEP_OVER = "stepover";

    public static final String STEP_OVER_SKIP = "stepoversb";

    public static final String STEP_IN = "stepin";

    public static final String STEP_OUT = "stepout";

    public static final String STEP_OUT_SKIP = "stepoutsk";

    public static final String STEP_ASM = "stepasm";

    public static final String RUN_CURSOR = "rtoc";

    public static final String RUN_CURSOR_SKIP = "rtocsb";

    public static final String CLS_ALL_WINDOWS = "clsa";

    public static final String MIN_ALL_WINDOWS = "mina";

    public static final String HELP = "help";

    public static final String PANEL_HELP = "helpp";

    public static final String SAVE_ENV = "senv";

    public static final String SAVE_ENV_AS = "senvas";

    public static final String OPEN_ENV = "oenv";

    public static final String GOTO_SRC = "gosrc";

    public static final String GOTO_LINE = "goline";

    public static final String GOTO_ADDR = "goaddr";

    public static final String GOTO_METHOD = "gometh";

    public static final String GOTO_DSM = "godsm";

    public static final String SUSPEND_PANEL = "supd";

    public static final String RESUME_PANEL = "rupd";

    public static final String FIND = "find";

    public static final String COPY = "copy";

    public static final String COPY_PANEL = "cpypnl";

    public static final String COLUMNS = "cols";

    public static final String PREFERENCES = "prefs";

    public static final String AUTO_EVAL = "aeval";

    public static final String CHG_SYS = "chgsys";

    public static final String CHG_VIEW = "chgview";

    public static final String ARRAY_BOUNDS = "abnds";

    public static final String DEREF = "dref";

    public static final String RESET = "reset";

    public static final String EBCDIC = "ebcdic";

    public static final String ASCII = "ascii";

    public static final String UNICODE = "unicode";

    public static final String HEX = "hex";

    public static final String INC_BASE_CLASSES = "incbscls";

    public static final String CLR_CONSOLE = "clrcon";

    public static final String CURRENT_THREAD = "curthd";

    public static final String NEW_MON = "newmon";

    public static final String DLT_MON = "dltmon";

    public static final String DLT_ALL_MON = "dltamon";

    public static final String SHOW_DSM = "showdsm";

    public static final String HIDE_DSM = "hidedsm";

    public static final String SYNC_SRC = "syncsrc";

    public static final String GOTO_MEMORY = "gotomem";

    public static final String GOTO_OFFSET = "gotooff";

    public static final String NEW_MEMORY = "newmem";

    public static final String KILL = "kill";

    public static final String DEBUG_OPT = "dbgopt";

    public static final String RESOLVE_LOADMAP_SRC = "rslvsrc";
    
    public static final String ADD_METHOD_BRK = "addmbrk";    

    protected DebugContext m_ctxt;

    protected Settings     m_userCfg;

    protected String       m_key;

    protected char         m_mnemonic;

    protected KeyStroke    m_keyStroke;

    protected int          m_dfltKeyCode;

    protected int          m_dfltKeyModifier;

    protected boolean      m_dfltEnable;

    protected boolean      m_supported;

    /**
     * Default constructor so as to not allow use of this constructor except
     * from this class.
     */
    private Action()
    {}

    /**
     * Constructor.
     */
    public Action(String key, String name, int dfltKeyCode, int dfltKeyModifier,
        boolean dfltEnable)
    {
        // The name passed on has the mnemonic marker removed; getMnemonic reads the character
        // found by that parse, so it must follow it.
        super(Util.parseMnemonic(name));

        m_key = key;
        m_mnemonic = Util.getMnemonic();
        m_keyStroke = null;
        m_dfltKeyCode = dfltKeyCode;
        m_dfltKeyModifier = dfltKeyModifier;
        m_dfltEnable = dfltEnable;
        // Set before setEnabled, because the overridden setEnabled disables any action that is not
        // supported.
        m_supported = true;

        setEnabled(m_dfltEnable);
    }

    /**
     * Constructor.
     */
    public Action(String key, String name, ImageIcon icon, int dfltKeyCode,
        int dfltKeyModifier, boolean dfltEnable)
    {
        super(Util.parseMnemonic(name), icon);

        // Gives the icon the same name as the action, e.g. for accessibility or tooltips.
        if (icon != null) {
            icon.setDescription(name);
        }

        m_key = key;
        m_mnemonic = Util.getMnemonic();
        m_keyStroke = null;
        m_dfltKeyCode = dfltKeyCode;
        m_dfltKeyModifier = dfltKeyModifier;
        m_dfltEnable = dfltEnable;
        m_supported = true;

        setEnabled(m_dfltEnable);
    }

    /**
     * Initialize this action.
     */
    public void init(DebugContext ctxt, Settings userCfg)
    {
        m_ctxt = ctxt;
        m_userCfg = userCfg;

        // A user keystroke is stored as text under the action key plus "Key", e.g. "abrkKey".
        String keyStrokeString = userCfg.getString(m_key + "Key", null);

        // An unparseable user value falls back to the default; a default key code of 0 or less
        // means no keystroke at all.
        if (keyStrokeString != null) {
            try {
                m_keyStroke = KeyStroke.getKeyStroke(keyStrokeString);
            } catch (Throwable t) { // Fall back to the default keystroke.
                t.printStackTrace();

                if (m_dfltKeyCode > 0) {
                    m_keyStroke = KeyStroke.getKeyStroke(m_dfltKeyCode,
                        m_dfltKeyModifier);
                }
            }
        } else {
            if (m_dfltKeyCode > 0) {
                m_keyStroke = KeyStroke.getKeyStroke(m_dfltKeyCode,
                    m_dfltKeyModifier);
            }
        }
    }

    /**
     * Clean up.
     */
    public void cleanUp()
    {
        m_ctxt = null;
        m_userCfg = null;
        m_keyStroke = null;
    }

    // *********************************************************************
    // Wrapper methods for AbstractAction methods.
    // *********************************************************************

    /**
     * Returns name (for displaying in a menu).
     */
    public String getName()
    {
        return (String)getValue(NAME);
    }

    /**
     * Returns small icon for action.
     */
    public ImageIcon getIcon()
    {
        return (ImageIcon)getValue(SMALL_ICON);
    }

    /**
     * Returns action name.
     */
    public String toString()
    {
        return (String)getValue(AbstractAction.NAME);
    }

    /**
     * Returns DebugContext that this object is registered with.
     */
    public DebugContext getContext()
    {
        return m_ctxt;
    }

    /**
     * Returns associated action group.
     */
    public ActionGroup getActionGroup()
    {
        return m_ctxt.getActionGroup();
    }

    // *********************************************************************
    // Action key methods.
    // *********************************************************************

    /**
     * Returns key for this action, e.g. "abrk" for ADD_LINE_BRK. Not to be
     * confused with the keystroke associated with this action.
     */
    public String getKey()
    {
        return m_key;
    }

    // *********************************************************************
    // Mnemonic methods.
    // *********************************************************************

    /**
     * Returns flag indicating whether this action has an associated mnemonic.
     */
    public boolean hasMnemonic()
    {
        return m_mnemonic != '\0';
    }

    /**
     * Returns mnemonic, or 0 if there is none.
     */
    public char getMnemonic()
    {
        return m_mnemonic;
    }

    // *********************************************************************
    // Keystroke methods.
    // *********************************************************************

    /**
     * Returns flag indicating whether the associated keystroke uses an F key.
     */
    public boolean isFKey()
    {
        // True only for key codes from VK_F1 up to VK_F24.
        return (m_keyStroke != null && m_keyStroke.getKeyCode() >= KeyEvent.VK_F1 && m_keyStroke
            .getKeyCode() <= KeyEvent.VK_F24);
    }

    /**
     * Returns keystroke associated with this action.
     */
    public KeyStroke getKeyStroke()
    {
        return m_keyStroke;
    }

    /**
     * Sets keystroke to use for this action. Does not set action for component
     * where this keyStroke is registered for.
     */
    public void setKeyStroke(KeyStroke keyStroke)
    {
        m_keyStroke = keyStroke;
    }

    /**
     * Returns flag indicating whether associated keystroke is the same as the
     * default keystroke associated with this Action.
     */
    public boolean isDefaultKeyStroke()
    {
        boolean isDfltKeyStroke;

        // With no keystroke, it counts as the default only when the action has no default key
        // code.
        if (m_keyStroke == null) {
            isDfltKeyStroke = (m_dfltKeyCode == 0);
        } else {
            // Modifiers are compared exactly, so the same key with other modifiers is not the
            // default.
            isDfltKeyStroke = (m_keyStroke.getKeyCode() == m_dfltKeyCode && m_keyStroke
                .getModifiers() == m_dfltKeyModifier);
        }

        return isDfltKeyStroke;
    }

    /**
     * Returns flag indicating whether specified keystroke is the same as the
     * default keystroke associated with this Action.
     */
    public boolean isDefaultKeyStroke(KeyStroke keyStroke)
    {
        boolean isDfltKeyStroke;

        if (keyStroke == null) {
            isDfltKeyStroke = (m_dfltKeyCode == 0);
        } else {
            isDfltKeyStroke = (keyStroke.getKeyCode() == m_dfltKeyCode && keyStroke
                .getModifiers() == m_dfltKeyModifier);
        }

        return isDfltKeyStroke;
    }

    /**
     * Returns default keystroke associated with this Action.
     */
    public KeyStroke getDefaultKeyStroke()
    {
        KeyStroke keyStroke = null;

        // A key code of 0 or less means the action has no default keystroke, so null is returned.
        if (m_dfltKeyCode > 0) {
            keyStroke = KeyStroke.getKeyStroke(m_dfltKeyCode, m_dfltKeyModifier);
        }

        return keyStroke;
    }

    /**
     * Sets default keystroke for this Action.
     */
    public void setDefaultKeyStroke()
    {
        // Cleared first so an action with no default ends up with no keystroke rather than keeping
        // the old one.
        m_keyStroke = null;

        if (m_dfltKeyCode > 0) {
            m_keyStroke = KeyStroke.getKeyStroke(m_dfltKeyCode, m_dfltKeyModifier);
        }
    }

    /**
     * Returns associated keystroke as a String.
     */
    public String getKeyStrokeString()
    {
        String keyStrokeString;

        if (m_keyStroke != null) {
            // Gives e.g. "Ctrl+F5"; with no modifiers just the key text, and with no keystroke an
            // empty string.
            keyStrokeString = KeyEvent.getKeyModifiersText(m_keyStroke.getModifiers());

            String keyText = KeyEvent.getKeyText(m_keyStroke.getKeyCode());

            if (keyStrokeString.length() > 0) {
                keyStrokeString = keyStrokeString + "+" + keyText;
            } else {
                keyStrokeString = keyText;
            }
        } else {
            keyStrokeString = "";
        }

        return keyStrokeString;
    }

    /**
     * Returns specified keystroke as a String.
     */
    public static String getKeyStrokeString(KeyStroke keyStroke)
    {
        String keyStrokeString;

        if (keyStroke != null) {
            keyStrokeString = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());

            String keyText = KeyEvent.getKeyText(keyStroke.getKeyCode());

            if (keyStrokeString.length() > 0) {
                keyStrokeString = keyStrokeString + "+" + keyText;
            } else {
                keyStrokeString = keyText;
            }
        } else {
            keyStrokeString = "";
        }

        return keyStrokeString;
    }

    // *********************************************************************
    // Enabling/disabling.
    // *********************************************************************

    /**
     * Returns flag indicating whether this action is allowed for the specified
     * VM version.
     */
    public boolean isSupported(double vmVersion)
    {
        // Base actions accept every VM version; subclasses narrow this.
        return true;
    }

    /**
     * Does nothing by default.
     */
    public void setSupported(double vmVersion)
    {}

    /**
     * Returns flag indicating whether this action is currently supported.
     */
    public boolean isSupported()
    {
        return m_supported;
    }

    /**
     * Sets flag indicating whether this action is currently supported.
     */
    public void setSupported(boolean supported)
    {
        m_supported = supported;
    }

    /**
     * Sets enabled only if supported and enabled is true.
     */
    public void setEnabled(boolean enabled)
    {
        // An unsupported action stays disabled even when asked to enable, and also when restoring
        // the default.
        super.setEnabled(isSupported() && enabled);
    }

    /**
     * Returns default enabled value for this action.
     */
    public boolean isDefaultEnabled()
    {
        return m_dfltEnable;
    }

    /**
     * Sets enabled to default enabled value for this action.
     */
    public void restoreDefaultEnabled()
    {
        setEnabled(m_dfltEnable);
    }

    /**
     * Sets default enabled value for this action.
     */
    public void setDefaultEnabled(boolean enabled)
    {
        m_dfltEnable = enabled;
    }

    /**
     * Returns flag indicating whether this action stays enabled while the
     * program is running.
     */
    public boolean isOnWhilePgmRunning()
    {
        return false;
    }

    /**
     * Returns flag indicating whether this action is disabled while the
     * program is running.
     */
    public boolean isOffWhilePgmRunning()
    {
        return false;
    }

    /**
     * Returns flag indicating whether this action depends on some part of a
     * selection or is being used as an action for creating the selection.
     */
    public boolean isSelectionDependent()
    {
        return false;
    }

    // *********************************************************************
    // Performing action.
    // *********************************************************************

    /**
     * Performs the action by calling run().
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Menu and toolbar events and direct Runnable use share one code path in run().
        run();
    }
}
