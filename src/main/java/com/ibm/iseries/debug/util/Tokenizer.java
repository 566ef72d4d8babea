package com.ibm.iseries.debug.util;

import java.util.ArrayList;

/**
 * Splits text into tokens. Runs of delimiters separate tokens, so no token is empty. When the
 * single quote is one of the delimiters, text from a quote to the next quote is one token, quotes
 * included ("a 'b c' d" gives a, 'b c' and d), which is how quoted parameters are written.
 */
public class Tokenizer
{
	private static final String WHITE_SPACE = " \t\r\n\f";
	private static final char QUOTE = '\'';

	/**
	 * Splits the text on white space.
	 */
	public static String[] tokenize(String str)
	{
		return tokenize(str, WHITE_SPACE);
	}

	/**
	 * Splits the text on any of the delimiter characters.
	 */
	public static String[] tokenize(String str, String delims)
	{
		ArrayList tokens = new ArrayList();
		// Quoted tokens exist only when the quote is among the delimiters.
		boolean quotes = (delims.indexOf(QUOTE) >= 0);
		int len = str.length();
		int start = -1;        /* start of the current token, -1 between tokens */

		for (int i = 0; i < len; i++)
		{
			char c = str.charAt(i);

			if (quotes && c == QUOTE)
			{
				// Text right before a quote ends as its own token: "a'b'" gives a and 'b'.
				if (start >= 0)
					tokens.add(str.substring(start, i));

				// The quoted token runs to the closing quote, or to the end when there is none.
				int end = str.indexOf(QUOTE, i + 1);
				// For "'b c' d" the closing quote is at 4, so end is 5 and the token is "'b c'".
				// Without a closing quote, the token runs to the end of the text.
				end = (end < 0) ? len : end + 1;
				tokens.add(str.substring(i, end));
				// The loop's i++ then moves to the character after the closing quote.
				i = end - 1;
				start = -1;
			}
			else if (delims.indexOf(c) >= 0)
			{
				if (start >= 0)
					tokens.add(str.substring(start, i));
				start = -1;
			}
			else if (start < 0)
			{
				start = i;
			}
		}

		if (start >= 0)
			tokens.add(str.substring(start));

		return (String[])tokens.toArray(new String[tokens.size()]);
	}
}
