package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

/**
 * <p>Title: MemoryTagEditor</p>
 *
 * <p>Description: Editor for use with the tag column in MemoryHexView.</p>
 *
 */
public class MemoryTagEditor extends JTextArea implements CaretListener
{
    /** Foreground color */
    private static Color s_fg = UIManager.getColor("TextArea.foreground");

    /** Background data area color */
    private static Color s_bg = UIManager.getColor("TextArea.background");

    /** Caret color */
    private static Color s_caret = UIManager.getColor("TextArea.caretForeground");

    /** The MemoryHexView that is using this editor */
    private MemoryHexView m_view;

    /** The current direction of the cursor associated with this control (1 or -1) */
    private int m_cursorDirection;

    /** Indicator to notify the view of any cursor updates */
    private boolean m_cursorNotify;

    /** Indicator to reset this control's maximum size */
    private boolean m_forceMaxSizeEval;

    /** Current maximum width of this control */
    private int m_width;

    /** Indicator to track edit mode for this component */
    private boolean m_editing;

    /**
     * Construct a MemoryTagEditor with the associated memory hex view.
     * @param view The view that is using this editor.
     */
    public MemoryTagEditor(MemoryHexView view)
    {
        m_view = view;
        m_cursorDirection = 1;
        m_cursorNotify = true;
        m_width = -1;
        clear();
        addCaretListener(this);
    }

     /**
      * Force-cleans this class to guarantee release.
      */
     public void cleanUp()
     {
         removeCaretListener(this);
         m_view = null;
     }

    /**
     * Affect the edit mode for this text field.
     * @param edit <i>true</i> if edit mode, <i>false</i> otherwise.
     */
    public void setEditMode(boolean edit)
    {
        m_editing = edit;
        if (edit)
        {
            setBackground(s_fg);
            setForeground(s_bg);
            setCaretColor(s_bg);
        }
        else
        {
            setBackground(s_bg);
            setForeground(s_fg);
            setCaretColor(s_caret);
        }
    }

    /**
     * Clear this component of any data.
     */
    public void clear()
    {
        // A width of 0 means the editor is already cleared, so repeating the work is skipped.
        if (m_width != 0)
        {
            setText("");
            Dimension size = getMaximumSize();
            if (size.width > 0)
            {
                size.width = 0;
                setMaximumSize(size);
            }
            // The next setTags call measures the maximum width again from the first line.
            m_forceMaxSizeEval = true;
            m_cursorDirection = 1;
            m_width = 0;
        }
    }

    /**
     * Set the text of this editor with the parameterized tags.
     * @param tags The tag text to render.
     * @param interactive <i>true</i> if this editor can edit its tags, <i>false</i> otherwise.
     */
    public void setTags(String tags, boolean interactive)
    {
        int len = tags.length();

        if (len == 0)
        {
            clear();
            return;
        }

        // Each tag becomes its own line: a space, the tag character, and a newline after all but
        // the last, so "AB" becomes " A\n B".
        StringBuffer sb = new StringBuffer(tags.length() * 3);

        for (int i = 0; i < len; i++)
        {
            sb.append(' ');
            char c = tags.charAt(i);
            sb.append(c);
            if ((i + 1) < len) sb.append('\n');
        }
        // Caret moves caused by replacing the text are not reported back to the view.
        m_cursorNotify = false;
        setText(sb.toString());
        setEditable(interactive);
        m_cursorNotify = true;

        if (m_forceMaxSizeEval)
        {
            m_forceMaxSizeEval = false;
            try
            {
                // All lines have the same width, so the first line alone sets the maximum width,
                // plus one pixel.
                String line = getText(0, getLineEndOffset(0));
                Dimension size = getMaximumSize();
                m_width = size.width = getFontMetrics(getFont()).stringWidth(line) + 1;
                setMaximumSize(size);
            }
            catch (Throwable t) { t.printStackTrace(); }
        }
    }

