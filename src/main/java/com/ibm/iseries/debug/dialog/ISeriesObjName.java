package com.ibm.iseries.debug.dialog;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that will accept iSeries object names.
 */

public class ISeriesObjName
  extends JTextField
{
  private boolean                 m_isQsysObj = true;
  private ISeriesObjNameListener  m_listener;         // Listener to send notifications to


  /**
   * Constructor.
   */
  public ISeriesObjName()
  {
    // Ten columns suit the ten-character QSYS limit. The constructors taking a QSYS/IFS flag use
    // 25 columns.
    super(10);
  }


  /**
   * Constructor.
   *
   * @param isQsysObj true if creating a name of a QSYS object; false if
   *                  creating an IFS object name.
   */
  public ISeriesObjName(boolean isQsysObj)
  {
    super(25);
    m_isQsysObj = isQsysObj;
  }


  /**
   * Constructor.
   *
   * @param listener The listener to send notifications to.
   */
  public ISeriesObjName(ISeriesObjNameListener listener)
  {
    super(10);
    m_listener = listener;
  }


  /**
   * Constructor.
   *
   * @param isQsysObj true if creating a name of a QSYS object; false if
   *                  creating an IFS object name.
   * @param listener The listener to send notifications to.
   */
  public ISeriesObjName(boolean isQsysObj, ISeriesObjNameListener listener)
  {
    super(25);
    m_isQsysObj = isQsysObj;
    m_listener = listener;
  }


  /**
   * Returns the default document model for this component.
   */
  protected Document createDefaultModel()
  {
    // All input passes through the validating document below.
    return new Doc();
  }


  /**
   * Sets whether or not this text field should display a QSYS or IFS object.
   *
   * @param isQsysObj true if displaying a QSYS object; false if
   *                  displaying an IFS object.
   */
  public void setQsysObject(boolean isQsysObj)
  {
    // Only affects later inserts; text already in the field is not rechecked.
    m_isQsysObj = isQsysObj;
  }


  /**
   * Document that only accepts valid object names.
   */
  private class Doc
    extends PlainDocument
  {


    /**
     * Constructor.
     */
    public Doc()
    {
    }


    /**
     * Signals that the insert failed.
     */
    private void error(int offset, String str)
    {
      // A listener replaces the default beep.
      if (m_listener != null)
        m_listener.objNameInsertFailed(offset, str);
      else
        getToolkit().beep();
    }


    /**
     * Inserts a string into the document.
     */
    public void insertString(int offset,
                             String string,
                             AttributeSet attributeSet)
    {
      // Input is trimmed first; only the trimmed text is checked and inserted.
      String  str = string.trim();
      int     len = str.length();

      // The mode is read on every insert, so setQsysObject applies from the next keystroke.
      if (m_isQsysObj)
      {
        // The maximum length of a QSYS object name is 10 characters.

        if (getLength() + len > 10)
        {
          error(offset, str);
          return;
        }

        // The first character cannot be a period or a digit.

        if (offset == 0 && len > 0)
        {
          char c = str.charAt(0);

          // Any rejection drops the whole inserted string, not just the bad characters.
          if (c == '.' || Character.isDigit(c))
          {
            error(offset, str);
            return;
          }
        }

        // Special characters and blanks are not allowed.

        for (int i = 0; i<len; ++i)
        {
          switch (str.charAt(i))
          {
            case '*':
            case '(':
            case ')':
            case '\\':
            case '^':
            case '-':
            case '+':
            case '<':
            case '>':
            case '=':
            case '/':
            case '?':
            case '!':
            case ':':
            case ';':
            case '%':
            case '|':
            {
              error(offset, str);
              return;
            }
            default:
            {
              char c = str.charAt(i);
              // Whitespace that survived the trim, such as inner blanks, is also rejected.
              if (Character.isWhitespace(c))
              {
                error(offset, str);
                return;
              }
            }
          }
        }
      }
      else
      {
        // Non-QSYS object names cannot contain spaces.

        for (int i=0; i<len; ++i)
        {
          // IFS names have no length or character-set limit here beyond whitespace.
          char c = str.charAt(i);
          if (Character.isWhitespace(c))
          {
            error(offset, str);
            return;
          }
        }
      }

      try
      {
        // Errors from the base document are reported the same way as invalid input.
        super.insertString(offset, str, attributeSet);
      }
      catch (Throwable t)
      {
        error(offset, str);
      }
    }

  }

}
