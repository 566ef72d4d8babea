/*
 * Collects a breakpoint group's name and color in a modal dialog. The constructor stores the
 * initial values and builds the panels. addComponents fills a text field and a combo of localized
 * color names, taken from shared static tables, and preselects the entry whose color equals the
 * one passed in. Enter in the name field or a "doit" command runs doOk, which rejects an empty
 * name and, when uniqueness is required, a name the group manager already knows. Only an accepted
 * entry clears the canceled flag and disposes the dialog; callers then read getName and getColor.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.BreakpointSwatchIcon;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.ColorUIResource;

/**
 * A modal dialog used to get a breakpoint group name and color.
 */
public class BreakpointGroupDialog extends Dialog
{
//***********************************************************************
//***********************************************************************

   private static final String NAME = "name";
   /**
    * Maps each localized color name to its ColorUIResource, keyed by the same strings held in
    * s_colorName, so a combo item can be looked up directly; if two MRI strings were equal, the
    * later put would replace the earlier mapping.
    */
   private static HashMap s_color;
   /**
    * Fixes the combo order: an index here is the index passed to setSelectedIndex in
    * addComponents.
    */
   private static String[] s_colorName = new String[13];

   /**
    * Used by doOk to fetch the breakpoint group manager.
    */
   private DebugContext m_ctxt;

   private JPanel m_panel;
   private JPanel m_basePanel;
   private JPanel m_labelPanel;
   private JPanel m_ctrlPanel;

   private JTextField m_nameCtrl;
   private JComboBox m_colorCtrl;

   /**
    * Reused as the caption of the duplicate-name error message.
    */
   private String m_title;
   /**
    * Starts as the caller's name and prefills the text field; doOk overwrites it with the typed
    * text before validating, and getName returns it.
    */
   private String m_name;
   /**
    * Starts as the color to preselect; doOk overwrites it with the map value of the selected combo
    * item.
    */
   private ColorUIResource m_color;
   /**
    * When true, doOk refuses any name that groupExists reports.
    */
   private boolean m_uniqueName;

//***********************************************************************
//***********************************************************************

   static
   {
      // Runs once per class load, so the names are resolved from MRI then and shared by every
      // dialog instance.
      s_colorName[0] = MRI.get("DBG_BLACK");
      s_colorName[1] = MRI.get("DBG_BLUE");
      s_colorName[2] = MRI.get("DBG_CYAN");
      s_colorName[3] = MRI.get("DBG_DARKGRAY");
      s_colorName[4] = MRI.get("DBG_GRAY");
      s_colorName[5] = MRI.get("DBG_GREEN");
      s_colorName[6] = MRI.get("DBG_LIGHTGRAY");
      s_colorName[7] = MRI.get("DBG_MAGENTA");
      s_colorName[8] = MRI.get("DBG_ORANGE");
      s_colorName[9] = MRI.get("DBG_PINK");
      s_colorName[10] = MRI.get("DBG_RED");
      s_colorName[11] = MRI.get("DBG_WHITE");
      s_colorName[12] = MRI.get("DBG_YELLOW");

      s_color = new HashMap();
      s_color.put(s_colorName[0], new ColorUIResource(Color.black));
      s_color.put(s_colorName[1], new ColorUIResource(Color.blue));
      s_color.put(s_colorName[2], new ColorUIResource(Color.cyan));
      s_color.put(s_colorName[3], new ColorUIResource(Color.darkGray));
      s_color.put(s_colorName[4], new ColorUIResource(Color.gray));
      s_color.put(s_colorName[5], new ColorUIResource(Color.green));
      s_color.put(s_colorName[6], new ColorUIResource(Color.lightGray));
      s_color.put(s_colorName[7], new ColorUIResource(Color.magenta));
      s_color.put(s_colorName[8], new ColorUIResource(Color.orange));
      s_color.put(s_colorName[9], new ColorUIResource(Color.pink));
      s_color.put(s_colorName[10], new ColorUIResource(Color.red));
      s_color.put(s_colorName[11], new ColorUIResource(Color.white));
      s_color.put(s_colorName[12], new ColorUIResource(Color.yellow));
   }

//***********************************************************************
//***********************************************************************

   private class ComboRenderer extends DefaultListCellRenderer
   {
      /**
       * One icon is shared by every cell and recolored on each render call.
       */
      private BreakpointSwatchIcon m_icon = null;

      public ComboRenderer()
      {
         super();
         // The swatch is 4 pixels shorter than the combo's font height, e.g. a 16-pixel font gives
         // a 12-pixel swatch; m_colorCtrl must already be assigned when this renderer is built.
         int height = m_colorCtrl.
                        getFontMetrics(m_colorCtrl.getFont()).
                           getHeight() - 4;
         m_icon = new BreakpointSwatchIcon(height);
      }

      public Component getListCellRendererComponent(JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus)
      {
         // The superclass call sets the cell text to the color name and applies the selection
         // colors; the icon is added afterward.
         super.getListCellRendererComponent(list, value, index,
                                            isSelected, cellHasFocus);
         // With a null value the shared icon keeps whatever color it was given last.
         if (value != null)
         {
            ColorUIResource color = (ColorUIResource)s_color.get((String)value);
            m_icon.setColor(color);
         }
         setIcon(m_icon);
         return this;
      }
   }

//***********************************************************************
//***********************************************************************

