/*
 * Shows a modal dialog with one tab per DialogTabPanel page and an OK button. Pressing OK asks
 * every page to save its changes and fires one SettingsEvent that carries the combined types of
 * the pages that changed.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PreferencesDialog extends Dialog
{
	private SettingsManager		m_settingsMgr	= null;
	private Settings			m_userCfg		= null;
	private JPanel				m_panel			= null;
	private JTabbedPane			m_tabbedPane	= null;
	private DialogTabPanel	[]	m_tabs			= null;



	public PreferencesDialog( JFrame frame, SettingsManager settingsMgr,
		String title, DialogTabPanel [] pages )
	{
		super( frame, title, true, "preferences" );

		m_settingsMgr = settingsMgr;
		m_userCfg = m_settingsMgr.getUserConfig();

		m_tabs = pages;

		m_panel = new JPanel( new BorderLayout() );

		m_tabbedPane = new JTabbedPane();
		Util.setOrientation( m_tabbedPane );
		m_panel.setBorder( getEmptyBorder( 5, 5, 0, 5 ) );

		for ( int i = 0; i < m_tabs.length; i++ )
		{
			DialogTabPanel pnl = m_tabs[ i ];
			JComponent component = pnl.getComponent();
			// Each page gets a link to this dialog before its component is placed in a tab.
			pnl.setDialog( this );
			// Escape handling is attached to each page component so the key works whichever tab
			// has focus.
			listenForEscape( component );
			m_tabbedPane.addTab( pnl.getTabText(), component );
		}

		JPanel buttons = defaultButtons( MRI.get( "DBG_OK" ) );

		m_panel.add( m_tabbedPane, BorderLayout.CENTER );
		m_panel.add( buttons,      BorderLayout.SOUTH  );

		setContentPane( m_panel );
	}

	public void cleanUp()
	{
		for ( int i = 0; i < m_tabs.length; i++ )
		{
			// Each page releases its own references before the dialog drops its array of pages.
			m_tabs[ i ].cleanUp();
		}
		m_userCfg = null;
		m_panel = null;
		m_tabbedPane = null;
		m_tabs = null;
	}

	// Calls doOk on every page and fires one settings event for the types
	// of all pages that changed

	public void doOk()
	{
		int evtType = 0;
		for ( int i = 0; i < m_tabs.length; i++ )
		{
			if ( m_tabs[ i ].doOk() )
			{
				// The types of the changed pages are OR'd together; for example, pages of type 1
				// and type 4 that both changed give 5.
				evtType |= m_tabs[ i ].getType();
			}
		}
		// If no page reports a change, no event is fired.
		if ( evtType != 0 )
		{
			SettingsEvent evt = new SettingsEvent( this, evtType );
			m_settingsMgr.fireSettingsEvent( evt );
		}
		// The dialog is marked as not canceled before it closes, so the caller can tell OK from
		// cancel.
		setCanceled( false );
		dispose();
	}

	public void actionPerformed( ActionEvent e )
	{
		// The superclass handles its own buttons first; the "doit" command is then treated as OK.
		super.actionPerformed( e );
		String cmd = e.getActionCommand();
		if ( cmd.equals( "doit" ) )
		{
			doOk();
		}
	}
}
