package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.DebugFrame;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.util.Manager;
import com.ibm.iseries.debugmanager.DebugManager;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Manager for the Look and Feel for iSeries Debugger.
 */
public class LAFManager extends Manager
{
  public static final String KEY = "lafmgr";

  public static final String METAL_LAF    = "javax.swing.plaf.metal.MetalLookAndFeel";
  public static final String MOTIF_LAF    = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
  public static final String WINDOWS_LAF  = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
  public static final String MAC_LAF      = "javax.swing.plaf.mac.MacLookAndFeel";

  private static LAFManager s_instance;
  protected UIManager.LookAndFeelInfo[] m_laf;
  protected String m_currentLAF = "";
  protected boolean m_firstLAF = true;

  /**
   * Returns an instance of the LAFManager class.
   *
   * @return LAFManager instance
   */
  public static LAFManager instance()
  {
    if (s_instance == null)
    {
      // create a new LAFManager object
      s_instance = new LAFManager();
    }
    return s_instance;
  }

  /**
   * Construct a LAFManager object.
   */
  private LAFManager()
  {
    m_laf = UIManager.getInstalledLookAndFeels();

    // get name of the current look and feel
    String name = UIManager.getLookAndFeel().getName();
    // Maps the active look and feel's display name to its class name. With no match, m_currentLAF
    // stays "", so the first setLookAndFeel always applies a class.
    for (int ii = 0; ii < m_laf.length; ++ii)
    {
      if (name.equals(m_laf[ii].getName()))
      {
        m_currentLAF = m_laf[ii].getClassName();
        break;
      }
    }
  }

  /**
   * Returns the string identifying this manager.
   * @return String key value for this manager
   */
  public String getKey()
  {
    return KEY;
  }

  /**
   * Cleans up resources used by this manager.
   */
  public void cleanUp()
  {
  }

  /**
   * Get the name of the current look and feel.
   * @return look and feel class name
   */
  public String getLookAndFeel()
  {
    return m_currentLAF;
  }

  /**
   * Set the current look and feel.
   * @param laf look and feel class name
   * @param updateFrames true if frames should be updated to new Look and Feel, false otherwise
   * @return True if successful, false otherwise
   */
  public boolean setLookAndFeel( String laf, boolean updateFrames )
  {
    boolean success = true;

    try
    {
      // Setting the current look and feel again only reapplies the default tweaks.
      if (!laf.equals(m_currentLAF))
      {
        UIManager.setLookAndFeel(laf);
        m_currentLAF = laf;
        // Tweaks go into the defaults before the component trees are updated, so the components
        // pick them up.
        lookAndFeelModifications();
        if (updateFrames)
        {
          ArrayList frames = DebugFrame.getAllDebugFrames();
          int length = frames.size();
          for (int ii = 0; ii < length; ++ii)
          {
            SwingUtilities.updateComponentTreeUI((DebugFrame)frames.get(ii));
          }
          if (DebugManager.instanceValid())
          {
            DebugManager.instance().postClock();
            SwingUtilities.updateComponentTreeUI(DebugManager.instance());
          }
          
          // Listeners run after the trees are updated and before the frames are packed, so the
          // sizes include their changes.
          fireLookAndFeelEvent(new LAFEvent(m_currentLAF));
          
          for (int ii = 0; ii < length; ++ii)
          {
            ((DebugFrame)frames.get(ii)).pack();
          }
          if (DebugManager.instanceValid())
          {
            DebugManager.instance().pack();
            DebugManager.instance().retractClock();
          }
        }
      }
      else
      {
        lookAndFeelModifications();
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      success = false;
    }

    return success;
  }

  /**
   * Make any modifications necessary after changing the Look and Feel.
   */
  private void lookAndFeelModifications()
  {
    UIManager.put("Tree.hash", UIManager.getColor("Tree.foreground"));
    UIManager.put("Tree.line", UIManager.getColor("Tree.foreground"));
    UIManager.put("Tree.background", UIManager.getColor("Table.background"));
    UIManager.put("Tree.textBackground", UIManager.getColor("Table.background"));
    UIManager.put("SplitPane.dividerSize", new Integer(10));
    
    // setup new default font size for Windows LAF
    if (m_currentLAF.equals(WINDOWS_LAF))
    {
      Font font = UIManager.getFont("Panel.font");
      if (font.getSize() < 12)
      {
        Font f = font.deriveFont(12.0f);
        UIManager.put("Panel.font", f);
        UIManager.put("ScrollPane.font", f);
        UIManager.put("Viewport.font", f);
        UIManager.put("TabbedPane.font", f);
        UIManager.put("List.font", f);
        UIManager.put("Tree.font", f);
        UIManager.put("Table.font", f);
        UIManager.put("TableHeader.font", f);
        UIManager.put("ComboBox.font", f);
        UIManager.put("CheckBox.font", f);
        UIManager.put("TextField.font", f);
        UIManager.put("Label.font", f);

        UIManager.put("MenuBar.font", f);
        UIManager.put("Menu.font", f);
        UIManager.put("PopupMenu.font", f);
        UIManager.put("MenuItem.font", f);
        UIManager.put("RadioButtonMenuItem.font", f);
        UIManager.put("CheckBoxMenuItem.font", f);

        UIManager.put("Button.font", f);
        UIManager.put("RadioButton.font", f);
        UIManager.put("ToggleButton.font", f);

        UIManager.put("TitledBorder.font", f);
      }
    }
  }

  public void fireLookAndFeelEvent( LAFEvent event )
  {
    for (int ii = 0, size = m_listeners.size(); ii < size; ++ii)
    {
      ((LAFListener)m_listeners.get(ii)).lookAndFeelChanged(event);
    }
  }
  
}
