package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.TokenParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

/** 
 * SQL Evaluation Request.
 */
public class CommandRequestSQLEval extends DebuggerRequest {
    /**
     * A name token has type TokenParser.NAME; an empty value does not count as a name.
     */
    static boolean isNameToken(TokenParser.Token token)
    {
        if(token.type == TokenParser.NAME && token.value.length() != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    static boolean isNameToken(TokenParser.Token token, String name)
    {
        if(token.type == TokenParser.NAME && name.equals(token.value))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * This accepts only text of the form "EVAL %%a.b" or "eval %%a.b": a space after the keyword,
     * two '%' symbols, then name or '_' tokens with exactly one '.' that is neither first nor
     * last. Null, a parse failure, or fewer than 5 tokens all give false.
     */
    public static boolean isSupportedSQLEvalCommand(String command)
    {
        if(command == null)
        {
            return false;
        }
        ArrayList tokens = new ArrayList();
        TokenParser parser = new TokenParser();
        parser.setParseContent(command.trim());
        // Spaces are kept as tokens so that the separator after EVAL can be checked at index 1.
        parser.setAllowSpaceOutput(true, false);
        parser.setAllowLineReturn(false);
        try
        {
            TokenParser.Token token = null;
            while((token = parser.next()) != null) 
            {
                tokens.add(token);
            }
        }
        catch(ParseException e) 
        {
            e.printStackTrace();
            return false;
        }
        if(tokens.size() < 5)
        {
            return false;
        }
        TokenParser.Token evalToken = (TokenParser.Token)tokens.get(0);
        TokenParser.Token spaceToken = (TokenParser.Token)tokens.get(1);
        TokenParser.Token firstPercentToken = (TokenParser.Token)tokens.get(2);
        TokenParser.Token secondPercentToken = (TokenParser.Token)tokens.get(3);
        // Only all-upper or all-lower EVAL is accepted; mixed case such as "Eval" fails.
        if((!isNameToken(evalToken, "EVAL") && !isNameToken(evalToken, "eval")) || !parser.isSpaceToken(spaceToken) || !isSymbolToken(firstPercentToken, '%') || !isSymbolToken(secondPercentToken, '%'))
        {
            return false;
        }
        boolean dotSeen = false;
        int dotIndex = -1;
        for(int j = 4; j < tokens.size(); j++)
        {
            TokenParser.Token partToken = (TokenParser.Token)tokens.get(j);
            if(isNameToken(partToken) || isSymbolToken(partToken, '_'))
            {
                continue;
            }
            // A second '.', or any token that is not a name, '_' or '.', rejects the text.
            if(!isSymbolToken(partToken, '.') || dotSeen)
            {
                return false;
            }
            dotSeen = true;
            dotIndex = j;
        }

        // The '.' found at index 4 would leave no qualifier before it, and one at the end would
        // leave nothing after it. If no '.' was found, dotIndex stays -1 and the check passes.
        if(dotIndex == 4 || dotIndex == tokens.size() - 1)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * A symbol token has type TokenParser.SYMBOL with a one-character value.
     */
    static boolean isSymbolToken(TokenParser.Token token, char c) {
        if(token.type == TokenParser.SYMBOL && token.value.length() == 1 && token.value.charAt(0) == c)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * This is the top bit of the int mask, with value 0x80000000, which is negative as an int.
     */
    public static final int MASK_FROM_SQLEVAL = 0x80000000;
    private int m_varMask;
	private String	m_viewId;
	private int	    m_lineNum;
	private String	m_cmd;

	/**
	 * SQL Evaluation Request constructor.
	 * @param varMask      variable mask
	 * @param viewId       view ID
	 * @param lineNum      line number
	 * @param cmd          command
	 */
	public CommandRequestSQLEval(int varMask, String viewId, int lineNum, String cmd) {
	    super(SQL_EVAL);
		m_varMask = varMask;
		m_viewId = viewId;
		m_lineNum = lineNum;
		m_cmd = cmd;
	}
	
	/* 
	 * @see Request#cleanUp()
	 */
	public void cleanUp() {
        super.cleanUp();
		m_viewId = null;
		m_cmd = null;
	}
	
	/* 
	 * @see Request#write(CommLink)
	 */
	public void write(CommLink commLink) throws IOException {
		// The layout is the same as AutoEvalRequest: mask, view, line, then the command in place
		// of the expression.
		commLink.writeInt(m_varMask);
		commLink.writeString(m_viewId);
		commLink.writeInt(m_lineNum);
		commLink.writeString(m_cmd);
	}

    /* 
	 * @see Request#writeSize(CommLink)
	 */
    public int writeSize(CommLink commLink) {
        int len = 0;
        len += CommLink.INT_SIZE;                       // m_varMask
        len += commLink.writeSize(m_viewId);            // m_viewId
        len += CommLink.INT_SIZE;                       // m_lineNum
        len += commLink.writeSize(m_cmd);               // m_cmd
        return len;
    }

}
