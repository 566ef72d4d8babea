package com.ibm.iseries.debug.dialog;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that will accept up to 6 digit job numbers.
 */

public class ISeriesJobNum
  extends JTextField
{
  private ISeriesJobNumListener  m_listener;     // Listener to send notifications to


  /**
   * Constructor.
   */
  public ISeriesJobNum()
  {
    // Six columns, matching the six-digit limit enforced by the document.
    super(6);
  }


  /**
   * Constructor.
   *
   * @param listener The listener to send notifications to.
   */
  public ISeriesJobNum(ISeriesJobNumListener listener)
  {
    super(6);
    m_listener = listener;
  }


  /**
   * Returns the default document model for this component.
   */
  protected Document createDefaultModel()
  {
    // Every edit, typed or pasted, passes through the digit-only document below.
    return new Doc();
  }


  /**
   * Document that only accepts digits.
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
      // A listener replaces the default beep, so the owner can report the rejected text itself.
      if (m_listener != null)
        m_listener.jobNumInsertFailed(offset, str);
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
      // Blanks are trimmed before checking, so pasting " 123 " inserts "123", and only the trimmed
      // length counts toward the limit.
      String  str = string.trim();
      int     len = str.length();

      // The whole insert is rejected if the result would exceed six characters. For example, 4
      // existing + 3 new = 7 is refused, and nothing is partly inserted.
      if (getLength() + len > 6)
      {
        error(offset, str);
        return;
      }

      for (int i=0; i<len; ++i)
      {
        if (!Character.isDigit(str.charAt(i)))
        {
          error(offset, str);
          return;
        }
      }

      try
      {
        // Failures from the base document, such as a bad offset, are reported the same way as
        // rejected input.
        super.insertString(offset, str, attributeSet);
      }
      catch (Throwable t)
      {
        error(offset, str);
      }
    }

  }

}