    /**
     * Obtain the text of this tag editor in a String without newlines and spaces.
     * @return String, the tag text of this tag editor in a single String without
     *                 newlines and spaces.
     */
    public String getTags()
    {
        StringBuffer sb = new StringBuffer(getText());
        char c;

        for (int i = 0; i < sb.length(); i++)
        {
            c = sb.charAt(i);
            // The index steps back after each deletion so the character that shifts into that slot
            // is still checked.
            if (c == ' ' || c == '\n') sb.deleteCharAt(i--);
        }

        return sb.toString();
    }

    /**
     * Set the cursor position given a specified memory offset.
     * @param offset The offset to set the current position to.
     * @param fireEvent <i>true</i> to notify the view of this update.
     */
    public void setCursorToOffset(int offset, boolean fireEvent)
    {
        if (getDocument().getLength() > 0)
        {
            // must be within the range of this document!
            try
            {
                // Each line stands for 16 bytes; the +1 skips the leading space, so offset 40
                // lands on line 2, after the space.
                int line = offset / 16;
                int pos = getLineStartOffset(line) + 1;
                if (pos < getDocument().getLength())
                {
                    m_cursorNotify = fireEvent;
                    setCaretPosition(pos);
                    m_cursorNotify = true;
                }
            }
            catch (Throwable t) { t.printStackTrace(); }
        }
    }

    /**
     * Obtain the text of the current line of this tag component.
     * @param line The line of this component to obtain.
     */
    public String getLine(int line)
    {
        String s = "";

        try
        {
            int startPos = getLineStartOffset(line);
            int endPos = getLineEndOffset(line);
            // The -1 leaves out the trailing newline; the last line has none.
            s = getText(startPos, endPos - startPos - (line < getLineCount() - 1 ? 1 : 0));
        }
        catch (Throwable t) { t.printStackTrace(); }

        return s;
    }

   /**
    * Do we currently have selected text?
    * @return boolean, <i>true</i> if there is a text selection, <i>false</i> otherwise.
    */
   protected boolean hasSelection()
   { return (getSelectionStart() != getSelectionEnd()); }

   /**
    * @see javax.swing.event.CaretListener#caretUpdate
    * Called when the caret position is updated.
    */
   public void caretUpdate(CaretEvent e)
   {
       try
       {
           Document doc = getDocument();
           int max = doc.getLength();
           int pos = e.getDot();
           if (max > 0 && !hasSelection())
           {
               if (pos < max)
               {
                   String line = getText(pos, 1);
                   if (line.length() > 0)
                   {
                       char c = line.charAt(0);
                       // Spaces and newlines are separators, and the caret moves past them in the
                       // last travel direction so it always rests on a tag.
                       if (c == ' ' || c == '\n')
                       {
                           // cursor cannot be set on newline characters
                           if (pos == 0) setCaretPosition(1);
                           else setCaretPosition(pos + m_cursorDirection);
                       }
                   }
               }
               else setCaretPosition(max - 1);

               // The line number maps back to a byte offset at 16 bytes per line.
               if (m_cursorNotify) m_view.syncTagCursor(getLineOfOffset(pos) * 16);
           }
       }
       catch (Throwable t) { t.printStackTrace(); }
   }

   /**
    * @see javax.swing.JComponent#isManagingFocus
    */
   public boolean isManagingFocus()
   { return false; }

   /**
    * @see javax.swing.text.JTextComponent#isFocusTraversable
    */
   public boolean isFocusTraversable()
   {
       Document doc = getDocument();
       boolean focusable = (doc.getLength() > 0);
       // The editor takes focus only when it has tags and can be edited.
       return (focusable && isEditable());
   }