   public BreakpointGroupDialog(DebugContext ctxt,
                                String title,
                                String helpId,
                                String name, ColorUIResource color,
                                boolean unique)
   {
      // The third argument makes the dialog modal.
      super(ctxt.getJFrame(), title, true, helpId);

      m_ctxt = ctxt;
      m_title = title;
      m_name = name;
      m_color = color;
      m_uniqueName = unique;

      m_panel = new JPanel(new BorderLayout());
      m_basePanel = new JPanel(new BorderLayout());
      m_labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
      m_ctrlPanel = new JPanel(new GridLayout(0, 1, 0, 3));

      m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
      m_labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
      m_ctrlPanel.setBorder(getEmptyBorder(10, 10, 10, 10));

      // Labels sit on the leading side: west for left-to-right layouts, east otherwise.
      m_basePanel.add(m_labelPanel, m_isLtoR ? BorderLayout.WEST
                                             : BorderLayout.EAST);
      m_basePanel.add(m_ctrlPanel, BorderLayout.CENTER);

      m_panel.add(m_basePanel, BorderLayout.NORTH);
      m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH);

      setContentPane(m_panel);

      // Needs m_labelPanel and m_ctrlPanel to exist, so it must stay after the panel setup.
      addComponents();
   }

//***********************************************************************
//***********************************************************************

   public void cleanUp()
   {
      // m_name, m_color and m_uniqueName are kept, so getName and getColor still answer after
      // cleanUp.
      super.cleanUp();

      m_ctxt = null;
      m_panel = null;
      m_basePanel = null;
      m_labelPanel = null;
      m_ctrlPanel = null;
      m_nameCtrl = null;
      m_colorCtrl = null;
      m_title = null;
   }

//***********************************************************************
//***********************************************************************

   public String getName()
   {
      // Holds the text doOk last read, even if that entry was then rejected, or the constructor's
      // name if doOk never ran.
      return m_name;
   }

//***********************************************************************
//***********************************************************************

   public ColorUIResource getColor()
   {
      return m_color;
   }

//***********************************************************************
//***********************************************************************

   private void addComponents()
   {
      listenForEscape(m_panel);

      JLabel nameLabel = Util.getAccessibleLabel(MRI.get("DBG_NAME_LABEL"));
      JLabel colorLabel = Util.getAccessibleLabel(MRI.get("DBG_COLOR_LABEL"));

      m_labelPanel.add(nameLabel);
      m_labelPanel.add(colorLabel);

      m_nameCtrl = new javax.swing.JTextField(m_name);
      m_nameCtrl.setActionCommand(NAME);
      m_nameCtrl.addActionListener(this);

      m_colorCtrl = new javax.swing.JComboBox();
      // The renderer's constructor reads m_colorCtrl's font, so this must follow the assignment
      // above.
      m_colorCtrl.setRenderer(new ComboRenderer());
      // Shows all 13 colors without scrolling.
      m_colorCtrl.setMaximumRowCount(s_colorName.length);

      m_ctrlPanel.add(m_nameCtrl);
      m_ctrlPanel.add(m_colorCtrl);

      Util.setAccessible(m_nameCtrl, nameLabel);
      Util.setAccessible(m_colorCtrl, colorLabel);
      Util.setOrientation(m_nameCtrl, nameLabel);
      Util.setOrientation(m_colorCtrl, colorLabel);

      // Only the first color equal to m_color is selected. If m_color is null or matches none, the
      // combo keeps JComboBox's default of the first item added. For example, a red
      // ColorUIResource equals the value at index 10, so index 10 is selected.
      boolean selectedColor = false;
      for (int i = 0; i < s_colorName.length; i++)
      {
         m_colorCtrl.addItem(s_colorName[i]);
         if (m_color != null)
         {
            if (! selectedColor)
            {
               ColorUIResource color = (ColorUIResource)s_color.get(s_colorName[i]);
               if (m_color.equals(color))
               {
                  m_colorCtrl.setSelectedIndex(i);
                  selectedColor = true;
               }
            }
         }
      }
   }

//***********************************************************************
//***********************************************************************

   public void doOk()
   {
      // Both fields are updated before validation, so a rejected entry still replaces the stored
      // values.
      m_name = m_nameCtrl.getText();
      m_color = (ColorUIResource)s_color.get(m_colorCtrl.getSelectedItem());

      // An empty name beeps, refocuses the field and leaves the dialog open; the text is not
      // trimmed, so a name of only spaces passes this check.
      if (m_name.length() == 0)
      {
         getToolkit().beep();
         m_nameCtrl.requestFocus();
      }
      else
      {
         // The manager is looked up by the key "brkgrpmgr".
         BreakpointGroupManager grpMgr = (BreakpointGroupManager)m_ctxt.
                                           getManager("brkgrpmgr");
         if (m_uniqueName && grpMgr.groupExists(m_name))
         {
            getToolkit().beep();
            m_nameCtrl.requestFocus();
            // The name fills placeholder {0} of the localized format.
            Object[] args = { m_name };
            String message = MessageFormat.format(MRI.
                                                     get("DBG_GROUP_ALREADY_EXISTS_FMT"),
                                                  args);
            Util.errorMessage(this, m_title, message);
         }
         else
         {
            // The only path that marks the dialog as accepted.
            setCanceled(false);
            dispose();
         }
      }
   }

//***********************************************************************
//***********************************************************************

   public void actionPerformed(ActionEvent event)
   {
      // The base class handles its own commands first; Enter in the name field (NAME) and "doit"
      // both run the same validation.
      super.actionPerformed(event);
      String action = event.getActionCommand();
      if (action.equals(NAME) ||
          action.equals("doit"))
      {
         doOk();
      }
   }
}
