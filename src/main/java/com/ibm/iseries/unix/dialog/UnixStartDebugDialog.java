package com.ibm.iseries.unix.dialog;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugWindow;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/********************************************************************/
/*                                                                  */
/* UNIXSTARTDEBUGDIALOG - UNIX Start Debug Dialog                   */
/*                                                                  */
/* This is the dialog with the general and options pages used to    */
/* start debugging a program.                                       */
/*                                                                  */
/********************************************************************/

public class UnixStartDebugDialog extends Dialog 
{

  /**
   * Tabbed dialog holding a general page and an options page; the getters below read from them.
   */
  private JPanel                                  m_panel;            
  private JTabbedPane                             m_tabbedPane;       
  private UnixStartDebugGeneralPage               m_general;          
  private UnixStartDebugOptionsPage               m_options;          


  //*******************************************************************
  /**
   * Constructor.
   *
   * @param  wnd          The debug window.
   * @param  settingsMgr  The settings manager.
   * @param  title        The dialog box title.
   * @param  system       The system name.
   * @param  user         The user profile.
   * @param  pid          The ID of the job to debug
   *                      or empty if no job.
   * @param  helpId       The help ID.
  **/

  public UnixStartDebugDialog(DebugWindow wnd,
                              SettingsManager settingsMgr,
                              String title,
                              String system,
                              String user,
                              String pid,
                              String helpId)
  {
    super(wnd.getJFrame(), title, true, helpId);
    addComponents(wnd, settingsMgr, system, user, pid);
  }

  public UnixStartDebugDialog(DebugWindow wnd,
                              SettingsManager settingsMgr,
                              String title,
                              String system,
                              String user,
                              String helpId)
  {
    super(wnd.getJFrame(), title, true, helpId);
    // With no job id an empty string is passed, which addComponents treats as "no job".
    addComponents(wnd, settingsMgr, system, user, "");
  }
    
  public void addComponents(DebugWindow wnd,
                            SettingsManager settingsMgr,
                            String system,
                            String user,
                            String pid)
  {
    m_panel = new JPanel(new BorderLayout());

    m_tabbedPane = new JTabbedPane();

    // A non-empty job id selects the page constructor that takes it; an empty one selects
    // the constructor without it.
    if (pid.length() > 0)
    {
      m_general = new UnixStartDebugGeneralPage(wnd, m_tabbedPane, settingsMgr,
                                          system, user, pid);
    }
    else
    {
      m_general = new UnixStartDebugGeneralPage(wnd, m_tabbedPane, settingsMgr,
                                                   system, user);
    }
    
    m_options = new UnixStartDebugOptionsPage(wnd, m_tabbedPane, settingsMgr);

    Util.setOrientation(m_tabbedPane);

    m_panel.setBorder(getEmptyBorder(5, 5, 0, 5));

    // Tab order is general first, then options.
    m_tabbedPane.addTab(m_general.getTabText(), m_general.getComponent());
    m_tabbedPane.addTab(m_options.getTabText(), m_options.getComponent());

    m_general.setDialog(this);
    m_options.setDialog(this);
    listenForEscape(m_general.getComponent());
    listenForEscape(m_options.getComponent());

    JPanel buttonPanel = defaultButtons(MRI.get("DBG_OK"));

    m_panel.add(m_tabbedPane, "Center");
    m_panel.add(buttonPanel, "South");

    setContentPane(m_panel);
    // The adapter sets the initial focus only once the window has opened.
    addWindowListener(new WndAdapter());
  }    
    
    

  //*******************************************************************
  /**
   * Cleanup.
  **/

  public void cleanUp()
  {
    super.cleanUp();

    // Both pages were created by this dialog, so both are cleaned up here.
    m_general.cleanUp();
    m_options.cleanUp();

    m_panel         = null;
    m_tabbedPane    = null;
  }

  //*******************************************************************
  /**
   * Returns the program path.
   *
   * @return The program path.
  **/

  public String getPgmPath()
  {
    return m_general.getPgmPath();
  }    

  public String getPgmParms()
  {
    return m_general.getPgmParms();
  }    


  //*******************************************************************
  /**
   * Returns the library path.
   *
   * @return The library path.
  **/

  public String getLibPath()
  {
    return m_general.getLibPath();
  }    


  //*******************************************************************
  /**
   * Returns the environment variables as a command string
   *
   * @return The environment variables as a command string
  **/

  public String getEnvVars()
  {
    return m_general.getEnvVars();
  }    


  //*******************************************************************
  /**
   * Returns the command string to start a job
   *
   * @return The  command string to start a job
  **/

  public String getCommand()
  {
    return m_general.getCommand();
  }    
  
  
  //*******************************************************************
  /**
   * Returns existing pid if any.
   *
   * @return The debugged process ID.
  **/
  
  public String getPid()
  {
    return m_general.getPid();
  }


  //*******************************************************************
  /**
   * Returns batch flag.
   *
   * @return The batch flag.
  **/
  
  public boolean getSubmit()
  {
    return m_general.getSubmit();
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
    // The general page is validated first; if it fails, the options page is not checked. The
    // dialog is accepted and closed only when both pages pass.
    if (m_general.doOk() && m_options.doOk())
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


  //*******************************************************************
  /**
   * Window adapter to handle the window opened event when it occurs.
  **/

  private class WndAdapter extends WindowAdapter
  {


    //*****************************************************************
    /**
     * Window opened event.
    **/

    public void windowOpened(WindowEvent we)
    {
      // Set the default focus once the dialog is shown.
      m_general.setDefaultFocus();
    }


  }


}
