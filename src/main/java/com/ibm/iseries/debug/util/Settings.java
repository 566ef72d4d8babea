package com.ibm.iseries.debug.util;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.plaf.ColorUIResource;

/**
 * A set of key=value settings in java.util.Properties text form. The set is read either from a
 * stream (a configuration resource, never written back) or from a file, which load() reads and
 * commit() writes. Colors are stored as "#RRGGBB".
 */
public class Settings
{
	protected Properties m_props = new Properties();
	protected File m_file = null;        /* null for settings read from a stream */
	protected String m_comment = "";     /* header line written by commit */

	/**
	 * Reads the settings from the stream. The caller closes the stream.
	 */
	public Settings(InputStream is) throws IOException
	{
		m_props.load(is);
	}

	/**
	 * Settings kept in the named file of the user's home directory.
	 */
	public Settings(String fileName, String comment)
	{
		this(fileName, System.getProperty("user.home"), comment);
	}

	/**
	 * Settings kept in the named file of the given directory. An empty directory means the file
	 * name is used as given.
	 */
	public Settings(String fileName, String dir, String comment)
	{
		// dir must not be null. An empty dir keeps fileName as a path of its own.
		m_file = (dir.length() == 0) ? new File(fileName) : new File(dir, fileName);
		m_comment = comment;
	}

	/**
	 * Reads the file. A missing file leaves the settings empty.
	 */
	public void load()
	{
		// Loading adds to the keys already set and never clears them. A key in the file overrides
		// an earlier value.
		if (m_file.exists())
		{
			InputStream in = null;
			try
			{
				in = new BufferedInputStream(new FileInputStream(m_file));
				m_props.load(in);
			}
			catch (IOException e)
			{
				// Read errors are printed and not passed to the caller.
				e.printStackTrace();
			}
			finally
			{
				// Also runs after a failed open, while in is still null.
				close(in);
			}
		}
	}

	/**
	 * Writes the settings to the file. Settings read from a stream have no file and are not
	 * written.
	 */
	public void commit()
	{
		if (m_file == null)
			return;

		OutputStream out = null;
		try
		{
			// Each commit writes the whole set and replaces the file's contents.
			out = new BufferedOutputStream(new FileOutputStream(m_file));
			// m_comment becomes the header comment of the file; Properties.store also writes a
			// timestamp line.
			m_props.store(out, m_comment);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(out);
		}
	}

	/**
	 * Closes without throwing, and skips a stream that was never opened.
	 */
	private static void close(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the value of the key, or the default object itself when the key is absent.
	 */
	public String getString(String key, String dflt)
	{
		String value = m_props.getProperty(key);
		return (value != null) ? value : dflt;
	}

	public void setString(String key, String value)
	{
		m_props.setProperty(key, value);
	}

	/**
	 * Returns the value of the key as an int, or the default when it is absent or not a number.
	 */
	public int getInt(String key, int dflt)
	{
		String value = m_props.getProperty(key);
		if (value != null)
		{
			try
			{
				// Blanks around the number are allowed: " 42 " reads as 42.
				return Integer.parseInt(value.trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return dflt;
	}

	public void setInt(String key, int value)
	{
		m_props.setProperty(key, Integer.toString(value));
	}

	public boolean getBool(String key, boolean dflt)
	{
		String value = m_props.getProperty(key);
		// Only "true", in any case, reads as true. Any other present value, even "yes", gives
		// false rather than dflt.
		return (value != null) ? Boolean.valueOf(value.trim()).booleanValue() : dflt;
	}

	public void setBool(String key, boolean value)
	{
		m_props.setProperty(key, String.valueOf(value));
	}

	/**
	 * Returns the "#RRGGBB" value of the key as a color, or the default when it is absent or
	 * not a color.
	 */
	public ColorUIResource getColor(String key, Color dflt)
	{
		String value = m_props.getProperty(key);
		if (value != null)
		{
			try
			{
				// Color.decode also accepts other Integer.decode forms, such as "0xFF8000".
				return new ColorUIResource(Color.decode(value.trim()));
			}
			catch (NumberFormatException e)
			{
			}
		}
		// ColorUIResource needs a color, so a null dflt works only when the key holds a valid
		// color.
		return new ColorUIResource(dflt);
	}

	/**
	 * Stores the color as "#RRGGBB".
	 */
	public void setColor(String key, Color value)
	{
		// Alpha is dropped: red 255, green 128, blue 0 is stored as "#FF8000".
		m_props.setProperty(key, String.format("#%06X", value.getRGB() & 0xFFFFFF));
	}

	public void remove(String key)
	{
		m_props.remove(key);
	}
}
