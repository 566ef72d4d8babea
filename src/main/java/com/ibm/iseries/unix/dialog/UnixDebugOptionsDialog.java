package com.ibm.iseries.unix.dialog;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/********************************************************************/
/*                                                                  */
/* UNIXDEBUGOPTIONSDIALOG - UNIX Debug Options Dialog               */
/*                                                                  */
/* A stand alone dialog for selecting debug options.                */
/*                                                                  */
/********************************************************************/

public class UnixDebugOptionsDialog extends Dialog 
{

  /**
   * The options page shown alone, without tabs.
   */
  private JPanel                                  m_panel;            
  private UnixStartDebugOptionsPage               m_options;          


  //*******************************************************************
  /**
   * Constructor.
   *
   * @param  wnd          The debug window.
   * @param  settingsMgr  The settings manager.
   * @param  title        The dialog box title.
   * @param  helpId       The help ID.
  **/

  public UnixDebugOptionsDialog(DebugWindow wnd,
                                SettingsManager settingsMgr,
                                String title,
                                String helpId)
  {
    super(wnd.getJFrame(), title, true, helpId);

    m_panel = new JPanel(new BorderLayout());

    // The page is created with no tabbed pane, as it is the only page of this dialog.
    m_options = new UnixStartDebugOptionsPage(wnd, null, settingsMgr);

    // No bottom border, so the button panel sits directly under the page.
    m_panel.setBorder(getEmptyBorder(5, 5, 0, 5));

    m_options.setDialog(this);
    listenForEscape(m_options.getComponent());

    JPanel buttonPanel = defaultButtons(MRI.get("DBG_OK"));

    m_panel.add(m_options.getComponent(), "Center");
    m_panel.add(buttonPanel, "South");

    setContentPane(m_panel);
  }


  //*******************************************************************
  /**
   * Cleanup.
  **/

  public void cleanUp()
  {
    super.cleanUp();

    // The options page is cleaned up as well, since this dialog created it.
    m_options.cleanUp();

    m_panel = null;
  }


  //*******************************************************************
  /**
   * Returns host source path string.
   *
   * @return The host source path string.
  **/

  public String getHostSourcePath()
  {
    return m_options.getHostSourcePath();
  }
  

  //*******************************************************************
  /**
   * Returns client source path string.
   *
   * @return The client source path string.
  **/

  public String getClientSourcePath()
  {
    return m_options.getClientSourcePath();
  }


  //*******************************************************************
  /**
   * Returns host plugin load library path string.
   *
   * @return The host plugin load library path string.
  **/

  public String getHostPluginLoad()
  {
    return m_options.getHostPluginLoad();
  }

  //*******************************************************************
  /**
   * Returns host plugin path string.
   *
   * @return The host plugin path string.
  **/

  public String getHostPluginPath()
  {
    return m_options.getHostPluginPath();
  }

  
  //*******************************************************************
  /**
   * Returns the start job options radio button value.
   *
   * @return The start job options value.
  **/
  
  public int getMultiProc()
  {
    return m_options.getMultiProc();
  }


  //*******************************************************************
  /**
   * Returns options bitmask.
   *
   * @return The options bitmask.
  **/
  
  public int getOptionsMask()
  {
    return m_options.getOptionsMask();
  }


  //*******************************************************************
  /**
   * The OK button was pushed.
  **/

  public void doOk()
  {
    // The dialog closes and counts as accepted only if the options page accepts its values;
    // otherwise it stays open.
    if (m_options.doOk())
    {
      setCanceled(false);
      dispose();
    }
  }


  //*******************************************************************
  /**
   * Custom version of ActionPerformed.
   *
   * @param  ae The ActionEvent.
  **/

  public void actionPerformed(ActionEvent ae)
  {
    super.actionPerformed(ae);

    String cmd = ae.getActionCommand();

    if (cmd.equals("doit"))
    {
      doOk();
    }
  }


}
