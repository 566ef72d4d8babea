package com.ibm.iseries.debug.util;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * The saved debug environment of a program: breakpoints, monitors and so on, kept in a file.
 */
public interface DebugPgmEnv
{
	public void cleanUp();
	/**
	 * The file name extension of environment files.
	 */
	public String getExtension();
	public String getEnvPgmPath();
	public boolean isAutoOpen();
	public JFileChooser getEnvChooser();
	public void setSaved(boolean value);
	public void setDirectory(File file);
	/**
	 * lib and pgm name the program whose environment is opened.
	 */
	public boolean autoOpen(String lib, String pgm, int type);
	public boolean open(File file);
	public boolean autoSave();
	/**
	 * save(File) writes to the given file; save() takes no file.
	 */
	public boolean save(File file);
	public boolean save();
}
