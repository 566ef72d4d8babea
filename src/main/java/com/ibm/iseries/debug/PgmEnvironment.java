/*
 * Saves and restores a debug session's environment file, which starts with a header of program
 * library, name and type, followed by sections from the program manager, the breakpoint group
 * manager and the monitors panel, in that order. autoOpen records which program is being debugged
 * and opens the file remembered in the user settings, but only if that file was saved for the same
 * program name and type. open(File) and save(File) work on a path the user picks. The fields
 * m_file, m_defaultDir and m_defaultFile are shared: setFile and resetDirectory adjust them, and
 * each successful open or save writes them back to the settings together with the program
 * identity. m_saved tracks unsaved changes and is read by autoSave.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.panel.MonitorsPanel;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugFile;
import com.ibm.iseries.debug.util.DebugPgmEnv;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class PgmEnvironment
	implements DebugPgmEnv
{
	/**
	 * Passed to the DebugFile constructor whenever save writes a file.
	 */
	protected static final double VERSION = 7.60001d;
	protected DebugContext m_ctxt;
	protected Settings m_userCfg;
	protected String m_extension;
	protected String m_description;
	protected String m_homeDir;
	protected String m_defaultDir;
	protected String m_defaultFile;
	/**
	 * The program identity stays empty, or -1 for the type, until autoOpen sets it. With no stored
	 * settings, isOtherPgmFile then compares "" with "" and -1 with -1 and reports no mismatch.
	 */
	protected String m_pgmPath = "";
	protected String m_pgmLib = "";
	protected String m_pgmName = "";
	protected int m_pgmType = -1;
	/**
	 * The file that open and save use. The home directory plus the bare extension is the default
	 * path: open reports no error when this file is absent, and autoSave skips it when auto-save
	 * is off.
	 */
	protected File m_file;
	/**
	 * Non-null only while an open or save is in progress; both close it and set it back to null
	 * afterwards.
	 */
	protected DebugFile m_envFile;
	protected EnvChooser m_envChooser;
	/**
	 * True when there are no unsaved changes. It starts true, so autoSave does nothing until
	 * something calls setSaved(false).
	 */
	protected boolean m_saved;
	protected boolean m_isAutoOpen;

	public PgmEnvironment(DebugContext ctxt, String extension, String description)
	{
		m_ctxt = ctxt;
		m_extension = extension;
		m_description = description;
		m_userCfg = m_ctxt.getUserConfig();
		m_homeDir = System.getProperty("user.home");
		m_defaultDir = m_userCfg.getString("pgmEnvDir", m_homeDir);
		m_defaultFile = m_userCfg.getString("pgmEnvFile", m_extension);
		m_file = new File(m_homeDir, m_extension);
		m_saved = true;
	}

	public void cleanUp()
	{
		m_ctxt = null;
		m_description = null;
		m_extension = null;
		m_userCfg = null;
		m_homeDir = null;
		m_defaultDir = null;
		m_defaultFile = null;
		m_pgmPath = null;
		m_pgmLib = null;
		m_pgmName = null;
		m_file = null;
		m_envFile = null;
		m_envChooser = null;
	}

	public String getExtension()
	{
		return m_extension;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getEnvPgmPath()
	{
		return m_pgmPath;
	}

	public boolean isAutoOpen() {
		return m_isAutoOpen;
	}

	public boolean getAutoOpenSetting()
	{
		return m_userCfg.getBool("autoOpenEnvironment", true);
	}

	public boolean getAutoSaveSetting()
	{
		return m_userCfg.getBool("autoSaveEnvironment", true);
	}

	/**
	 * The chooser is created once, lazily. Each call selects the remembered file again, provided
	 * that file exists and is readable.
	 */
	public JFileChooser getEnvChooser()
	{
		if (m_envChooser == null)
			m_envChooser = new EnvChooser(m_defaultDir);

		// m_defaultFile is empty after autoOpen rejects another program's file, so no file is
		// preselected.
		if (m_defaultFile.length() > 0)
		{
			File file = new File(m_defaultDir, m_defaultFile);
			if (file.exists() && file.canRead())
				m_envChooser.setSelectedFile(file);
		}
		return m_envChooser;
	}

	public boolean getSaved()
	{
		return m_saved;
	}

	public void setSaved(boolean value)
	{
		m_saved = value;
	}

	public void setDirectory(File file)
	{
		if (file.isDirectory())
		{
			String dir = file.getAbsolutePath();
			if (!m_defaultDir.equals(dir))
				m_defaultDir = dir;
		}
	}

	public class EnvChooser
		extends JFileChooser
	{
		public EnvChooser()
		{
			super();
			setFileFilter(new EnvFilter());
			removeChoosableFileFilter(getAcceptAllFileFilter());
		}

		public EnvChooser(String defaultDir)
		{
			super(defaultDir);
			setFileFilter(new EnvFilter());
			removeChoosableFileFilter(getAcceptAllFileFilter());
		}

	}

	protected class EnvFilter
		extends FileFilter
	{
		public EnvFilter()
		{
		}

		public boolean accept(File file)
		{
			if (file.isDirectory())
				return true;
			String name = file.getName();
			// Hides a file named exactly the extension, which is the home default file, while
			// still listing names that end with the extension.
			return (name.endsWith(m_extension) && !name.equals(m_extension));
		}

		public String getDescription()
		{
			return m_description;
		}

	}

	/**
	 * Falls back to the home directory and bare extension, dropping the stored settings, when the
	 * remembered file is missing, unreadable or a directory, and keeping them when it is another
	 * program's.
	 */
	public void resetDirectory()
	{
		m_defaultDir = m_userCfg.getString("pgmEnvDir", m_homeDir);
		m_defaultFile = m_userCfg.getString("pgmEnvFile", m_extension);
		m_file = new File(m_defaultDir, m_defaultFile);
		if (!m_file.exists() || m_file.isDirectory() || !m_file.canRead())
		{
			m_userCfg.remove("pgmEnvDir");
			m_userCfg.remove("pgmEnvFile");
			m_defaultDir = m_homeDir;
			m_defaultFile = m_extension;
			m_file = new File(m_homeDir, m_extension);
		}
		// As in autoOpen, the file remembered for another program is not taken.
		else if (isOtherPgmFile())
		{
			m_defaultFile = "";
			m_file = new File(m_homeDir, m_extension);
		}
		// Moves an existing chooser to m_file's location so the next dialog does not start in a
		// directory that was just abandoned.
		if (m_envChooser != null)
			m_envChooser.setCurrentDirectory(m_file);
	}

	/** True when the file remembered in the settings was saved for another program name or type. */
	protected boolean isOtherPgmFile()
	{
		// The library is not compared. A file saved for the same program in another library counts
		// as a match, and open then handles the library change.
		return m_pgmType != m_userCfg.getInt("pgmEnvPgmType", -1) || !m_pgmName.equals(m_userCfg.getString("pgmEnvPgm", ""));
	}

	protected void setFile(File file)
	{
		// Appends the extension when it is missing, so a chosen path "/x/prog" becomes "/x/prog"
		// followed by the extension. The remembered directory and file name are then taken from
		// the result.
		if (!file.getName().endsWith(m_extension))
		{
			String path = file.getAbsolutePath() + m_extension;
			m_file = new File(path);
		}
		else
			m_file = file;

		String dirName = m_file.getParent();
		String fileName = m_file.getName();
		// getParent is null for a bare relative name, which leaves the remembered directory as it
		// was.
		if (dirName != null && !m_defaultDir.equals(dirName))
			m_defaultDir = dirName;
		if (!m_defaultFile.equals(fileName))
			m_defaultFile = fileName;
	}

	public boolean autoOpen(PgmDescriptor pgm)
	{
		return autoOpen(pgm.getPgmLibrary(), pgm.getPgmName(), pgm.getPgmType());
	}

	/**
	 * The program identity is recorded before the setting is checked, so a later save writes the
	 * right header even when auto-open is off.
	 */
	public boolean autoOpen(String lib, String pgm, int type)
	{
		m_pgmLib = lib;
		m_pgmName = pgm;
		m_pgmType = type;
		m_pgmPath = PgmDescriptor.getPgmPath(lib, pgm, type);
		if (!getAutoOpenSetting())
			return false;

		// Points at the home default path instead, which open treats as a quiet miss when it does
		// not exist.
		if (m_defaultFile.length() == 0 || isOtherPgmFile())
		{
			m_defaultFile = "";
			m_file = new File(m_homeDir, m_extension);
		}
		else
			m_file = new File(m_defaultDir, m_defaultFile);

		return open(true);
	}

	public boolean open(File file)
	{
		setFile(file);
		return open(false);
	}

	protected boolean open(boolean autoOpen)
	{
		// An automatic open silently skips a file saved for another program; a manual open asks
		// the user first. A library mismatch always prompts, because promptOnLibChange is fixed to
		// true.
		boolean prompt = !autoOpen; // prompt when pgms don't match
		boolean promptOnLibChange = true; // prompt when libraries don't match
		boolean abort = false;
		boolean isOpen = false;
		m_isAutoOpen = autoOpen;
		try
		{
			// For a missing or unreadable file, isOpen and abort both stay false, so the error
			// path below runs unless m_file is the home default path.
			if (m_file.exists() && m_file.canRead())
			{
				m_envFile = new DebugFile(m_file);

				String lib = m_envFile.readString();
				String name = m_envFile.readString();
				int type = m_envFile.readInt();

				// Example: the header holds library A, program P, type 1, and the current program
				// is library B, P, type 1. pgmMatches is true and libMatches is false, so the
				// warning is shown. If the user confirms, the sections are read with A remapped to
				// B and m_saved is false, so the remapped environment is later offered for saving.
				boolean pgmMatches = (name.equals(m_pgmName) && type == m_pgmType);
				boolean libMatches = lib.equals(m_pgmLib);
				boolean displayWarning = false;
				boolean libChanged = false;

				if (!pgmMatches)
					if (prompt)
						displayWarning = true;
					else
						abort = true;

				if (!abort && !libMatches)
				{
					libChanged = true;
					if (promptOnLibChange)
						displayWarning = true;
					else
						abort = true;
				}

				if (!abort)
				{
					if (displayWarning)
					{
						Object[] args =
							{ PgmDescriptor.getPgmPath(lib, name, type), PgmDescriptor.getPgmPath(m_pgmLib, m_pgmName, m_pgmType) };
						String message = MessageFormat.format(MRI.get("DBG_OPEN_ENV_WARNING_FMT"), args);
						if (Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_OPEN"), message) != Util.YES)
							abort = true;
					}

					if (!abort)
					{
						// Clearing first means the loaded items replace the current ones instead
						// of being added to them.
						clearEnv(autoOpen);
						openEnv(lib, name, type, libChanged);

						// Stored so the next autoOpen finds this file and isOtherPgmFile matches
						// it.
						m_userCfg.setString("pgmEnvDir", m_defaultDir);
						m_userCfg.setString("pgmEnvFile", m_defaultFile);
						m_userCfg.setString("pgmEnvPgm", m_pgmName);
						m_userCfg.setString("pgmEnvPgmLib", m_pgmLib);
						m_userCfg.setInt("pgmEnvPgmType", m_pgmType);
						m_saved = !libChanged;
						isOpen = true;
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (m_envFile != null)
		{
			m_envFile.close();
			m_envFile = null;
		}

		Object[] args = { m_file.getAbsolutePath() };
		if (isOpen)
		{
			String msg = MessageFormat.format(MRI.get("DBG_OPEN_ENV_SUCCESS_FMT"), args);
			m_ctxt.setMessage(msg);
			((BreakpointsPanel)m_ctxt.getPanel("breakpoints")).disableMessages();
			((SettingsManager)m_ctxt.getManager("settmgr")).insertRecentEnv(m_file.getAbsolutePath(), m_extension);
		}
		else if (!abort)
		{
			String fileName = m_file.getAbsolutePath();
			// A missing home default file is the normal first-run case, so no error is reported
			// for it.
			if (!fileName.equals(m_homeDir + File.separator + m_extension))
			{
				String msg = MessageFormat.format(MRI.get("DBG_OPEN_ENV_ERROR_FMT"), args);
				m_ctxt.setMessage(msg);
				Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), msg);
				// set defaults so subsequent open or save dialog won't look for a non-existent file
				resetDirectory();
			}
		}
		return isOpen;
	}

	/**
	 * An automatic open keeps the existing breakpoints, programs, desktop and monitors and clears
	 * only the breakpoint groups; a manual open clears all of them.
	 */
	protected void clearEnv(boolean autoOpen)
	{
		BreakpointGroupManager bm = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
		if (!autoOpen)
		{
			DebugDesktop desktop = m_ctxt.getDesktop();
			BreakpointManager bpm = (BreakpointManager)m_ctxt.getManager("brkmgr");
			PgmManager pm = (PgmManager)m_ctxt.getManager("pgmmgr");
			MonitorsPanel mp = (MonitorsPanel)m_ctxt.getPanel("monitors");
			bpm.removeAll();
			pm.removeAll();
			desktop.clear();
			mp.clear(false);
		}
		bm.clear();
	}

	protected void openEnv(String lib, String name, int type, boolean libChanged)
		throws IOException
	{
		BreakpointGroupManager bm = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
		PgmManager pm = (PgmManager)m_ctxt.getManager("pgmmgr");
		MonitorsPanel mp = (MonitorsPanel)m_ctxt.getPanel("monitors");

		// When the library is unchanged, empty strings are passed for both the source and the
		// target library.
		String fromLib = (libChanged) ? lib : "";
		String toLib = (libChanged) ? m_pgmLib : "";
		// The read order must match the write order in saveEnv, because the sections follow each
		// other in one file.
		pm.openEnvironment(m_envFile, fromLib, toLib);
		bm.openEnvironment(m_envFile, fromLib, toLib);
		mp.openEnvironment(m_envFile, fromLib, toLib);
	}

	/**
	 * When auto-save is off, the home default file is never saved, and any other file is saved
	 * only if the user agrees. Declining still returns true.
	 */
	public boolean autoSave()
	{
		boolean success = true;
		if (!m_saved)
		{
			if (!getAutoSaveSetting())
			{
				// the default environment file is not saved without auto save
				if (m_file.getAbsolutePath().endsWith(File.separator + m_extension))
					return success;
				Object[] args = { m_file.getAbsolutePath() };
				String message = MessageFormat.format(MRI.get("DBG_SAVE_CURRENT_ENV_FMT"), args);
				if (Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_SAVE"), message) != Util.YES)
					return success;
			}
			success = save();
		}
		return success;
	}

	public boolean save(File file)
	{
		setFile(file);
		// Forces save to write even when nothing has changed since the last save.
		setSaved(false);
		boolean success = save();
		if (success)
			((SettingsManager)m_ctxt.getManager("settmgr")).insertRecentEnv(m_file.getAbsolutePath(), m_extension);
		return success;
	}

	public boolean save()
	{
		boolean success = false;
		// When nothing is unsaved, no file is written, yet the result still counts as success and
		// the success message is still shown.
		if (!m_saved)
		{
			try
			{
				m_envFile = new DebugFile(m_file, VERSION);

				m_envFile.writeString(m_pgmLib);
				m_envFile.writeString(m_pgmName);
				// The header order must match what open reads: library, name, then type.
				m_envFile.writeInt(m_pgmType);

				saveEnv();

				m_userCfg.setString("pgmEnvDir", m_defaultDir);
				m_userCfg.setString("pgmEnvFile", m_defaultFile);
				m_userCfg.setString("pgmEnvPgm", m_pgmName);
				m_userCfg.setString("pgmEnvPgmLib", m_pgmLib);
				m_userCfg.setInt("pgmEnvPgmType", m_pgmType);

				success = true;
				m_saved = true;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}

			if (m_envFile != null)
			{
				m_envFile.close();
				m_envFile = null;
			}
		}
		else
			success = true;

		Object[] args = { m_file.getAbsolutePath() };
		if (success)
		{
			String msg = MessageFormat.format(MRI.get("DBG_SAVE_ENV_SUCCESS_FMT"), args);
			m_ctxt.setMessage(msg);
		}
		else
		{
			String msg = MessageFormat.format(MRI.get("DBG_SAVE_ENV_ERROR_FMT"), args);
			m_ctxt.setMessage(msg);
			Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), msg);
			// set defaults so subsequent open or save dialog won't look for a blank or non-existent file
			resetDirectory();
		}

		return success;
	}

	protected void saveEnv()
		throws IOException
	{
		BreakpointGroupManager bm = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
		PgmManager pm = (PgmManager)m_ctxt.getManager("pgmmgr");
		MonitorsPanel mp = (MonitorsPanel)m_ctxt.getPanel("monitors");
		// The write order of the sections is the order that openEnv reads them back in.
		pm.saveEnvironment(m_envFile);
		bm.saveEnvironment(m_envFile);
		mp.saveEnvironment(m_envFile);
	}

}
