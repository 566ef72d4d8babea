/*
 * A small replacement for the host's client library, written for this project's stand-in host.
 * Only the members this project calls are here.
 */
package com.ibm.as400.access;

/**
 * A message from the host: its text and help.
 */
public class AS400Message
{
	private String m_text;
	private String m_help;

	/**
	 * Makes a message from a "MSG id<tab>text<tab>help" line of the host's answer.
	 */
	AS400Message(String line)
	{
		String[] parts = line.substring(4).split("\t", 3);
		m_text = (parts.length > 1 ? unescape(parts[1]) : "");
		m_help = (parts.length > 2 ? unescape(parts[2]) : "");
	}

	public String getText()
	{
		return m_text;
	}

	public String getHelp()
	{
		return m_help;
	}

	/**
	 * Loads the help of the message. The stand-in host sends the help with the text, so it is
	 * already here.
	 */
	public void load()
	{
	}

	/**
	 * Turns the host's \t and \n escapes back into tab and newline.
	 */
	private static String unescape(String text)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == 't' || text.charAt(i + 1) == 'n')) {
				buf.append(text.charAt(++i) == 't' ? '\t' : '\n');
			}
			else
				buf.append(c);
		}
		return buf.toString();
	}
}