   /**
    * @see java.awt.Component#processKeyEvent
    */
   protected void processKeyEvent(KeyEvent e)
   {
       int id = e.getID();
       boolean pressed = (id == KeyEvent.KEY_PRESSED);

       switch (e.getKeyCode())
       {
           case KeyEvent.VK_UP:
           case KeyEvent.VK_KP_UP:
           case KeyEvent.VK_KP_LEFT:
           case KeyEvent.VK_LEFT:
           {
               m_cursorDirection = -1;
               break;
           }
           case KeyEvent.VK_RIGHT:
           {
               m_cursorDirection = 1;
               break;
           }
           case KeyEvent.VK_BACK_SPACE:
           {
               if (pressed)
               {
                   int pos = getCaretPosition();
                   // Position 1 is the first tag, so backspace there does nothing; it only moves
                   // the caret and never deletes.
                   if (pos > 1)
                   {
                       m_cursorDirection = -1;
                       setCaretPosition(pos - 1);
                   }
               }
               e.consume();
               break;
           }
           case KeyEvent.VK_ENTER:
           {
               if (pressed)
               {
                   if (m_editing) m_view.signalAcceptEdit();
               }
               e.consume();
               break;
           }
           case KeyEvent.VK_ESCAPE:
           {
               if (pressed)
               {
                   if (m_editing) m_view.signalCancelEdit();
               }
               e.consume();
               break;
           }
           case KeyEvent.VK_HOME:
           {
               m_cursorDirection = 1;
               break;
           }
           case KeyEvent.VK_END:
           {
               if (pressed)
               {
                   try
                   {
                       // Ctrl+End goes to the last tag; plain End goes to the end of the current
                       // line, just before its newline.
                       if (e.getModifiers() == KeyEvent.CTRL_MASK)
                           setCaretPosition(getDocument().getLength() - 1);
                       else
                       {
                           int line = getLineOfOffset(getCaretPosition());
                           int pos = getLineEndOffset(line) -1;
                            m_cursorDirection = -1;
                            setCaretPosition(pos);
                        }
                   }
                   catch (Throwable t) { t.printStackTrace(); }
               }
               e.consume();
               break;
           }
           case KeyEvent.VK_DELETE:
           {
               if (pressed) getToolkit().beep();
               e.consume();
               break;
           }
           default:
           {
               m_cursorDirection = 1;
           }
       }
       super.processKeyEvent(e);
   }

   /**
    * @see javax.swing.JComponent#processKeyBinding
    */
   protected boolean processKeyBinding(KeyStroke ks,
                                       KeyEvent e,
                                       int condition,
                                       boolean pressed)
   {
       // backspace is handled by processKeyEvent
       if (e.getKeyChar() == '\b') return true;

       boolean b = super.processKeyBinding(ks, e, condition, pressed);
       // Letters and digits count as handled even when no binding matched, so they are not passed
       // to outer key bindings.
       boolean ok = Character.isLetterOrDigit(e.getKeyChar());
       return b || (pressed && ok);
   }


   /// Operation Overrides ///

   /**
    * Method is not supported as we do not support cut events.
    * @see javax.swing.text.JTextComponent#cut
    */
   public void cut() { /* Not Supported */ }


   /**
    * @see javax.swing.text.JTextComponent#replaceSelection
    */
   public void replaceSelection(String content)
   {
       int pos = getCaretPosition();
       if (content.length() == 0 || pos >= getDocument().getLength())
       {
           // invalid insertion position or no text to insert
           return;
       }

       content = Util.validateTagData(content);
       if (content == null) return; // invalid tag data!

       int len = content.length();

       if (hasSelection())
       {
           // replace the selected data
           setCaretPosition(getSelectionEnd());
           pos = getCaretPosition();
       }

       // A single character overwrites the tag under the caret, so the line layout stays the same.
       if (len == 1)
       {
           // single key entry
           replaceRange(content, pos, pos + 1);
       }
       else
       {
           try
           {
               StringBuffer sb = new StringBuffer(getTags());
               // The line index is the tag index, because each line holds one tag.
               int offset = getLineOfOffset(pos);
               // Extra pasted tags past the last line are dropped, so the tag count never grows.
               if (offset + len > sb.length())
               {
                   // too much; trim...
                   content = content.substring(0, sb.length() - offset);
                   len = content.length();
               }
               sb.replace(offset, offset + len, content);
               // Rebuilding the text from the compact tag string brings back the space and newline
               // layout.
               setTags(sb.toString(), true);
           }
           catch (Throwable t) { t.printStackTrace(); }
       }

       m_view.tagsModified();
   }

   /**
    * @see javax.swing.JComponent#updateUI
    */
   public void updateUI()
   {
       super.updateUI();
       setFont(SettingsManager.getFixedPitchFont());
   }
}
