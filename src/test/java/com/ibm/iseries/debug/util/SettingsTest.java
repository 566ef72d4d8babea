/*
 * Writes values through Settings, commits them and reads them back from the same directory, and
 * checks the fallbacks for missing or unparsable values. It also writes a DebugFile and reads it
 * back field by field in the same order, and pins Tokenizer's splitting rules. JUnit gives each
 * test a fresh directory in m_dir.
 */
package com.ibm.iseries.debug.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.swing.plaf.ColorUIResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Round trips of the user settings and debug files, and the tokenizer's splitting rules.
 */
public class SettingsTest
{
	@TempDir
	File m_dir;

	@Test
	public void testSettingsRoundTrip() throws Exception
	{
		Settings out = new Settings(".idbg", m_dir.getPath(), "comment");
		// The value mixes a space, '=', a backslash and a non-ASCII letter, so the round trip
		// covers more than plain words.
		out.setString("text", "a b=c\\d \u00e9");
		out.setInt("count", -42);
		out.setBool("flag", true);
		out.setColor("color", new Color(0x12, 0xAB, 0x05));
		out.setString("gone", "x");
		// A key removed before commit must read back as absent after loading.
		out.remove("gone");
		out.commit();

		// A second instance with the same name and directory reads what the first committed; load
		// is called before any getter.
		Settings in = new Settings(".idbg", m_dir.getPath(), "comment");
		in.load();
		assertEquals("a b=c\\d \u00e9", in.getString("text", null));
		assertEquals(-42, in.getInt("count", 0));
		assertTrue(in.getBool("flag", false));
		// The value comes back as a ColorUIResource, a Color subclass, and Color.equals compares
		// only the RGB value, so it equals the plain Color written.
		ColorUIResource color = in.getColor("color", Color.black);
		assertEquals(new Color(0x12, 0xAB, 0x05), color);
		assertEquals(null, in.getString("gone", null));
		assertEquals(Color.yellow, in.getColor("none", Color.yellow));
	}

	@Test
	public void testSettingsDefaults() throws Exception
	{
		// "num" holds text that is not a number, and the trailing backslash joins the next line
		// into "list", which therefore tokenizes to A, B and C.
		Settings cfg = new Settings(new ByteArrayInputStream("num=abc\nlist=A B \\\n C\n".getBytes("ISO-8859-1")));
		// A distinct String object lets assertSame show that the default object itself is returned
		// for a missing key, not just an equal string.
		String dflt = new String("");
		assertSame(dflt, cfg.getString("userFile", dflt));
		// The unparsable "abc" falls back to the default 7.
		assertEquals(7, cfg.getInt("num", 7));
		assertArrayEquals(new String[] { "A", "B", "C" }, Tokenizer.tokenize(cfg.getString("list", "")));

		// A missing user file loads as empty settings.
		Settings user = new Settings("absent", m_dir.getPath(), "");
		user.load();
		assertEquals(5, user.getInt("x", 5));
	}

	@Test
	public void testDebugFileRoundTrip() throws Exception
	{
		File file = new File(m_dir, "env");
		DebugFile out = new DebugFile(file, 7.60001);
		out.writeString("LIB");
		out.writeInt(-7);
		out.writeLong(1L << 40);
		out.writeBoolean(true);
		out.writeBytes(new byte[] { 1, -2, 3 });
		out.writeString("");
		out.close();

		DebugFile in = new DebugFile(file);
		assertEquals("LIB", in.readString());
		assertEquals(-7, in.readInt());
		assertEquals(1L << 40, in.readLong());
		assertTrue(in.readBoolean());
		// After the boolean, the byte array and the empty string are still unread, so the count is
		// positive; after the last string it is 0.
		assertTrue(in.readBytesAvailable() > 0);
		assertArrayEquals(new byte[] { 1, -2, 3 }, in.readBytes());
		assertEquals("", in.readString());
		assertEquals(0, in.readBytesAvailable());
		in.close();

		// A file with only the version has nothing left to read.
		new DebugFile(file, 7.60001).close();
		// A file written with only its version is exactly 8 bytes long, and opening it leaves
		// nothing to read.
		assertEquals(8, file.length());
		in = new DebugFile(file);
		assertEquals(0, in.readBytesAvailable());
		in.close();
	}

	@Test
	public void testTokenizer()
	{
		assertArrayEquals(new String[] { "LIB", "PGM", "1", "p1" }, Tokenizer.tokenize("  LIB PGM\t1  p1 "));
		assertArrayEquals(new String[0], Tokenizer.tokenize(""));
		// Every character of the second argument is a separator, and runs of separators yield no
		// empty tokens, so ", " and ";;" each split only once.
		assertArrayEquals(new String[] { "a", "b", "c" }, Tokenizer.tokenize("a, b;;c", " ,;"));
		// With the quote among the separators, quoted text stays one token, quotes included;
		// without it the quote is an ordinary character and the space splits inside.
		assertArrayEquals(new String[] { "x", "'a b'", "y" }, Tokenizer.tokenize("x 'a b' y", " '"));
		assertArrayEquals(new String[] { "'a", "b'" }, Tokenizer.tokenize("'a b'", " "));
	}
}
