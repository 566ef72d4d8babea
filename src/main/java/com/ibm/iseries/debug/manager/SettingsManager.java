package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.source.AutoEvalTooltip;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Tokenizer;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
For access to properties and structures related to debugger settings.

@see com.ibm.iseries.debug.util.Settings
*/

public class SettingsManager
  extends Manager
  implements DebugConstants
{
  public static final String KEY = "settmgr";

  /**
   * These values index s_instance, which has exactly three slots.
   */
  public static final int IDBG        = 0;
  public static final int PASE        = 1;
  public static final int PIRANHA     = 2;

  // IDBG configuration data.
  public static final String IDBG_CFG         = "com/ibm/iseries/debug/idbg.cfg";
  public static final String IDBG_USER_CFG    = ".idbg";
  public static final String IDBG_COMMENT     = MRI.get("DBG_SYSTEM_DEBUGGER");

  // PASE configuration data.
  public static final String PASE_CFG         = "com/ibm/iseries/pase/idbgpase.cfg";
  public static final String PASE_USER_CFG    = ".idbgpase";
  public static final String PASE_COMMENT     = MRI.get("DBG_PASE_DEBUGGER");

  // PIRANHA configuration data.
  public static final String PIRANHA_CFG      = "com/ibm/iseries/piranha/jpiranha.cfg";
  public static final String PIRANHA_USER_CFG = ".jpiranha";
  public static final String PIRANHA_COMMENT  = "JPiranha";

  // File that defines the user aliases.
  public static final String IDBG_USER_FILE = ".idbguprm";
  public static final String USER_FILE_COMMENT = MRI.get("DBG2_USER_FILE");

  // Settings and history data lists.
  public static final int MAX_RECENT = 20;

  // One instance per debugger type (IDBG, PASE, PIRANHA).
  private static SettingsManager[] s_instance = new SettingsManager[3];

  private static FontUIResource s_fixedPitchFontUI = null;

  // Settings.
  private Settings m_cfg;           // iDebug Config file
  private Settings m_userCfg;       // User Settings file
  private Settings m_userAliases;   // User Aliases file

  public int m_srcDblClick = 250;   // source double click timeout (mS)
  public FontUIResource m_srcFont;
  public int m_srcTabSize = 4;      // number of blanks for source tab
  public String m_srcSpaces = "           ";
  public String m_srcTab;           // string of blanks for source tab
  public int m_srcMaxLines = 5000;  // maximum number of source lines
  public ColorUIResource m_srcActiveBg;
  public ColorUIResource m_srcActiveFg;
  public ColorUIResource m_regChangedBg;
  public ColorUIResource m_regChangedFg;

  // The members below contain the same information from the settings data.
  private int m_pgmMax = 8;
  /**
   * Holds PgmDescriptor objects, most recently used first.
   */
  private ArrayList m_pgms = new ArrayList();
  private ArrayList m_addPgms = new ArrayList();

  private int m_envMax = 8;
  /**
   * Holds environment strings, most recently used first.
   */
  private ArrayList m_envs = new ArrayList();

  /**
   * Runs once when the class loads; the size follows the TextField.font of the look and feel
   * active at that time.
   */
  static
  {
    String defaultFixedPitchFontFamily = "Monospaced";

    // Get the text field font.  Use this size to create a fixed pitch font of the same size.
    Font txtFieldFont = UIManager.getFont("TextField.font");

    // Use the size from the text field and use the fixed pitch font family (name).
    s_fixedPitchFontUI = new FontUIResource(new Font(defaultFixedPitchFontFamily, Font.PLAIN, txtFieldFont.getSize()));
  }

  /**
  Valid values are IDBG, PASE and PIRANHA.
  */

  public static SettingsManager instance(int id)
  {
    // id must be IDBG, PASE or PIRANHA (0 to 2) to index s_instance. Each type gets its own lazily
    // created manager.
    if(s_instance[id] == null)
      s_instance[id] = new SettingsManager();

    return s_instance[id];
  }

  /**
  Returns a fixed pitch (mono spaced) font.
  */

  public static Font getFixedPitchFont()
  {
    return s_fixedPitchFontUI;
  }

  /**
  Instances are created via the static method <b>instance()</b>.
  */

  private SettingsManager()
  {
    // Empty
  }
  
  // implement Manager
  @Override
  public String getKey()
  {
    return KEY;
  }

  /**
  This method pretty much must be called prior to using any other methods as it instigates
  the loading of the configuration, user settings and user aliases files.
  */

  public void init(String configFile, String userFile, String comment)
  {
    InputStream is;

    // Each of the three parts loads only once per instance; later calls cannot switch to other
    // files for a part already loaded.
    if(m_cfg == null)
    {
      boolean found = false;

      // An empty configFile skips loading, and getConfig then returns null.
      if(configFile.length() > 0)
      {
        if((is = getClass().getClassLoader().getResourceAsStream(configFile)) != null)
        {
          try
          {
            m_cfg = new Settings(is);
            is.close();
            found = true;
          }
          catch(IOException e)
          {
            // Print a stack trace.
            e.printStackTrace();
          }
        }

        // A missing resource or a read failure ends the process.
        if(!found)
        {
          System.out.println("SettingsManager.init() " + configFile + " could not be located...");
          System.exit(-1);
        }
      }
    }

    //---------------------------------------------------------------------------
    // Initialize the user settings file.
    //---------------------------------------------------------------------------
    
    if(m_userCfg == null)
    {
      // Open (load) the user settings file.
      m_userCfg = new Settings(userFile, comment);
      m_userCfg.load();

      // Initialize settings data.
      restoreSourceSettings(15);
      restoreRegSettings(15);
      restoreRecentPgms();
      restoreRecentEnvs();
    }

    //---------------------------------------------------------------------------
    // Initialize the user aliases file.
    //---------------------------------------------------------------------------

    if(m_userAliases == null)
    {
      String aliasFile;

      // Check to see if the user/site has changed the name of the userFile.
      if((aliasFile = m_userCfg.getString("userFile", "")) != "")
        m_userAliases = new Settings(aliasFile, "", USER_FILE_COMMENT);
      else
        m_userAliases = new Settings(IDBG_USER_FILE, USER_FILE_COMMENT);

      // Load the aliases file.
      m_userAliases.load();
    };
  }

  /**
  Nothing to clean up.
  */

  @Override
  public void cleanUp()
  {
  }

  /**
  Returns the <i>idbg.cfg</i> configuration data.
  */

  public Settings getConfig() { return m_cfg; }

  /**
  Returns the data loaded via the separately loaded user settings file that is
  loaded to a different <b>Settings</b> object.  This is user data that is carried from
  one debugger session to another, e.g. history.
  */

  public Settings getUserConfig() { return m_userCfg; }

  /**
  Returns the data from the user aliases file.
  */

  public Settings getUserAliases() { return m_userAliases; }

  /**
  Commit the in-memory version of the user config file to disk.
  */

  public void commitUserConfig()
  {
    // Write history to the settings file cache.
    saveRecentPgms();
    // The lists are copied into m_userCfg first so that this commit writes them.
    saveRecentEnvs();
    m_userCfg.commit();
  }

  //---------------------------------------------------------------------------
  //  SettingsEvent handling.
  //---------------------------------------------------------------------------

  public void fireSettingsEvent(SettingsEvent evt)
  {
    // The count is taken once, so listeners added while this event is being delivered are not
    // notified of it.
    int size = m_listeners.size();

    // Flush any settings.
    m_userCfg.commit();

    // Fields are refreshed before the loop, so listeners already see the new values.
    restoreSourceSettings(evt.getType());
    restoreRegSettings(evt.getType());

    // Notify all listeners.
    for(int i = 0; i < size; i++)
      ((SettingsListener) m_listeners.get(i)).settingsChanged(evt);
  }

  //---------------------------------------------------------------------------
  //  Programs
  //---------------------------------------------------------------------------

  /**
  Returns the maximum number of recently used programs to store.
  */

  public int getRecentPgmMax() { return m_pgmMax; }

  /**
  Returns the list of recent programs names.
  */

  public ArrayList getRecentPgms() { return m_pgms; }

  /**
  Returns the list of recent added programs names.
  */

  public ArrayList getRecentlyAddedPgms() { return m_addPgms; }

  /**
  Inserts a recently used program to the top (front) of the list.  If the maximum number
  of programs is reached, the last one on the list is removed.
  @param pgmDesc descriptor of the program.
  */

  public void insertRecentPgm(PgmDescriptor pgmDesc)
  {
    int numPgms = m_pgms.size();
    String pgmPath = pgmDesc.getPgmPath();
    int removeIndex = -1;

    for(int i = 0; i < numPgms; i++)
    {
      PgmDescriptor recentPgmDesc = (PgmDescriptor) m_pgms.get(i);

      // Entries match on program path only; the parameters are not part of the identity.
      if(pgmPath.equals(recentPgmDesc.getPgmPath()))
      {
        // The program is already at the top of the list.
        if(i == 0)
        {
          // Changed parameters, replace previous.
          if(!pgmDesc.getPgmParms().equals(recentPgmDesc.getPgmParms()))
            recentPgmDesc.setPgmParms(pgmDesc.getPgmParms());

          // Returning here fires no settings event, even when the parameters were just replaced.
          return;
        }

        // Remove the old entry.
        removeIndex = i;
        break;
      }
    }

    if(removeIndex >= 0)
      m_pgms.remove(removeIndex);

    // Add the new program descriptor to the top of the list.
    m_pgms.add(0, pgmDesc);

    // Remove any programs beyond the size threshold, i.e. these are the programs
    // off the bottom of the list (oldest).
    if(m_pgms.size() > m_pgmMax)
      m_pgms.remove(m_pgms.size() - 1);

    // Called after every insert that changes order; it also commits the user settings and re-reads
    // the source and register settings.
    fireSettingsEvent(new SettingsEvent(this, SettingsEvent.RECENT_PGMS));
  }

  /**
  Inserts a recently added program to the top (front) of the list.  If the maximum number
  of programs is reached, the last one on the list is removed.  No settings event is
  currently sent out.
  @param pgmDesc descriptor of the program.
  */

  public void insertRecentlyAddedPgm(PgmDescriptor pgmDesc)
  {
    int numPgms = m_addPgms.size();
    String pgmPath = pgmDesc.getPgmPath();
    int removeIndex = -1;

    for(int i = 0; i < numPgms; i++)
    {
      PgmDescriptor recentPgmDesc = (PgmDescriptor) m_addPgms.get(i);

      // Unlike insertRecentPgm, a match already at the top keeps its old descriptor, so changed
      // parameters are not stored.
      if(pgmPath.equals(recentPgmDesc.getPgmPath()))
      {
        // The program is already at the top of the list.
        if(i == 0)
          return;
        else
        {
          removeIndex = i;
          break;
        }
      }
    }

    if(removeIndex >= 0)
      m_addPgms.remove(removeIndex);

    // Add the new program descriptor to the top of the list.
    m_addPgms.add(0, pgmDesc);

    // Remove any programs beyond the size threshold, i.e. these are the programs
    // off the bottom of the list (oldest).
    if(m_addPgms.size() > m_pgmMax)
      m_addPgms.remove(m_addPgms.size() - 1);
  }

  //---------------------------------------------------------------------------
  //  Program Environments
  //---------------------------------------------------------------------------

  /**
  Returns the maximum number of recently used program environments to store.
  */

  public int getRecentEnvMax() { return m_envMax; }

  /**
  Returns the list of recent environment names.
  */

  public ArrayList getRecentEnvs() { return m_envs; }

  /**
  Inserts a recently used environment to the top (front) of the list.  If the maximum
  number of environments is reached, the last one on the list is removed.
  */

  public void insertRecentEnv(String env, String extension)
  {
    // An environment ending in File.separator followed by the given extension is never recorded.
    if(env.endsWith(File.separator + extension))
      return;

    int numEnvs = m_envs.size();
    int removeIndex = -1;

    for(int i = 0; i < numEnvs; i++)
    {
      String recentEnv = (String) m_envs.get(i);

      // Environments must match exactly, including case.
      if(recentEnv.equals(env))
      {
        // The environment is already at the top of the list.
        if(i == 0)
          return;
        else
        {
          removeIndex = i;
          break;
        }
      }
    }

    if(removeIndex >= 0)
      m_envs.remove(removeIndex);

    // Add the new environment to the top of the list.
    m_envs.add(0, env);

    // Remove any environments beyond the size threshold, i.e. these are the
    // environments off the bottom of the list (oldest).
    if(m_envs.size() > m_envMax)
      m_envs.remove(m_envs.size() - 1);

    fireSettingsEvent(new SettingsEvent(this, SettingsEvent.RECENT_ENVS));
  }

  private void restoreSourceSettings(int type)
  {
    if(SettingsEvent.generalChanged(type))
    {
      m_srcDblClick = m_userCfg.getInt("srcDoubleClick", 250);

      m_srcTabSize = m_userCfg.getInt("srcTabSize",4);
      m_srcTab = m_srcSpaces.substring(0, m_srcTabSize);

      m_srcMaxLines = m_userCfg.getInt("srcMaxLines", 5000);

      m_pgmMax = m_userCfg.getInt("pgmMax", 8);

      // pgmMax applies to both program lists, so lowering it trims each from the oldest end.
      while(m_pgms.size() > m_pgmMax)
        m_pgms.remove(m_pgms.size() - 1);

      while(m_addPgms.size() > m_pgmMax)
        m_addPgms.remove(m_addPgms.size() - 1);

      m_envMax = m_userCfg.getInt("pgmEnvMax", 8);
      while(m_envs.size() > m_envMax)
        m_envs.remove(m_envs.size() - 1);

      // Get the auto evaluation settings.
      int autoEvalShowMs = m_userCfg.getInt("autoEvalShowMs", AutoEvalTooltip.DEFAULT_SHOW_MS);
      int autoEvalHideMs = m_userCfg.getInt("autoEvalHideMs", AutoEvalTooltip.DEFAULT_HIDE_MS);

      // Set these in the tooltip class.
      AutoEvalTooltip.setShowTimeInMilliseconds(autoEvalShowMs);
      AutoEvalTooltip.setHideTimeInMilliseconds(autoEvalHideMs);
    }

    //---------------------------------------------------------------------------
    //  Source fonts.
    //---------------------------------------------------------------------------

    if(SettingsEvent.fontsChanged(type))
    {
      String name = m_userCfg.getString("srcFont", "Monospaced");
      int size = m_userCfg.getInt("srcFontSize", 12);
      m_srcFont = new FontUIResource(new Font(name, Font.PLAIN, size));
    }

    //---------------------------------------------------------------------------
    //  Program source colors.
    //---------------------------------------------------------------------------

    if(SettingsEvent.colorsChanged(type))
    {
      m_srcActiveBg = m_userCfg.getColor("srcStopPosBackground", Color.yellow);
      m_srcActiveFg = m_userCfg.getColor("srcStopPosForeground", Color.black);
    }
  }

  // Restore register settings.
  private void restoreRegSettings(int type)
  {
    //---------------------------------------------------------------------------
    // Registers.
    //---------------------------------------------------------------------------

    if(SettingsEvent.colorsChanged(type))
    {
      m_regChangedBg = m_userCfg.getColor("regChangedBackground", Color.yellow);
      m_regChangedFg = m_userCfg.getColor("regChangedForeground", Color.black);
    }
  }

  //---------------------------------------------------------------------------
  // Remote System Programs and Environments Settings utility methods.
  //---------------------------------------------------------------------------

  private void restoreRecentPgms()
  {
    //---------------------------------------------------------------------------
    //  Restore the recently used PROGRAMS.
    //---------------------------------------------------------------------------

    m_pgmMax = m_userCfg.getInt("pgmMax", 8);

    int numPgms = m_userCfg.getInt("pgmCount", 0);
    // The stored count is capped at the current maximum, so entries past pgmMax are not read back.
    if(numPgms > m_pgmMax)
      numPgms = m_pgmMax;

    PgmDescriptor pgmDesc;

    for(int i = 0; i < numPgms; i++)
    {
      // Empty or unparsable entries are skipped, so the list can end up shorter than pgmCount.
      // Index 0 is read first and stays at the top.
      if((pgmDesc = stringToPgmDescriptor(m_userCfg.getString("pgm"+i, ""))) != null)
        m_pgms.add(pgmDesc);
    }

    //---------------------------------------------------------------------------
    //  Restore the recently added PROGRAMS.
    //---------------------------------------------------------------------------

    int numAddPgms = m_userCfg.getInt("addPgmCount", 0);
    if(numAddPgms > m_pgmMax)
      numAddPgms = m_pgmMax;

    for(int i = 0; i < numAddPgms; i++)
    {
      if((pgmDesc = stringToPgmDescriptor(m_userCfg.getString("addPgm"+i, ""))) != null)
        m_addPgms.add(pgmDesc);
    }
  }

  /**
   * Counts are written from the lists, so restore reads exactly the entries saved here.
   */
  private void saveRecentPgms()
  {
    //---------------------------------------------------------------------------
    //  Save the recently used PROGRAMS.
    //---------------------------------------------------------------------------

    m_userCfg.setInt("pgmCount", m_pgms.size());
    m_userCfg.setInt("addPgmCount", m_addPgms.size());

    int i;
    PgmDescriptor pgmDesc;

    // Save the programs that are currently in the list.
    for(i = 0; i < m_pgms.size(); i++)
    {
      pgmDesc = (PgmDescriptor) m_pgms.get(i);
      m_userCfg.setString("pgm" + i, pgmDescriptorToString(pgmDesc));
    }

    // Remove any old programs.
    for(; i < MAX_RECENT; i++)
      m_userCfg.remove("pgm" + i);

    // Save the added programs that are currently in the list.
    for(i = 0; i < m_addPgms.size(); i++)
    {
      pgmDesc = (PgmDescriptor) m_addPgms.get(i);
      m_userCfg.setString("addPgm" + i, pgmDescriptorToString(pgmDesc));
    }

    // Remove any old programs.
    for(; i < MAX_RECENT; i++)
      m_userCfg.remove("addPgm" + i);
  }
  
  private PgmDescriptor stringToPgmDescriptor(String str)
  {
    PgmDescriptor pgmDesc = null;

    if(str.length() > 0)
    {
      // Use a generic tokenizer.
      String[] tokens = Tokenizer.tokenize(str);

      // A record needs library, name and type; shorter strings give null.
      if(tokens.length >= 3)
      {
        String  pgmLib, pgmName;
        int     pgmType;
        String  pgmParms = "";

        pgmLib = tokens[0];
        pgmName = tokens[1];

        // A non-numeric type token throws NumberFormatException, and nothing here catches it.
        pgmType = Integer.parseInt(tokens[2]);

        //---------------------------------------------------------------------------
        // Java Specific.
        //---------------------------------------------------------------------------

        if(pgmType == 2 && pgmLib.equals("*DEFAULT"))
          pgmLib = "";

        //---------------------------------------------------------------------------
        // Process parameters.
        //---------------------------------------------------------------------------

        for(int parmNo = 3; parmNo < tokens.length; parmNo++)
          pgmParms += tokens[parmNo] + ' ';

        pgmDesc = new PgmDescriptor(pgmLib, pgmName, pgmType, pgmParms);
      }
    }

    return pgmDesc;
  }

  private String pgmDescriptorToString(PgmDescriptor pgmDesc)
  {
    // Initialize the historical record buffer (program information).
    StringBuffer buf = new StringBuffer(100);

    //---------------------------------------------------------------------------
    // Java-specific.
    //---------------------------------------------------------------------------

    if(pgmDesc.isJavaClass())
    {
      String lib;

      // An empty library would leave no library token, so *DEFAULT fills the first token position.
      if((lib = pgmDesc.getPgmLibrary()).length() == 0)
        buf.append("*DEFAULT");
      else
        buf.append(lib);
    }
    else
      buf.append(pgmDesc.getPgmLibrary());

    //---------------------------------------------------------------------------
    // All others.
    //---------------------------------------------------------------------------

    buf.append(' ');
    buf.append(pgmDesc.getPgmName());
    buf.append(' ');
    buf.append(pgmDesc.getPgmType());

    String pgmParms = pgmDesc.getPgmParms();

    // Add parameters.
    if(pgmParms.length() > 0)
    {
      buf.append(' ');
      buf.append(pgmParms);
    }

    return buf.toString();
  }

  private void restoreRecentEnvs()
  {
    //---------------------------------------------------------------------------
    //  Restore the recently used ENVIRONMENTS
    //---------------------------------------------------------------------------

    m_envMax = m_userCfg.getInt("pgmEnvMax", 8);

    int numEnvs = m_userCfg.getInt("pgmEnvCount", 0);
    // As with programs, the stored count is capped at m_envMax.
    if(numEnvs > m_envMax)
      numEnvs = m_envMax;

    for(int i = 0; i < numEnvs; i++)
    {
      String env = m_userCfg.getString("pgmEnv" + i, "");
      // Empty entries are skipped and do not count toward the list.
      if(env.length() > 0)
        m_envs.add(env);
    }
  }

  private void saveRecentEnvs()
  {
    //---------------------------------------------------------------------------
    //  Save the recently used ENVIRONMENTS.
    //---------------------------------------------------------------------------

    m_userCfg.setInt("pgmEnvCount", m_envs.size());

    int i;

    // Save the environments that are currently in the list.
    for(i = 0; i < m_envs.size(); i++)
      m_userCfg.setString("pgmEnv" + i, (String) m_envs.get(i));

    // Remove any old environments.
    for(; i < MAX_RECENT; i++)
      m_userCfg.remove("pgmEnv" + i);
  }
}
