/*
 * Builds a preferences tab where the user picks foreground and background colours for each colour
 * category from a fixed palette of thirteen named colours. At present there is one category, the
 * program stop position. The constructor loads the current colours from the user Settings into
 * per-category working arrays, using static defaults where nothing is stored. Combo box actions
 * update those arrays and the preview label and mark the page modified. doOk writes the arrays
 * back, and static parallel arrays indexed by category tie together each attribute key, its
 * default colours and its default names.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.BreakpointSwatchIcon;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;

public class PreferencesColorsPage extends DialogTabPanel implements ActionListener
{
	/**
	 * Maps each localized colour name to its colour; the keys are the same strings added as combo
	 * items, so a selected item can be looked up directly.
	 */
	private static HashMap				s_color = null;
	private static String		[] 		s_colorName = null;
	private static String		[] 		s_colorCategory = null;
	/**
	 * Settings key prefixes per category; "Foreground" or "Background" is appended, giving for
	 * example "srcStopPosForeground".
	 */
	private static String		[] 		s_colorAttribute = null;
	/**
	 * Default colours indexed by category, parallel to s_colorAttribute; doOk compares against
	 * these to decide whether to store or remove a key.
	 */
	private static ColorUIResource	[] 		s_fgDefault = null;
	private static ColorUIResource	[] 		s_bgDefault = null;
	/**
	 * Display names of the defaults; each must equal an s_colorName entry so that setSelectedItem
	 * on restore finds a matching combo item.
	 */
	private static String		[] 		s_fgDefaultName = null;
	private static String		[] 		s_bgDefaultName = null;

	

	/**
	 * Fills the palette and category tables once per class load; every per-category array here has
	 * one slot per entry of s_colorCategory.
	 */
	static
	{
		s_colorName = new String[ 13 ];
		s_colorName[  0 ] = MRI.get( "DBG_BLACK"     );
		s_colorName[  1 ] = MRI.get( "DBG_BLUE"      );
		s_colorName[  2 ] = MRI.get( "DBG_CYAN"      );
		s_colorName[  3 ] = MRI.get( "DBG_DARKGRAY"  );
		s_colorName[  4 ] = MRI.get( "DBG_GRAY"      );
		s_colorName[  5 ] = MRI.get( "DBG_GREEN"     );
		s_colorName[  6 ] = MRI.get( "DBG_LIGHTGRAY" );
		s_colorName[  7 ] = MRI.get( "DBG_MAGENTA"   );
		s_colorName[  8 ] = MRI.get( "DBG_ORANGE"    );
		s_colorName[  9 ] = MRI.get( "DBG_PINK"      );
		s_colorName[ 10 ] = MRI.get( "DBG_RED"       );
		s_colorName[ 11 ] = MRI.get( "DBG_WHITE"     );
		s_colorName[ 12 ] = MRI.get( "DBG_YELLOW"    );
		s_color = new HashMap();
		s_color.put( s_colorName[  0 ], new ColorUIResource( Color.black     ) );
		s_color.put( s_colorName[  1 ], new ColorUIResource( Color.blue      ) );
		s_color.put( s_colorName[  2 ], new ColorUIResource( Color.cyan      ) );
		s_color.put( s_colorName[  3 ], new ColorUIResource( Color.darkGray  ) );
		s_color.put( s_colorName[  4 ], new ColorUIResource( Color.gray      ) );
		s_color.put( s_colorName[  5 ], new ColorUIResource( Color.green     ) );
		s_color.put( s_colorName[  6 ], new ColorUIResource( Color.lightGray ) );
		s_color.put( s_colorName[  7 ], new ColorUIResource( Color.magenta   ) );
		s_color.put( s_colorName[  8 ], new ColorUIResource( Color.orange    ) );
		s_color.put( s_colorName[  9 ], new ColorUIResource( Color.pink      ) );
		s_color.put( s_colorName[ 10 ], new ColorUIResource( Color.red       ) );
		s_color.put( s_colorName[ 11 ], new ColorUIResource( Color.white     ) );
		s_color.put( s_colorName[ 12 ], new ColorUIResource( Color.yellow    ) );

		s_colorCategory = new String[ 1 ];
		s_colorCategory[ 0 ] = MRI.get( "DBG_PGM_STOP_POSITION" );
		s_colorAttribute = new String[ 1 ];
		s_colorAttribute[ 0 ] = "srcStopPos";
		s_fgDefault = new ColorUIResource[ 1 ];
		s_fgDefaultName = new String[ 1 ];
		s_fgDefault[ 0 ] = new ColorUIResource( Color.black );
		s_fgDefaultName[ 0 ] = MRI.get( "DBG_BLACK" );
		s_bgDefault = new ColorUIResource[ 1 ];
		s_bgDefaultName = new String[ 1 ];
		s_bgDefault[ 0 ] = new ColorUIResource( Color.yellow );
		s_bgDefaultName[ 0 ] = MRI.get( "DBG_YELLOW" );
	}

	private Settings				m_userCfg 			= null;
	private JPanel					m_panel				= null;
	private JPanel					m_basePanel			= null;
	private JComboBox				m_category			= null;
	private JComboBox				m_fg				= null;
	private JComboBox				m_bg				= null;
	private JLabel					m_preview			= null;
	/**
	 * Working colours indexed by category index; edits stay here until doOk copies them into the
	 * Settings.
	 */
	private ColorUIResource		[]		m_fgColor			= null;
	private ColorUIResource		[]		m_bgColor			= null;
	private JButton 				m_restoreButton		= null;
	/**
	 * Set by any foreground, background or restore action and never cleared, so doOk reports a
	 * change even if the user picked the original colour again.
	 */
	private boolean 				m_modified			= false;



	public PreferencesColorsPage( Settings userCfg )
	{
		super( MRI.get( "DBG_COLORS" ), SettingsEvent.COLORS );
		m_userCfg = userCfg;
		m_panel = new JPanel( new BorderLayout() );
		m_panel.setBorder( getEmptyBorder( 5, 5, 5, 5 ) );
		m_fgColor = new ColorUIResource[ s_fgDefault.length ];
		m_bgColor = new ColorUIResource[ s_bgDefault.length ];

		for ( int i = 0; i < s_colorAttribute.length; i++ )
		{
			// A colour not yet stored in the Settings falls back to the category default.
			m_fgColor[ i ] = m_userCfg.getColor( s_colorAttribute[ i ] + "Foreground", s_fgDefault[ i ] );
			m_bgColor[ i ] = m_userCfg.getColor( s_colorAttribute[ i ] + "Background", s_bgDefault[ i ] );
		}

		//---------------------------------------------------------------------
		// Create base panels
		//---------------------------------------------------------------------

		JPanel tPanel1 = new JPanel( new GridLayout( 0, 1, 0, 3 ) );
		JPanel tPanel2 = new JPanel( new GridLayout( 0, 1, 0, 3 ) );

		m_basePanel = new JPanel( new BorderLayout() );
		// The label column sits on the leading side: west for left-to-right orientation, east
		// otherwise.
		m_basePanel.add( tPanel1, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST );
		m_basePanel.add( tPanel2, BorderLayout.CENTER );

		m_panel.add( m_basePanel, BorderLayout.NORTH );

		//---------------------------------------------------------------------
		// Add components and set border for labels
		//---------------------------------------------------------------------

		JLabel category   = Util.getAccessibleLabel( MRI.get( "DBG_CATEGORY_LABEL"   ) );
		JLabel foreground = Util.getAccessibleLabel( MRI.get( "DBG_FOREGROUND_LABEL" ) );
		JLabel background = Util.getAccessibleLabel( MRI.get( "DBG_BACKGROUND_LABEL" ) );
		JLabel preview    = Util.getAccessibleLabel( MRI.get( "DBG_PREVIEW_LABEL"    ) );

		tPanel1.setBorder( getEmptyBorder( 0, 0, 0, 10 ) );

		// Both columns use single-column grids, so their rows must match one for one; the empty
		// labels keep each label level with its control.
		tPanel1.add( category );    // category label
		tPanel1.add( new JLabel() ); // empty
		tPanel1.add( foreground );  // foreground label
		tPanel1.add( background );  // background label
		tPanel1.add( new JLabel() ); // empty
		tPanel1.add( preview );     // preview label

		//---------------------------------------------------------------------
		// Add components and set border for combo boxes/preview labels
		//---------------------------------------------------------------------

		m_category = new JComboBox();
		m_fg       = new JComboBox();
		m_bg       = new JComboBox();
		m_preview  = Util.getAccessibleLabel( MRI.get( "DBG_SAMPLE_TEXT" ) );

		m_preview.setOpaque( true );
		m_preview.setHorizontalAlignment( SwingConstants.CENTER );
		tPanel2.setBorder( getEmptyBorder( 0, 10, 0, 0 ) );
		tPanel2.add( m_category );      // category combo box
		tPanel2.add( new JLabel() );  // empty
		tPanel2.add( m_fg );  // foreground combo box
		tPanel2.add( m_bg );  // background combo box
		tPanel2.add( new JLabel() );  // empty
		tPanel2.add( m_preview );     // preview sample

		// Both colour combos list the palette in s_colorName order, so a combo index is also an
		// index into s_colorName.
		for ( int i = 0; i < s_colorName.length; i++ )
		{
			m_fg.addItem( s_colorName[ i ] );
			m_bg.addItem( s_colorName[ i ] );
		}

		DummyRenderer dummy = new DummyRenderer();

		m_category.setRenderer( dummy );
		// ComboRenderer reads m_fg's font metrics in its constructor, so m_fg must already exist
		// here.
		m_fg.setRenderer( new ComboRenderer() );
		m_bg.setRenderer( new ComboRenderer() );

		m_fg.setMaximumRowCount( s_colorName.length );
		m_bg.setMaximumRowCount( s_colorName.length );

		for ( int i = 0; i < s_colorCategory.length; i++ )
		{
			m_category.addItem( s_colorCategory[ i ] );
		}
		m_category.setMaximumRowCount( s_colorCategory.length );
		// setSelectedIndex fires an action event even when index 0 is already selected. That event
		// runs the category branch of actionPerformed, which selects the stored colours and is
		// also where this page is registered as listener on m_fg and m_bg.
		m_category.addActionListener( this );
		m_category.setSelectedIndex( 0 ); 

		//---------------------------------------------------------------------
		// Restore defaults button
		//---------------------------------------------------------------------

		JPanel buttonPanel = new JPanel();
		String label = MRI.get( "DBG_RESTORE_DEFAULTS" );
		m_restoreButton = new JButton( label );
		m_restoreButton.addActionListener( this );
		buttonPanel.setBorder( getEmptyBorder( 40, 0, 0, 0 ) );
		buttonPanel.add( m_restoreButton );
		m_basePanel.add( buttonPanel, BorderLayout.SOUTH );

		//---------------------------------------------------------------------
		// Accessibility/orientation
		//---------------------------------------------------------------------
		
		Util.setAccessible( m_category, category );
		Util.setAccessible( m_fg, foreground );
		Util.setAccessible( m_bg, background );
		Util.setAccessible( m_preview, preview );
		Util.setAccessible( m_restoreButton, label );
		
		Util.setOrientation( m_category, category );
		Util.setOrientation( m_fg, foreground );
		Util.setOrientation( m_bg, background );
		Util.setOrientation( m_preview, preview );
		Util.setOrientation( m_restoreButton );
	}



	// Creates a dummy category combo box renderer.

	private class DummyRenderer extends DefaultListCellRenderer
	{
		public DummyRenderer()
		{
		}
	}

	// Creates a foreground/background color combo box renderer.

	private class ComboRenderer extends DefaultListCellRenderer
	{
		/**
		 * One swatch icon shared by every row; its colour is reset for each cell before it is
		 * painted.
		 */
		private BreakpointSwatchIcon m_icon = null;

		public ComboRenderer()
		{
			FontMetrics fm = m_fg.getFontMetrics( m_fg.getFont() );
			// The swatch is four pixels shorter than a line of the combo's font.
			int height = fm.getHeight() - 4;
			m_icon = new BreakpointSwatchIcon( height );
		}

		public Component getListCellRendererComponent( JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			super.getListCellRendererComponent( list, value, index, isSelected,
				cellHasFocus );

			// For a null value the swatch keeps the colour of the previous cell it drew.
			if ( value != null )
			{
				m_icon.setColor( (ColorUIResource)s_color.get((String)value) );
			}

			setIcon( m_icon );

			return this;
		}
	}

	public JComponent getComponent()
	{
		return m_panel;
	}

	/**
	 * Drops references to the Swing parts and working arrays; the page cannot be used after this.
	 */
	public void cleanUp()
	{
		m_panel				= null;
		m_basePanel			= null;
		m_category			= null;
		m_fg				= null;
		m_bg				= null;
		m_preview			= null;
		m_fgColor			= null;
		m_bgColor			= null;
		m_restoreButton		= null;
	}

	/**
	 * Only colours that differ from the default are stored, and a colour equal to its default has
	 * its key removed. For example, picking Yellow as the stop-position background removes
	 * "srcStopPosBackground".
	 */
	public boolean doOk()
	{
		if ( m_modified )
		{
			for ( int i = 0; i < s_colorAttribute.length; i++ )
			{
				if ( !m_fgColor[ i ].equals( s_fgDefault[ i ] ) )
				{
					m_userCfg.setColor( s_colorAttribute[ i ] + "Foreground", m_fgColor[ i ] );
				}
				else
				{
					m_userCfg.remove( s_colorAttribute[ i ] + "Foreground" );
				}
				if ( !m_bgColor[ i ].equals( s_bgDefault[ i ] ) )
				{
					m_userCfg.setColor( s_colorAttribute[ i ] + "Background", m_bgColor[ i ] );
				}
				else
				{
					m_userCfg.remove( s_colorAttribute[ i ] + "Background" );
				}
			}
		}

		// The owning dialog uses this result to decide whether this page's event type is included.
		return m_modified;
	}

	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();

		// Selecting a category syncs the colour combos and the preview to that category's working
		// colours. A stored colour that is not in the palette leaves that combo and the preview
		// unchanged.
		if ( source == m_category )
		{
			int category = m_category.getSelectedIndex();
			ColorUIResource color;

			for ( int i = 0; i < s_colorName.length; i++ )
			{
				color = (ColorUIResource)s_color.get(s_colorName[i]);
				if ( color.equals( m_fgColor[ category ] ) )
				{
					// The listener is detached while the selection is set so that the change does
					// not run the foreground branch and mark the page modified.
					m_fg.removeActionListener( this );
					m_fg.setSelectedIndex( i );
					m_fg.addActionListener( this );
					m_preview.setForeground( color );
					break;
				}
			}

			for ( int i = 0; i < s_colorName.length; i++ )
			{
				color = (ColorUIResource)s_color.get(s_colorName[i]);
				if ( color.equals( m_bgColor[ category ] ) )
				{
					m_bg.removeActionListener( this );
					m_bg.setSelectedIndex( i );
					m_bg.addActionListener( this );
					m_preview.setBackground( color );
					break;
				}
			}
		}
		else if ( source == m_fg )
		{
			int category = m_category.getSelectedIndex();
			String value = (String)m_fg.getSelectedItem();
			// The selected name maps back to its palette colour through s_color.
			m_fgColor[ category ] = (ColorUIResource)s_color.get(value);
			m_preview.setForeground( m_fgColor[ category ] );
			m_modified = true;
		}
		else if ( source == m_bg )
		{
			int category = m_category.getSelectedIndex();
			String value = (String)m_bg.getSelectedItem();
			m_bgColor[ category ] = (ColorUIResource)s_color.get(value);
			m_preview.setBackground( m_bgColor[ category ] );
			m_modified = true;
		}
		else if ( source == m_restoreButton )
		{
			// Restores only the selected category, both in the working arrays and in the visible
			// combos.
			int category = m_category.getSelectedIndex();
			m_fgColor[ category ] = s_fgDefault[ category ];
			m_bgColor[ category ] = s_bgDefault[ category ];
			m_fg.setSelectedItem( s_fgDefaultName[ category ] );
			m_bg.setSelectedItem( s_bgDefaultName[ category ] );
			m_preview.setForeground( m_fgColor[ category ] );
			m_preview.setBackground( m_bgColor[ category ] );
			m_modified = true;
		}
	}
}
