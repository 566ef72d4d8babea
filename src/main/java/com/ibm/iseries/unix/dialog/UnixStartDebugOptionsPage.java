/*
 * Builds the Options tab of the start-debug dialog and carries its settings between the user
 * configuration and the debug start request. The constructor loads each setting from the user
 * configuration into a preference field, then builds Swing controls pre-filled from those fields
 * and stacks them in a panel that getComponent returns. doOk copies the control states back into
 * the fields, resolves text starting with "*" through the user alias settings, and writes the
 * fields to the configuration. The getters and getOptionsMask read only the preference fields,
 * never the live controls. Enter in a path field triggers the dialog's OK, each Edit button opens
 * a token editor, and leaving a field replaces alias text in place.
 */
package com.ibm.iseries.unix.dialog;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.dialog.TokenEditorDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 ******************************************************************************
 *
 * "Options" tab of the start debug dialog.  Holds the source and plugin
 * paths, the multi-process and break behavior choices and the individual
 * debug options, and stores them in the user configuration.
 *
 */

public class UnixStartDebugOptionsPage extends DialogTabPanel
    implements DebugConstants, ActionListener, FocusListener
{

    // Action commands...
    private static final String SRCPATH       = "srcpath";
    /**
     * Action commands of the Edit buttons; actionPerformed matches them to choose which path
     * doEditPath edits.
     */
    private static final String HOST_BUTTON   = "host";
    private static final String CLIENT_BUTTON = "client";

    /**
     * Plugin Edit buttons use their own commands, so each one reaches its own doEditPath case.
     */
    private static final String PLUGIN_LOAD_BUTTON   = "plgload";
    private static final String PLUGIN_PATH_BUTTON   = "plgpath";

    // Prefixes used to designate preference aliases...
    private static final String USER_KEY_FLAG = "*";

    // Text field width...
    private static final int TEXT_FIELD_WIDTH = 25;

    // Button IDs...
    private static final int HOST_PATH   = 0;
    /**
     * Button IDs passed to doEditPath; CLIENT_PATH has no case of its own there and is handled by
     * the default branches.
     */
    private static final int CLIENT_PATH = 1;
    private static final int PLUGIN_LOAD = 2;
    private static final int PLUGIN_PATH = 3;

    // Panel and dialog variables...
    private JTabbedPane   m_parent;
    /**
     * Source of the initial values and target of doOk; it is set to null in cleanUp.
     */
    private Settings      m_userCfg;
    /**
     * Alias table used by doOk and focusLost; a field starting with "*" is looked up here by the
     * text after the "*".
     */
    private Settings      m_userAliases;
    /**
     * Outer panel returned by getComponent; m_boxPanel sits at its top.
     */
    private JPanel        m_panel;
    /**
     * Vertical stack holding the control grid and then the checkboxes.
     */
    private JPanel        m_boxPanel;
    /**
     * Grid of labels, text fields, combo boxes and Edit buttons built by createMiscCtrlPanel; it
     * is the first row of m_boxPanel.
     */
    private JPanel        m_ctrlPanel;

    // GUI controls...
    private JTextField    m_hostSrcPathCtrl;
    private JTextField    m_clientSrcPathCtrl;
    private JTextField    m_pluginLoadCtrl;
    private JTextField    m_pluginPathCtrl;
    /**
     * The selected indexes of these two combos are the stored values of m_multiProc and
     * m_breakBehavior.
     */
    private JComboBox     m_multiProcCtrl;
    private JComboBox     m_breakBehaviorCtrl;
    private JCheckBox     m_resolveLoadmapCtrl;
    private JCheckBox     m_resolveMethodsCtrl;
    private JCheckBox     m_pauseOnLoadCtrl;
    private JCheckBox     m_includeStaticsCtrl;
    private JCheckBox     m_excludeCompilerCtrl;
    /**
     * This checkbox is always created, but it is added to the layout only when ILE PASE is
     * supported.
     */
    private JCheckBox     m_IlePaseCtrl;
    private JCheckBox     m_genCodePaseCtrl;
    private JCheckBox     m_ignTrapPaseCtrl;
    private JButton       m_hostSrcPathButton;
    private JButton       m_clientSrcPathButton;
    private JButton       m_pluginLoadButton;
    private JButton       m_pluginPathButton;

    // Preferences
    private String        m_hostSrcPath;
    private String        m_clientSrcPath;
    private String        m_pluginLoad;
    private String        m_pluginPath;
    /**
     * Index into m_multiProcCtrl's items, 0 to 3 in the order they are added.
     */
    private int           m_multiProc;
    /**
     * Index into m_breakBehaviorCtrl's items; getOptionsMask turns 0, 1 and 2 into bits and sets
     * no bit for 3.
     */
    private int           m_breakBehavior;
    private boolean       m_resolveLoadmap;
    private boolean       m_resolveMethods;
    private boolean       m_pauseOnLoad;
    private boolean       m_includeStatics;
    private boolean       m_excludeCompiler;
    private boolean       m_IlePase;
    /**
     * Set once in the constructor; it decides whether the ILE PASE checkbox is shown, saved and
     * included in the mask.
     */
    private boolean       m_IlePaseSupported;
    private boolean       m_genCodePase;
    private boolean       m_ignTrapPase;

    // ---- METHODS ----

    /**
     ***************************************************************************
     *
     * Public constructor
     *
     */

    public UnixStartDebugOptionsPage( DebugWindow window, JTabbedPane parent, SettingsManager settingsMgr )
    {

        // Passes the tab title to the superclass; m_isLtoR and getDialog, used later, also come
        // from there.
        super( MRI.get( "DBG_OPTIONS" ), 0 );
        
        // determine if the remote system supports ILE PASE debugging
        m_IlePaseSupported = window.isSupported( DebugContext.STRDBG_ILE_PASE, window.getSystemVersion() ); 
        
        m_parent = parent;

        // Get some shortcuts to useful objects...

        m_userCfg     = settingsMgr.getUserConfig();
        // The constructor must get both settings objects before anything else, because the load
        // below and the alias lookups in doOk and focusLost depend on them.
        m_userAliases = settingsMgr.getUserAliases();

        // Construct the components of the "Options" tab...
        // the box panel holds the controls inside the main panel

        m_panel = new JPanel( new BorderLayout( ));

        m_boxPanel = new JPanel();
        // BoxLayout along Y_AXIS stacks the children top to bottom and uses each child's
        // alignmentX, which createIndividualOptions sets.
        m_boxPanel.setLayout( new BoxLayout( m_boxPanel, BoxLayout.Y_AXIS ) );

        // load values from the properties...

        m_hostSrcPath     = m_userCfg.getString( "strdbgHostSrcPath", "" );
        m_clientSrcPath   = m_userCfg.getString( "strdbgClientSrcPath", "" );
        m_pluginLoad   = m_userCfg.getString( "strdbgHostPluginLoad", "" );
        m_pluginPath   = m_userCfg.getString( "strdbgHostPluginPath", "" );
        // The int values are combo indexes and must stay in range 0 to 3, because setSelectedIndex
        // throws IllegalArgumentException for an index past the last item. The default 3 selects
        // the fourth item and the break default 0 selects the first.
        m_multiProc       = m_userCfg.getInt(    "strdbgMultiProc", 3 );
        m_breakBehavior   = m_userCfg.getInt(    "strdbgBreakBehavior", 0 );
        m_resolveLoadmap  = m_userCfg.getBool(   "strdbgResolveLoadmap", true );
        m_resolveMethods  = m_userCfg.getBool(   "strdbgResolveMethods", true );
        m_pauseOnLoad     = m_userCfg.getBool(   "strdbgPauseOnLoad", true );
        m_includeStatics  = m_userCfg.getBool(   "strdbgIncludeStatics", true );
        m_excludeCompiler = m_userCfg.getBool(   "strdbgExcludeCompiler", true  );
        // The ILE PASE value is loaded even when unsupported; doOk then leaves the stored key
        // untouched on such systems.
        m_IlePase         = m_userCfg.getBool(   "strdbgIlePase", false );
        m_genCodePase     = m_userCfg.getBool(   "strdbgGenCodePase", false );
        m_ignTrapPase     = m_userCfg.getBool(   "strdbgIgnoreTrapPase", false );

        // The order matters: createMiscCtrlPanel creates m_ctrlPanel, and createIndividualOptions
        // sets that panel's alignment. Both must run after the preference fields are loaded,
        // because the controls take their initial state from them.
        createMiscCtrlPanel();
        createIndividualOptions();

        // Add the miscellaneous controls panel to the immediate panel...

        Dimension vgap = new Dimension( 0, 10 );

        // A 10-pixel empty border on all sides; each rigid area adds a 10-pixel vertical gap after
        // every row.
        m_boxPanel.setBorder( getEmptyBorder( 10, 10, 10, 10 ) );
        m_boxPanel.add( m_ctrlPanel );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_resolveLoadmapCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_resolveMethodsCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_pauseOnLoadCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_includeStaticsCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_excludeCompilerCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_genCodePaseCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        m_boxPanel.add( m_ignTrapPaseCtrl );
        m_boxPanel.add( Box.createRigidArea( vgap ));
        
        // On systems without ILE PASE support the checkbox stays out of the layout, but it still
        // exists so that doOk can read it without a null check.
        if (m_IlePaseSupported) {
            m_boxPanel.add( m_IlePaseCtrl );
            m_boxPanel.add( Box.createRigidArea( vgap ));
        }
        
        // NORTH keeps the stack at its preferred height at the top instead of stretching it over
        // the whole tab.
        m_panel.add( m_boxPanel, BorderLayout.NORTH );
    }

    /**
     * Builds three GridLayout columns of six rows each, one for labels, one for inputs and one for
     * buttons. Because each column uses the same row gap, the label, field and button of a row
     * line up.
     */
    private void createMiscCtrlPanel()
    {
        // One label text is shared by all four Edit buttons and by their accessible names.
        String buttonLabel;

        JLabel hostSrcLabel   = Util.getAccessibleLabel( MRI.get( "DBG_HOST_SOURCE_PATH_LABEL" ));
        JLabel clientSrcLabel = Util.getAccessibleLabel( MRI.get( "DBG_CLIENT_SOURCE_PATH_LABEL" ));
        JLabel pluginLoadLabel = Util.getAccessibleLabel( MRI.get( "DBG2_PLUGIN_LOAD_LABEL" ));
        JLabel pluginPathLabel = Util.getAccessibleLabel( MRI.get( "DBG2_PLUGIN_PATH_LABEL" ));
        JLabel multiLabel     = Util.getAccessibleLabel( MRI.get( "DBG_FORKED_PROCESS_LABEL" ));
        JLabel breakLabel     = Util.getAccessibleLabel( MRI.get( "DBG_BREAK_BEHAVIOR_LABEL" ));

        // Host Source...

        m_hostSrcPathCtrl = new JTextField( m_hostSrcPath, TEXT_FIELD_WIDTH );
        // All four text fields share SRCPATH, so pressing Enter in any of them reaches the same
        // branch of actionPerformed. The focus listener lets focusLost replace alias text.
        m_hostSrcPathCtrl.setActionCommand( SRCPATH );
        m_hostSrcPathCtrl.addActionListener( this );
        m_hostSrcPathCtrl.addFocusListener( this );

        // Narrow 2-pixel side margins keep the Edit buttons compact next to the fields.
        Insets buttonMargins = new Insets( 0, 2, 0, 2 );
        buttonLabel       = MRI.get( "DBG_EDIT_WITH_ELLIPSIS" );
        m_hostSrcPathButton = new JButton( buttonLabel );
        // The command identifies the button in actionPerformed, which maps it to HOST_PATH for
        // doEditPath.
        m_hostSrcPathButton.setActionCommand( HOST_BUTTON );
        m_hostSrcPathButton.addActionListener( this );
        m_hostSrcPathButton.setMargin( buttonMargins );

        // Client Source...

        m_clientSrcPathCtrl = new JTextField( m_clientSrcPath, TEXT_FIELD_WIDTH );
        // The client field is wired in the same way as the host field, so Enter and the alias
        // replacement behave alike.
        m_clientSrcPathCtrl.setActionCommand( SRCPATH );
        m_clientSrcPathCtrl.addActionListener( this );
        m_clientSrcPathCtrl.addFocusListener( this );

        m_clientSrcPathButton = new JButton( buttonLabel );
        m_clientSrcPathButton.setActionCommand( CLIENT_BUTTON );
        m_clientSrcPathButton.addActionListener( this );
        m_clientSrcPathButton.setMargin( buttonMargins );

        // Plugin Load...

        m_pluginLoadCtrl = new JTextField( m_pluginLoad, TEXT_FIELD_WIDTH );
        // The plugin fields share the SRCPATH command and so also trigger OK on Enter.
        m_pluginLoadCtrl.setActionCommand( SRCPATH );
        m_pluginLoadCtrl.addActionListener( this );
        m_pluginLoadCtrl.addFocusListener( this );

        m_pluginLoadButton = new JButton( buttonLabel );
        m_pluginLoadButton.setActionCommand( PLUGIN_LOAD_BUTTON );
        m_pluginLoadButton.addActionListener( this );
        m_pluginLoadButton.setMargin( buttonMargins );

        // Plugin Path...

        m_pluginPathCtrl = new JTextField( m_pluginPath, TEXT_FIELD_WIDTH );
        m_pluginPathCtrl.setActionCommand( SRCPATH );
        m_pluginPathCtrl.addActionListener( this );
        m_pluginPathCtrl.addFocusListener( this );

        m_pluginPathButton = new JButton( buttonLabel );
        m_pluginPathButton.setActionCommand( PLUGIN_PATH_BUTTON );
        m_pluginPathButton.addActionListener( this );
        m_pluginPathButton.setMargin( buttonMargins );

        // Multi-Process...

        m_multiProcCtrl = new JComboBox();
        // The item order fixes the meaning of the stored m_multiProc index; reordering these lines
        // changes how saved values and getMultiProc results are read.
        m_multiProcCtrl.addItem( MRI.get( "DBG_OFF" ));
        m_multiProcCtrl.addItem( MRI.get( "DBG_DEBUG_PARENT" ));
        m_multiProcCtrl.addItem( MRI.get( "DBG_DEBUG_CHILD" ));
        m_multiProcCtrl.addItem( MRI.get( "DBG_DEBUG_BOTH" ));
        // Throws IllegalArgumentException if the configuration holds an index past the four items.
        m_multiProcCtrl.setSelectedIndex( m_multiProc );

        // Break Behavior...

        m_breakBehaviorCtrl = new JComboBox();
        // As with the multi-process combo, the item order matches the index cases in
        // getOptionsMask; reordering them changes which mask bit each choice sets.
        m_breakBehaviorCtrl.addItem( MRI.get( "DBG_SYNC_DUPLICATE_MODULES" ));
        m_breakBehaviorCtrl.addItem( MRI.get( "DBG_EXTEND_DUPLICATE_MODULES" ));
        m_breakBehaviorCtrl.addItem( MRI.get( "DBG_EXTEND_DUPLICATE_MODULES_PROMPT" ));
        m_breakBehaviorCtrl.addItem( MRI.get( "DBG_IGNORE_DUPLICATE_MODULES" ));
        
        m_breakBehaviorCtrl.setSelectedIndex( m_breakBehavior );

        // Some adjustments.  The buttons look a bit weird, so adjust
        // their heights to match the height of the text fields, if needed...

        Dimension textDim   = m_hostSrcPathCtrl.getPreferredSize();
        Dimension buttonDim = m_hostSrcPathButton.getPreferredSize();

        // Example: with a button 26 pixels high and a field 20, the difference 6 is under 10, so
        // the buttons are set to 20. With a button of 32 the difference 12 keeps 32. A button
        // shorter than the field is raised to the field height.
        if( buttonDim.height - textDim.height < 10 ) buttonDim.height = textDim.height;

        // Every button takes the size measured on the host button, so all four match.
        m_hostSrcPathButton.setPreferredSize( buttonDim );
        m_clientSrcPathButton.setPreferredSize( buttonDim );
        m_pluginLoadButton.setPreferredSize( buttonDim );
        m_pluginPathButton.setPreferredSize( buttonDim );

        // Make the controls accessible...

        Util.setAccessible( m_hostSrcPathCtrl,   hostSrcLabel );
        Util.setAccessible( m_clientSrcPathCtrl, clientSrcLabel );
        Util.setAccessible( m_pluginLoadCtrl, pluginLoadLabel );
        Util.setAccessible( m_pluginPathCtrl, pluginPathLabel );
        Util.setAccessible( m_multiProcCtrl,     multiLabel );
        Util.setAccessible( m_breakBehaviorCtrl, breakLabel );

        // The buttons have no separate label, so their shared text is used as the accessible name.
        Util.setAccessible( m_hostSrcPathButton,   buttonLabel );
        Util.setAccessible( m_clientSrcPathButton, buttonLabel );
        Util.setAccessible( m_pluginLoadButton, buttonLabel );
        Util.setAccessible( m_pluginPathButton, buttonLabel );

        Util.setOrientation( m_hostSrcPathCtrl,   hostSrcLabel );
        Util.setOrientation( m_clientSrcPathCtrl, clientSrcLabel );
        Util.setOrientation( m_pluginLoadCtrl, pluginLoadLabel );
        Util.setOrientation( m_pluginPathCtrl, pluginPathLabel );
        Util.setOrientation( m_multiProcCtrl,     multiLabel );
        Util.setOrientation( m_breakBehaviorCtrl, breakLabel );

        Util.setOrientation( m_hostSrcPathButton );
        Util.setOrientation( m_clientSrcPathButton );
        Util.setOrientation( m_pluginLoadButton );
        Util.setOrientation( m_pluginPathButton );

        // Now we have to gather the components for the panel...

        JPanel labels = new JPanel( new GridLayout( 0, 1, 0, 3 ));

        // The borders differ per column only in their side insets; the matching 10-pixel top and
        // bottom insets keep the rows of the three columns level.
        labels.setBorder( getEmptyBorder( 10, 0, 10, 10 ));

        labels.add( hostSrcLabel );
        labels.add( clientSrcLabel );
        labels.add( pluginLoadLabel );
        labels.add( pluginPathLabel );
        labels.add( multiLabel );
        labels.add( breakLabel );

        JPanel controls = new JPanel( new GridLayout( 0, 1, 0, 3 ));

        controls.setBorder( getEmptyBorder( 10, 10, 10, 10 ));

        controls.add( m_hostSrcPathCtrl );
        controls.add( m_clientSrcPathCtrl );
        controls.add( m_pluginLoadCtrl );
        controls.add( m_pluginPathCtrl );
        controls.add( m_multiProcCtrl );
        controls.add( m_breakBehaviorCtrl );

        JPanel buttons = new JPanel( new GridLayout( 0, 1, 0, 3 ));

        buttons.setBorder( getEmptyBorder( 10, 5, 10, 0 ));

        buttons.add( m_hostSrcPathButton );
        buttons.add( m_clientSrcPathButton );
        buttons.add( m_pluginLoadButton );
        buttons.add( m_pluginPathButton );

        // Add empty labels to the buttons to get the spacing
        // consistent with the controls, if needed...

        buttons.add( new JLabel( " " ));
        buttons.add( new JLabel( " " ));

        m_ctrlPanel = new JPanel( new BorderLayout() );

        // m_isLtoR comes from the superclass; in right-to-left orientation the labels move to the
        // east and the buttons to the west.
        m_ctrlPanel.add( labels,   m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST );
        m_ctrlPanel.add( controls, BorderLayout.CENTER );
        m_ctrlPanel.add( buttons,  m_isLtoR ? BorderLayout.EAST : BorderLayout.WEST );
    }

    /**
     ***************************************************************************
     *
     * Create the individual checkbox options
     */
    private void createIndividualOptions()
    {
        // Each checkbox starts in the state held by its preference field, loaded in the
        // constructor.
        String label;

        // Resolve Load Map...

        label               = MRI.get( "DBG_RESOLVE_LOADMAP_LABEL" );
        m_resolveLoadmapCtrl = new JCheckBox( label, m_resolveLoadmap ); 

        // Resolve Methods...

        label               = MRI.get( "DBG_RESOLVE_METHODS_LABEL" );
        m_resolveMethodsCtrl = new JCheckBox( label, m_resolveMethods ); 

        // Pause On Loads...

        label               = MRI.get( "DBG_PAUSE_ON_LOAD_LABEL" );
        m_pauseOnLoadCtrl    = new JCheckBox( label, m_pauseOnLoad ); 

        // Include Statics In Locals...

        label                = MRI.get( "DBG_INCLUDE_STATIC_IN_LOCALS_LABEL" );
        m_includeStaticsCtrl = new JCheckBox( label, m_includeStatics ); 

        // Exclude Compiler Jars...

        label                 = MRI.get( "DBG_EXCLUDE_COMPILER_LABEL" );
        m_excludeCompilerCtrl = new JCheckBox( label, m_excludeCompiler ); 
        
        // Gencode PASE...
        
        label                 = MRI.get( "DBG2_DEBUG_GENCODE" );
        m_genCodePaseCtrl     = new JCheckBox( label, m_genCodePase ); 
        
        // IGNTRAP PASE...
        
        label                 = MRI.get( "DBG2_DEBUG_IGNTRAP" );
        m_ignTrapPaseCtrl     = new JCheckBox( label, m_ignTrapPase ); 
        
        // ILE PASE...
        
        label               = MRI.get( "DBG2_DEBUG_ILE" );
        // Created regardless of support so that doOk, cleanUp and the settings below can refer to
        // it unconditionally.
        m_IlePaseCtrl  = new JCheckBox( label, m_IlePase ); 
        
        // Make the controls accessible...

        Util.setAccessible( m_resolveLoadmapCtrl,  MRI.get( "DBG_RESOLVE_LOADMAP_LABEL" ));
        Util.setAccessible( m_resolveMethodsCtrl,  MRI.get( "DBG_RESOLVE_METHODS_LABEL" ));
        Util.setAccessible( m_pauseOnLoadCtrl,     MRI.get( "DBG_PAUSE_ON_LOAD_LABEL" ));
        Util.setAccessible( m_includeStaticsCtrl,  MRI.get( "DBG_INCLUDE_STATIC_IN_LOCALS_LABEL" ));
        Util.setAccessible( m_excludeCompilerCtrl, MRI.get( "DBG_EXCLUDE_COMPILER_LABEL" ));
        Util.setAccessible( m_IlePaseCtrl,         MRI.get( "DBG2_DEBUG_ILE" ));
        Util.setAccessible( m_genCodePaseCtrl,     MRI.get( "DBG2_DEBUG_GENCODE" ));
        Util.setAccessible( m_ignTrapPaseCtrl,     MRI.get( "DBG2_DEBUG_IGNTRAP" ));

        Util.setOrientation( m_resolveLoadmapCtrl );
        Util.setOrientation( m_resolveMethodsCtrl );
        Util.setOrientation( m_pauseOnLoadCtrl );
        Util.setOrientation( m_includeStaticsCtrl );
        Util.setOrientation( m_excludeCompilerCtrl );
        Util.setOrientation( m_genCodePaseCtrl );
        Util.setOrientation( m_ignTrapPaseCtrl );
        Util.setOrientation( m_IlePaseCtrl );

        // BoxLayout lines children up by alignmentX, so every row of m_boxPanel gets the same
        // value: LEFT_ALIGNMENT in left-to-right layouts, RIGHT_ALIGNMENT otherwise. m_ctrlPanel
        // must already exist here.
        m_ctrlPanel.setAlignmentX( m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT );
        m_resolveLoadmapCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_resolveMethodsCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_pauseOnLoadCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_includeStaticsCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_excludeCompilerCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_genCodePaseCtrl.setAlignmentX( m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT );
        m_ignTrapPaseCtrl.setAlignmentX( m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT );
        m_IlePaseCtrl.setAlignmentX( m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT );
    }

    /**
     * Returns the stored preference, not the field text. It reflects the loaded value, the last
     * doOk, or an accepted doEditPath.
     */
    public String getHostSourcePath()
    {
        return m_hostSrcPath;
    }

    public String getClientSourcePath()
    {
        return m_clientSrcPath;
    }
    public String getHostPluginLoad()
    {
        return m_pluginLoad;
    }
    public String getHostPluginPath()
    {
        return m_pluginPath;
    }

    /**
     * The index selected at the last doOk, or the loaded value, 0 to 3 in combo item order.
     */
    public int getMultiProc()
    {
        return m_multiProc;
    }

    /**
     * Combines the break behavior choice and the checkbox preferences into one int by OR-ing a
     * fixed bit per option. Example with the default loaded values (break 0, the first five
     * checkboxes true, the PASE options false): 0x40 | 0x2 | 0x20 | 0x8 | 0x10 | 0x80 = 0xFA.
     */
    public int getOptionsMask()
    {
        int mask = 0;

        switch( m_breakBehavior ) {
            case 0:
                mask |= 0x40;
                break;
            case 1:
                mask |= 0x4;
                break;
            case 2:
                mask |= 0x100;
                break;
            // Index 3, the last combo item, and any other value add no break behavior bit.
            default:
                break;
        }

        if( m_resolveLoadmap ) mask |= 0x2;
        if( m_resolveMethods ) mask |= 0x20;
        if( m_pauseOnLoad ) mask |= 0x8;
        if( m_includeStatics ) mask |= 0x10;
        if( m_excludeCompiler ) mask |= 0x80;
        if( m_genCodePase ) mask |= 0x800;
        if( m_ignTrapPase ) mask |= 0x1000;
        // The ILE bit is set only when supported, even if the configuration held true from an
        // earlier session.
        if( m_IlePaseSupported ) {
            if( m_IlePase ) mask |= 0x400;
        }
        
        return mask;
    }

    /**
     * Returns the outer panel rather than this object, so callers place m_panel in the tab.
     */
    public JComponent getComponent()
    {
        return m_panel;
    }

    /**
     * Drops the references to the configuration, panels and controls. doOk and doEditPath use
     * these and must not run after cleanUp. The preference fields keep their values, so the
     * getters and getOptionsMask still work.
     */
    public void cleanUp()
    {
        m_userCfg            = null;
        m_panel              = null;
        m_boxPanel           = null;
        m_ctrlPanel          = null;
        m_hostSrcPathCtrl    = null;
        m_clientSrcPathCtrl  = null;
        m_pluginLoadCtrl    = null;
        m_pluginPathCtrl    = null;
        m_multiProcCtrl      = null;
        m_breakBehaviorCtrl  = null;
        m_resolveLoadmapCtrl = null;
        m_pauseOnLoadCtrl    = null;
        m_includeStaticsCtrl = null;
        m_excludeCompilerCtrl= null;
        m_genCodePaseCtrl    = null;
        m_ignTrapPaseCtrl    = null;
        m_IlePaseCtrl   = null;
        m_hostSrcPathButton  = null;
        m_clientSrcPathButton= null;
        m_pluginLoadButton = null;
        m_pluginPathButton = null;
    }
    
    /**
     * Saves the values for later getter and getOptionsMask calls and writes them to the user
     * configuration. It always returns true.
     */
    public boolean doOk()
    {
        String pref;

        // A value starting with "*" is an alias: the text after the "*" is the key. If the key is
        // missing, the text itself, "*" included, is kept. For example "*src" looks up "src" and
        // falls back to "*src".
        pref = m_hostSrcPathCtrl.getText().trim();
        if( pref.startsWith( USER_KEY_FLAG )) {
            m_hostSrcPath = m_userAliases.getString( pref.substring( 1 ), pref );
        }
        else {
            m_hostSrcPath = pref;
        }

        pref = m_clientSrcPathCtrl.getText().trim();
        if( pref.startsWith( USER_KEY_FLAG )) {
            m_clientSrcPath = m_userAliases.getString( pref.substring( 1 ), pref );
        }
        else {
            m_clientSrcPath = pref;
        }

        pref = m_pluginLoadCtrl.getText().trim();
        if( pref.startsWith( USER_KEY_FLAG )) {
            m_pluginLoad = m_userAliases.getString( pref.substring( 1 ), pref );
        }
        else {
            m_pluginLoad = pref;
        }

        pref = m_pluginPathCtrl.getText().trim();
        if( pref.startsWith( USER_KEY_FLAG )) {
            m_pluginPath = m_userAliases.getString( pref.substring( 1 ), pref );
        }
        else {
            m_pluginPath = pref;
        }

        // The controls are read only here, so any change not yet confirmed by doOk leaves the
        // getters unchanged.
        m_multiProc       = m_multiProcCtrl.getSelectedIndex();
        m_breakBehavior   = m_breakBehaviorCtrl.getSelectedIndex();
        m_resolveLoadmap  = m_resolveLoadmapCtrl.isSelected();
        m_resolveMethods  = m_resolveMethodsCtrl.isSelected();
        m_pauseOnLoad     = m_pauseOnLoadCtrl.isSelected();
        m_includeStatics  = m_includeStaticsCtrl.isSelected();
        m_excludeCompiler = m_excludeCompilerCtrl.isSelected();
        m_genCodePase     = m_genCodePaseCtrl.isSelected();
        m_ignTrapPase     = m_ignTrapPaseCtrl.isSelected();
        // Read even when unsupported, but saved below only when supported.
        m_IlePase    = m_IlePaseCtrl.isSelected();

        // Put values into the properties...

        m_userCfg.setString( "strdbgHostSrcPath",     m_hostSrcPath );
        m_userCfg.setString( "strdbgClientSrcPath",   m_clientSrcPath );
        m_userCfg.setString( "strdbgHostPluginLoad",  m_pluginLoad );
        m_userCfg.setString( "strdbgHostPluginPath",  m_pluginPath );
        m_userCfg.setInt(    "strdbgMultiProc",       m_multiProc );
        m_userCfg.setInt(    "strdbgBreakBehavior",   m_breakBehavior );
        m_userCfg.setBool(   "strdbgResolveLoadmap",  m_resolveLoadmap );
        m_userCfg.setBool(   "strdbgResolveMethods",  m_resolveMethods );
        m_userCfg.setBool(   "strdbgPauseOnLoad",     m_pauseOnLoad );
        m_userCfg.setBool(   "strdbgIncludeStatics",  m_includeStatics );
        m_userCfg.setBool(   "strdbgGenCodePase",     m_genCodePase );
        m_userCfg.setBool(   "strdbgIgnoreTrapPase",  m_ignTrapPase );
        m_userCfg.setBool(   "strdbgExcludeCompiler", m_excludeCompiler );
        
        // On unsupported systems the stored key keeps whatever value it had before.
        if( m_IlePaseSupported ) {
            m_userCfg.setBool(   "strdbgIlePase",    m_IlePase );
        }

        return true;
    }

    /**
     * Opens a token editor for one path list and, if accepted, updates both the field and its
     * preference. The client source path is the default, split on the platform path separator; the
     * host and plugin cases always split on ':'.
     */
    public void doEditPath( int buttonId )
    {
        String tokens = m_clientSrcPathCtrl.getText().trim();
        String sep    = File.pathSeparator;
        char sepChar  = File.pathSeparatorChar;
        String title  = MRI.get( "DBG_CLIENT_SOURCE_PATH_LABEL" );

        // CLIENT_PATH and unknown IDs keep the client settings set above.
        switch( buttonId )
        {
            case HOST_PATH:
                tokens  = m_hostSrcPathCtrl.getText().trim();
                sep     = ":";
                sepChar = ':';
                title   = MRI.get( "DBG_HOST_SOURCE_PATH_LABEL" );
                break;
            case PLUGIN_LOAD:
                tokens  = m_pluginLoadCtrl.getText().trim();
                sep     = ":";
                sepChar = ':';
                title   = MRI.get( "DBG2_HOST_PLUGIN_LOAD_LABEL" );
                break;
            case PLUGIN_PATH:
                tokens  = m_pluginPathCtrl.getText().trim();
                sep     = ":";
                sepChar = ':';
                title   = MRI.get( "DBG2_HOST_PLUGIN_PATH_LABEL" );
                break;
            default:
                break;
        }

        // The editor gets the current trimmed text together with both forms of the separator for
        // splitting it into entries.
        TokenEditorDialog editor = new TokenEditorDialog( getDialog(), MRI.get( "DBG_EDIT_PATH_DIALOG_TITLE" ),
                                                   title, MRI.get( "DBG_ENTER_NEW_PATH_LABEL" ),
                                                   tokens, sep, sepChar );

        editor.display();

        // A cancel changes nothing. On acceptance, unlike doOk, no alias is resolved and nothing
        // is written to the configuration until doOk runs.
        if( ! editor.wasCanceled() ) {

            switch( buttonId )
            {
                case HOST_PATH:
                    m_hostSrcPath = editor.getTokenString();
                    m_hostSrcPathCtrl.setText( m_hostSrcPath );
                    break;
                case PLUGIN_LOAD:
                    m_pluginLoad = editor.getTokenString();
                    m_pluginLoadCtrl.setText( m_pluginLoad );
                    break;
                case PLUGIN_PATH:
                    m_pluginPath = editor.getTokenString();
                    m_pluginPathCtrl.setText( m_pluginPath );
                    break;
                // The default branch covers CLIENT_PATH, matching the client defaults chosen
                // before the first switch.
                default:
                    m_clientSrcPath = editor.getTokenString();
                    m_clientSrcPathCtrl.setText( m_clientSrcPath );
                    break;
            }
        }
    }

    // ---- ACTIONLISTENER INTERFACE METHOD ----

    /**
     ***************************************************************************
     * Called when an action has been performed on an action listener.
     * @param ActionEvent event An Event object describing the event.
     */

    public void actionPerformed( ActionEvent event )
    {
        // Dispatches on the action command set on each control in createMiscCtrlPanel. Commands
        // that match no constant are ignored.
        String actCmd = event.getActionCommand();
        
        // The SRCPATH command comes from Enter in any of the four text fields, so Enter acts like
        // the dialog's OK.
        if (actCmd.equals(SRCPATH))
        {
            // The Enter key was pressed in one of the text fields.
            getDialog().doOk();
        }
        else if (actCmd.equals(HOST_BUTTON))
        {
            // Each Edit button command is mapped to the button ID that doEditPath switches on.
            doEditPath(HOST_PATH);
        }
        else if (actCmd.equals(CLIENT_BUTTON))
        {
            doEditPath( CLIENT_PATH );
        }
        else if (actCmd.equals(PLUGIN_LOAD_BUTTON))
        {
            doEditPath(PLUGIN_LOAD);
        }
        else if (actCmd.equals(PLUGIN_PATH_BUTTON))
        {
            doEditPath(PLUGIN_PATH);
        }        
    }

    // ---- FOCUSLISTENER INTERFACE METHODS ----

    /**
     ***************************************************************************
     * Called when a component gains focus.
     *
     * @param FocusEvent event An Event object describing the event.
     * @see   Component#processFocusEvent
     */

    public void focusGained( FocusEvent event )
    {
    }

    /**
     ***************************************************************************
     * Called when a component loses focus.
     * Here we check if the content of the text field is a user key.  If
     * so, then the value is replaced in the text field.
     *
     * @param FocusEvent event An Event object describing the event.
     * @see   Component#processFocusEvent
     */

    public void focusLost( FocusEvent event )
    {
        // Temporary focus losses, such as switching to another window, are skipped, so alias text
        // is replaced only when focus really moves away.
        if( ! event.isTemporary() )
        {
            Component comp = event.getComponent();
            // This listener is registered only on the four text fields, so the cast holds for
            // every event it receives.
            String text = ((JTextField)comp).getText().trim();
            
            // Uses the same alias rule as doOk: if the key is missing, the "*" text is put back
            // unchanged.
            if( text.startsWith( USER_KEY_FLAG ))
            {
                ((JTextField)comp).setText( m_userAliases.getString( text.substring( 1 ), text ));
            }
        }
    }
}
