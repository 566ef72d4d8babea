/*
 * Builds the Fonts tab of the preferences dialog, where the user picks a font family and size for
 * each font category and sees the choice on a sample label. Static parallel arrays give, per
 * category index, the display name, the settings key, and the default name and size. The
 * constructor copies each category's saved name and size into per-page arrays. Selecting the first
 * category triggers actionPerformed, which syncs the combo boxes and preview. Edits in the name or
 * size combos update those arrays and mark the page modified, and doOk writes them back to the
 * settings.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.util.DialogTabPanel;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
***
    PreferencesFontsPage is the preferences panel that displays source code view
    font attributes and allows users to make modifications to these attributes:

***********************************************************************/

public class PreferencesFontsPage extends DialogTabPanel implements ActionListener
{
    /**
     * Font families installed on the local graphics environment, read once when the class loads
     * and shared by every page instance.
     */
    private static String[] s_fontName;
    /**
     * Categories shown in the category combo; the index selected there also indexes the other s_
     * arrays and m_fontName and m_fontSize.
     */
    private static String[] s_fontCategory;
    /**
     * Settings key for each category's font name; the size is stored under the same key plus
     * "Size", such as "srcFontSize".
     */
    private static String[] s_fontAttribute;
    private static String[] s_fontNameDefault;
    private static int[] s_fontSizeDefault;
    private Settings m_userCfg;
    private JPanel m_panel;
    private JPanel m_basePanel;
    private JComboBox m_category;
    private JComboBox m_name;
    private JComboBox m_size;
    private JLabel m_preview;
    /**
     * Working copy of each category's chosen font name and size; it changes on every combo edit
     * but reaches the settings only through doOk.
     */
    private String[] m_fontName;
    private int[] m_fontSize;
    private JButton m_restoreButton;
    /**
     * Set by any name, size or restore event and never cleared, so doOk keeps writing on later
     * calls.
     */
    private boolean m_modified;

/**
***
    Static initialization:

***********************************************************************/

static
{
    s_fontName = GraphicsEnvironment.getLocalGraphicsEnvironment().
                 getAvailableFontFamilyNames();
    s_fontCategory    = new String[1];
    s_fontCategory[0] = MRI.get("DBG_SOURCE_CODE_VIEW");
    s_fontAttribute    = new String[1];
    s_fontAttribute[0] = "srcFont";
    s_fontNameDefault    = new String[1];
    s_fontNameDefault[0] = "Monospaced";
    s_fontSizeDefault    = new int[1];
    s_fontSizeDefault[0] = 12;
}

/**
***
    Constructor:

******************************************************************************/

public PreferencesFontsPage(final Settings userCfg)
{
    super(MRI.get("DBG_FONTS"), SettingsEvent.FONTS);

    JLabel fontLabel, sizeLabel, categoryLabel, previewLabel;
    String restoreText;
    JPanel labelPanel, controlPanel, buttonPanel, previewPanel;
    Dimension size0, size1;

    // Initialize variables:

    m_userCfg = userCfg;
    m_panel   = new JPanel(new BorderLayout());
    m_panel.setBorder(getEmptyBorder(5, 5, 5, 5));

    // Load in user settings:

    m_fontName = new String[s_fontAttribute.length];
    m_fontSize = new int[s_fontAttribute.length];
    for (int i = 0; i < s_fontAttribute.length; i++)
    {
        // A missing key falls back to the category default, so each slot starts with a usable name
        // and size.
        m_fontName[i] = m_userCfg.getString(s_fontAttribute[i],
                                            s_fontNameDefault[i]);
        m_fontSize[i] = m_userCfg.getInt(s_fontAttribute[i] + "Size",
                                         s_fontSizeDefault[i]);
    }

    // Create the panels and layouts:

    labelPanel   = new JPanel(new GridLayout(0, 1, 0, 3));
    controlPanel = new JPanel(new GridLayout(0, 1, 0, 3));
    m_basePanel  = new JPanel(new BorderLayout());
    // The label column goes on the leading side: west for left-to-right layouts, east otherwise.
    m_basePanel.add(labelPanel,   (m_isLtoR) ? "West" : "East");
    m_basePanel.add(controlPanel, "Center");
    m_panel.add(m_basePanel, "North");

    // Create the labels:

    categoryLabel = Util.getAccessibleLabel(MRI.get("DBG_CATEGORY_LABEL"));
    fontLabel     = Util.getAccessibleLabel(MRI.get("DBG_FONT_LABEL"));
    sizeLabel     = Util.getAccessibleLabel(MRI.get("DBG_FONT_SIZE_LABEL"));

    // Put the labels into the label panel:

    labelPanel.setBorder(getEmptyBorder(0, 0, 0, 10));
    labelPanel.add(categoryLabel);
    // The blank row here and the one added to the control panel keep the two grids aligned row for
    // row, leaving a gap between the category and the font settings.
    labelPanel.add(new JLabel());
    labelPanel.add(fontLabel);
    labelPanel.add(sizeLabel);
    
    // Create the fields:

    m_category = new JComboBox();
    m_name     = new JComboBox();
    m_size     = new JComboBox();
    m_category.setRenderer(new DummyRenderer());
    m_name.setRenderer(new DummyRenderer());
    m_size.setRenderer(new DummyRenderer());

    // Put the fields into the control panel:

    controlPanel.setBorder(getEmptyBorder(0, 10, 0, 0));
    controlPanel.add(m_category);
    controlPanel.add(new JLabel());
    controlPanel.add(m_name);
    controlPanel.add(m_size);

    // Create the panel/button to display the preview:

    previewPanel = new JPanel(new BorderLayout());
    previewLabel = Util.getAccessibleLabel(MRI.get("DBG_PREVIEW_LABEL"));
    buttonPanel  = new JPanel();

    size0 = labelPanel.getPreferredSize();
    size1 = previewLabel.getPreferredSize();
    // The preview caption takes the height of one combo row so it lines up with the sample text.
    size1.height = m_name.getPreferredSize().height;

    // Both widths become the wider of the two, and the caption then gets 10 more; for example, 80
    // and 60 make the label panel 80 and the caption 90.
    if (size1.width > size0.width)
        size0.width = size1.width;
    else
        size1.width = size0.width;
    size1.width += 10;

    previewLabel.setPreferredSize(size1);
    labelPanel.setPreferredSize(size0);

    restoreText = MRI.get("DBG_RESTORE_DEFAULTS");
    m_restoreButton = new JButton(restoreText);
    m_restoreButton.addActionListener(this);

    buttonPanel.setBorder(getEmptyBorder(30, 0, 0, 0));
    buttonPanel.add(m_restoreButton);

    // Create a preview label:

    m_preview = Util.getAccessibleLabel(MRI.get("DBG_SAMPLE_TEXT"));
    m_preview.setOpaque(true);
    m_preview.setHorizontalAlignment(JLabel.CENTER);
    m_preview.setForeground(UIManager.getColor("TextArea.foreground"));
    m_preview.setBackground(UIManager.getColor("TextArea.background"));


    // A top gap of one row height plus the 3-pixel grid spacing separates the preview from the
    // size row.
    previewPanel.setBorder(getEmptyBorder(size1.height + 3, 0, 0, 0));
    previewPanel.add(previewLabel, (m_isLtoR) ? "West" : "East");
    previewPanel.add(m_preview, "Center");
    previewPanel.add(buttonPanel, "South");
    m_basePanel.add(previewPanel, "South");

    // Set labels
    Util.setAccessible(m_category, categoryLabel);
    Util.setAccessible(m_name, fontLabel);
    Util.setAccessible(m_size, sizeLabel);
    Util.setAccessible(m_preview, previewLabel);
    Util.setAccessible(m_restoreButton, restoreText);

    Util.setOrientation(m_category, categoryLabel);
    Util.setOrientation(m_name, fontLabel);
    Util.setOrientation(m_size, sizeLabel);
    Util.setOrientation(m_preview, previewLabel);
    Util.setOrientation(m_restoreButton);

    // Load fonts into dropdowns:

    for (int i = 0; i < s_fontName.length; i++)
        m_name.addItem(s_fontName[i]);

    // Every entry is a decimal string, which lets actionPerformed parse the selected size with
    // Integer.parseInt.
    m_size.addItem("8");
    m_size.addItem("10");
    m_size.addItem("12");
    m_size.addItem("14");
    m_size.addItem("16");
    m_size.addItem("18");
    m_size.addItem("20");
    m_size.addItem("22");
    m_size.addItem("24");
    m_size.addItem("26");
    m_size.addItem("28");
    m_size.addItem("36");
    m_size.addItem("48");
    m_size.addItem("72");
    // The row count is set to the item count, so the drop-down shows all 14 sizes without
    // scrolling.
    m_size.setMaximumRowCount(m_size.getItemCount());

    // Add listeners

    for (int i = 0; i < s_fontCategory.length; i++)
        m_category.addItem(s_fontCategory[i]);

    // JComboBox fires an action event even when the index is already selected, so this call runs
    // the category branch of actionPerformed. That branch fills the name and size combos and is
    // the first place their listeners get attached.
    m_category.addActionListener(this);
    m_category.setSelectedIndex(0);

    // Done:

    return;
}

/**
***
    Gets component:

******************************************************************************/

public JComponent getComponent()
{
    return m_panel;
}

/**
***
    Cleans up:

******************************************************************************/

public void cleanUp()
{
    // Only drops references. Any later doOk with a pending change, or any event, would hit the
    // cleared fields, so the page must not be used afterwards.
    m_panel         = null;
    m_basePanel     = null;
    m_category      = null;
    m_name          = null;
    m_size          = null;
    m_preview       = null;
    m_fontName      = null;
    m_fontSize      = null;
    m_restoreButton = null;
    return;
}

/**
***
    Applies changes to the page:

***********************************************************************/

public boolean doOk()
{
    // Without a change, the settings stay untouched and false tells the caller nothing was
    // applied.
    if (m_modified)
    {
        for (int i = 0; i < s_fontAttribute.length; i++)
        {
            // A value equal to the default is removed rather than stored, so a later default takes
            // effect; for example, "Monospaced" at size 12 leaves neither key in the settings.
            if (!m_fontName[i].equals(s_fontNameDefault[i]))
                m_userCfg.setString(s_fontAttribute[i], m_fontName[i]);
            else
                m_userCfg.remove(s_fontAttribute[i]);

            if (m_fontSize[i] != s_fontSizeDefault[i])
                m_userCfg.setInt(s_fontAttribute[i] + "Size", m_fontSize[i]);
            else
                m_userCfg.remove(s_fontAttribute[i] + "Size");
        }
    }

    return m_modified;
}

/**
***
    Processes events:

***********************************************************************/

public void actionPerformed(ActionEvent event)
{
    int    cat, size;
    Font   font;
    String name;
    Object source;

    // Get the event source:

    source = event.getSource();

    // Process the event:

    if (source == m_category)
    {
        // Category changed:

        cat = m_category.getSelectedIndex();

        // The listeners are detached while the combos are set programmatically, so that syncing to
        // a category does not count as an edit. Re-adding after removal keeps exactly one
        // registration each, including on the first call when none existed.
        m_name.removeActionListener(this);
        // On a non-editable combo, a name not in the installed font list leaves the previous
        // selection in place, while the preview below still uses the stored name.
        m_name.setSelectedItem(m_fontName[cat]);
        m_name.addActionListener(this);

        m_size.removeActionListener(this);
        m_size.setSelectedItem(String.valueOf(m_fontSize[cat]));
        m_size.addActionListener(this);

        font = new Font(m_fontName[cat], Font.PLAIN, m_fontSize[cat]);
        if (font != null)
            m_preview.setFont(font);
    }
    else if ((source == m_name) || (source == m_size))
    {
        // New font or size:

        cat  = m_category.getSelectedIndex();
        // Both combos are read together, so a change to either one stores the pair currently shown
        // for the selected category.
        name = (String)m_name.getSelectedItem();
        size = Integer.parseInt((String)m_size.getSelectedItem());
        font = new Font(name, Font.PLAIN, size);
        if (font != null)
        {
            m_fontName[cat] = name;
            m_fontSize[cat] = size;
            m_preview.setFont(font);
        }

        m_modified = true;
    }
    else if (source == m_restoreButton)
    {
        // Restore defaults

        cat = m_category.getSelectedIndex();
        // Selecting the default items fires the name and size listeners, and those events write
        // the defaults into the working arrays and update the preview. A default missing from a
        // list leaves that combo unchanged.
        m_name.setSelectedItem(s_fontNameDefault[cat]);
        m_size.setSelectedItem(String.valueOf(s_fontSizeDefault[cat]));
        m_modified = true;
    }

    // Done:

    return;
}

/**
 * Adds nothing to DefaultListCellRenderer; each of the three combo boxes is given its own
 * instance.
 */
private class DummyRenderer extends DefaultListCellRenderer
{
    public DummyRenderer() { }
}

} // End of 'PreferencesFontsPage' class
