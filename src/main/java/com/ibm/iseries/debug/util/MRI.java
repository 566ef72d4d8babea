package com.ibm.iseries.debug.util;

import java.awt.ComponentOrientation;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Access to the translatable texts (the DebuggerResources bundle of the default locale), the
 * images and the text direction of the default locale.
 */
public class MRI
{
	public static final String BUNDLE = "com.ibm.iseries.debug.DebuggerResources";

	/**
	 * Loaded on first use by init().
	 */
	private static ResourceBundle s_bundle = null;

	/**
	 * Loads the text bundle; later calls do nothing.
	 */
	public static synchronized void init()
	{
		// Synchronized, so two threads cannot both load the bundle.
		if (s_bundle == null)
			s_bundle = ResourceBundle.getBundle(BUNDLE);
	}

	/**
	 * Returns the text of the key, or the key itself when the bundle has no such text.
	 */
	public static String get(String key)
	{
		init();

		try
		{
			// getString throws MissingResourceException for an unknown key; returning the key
			// shows it in the UI instead.
			return s_bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Returns the image at the absolute classpath path (e.g. "/com/ibm/iseries/debug/dbg023.gif").
	 * The id tells which program the image belongs to (0 debugger, 2 Debug Manager); the path
	 * alone locates it. A missing image gives an empty 16 by 16 icon, since the callers use the
	 * icon's image unchecked.
	 */
	public static ImageIcon getIcon(int id, String path)
	{
		// path is absolute from the classpath root; id plays no part in finding the image.
		URL url = MRI.class.getResource(path);

		if (url != null)
			return new ImageIcon(url);

		// A new TYPE_INT_ARGB image has all-zero pixels, so the icon is fully transparent.
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	/**
	 * True when the default locale writes left to right.
	 */
	public static boolean isLtoR()
	{
		// Read on each call, so it follows the current default locale.
		return ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
	}

	public static boolean isRtoL()
	{
		return !isLtoR();
	}

	/**
	 * True for a Turkish default locale, whose case mapping of i and I differs.
	 */
	public static boolean isTurkish()
	{
		// Compares only the language, so any Turkish country variant matches.
		return "tr".equals(Locale.getDefault().getLanguage());
	}
}
