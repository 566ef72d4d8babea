package com.ibm.iseries.debug.util;

import java.text.ParseException;

/**
 * Splits command text into typed tokens: a name is a run of letters and digits, a symbol is any
 * other single character, and a space token is a run of blanks or tabs. Line returns are either
 * rejected or treated as white space. White space is returned as tokens only when asked for, so
 * the caller can check or rebuild the separators.
 */
public class TokenParser
{
	public static final int SPACE       = 0;
	public static final int SYMBOL      = 1;
	public static final int NAME        = 2;
	public static final int LINE_RETURN = 3;

	/**
	 * One token: its kind (SPACE, SYMBOL, NAME or LINE_RETURN) and its text.
	 */
	public static class Token
	{
		public int type;
		public String value;

		public Token(int type, String value)
		{
			this.type = type;
			this.value = value;
		}
	}

	protected String m_content = "";
	protected int m_pos = 0;
	protected boolean m_spaceOutput = false;
	protected boolean m_lineReturnOutput = false;
	/**
	 * Line returns are allowed until setAllowLineReturn(false).
	 */
	protected boolean m_allowLineReturn = true;

	/**
	 * Sets the text to parse and starts again from its beginning.
	 */
	public void setParseContent(String content)
	{
		m_content = content;
		m_pos = 0;
	}

	/**
	 * Selects which white space next() returns as tokens: runs of blanks and tabs, and line
	 * returns. White space not returned is skipped.
	 */
	public void setAllowSpaceOutput(boolean spaces, boolean lineReturns)
	{
		m_spaceOutput = spaces;
		m_lineReturnOutput = lineReturns;
	}

	/**
	 * When false, a line return in the text makes next() throw a ParseException.
	 */
	public void setAllowLineReturn(boolean allow)
	{
		m_allowLineReturn = allow;
	}

	public boolean isSpaceToken(Token token)
	{
		return token.type == SPACE;
	}

	/**
	 * Returns the next token, or null at the end of the text.
	 */
	public Token next() throws ParseException
	{
		int len = m_content.length();

		// White space that is skipped loops again. Every other branch returns, so one call gives
		// at most one token.
		while (m_pos < len)
		{
			int start = m_pos;
			char c = m_content.charAt(m_pos);

			if (c == '\r' || c == '\n')
			{
				// The ParseException offset is the index of the line return.
				if (!m_allowLineReturn)
					throw new ParseException("Line return not allowed", m_pos);

				// "\r\n" counts as one line return.
				m_pos++;
				// A lone "\r" or "\n" is one line return, and "\n\r" counts as two.
				if (c == '\r' && m_pos < len && m_content.charAt(m_pos) == '\n')
					m_pos++;
				if (m_lineReturnOutput)
					return new Token(LINE_RETURN, m_content.substring(start, m_pos));
			}
			else if (c == ' ' || c == '\t')
			{
				while (m_pos < len && (m_content.charAt(m_pos) == ' ' || m_content.charAt(m_pos) == '\t'))
					m_pos++;
				if (m_spaceOutput)
					return new Token(SPACE, m_content.substring(start, m_pos));
			}
			else if (Character.isLetterOrDigit(c))
			{
				// Letters and digits of any script count, but "_" does not: "ab_1" gives ab, _ and
				// 1.
				while (m_pos < len && Character.isLetterOrDigit(m_content.charAt(m_pos)))
					m_pos++;
				return new Token(NAME, m_content.substring(start, m_pos));
			}
			else
			{
				m_pos++;
				// Each other character is its own token, so "->" gives two symbols.
				return new Token(SYMBOL, String.valueOf(c));
			}
		}

		// Also reached when only skipped white space remained.
		return null;
	}
}
