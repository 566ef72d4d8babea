package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.Breakpoints;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.listener.CursorListener;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.BadLocationException;

/**
 * Source text area displays a program source.  Implemented as a standard text area with line numbers
 * and breakpoints indicated by a separate row header component.
 *
 * @see SourceRowHeader
 */
public class SourceTextArea
   extends JTextArea implements SourceView, CursorListener, CaretListener, FocusListener, MouseListener, MouseMotionListener
{
   protected DebugContext m_ctxt;
   protected BreakpointGroupManager m_brkgrpMgr;
   protected SettingsManager m_settingsMgr;
   protected Breakpoints m_breakpoints;
   protected FontUIResource m_font;
   protected FontMetrics m_fontMetrics;
   protected ContextMenu m_contextMenu;
   protected int m_fontHeight;
   protected int m_fontAscent;
   protected boolean m_fullSource = true;
   protected int m_start = 1;
   protected int m_end = 0;
   protected int m_lineCount = 0;
   protected int m_active = 0;
   protected String m_activeText;
   protected String m_activeOrigText;
   protected int m_activeStart = -1;
   protected int m_activeEnd = -1;
   protected int m_activeLength = 0;
   protected int m_firstTab = 0;
   protected String m_viewId = "";
   protected BreakpointDescriptor m_descriptor;
   protected MouseMotionTimer m_timer;
   protected int m_mousePos = -1;
   protected int m_selectionStart = -1;
   protected int m_selectionEnd = -1;
   protected boolean m_haveSelection;
   protected boolean m_autoEval;
   protected boolean m_ignoreFocus;
   protected String m_findText;
   protected boolean m_findCaseSensitive;

   /**
    * Constructor.
    */
   public SourceTextArea()
   {
      super();

      setEditable(false);
      m_descriptor = new BreakpointDescriptor();

      addCaretListener(this);
      addMouseListener(this);
      addFocusListener(this);

      m_timer = new MouseMotionTimer();
   }

   public void lookAndFeelModifications(ContextMenu menu)
   {
      m_contextMenu = menu;
      // 15 is passed so that general, color and font settings are all applied at once.
      settingsChanged(15);
   }

   /**
    * Receives notification that user-configurable settings have changed.
    */
   public void settingsChanged(int code)
   {
      if (SettingsEvent.generalChanged(code))
         setTabSize(m_settingsMgr.m_srcTabSize);
      if (SettingsEvent.colorsChanged(code))
         repaint();
      if (SettingsEvent.fontsChanged(code))
      {
         m_font = m_settingsMgr.m_srcFont;
         m_fontMetrics = this.getFontMetrics(m_font);
         m_fontHeight = m_fontMetrics.getHeight();
         m_fontAscent = m_fontMetrics.getMaxAscent();
         setFont(m_font);
      }
   }

   /**
    * Performs any initialization related to the debug context object.  Must be called upon construction
    * so that various object references can be obtained from the context object.
    *
    * @param ctxt debug context
    * @param rowHdr corresponding row header view
    * @see DebugContext
    */
   public void init(DebugContext ctxt, SourceRowHeader rowHdr)
   {
      m_ctxt = ctxt;

      // Requires init before settingsChanged or setSourceInfo, since both use these managers.
      m_brkgrpMgr = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
      m_settingsMgr = (SettingsManager)m_ctxt.getManager("settmgr");
      setTabSize(m_settingsMgr.m_srcTabSize);

      m_ctxt.getManager("cursormgr").addListener(this);

      ArrayList listFKeyActions = m_ctxt.getActionGroup().getFKeyActions();
      int size = listFKeyActions.size();
      if (size > 0)
      {
         ActionMap actionMap = this.getActionMap();
         InputMap inputMap = this.getInputMap(JComponent.WHEN_FOCUSED);
         for (int i=0; i<size; i++)
         {
            Action action = (Action)listFKeyActions.get(i);
            // The action object serves as both the input map key and the action map key.
            inputMap.put(action.getKeyStroke(), action);
            actionMap.put(action, action);
         }

         this.setActionMap(actionMap);
         this.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
      }
   }

   /**
    * Performs any cleanup related to the instance.  This must be called when the view is no longer
    * needed so that allocated resources can be released.
    */
   public void cleanUp()
   {
      // The listener must be removed before m_ctxt is cleared; cleanUp may be called only once.
      m_ctxt.getManager("cursormgr").removeListener(this);

      m_ctxt = null;
      m_brkgrpMgr = null;
      m_settingsMgr = null;
      m_contextMenu = null;
      m_font = null;
      m_fontMetrics = null;
      m_breakpoints = null;
      m_descriptor = null;
      m_viewId = null;
      m_findText = null;
      m_timer =  null;
      m_activeText = null;
      m_activeOrigText = null;

      this.removeCaretListener(this);
      this.removeMouseListener(this);
      this.removeFocusListener(this);

      setText("");
   }

   /**
    * Returns this component.
    *
    * @return component
    */
   public JComponent getComponent()
   {
      return this;
   }

   /**
    * Returns the containing debug context.
    *
    * @return debug context
    */
   public DebugContext getContext()
   {
      return m_ctxt;
   }

   /**
    * Returns the ID of the view that is displayed by this source view.
    *
    * @return unique view ID
    */
   public String getViewId()
   {
      return m_viewId;
   }

   /**
    * Sets the accessible description of this component.
    *
    * @param description description text
    */
   public void setAccessibleDescription(String description)
   {
      Util.setAccessible(this, MRI.get("DBG_SOURCE_CODE_VIEW"), description);
   }

   /**
    * Receives notification that the view has changed.  View information is cached for future reference.
    *
    * @param evt view properties
    * @see SourceViewEvent
    */
   public void setSourceInfo(SourceViewEvent evt)
   {
      BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");

      m_viewId = evt.getViewId();
      m_start = evt.getStartLineNum();
      m_end = evt.getEndLineNum();
      m_lineCount = evt.getTotalLineCount();
      m_breakpoints = brkMgr.getBreakpoints(m_viewId);

      // The cached search text belongs to the old source and must be rebuilt from the new text.
      m_findText = null;
      this.setText(evt.getSourceCode());
      getCaret().setDot(0);

      // A source with no end line or line count is taken as a full listing starting at m_start,
      // and the derived values are written back into the event for other listeners.
      if ((m_end == 0) || (m_lineCount == 0))
      {
         // Five physical lines from start 1 give end and line count 5.
         m_end = m_lineCount = m_start + getPhysicalLineCount() - 1;
         evt.setEndLineNum(m_end);
         evt.setTotalLineCount(m_lineCount);
      }

      // An active line outside the new range is cleared; a reset value of -1 is left as is.
      if ((m_active > 0) && ((m_active < m_start) || (m_active > m_end)))
         m_active = 0;

      // Only a partial listing enables the page-up/page-down block scrolling in processKeyEvent.
      m_fullSource = ((m_start == 1) && (m_end == m_lineCount));
   }

   /**
    * Clears any information that was previously received via setSourceInfo().
    *
    * @see #setSourceInfo
    */
   public void clearSourceInfo()
   {
      this.setText("");
      m_viewId = "";
      m_breakpoints = null;
      m_start = 1;
      m_end = 0;
      m_lineCount = 0;
      m_fullSource = true;
      m_active = 0;
      m_activeText = null;
      m_activeOrigText = null;
      m_activeStart = -1;
      m_activeEnd = -1;
      m_activeLength = 0;
      m_firstTab = 0;
      m_selectionStart = -1;
      m_selectionEnd = -1;
      m_haveSelection = false;
      m_autoEval = false;
      m_findText = null;
   }

   /**
    * Returns the number of lines of the text area, not counting the empty line after a final
    * line terminator.
    *
    * @return physical line count
    */
   public int getPhysicalLineCount()
   {
      // JTextArea counts the empty line after a trailing terminator ("a\n" gives 2), so one is
      // taken off here.
      int count = this.getLineCount();
      try
      {
         int length = this.getDocument().getLength();
         if (length > 0)
         {
            String endString = this.getText(length-1, 1);
            char c = endString.charAt(0);
            if (c == '\n')
               count--;
         }
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
      return count;
   }

   /**
    * Returns the end offset of the line without its line terminator, which the last line does not have.
    */
   protected int getLineEndOffsetWithoutTerminator(int line) throws BadLocationException
   {
      return getLineEndOffset(line) - (line < getLineCount() - 1 ? 1 : 0);
   }

   /**
    * Returns the starting line number of the current view.
    *
    * @return view start line number
    */
   public int getStartLineNum()
   {
      return m_start;
   }

   /**
    * Returns the end line number of the current view.
    *
    * @return view end line number
    */
   public int getEndLineNum()
   {
      return m_end;
   }

   /**
    * Returns the total line count as supplied by the application.  The end line number and the
    * line count should be the same.
    *
    * @return view line count
    */
   public int getTotalLineCount()
   {
      return m_lineCount;
   }

   /**
    * Returns the line number of the current caret position.
    *
    * @return caret line number
    */
   public int getCursorLineNum()
   {
      int pos = -1;
      try
      {
         pos = getLineOfOffset(getCaretPosition());
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
      // On failure pos stays -1, giving m_start - 1.
      return m_start + pos;
   }

   /**
    * Determines if the given line number is currently visible.
    *
    * @param lineNum line number
    * @return true if visible
    */
   public boolean isLineNumVisible(int lineNum)
   {
      // Lines are assumed to be of equal height m_fontHeight, and y is relative to the first
      // displayed line m_start.
      int y = (lineNum - m_start) * m_fontHeight;
      Rectangle rect = getVisibleRect();
      // The first and last visible line do not count as visible, keeping a line of margin.
      if ((y < rect.y + m_fontHeight) || (y > rect.y + rect.height - m_fontHeight))
         return false;
      return true;
   }

   /**
    * Determines if the given line number is a valid breakpoint location.
    *
    * @param lineNum line number
    * @return true if valid
    */
   public boolean isValidBreakpointLineNum(int lineNum)
   {
      return true;
   }

   /**
    * Scrolls the view to the given line number and places the cursor on that line.
    * A minimum of whitespace around the caret position is always maintained above
    * or below the caret.
    *
    * @param lineNum line number
    */
   public void scrollToLineNum(int lineNum)
   {
	  int pos = lineNum - m_start;
	  try
	  {
       // pos must be a valid line index or the exception is printed and scrolling still runs.
       select(getLineStartOffset(pos), getLineEndOffsetWithoutTerminator(pos));
	  }
	  catch (Throwable t)
	  {
	     t.printStackTrace();
	  }
	  
      int y = pos * m_fontHeight;
      Rectangle rect = getVisibleRect();
      if ((y < rect.y + m_fontHeight) || (y > rect.y + rect.height - m_fontHeight))
      {
         Rectangle newRect = new Rectangle(rect);
         // The target line is placed about a third of the way down the view, then rounded up to a
         // whole line, e.g. height 15 and y 40 gives 45.
         newRect.y = y - (rect.height / 3);
         if (newRect.y < 0)
            newRect.y = 0;
         else if (newRect.y % m_fontHeight != 0)
            newRect.y += (m_fontHeight - newRect.y % m_fontHeight);

         // When the rounded rectangle equals the current one, scrolling would not repaint, so the
         // area is repainted explicitly.
         if (newRect.y != rect.y)
            this.scrollRectToVisible(newRect);
         else
            this.repaint(rect);
      }
   }

   /**
    * Scrolls the view to the given line number and optionally sets that line as active.
    * A minimum of whitespace around the scrolled to position is always maintained above
    * or below the viewable line.
    *
    * @param lineNum line number
    * @param active if true, sets line as active
    */
   public void scrollToLineNum(int lineNum, boolean active)
   {
      if (active)
         setActiveLineNum(lineNum);
      else
         moveCaretToLineNum(lineNum);

      int y = (lineNum - m_start) * m_fontHeight;
      Rectangle rect = getVisibleRect();
      if ((y < rect.y + m_fontHeight) || (y > rect.y + rect.height - m_fontHeight))
      {
         Rectangle newRect = new Rectangle(rect);
         newRect.y = y - (rect.height / 3);
         if (newRect.y < 0)
            newRect.y = 0;
         else if (newRect.y % m_fontHeight != 0)
            newRect.y += (m_fontHeight - newRect.y % m_fontHeight);

         if (newRect.y != rect.y)
            this.scrollRectToVisible(newRect);
         else
            this.repaint(rect);
      }
   }

   /**
    * Returns the line number of the current active statement.
    *
    * @return active line number
    */
   public int getActiveLineNum()
   {
      return m_active;
   }

   /**
    * Sets the given line as the active code location.  Causes the area to repaint to show the
    * highlighted line.
    *
    * @param lineNum line number
    */
   public void setActiveLineNum(int lineNum)
   {
      // relLine is 1-based to compare against the physical line count; vLine is the 0-based index
      // for the offset calls.
      int relLine = lineNum - m_start + 1;
      int vLine = lineNum - m_start;
      if (relLine <= 0 || relLine > getPhysicalLineCount())
         return;

      m_active = lineNum;
      try
      {
         m_activeStart = getLineStartOffset(vLine);
         m_activeEnd = getLineEndOffsetWithoutTerminator(vLine);
         m_activeLength = m_activeEnd - m_activeStart;
         if (m_activeLength > 0)
         {
            m_activeOrigText = this.getText(m_activeStart, m_activeLength);
            m_activeText = fixActiveText(m_activeOrigText);
         }
         else
            m_activeText = m_activeOrigText = "";
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }

      moveCaretToLineNum(m_active);
      repaint(this.getVisibleRect());
   }

   /**
    * Clears all active settings.
    *
    * @see #setActiveLineNum
    */
   public void resetActiveLineNum()
   {
      if (m_active > 0)
      {
         // -1 marks a reset line; setSourceInfo keeps it, and paint draws only when m_active is
         // positive.
         m_active = -1;
         m_activeText = null;
         m_activeOrigText = null;
         this.repaint(this.getVisibleRect());
      }
   }

   /**
    * Selects the text between the given beginning and end character positions.
    *
    * @param begin beginning character position
    * @param end ending character position
    */
   public void select(int begin, int end)
   {
	  // Selecting programmatically must not trigger auto-eval from prepareActionContext, so the
	  // flag is turned off during the call and restored after.
	  boolean bSaveAutoEval = m_autoEval;
	  m_autoEval = false;
	  super.select(begin, end);
	  m_autoEval = bSaveAutoEval;
   }

   /**
    * The search text is cached on first use, already upper-cased when case-insensitive, and
    * reused until setSourceInfo clears it; a later search with different case sensitivity
    * rebuilds the cache.
    */
   private void cacheFindText(boolean bCaseSensitive)
   {
      if ((m_findText == null) || (m_findCaseSensitive != bCaseSensitive))
      {
         m_findCaseSensitive = bCaseSensitive;
         if (!bCaseSensitive)
            m_findText = getText().toUpperCase();
         else
            m_findText = getText();
      }
   }

   /**
    * Finds text that matches the given search text and selects that occurrence if
    * one is found.
    *
    * @param text search string
    * @param dir search direction (forward if > 0, backward otherwise)
    * @param bCaseSensitive if true, search is case-sensitive; otherwise,
    * case insensitive
    * @param bWrapAround if true, search will wrap around beginning or end of
    * source; otherwise, no wrap
    * @return line number of find text; -1 if text was not found
    * @see #findTextInLine
    */
   public int findText(String text, int dir, boolean bCaseSensitive, boolean bWrapAround)
   {
      int pos = -1;
      if ( (text != null) && (text.length() > 0) )
      {
         cacheFindText(bCaseSensitive);

         int caretPos = getCaretPosition();
         if (!bCaseSensitive)
            text = text.toUpperCase();

         if (dir > 0)
         {
            // Forward search starts at the caret, which sits after the previous match selection,
            // so repeated finds advance.
            pos = m_findText.indexOf(text, getCaretPosition());
            // Wrapping is only worth trying when the first search did not already start at 0.
            if ( (pos < 0) && bWrapAround && (caretPos > 0) )
               pos = m_findText.indexOf(text, 0);
         }
         else
         {
            // Backward search ends before the selection start so the current match is not found
            // again.
            int sPos = (m_haveSelection) ? getSelectionStart() : caretPos;
            pos = m_findText.substring(0, sPos).lastIndexOf(text);
            if ( (pos < 0) && bWrapAround && (sPos < (m_findText.length() - 1)) )
            {
               // Wrapping searches the text after sPos for its last occurrence; the index is
               // relative to the substring and is rebased to sPos.
               pos = m_findText.substring(sPos).lastIndexOf(text);
               if (pos >= 0)
                  pos += sPos;
            }
         }

         if (pos >= 0)
         {
            requestFocus();
            select(pos, pos + text.length());
            // The returned value is a line number, not an offset; -1 still means not found.
            pos = convertPosToLineNum(pos);
         }
      }

      return pos;
   }

   /**
    * Finds text that matches the given search text in the given line and selects
    * that occurrence if one is found.
    *
    * @param text search string
    * @param lineNum line number in which to find text
    * @param bCaseSensitive if true, search is case-sensitive; otherwise,
    * case insensitive
    * @param bWrapAround if true and text does not appear in the line provided,
    * search will wrap around beginning of source and attempt to find text;
    * otherwise, no wrap
    * @return line number of find text; -1 if text was not found
    * @see #findText
    */
   public int findTextInLine(String text, int lineNum, boolean bCaseSensitive, boolean bWrapAround)
   {
      int pos = -1;
      if ( (text != null) && (text.length() > 0) )
      {
         int virtualLine = lineNum - m_start;
         int offset = 0;
         try
         {
            offset = getLineStartOffset(virtualLine);
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }

         cacheFindText(bCaseSensitive);

         if (!bCaseSensitive)
            text = text.toUpperCase();

         // Search starts at the line's start and may match in a later line; when the offset cannot
         // be found it stays 0 and the whole text is searched.
         pos = m_findText.indexOf(text, offset);
         if (pos >= 0)
         {
            requestFocus();
            select(pos, pos + text.length());
         }
         else if (bWrapAround && (offset > 0) )
         {
            pos = m_findText.indexOf(text, 0);
            if (pos >= 0)
               select(pos, pos + text.length());
         }

         if (pos >= 0)
            pos = convertPosToLineNum(pos);
      }

      return pos;
   }

   /**
    * Finds the beginning and ending offsets of the given line number and selects
    * those offsets.
    *
    * @param lineNum line number
    */
   public void gotoLine(int lineNum)
   {
      // Out of range line numbers are clamped to the displayed range.
      if (lineNum < m_start)
         lineNum = m_start;
      else if (lineNum > m_end)
         lineNum = m_end;

      int vLine = lineNum - m_start + 1;
      int virtualLine = lineNum - m_start;
      try
      {
         int begin = getLineStartOffset(virtualLine);
         int end = getLineEndOffsetWithoutTerminator(virtualLine);

         if ( (begin >= 0) && (end >= 0) )
         {
            requestFocus();
            select(begin, end);
            repaint(this.getVisibleRect());
         }
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
   }

   /**
    * Moves the text caret to the given line number.  If the caret is not already within
    * the given line, the caret will be moved to the beginning of that line.
    *
    * @param lineNum line number
    */
   public void moveCaretToLineNum(int lineNum)
   {
      try
      {
         int virtualLine = lineNum - m_start;
         int lineBegin = getLineStartOffset(virtualLine);
         int lineEnd = getLineEndOffset(virtualLine);
         int offset = getCaretPosition();
         // The caret is left alone when already within the line so that a click position is kept.
         if (offset < lineBegin || offset > lineEnd)
            setCaretPosition(lineBegin);
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
   }
   
   /*
    * Move the Cursor to a particular position
    * */
   protected void moveCaretToPos(int pos)
   {
	   try
	   {
		   setCaretPosition(pos);
	   }
	   catch (Throwable t)
	   {
		   t.printStackTrace();
	   }
   }

   protected int convertPosToLineNum(int pos)
   {
      int line = -1;
      if (pos >= 0)
      {
         try
         {
            line = m_start + getLineOfOffset(pos);
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
      }
      return line;
   }

   /**
    * Requests that focus requests on this component be ignored if true.
    *
    * @param bIgnore if true, ignore focus requests
    */
   public void ignoreFocus(boolean bIgnore)
   {
      m_ignoreFocus = bIgnore;
   }

   /**
    * Determines if auto-eval is enabled, which will display auto-eval tool tips
    * upon hovering mouse a specific text location.
    *
    * @return auto-eval enabled
    * @see #setAutoEval
    */
   public boolean getAutoEval()
   {
      return m_autoEval;
   }

   /**
    * Enables auto-eval, which will display auto-eval tool tips upon upon hovering
    * mouse at a specific text location.
    *
    * @param bAutoEval if true, enable auto-eval; otherwise, disable
    * @see #getAutoEval
    */
   public void setAutoEval(boolean bAutoEval)
   {
      m_autoEval = bAutoEval;
      if (m_autoEval)
         addMouseMotionListener(this);
      else
         removeMouseMotionListener(this);
   }

   /**
    * Displays the given string in a tool tip window that is positioned at the current mouse location.
    *
    * @param val string to display
    */
   public void displayAutoEvalTooltip(String val)
   {
      // m_mousePos is -1 when the mouse is outside the view, in which case no tooltip is shown.
      if (m_mousePos >= 0)
      {
         try
         {
            if ( (val != null) && (val.length() > 0) )
            {
               Rectangle pos_view = modelToView(m_mousePos);
               AutoEvalTooltip.instance().showTooltip(this, pos_view.x, pos_view.y, val);
            }
            else
               AutoEvalTooltip.instance().hideTooltip();
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
      }
   }

   protected String getLine(int lineNum)
   {
      String line = "";

      int vLine = lineNum - m_start + 1;
      int vLine0 = lineNum - m_start;
      // Returns "" for lines outside the displayed block or empty lines.
      if ( (vLine > 0) && (vLine <= getPhysicalLineCount()) )
      {
         try
         {
            int begin = getLineStartOffset(vLine0);
            int len = getLineEndOffset(vLine0) - 1 - begin;
            if (len > 0)
               line = getText(begin, len);
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
      }

      return line;
   }

   /**
    * Replaces any tab characters with the configured tab string.  Any trailing CR/LF is removed.
    */
   protected String fixActiveText(String activeText)
   {
      // MAX_VALUE means no tab, so mapActiveTextPos treats every position as unshifted.
      m_firstTab = Integer.MAX_VALUE;
      if ( (activeText.indexOf('\r') >= 0) || (activeText.indexOf('\n') >= 0) || (activeText.indexOf('\t') >= 0) )
      {
         StringBuffer updatedActiveText = new StringBuffer(activeText);
         // Trailing CR/LF is trimmed first; the tab replacement below still uses positions from
         // the untrimmed text, which stay valid because only the tail was removed.
         for (int i=updatedActiveText.length()-1; i>=0; i--)
         {
            char ch = updatedActiveText.charAt(i);
            if ( (ch == '\r') || (ch == '\n') )
               updatedActiveText.deleteCharAt(i);
            else
               break;
         }

         int inc = 0;
         int srcPos = activeText.indexOf('\t');
         if (srcPos >= 0)
            m_firstTab = srcPos;
         while (srcPos >= 0)
         {
            // inc tracks how much earlier replacements shifted the buffer; with tab size 4 the
            // second tab at original 10 is replaced at 13.
            updatedActiveText.replace(srcPos + inc, srcPos + inc + 1, m_settingsMgr.m_srcTab);
            // Each tab grows the text by tab size minus one, assuming m_srcTab is exactly
            // m_srcTabSize characters long.
            inc += (m_settingsMgr.m_srcTabSize - 1);
            srcPos = activeText.indexOf('\t', srcPos + 1);
         }
         activeText = updatedActiveText.toString();
      }
      return activeText;
   }

   /**
    * Maps the given position in the original active text to the corresponding position in the
    * displayed active text, in which tabs have been expanded.
    *
    * @param begin position in the original text at which counting starts
    * @param pos displayed position corresponding to begin
    * @param end position in the original text to map
    * @return position in the displayed text corresponding to end
    */
   protected int mapActiveTextPos(int begin, int pos, int end)
   {
      // Before the first tab, original and displayed positions match; a position at or past the
      // original end maps to the displayed end because trailing CR/LF was removed.
      if (end <= m_firstTab)
      {
         if (end >= m_activeOrigText.length())
            end = m_activeText.length();
         return end;
      }

      int mappedPos = pos;
      for (int i=begin; i<end; i++)
      {
         switch (m_activeOrigText.charAt(i))
         {
            case '\t' : mappedPos += m_settingsMgr.m_srcTabSize; break;
            // A line terminator ends the mapping; nothing after it is displayed.
            case '\r' : i = end; break;
            case '\n' : i = end; break;
            default : mappedPos++; break;
         }
      }
      return mappedPos;
   }

   /**
    * Examines the given string to determine if it is a valid auto-eval expression.  Strings containing
    * assignments, increments, decrements or statement separators are rejected.
    *
    * @param expr auto-eval string
    * @return the expression if valid; otherwise, ""
    */
   protected String validateAutoEvalExpression(String expr)
   {
      // Rejects expressions with side effects: "x++", "x--", "x+=1", "a*=b", "a;b" and "a=b" all
      // return "", while "a==b" is accepted.
      int stop = expr.length() - 1;
      boolean bStop = false;
      for(int i=0; !bStop && i<=stop; i++)
      {
         char c = expr.charAt(i);
         switch (c)
         {
            case '*' :
            case '/' :
            case '+' :
            case '-' : if (i + 1 <= stop)
                       {
                          char c1 = expr.charAt(i + 1);
                          if ( (c1 == c) || (c1 == '=') )
                          {
                             expr = "";
                             bStop = true;
                          }
                       }
                       break;
            case ';' : expr = "";
                       bStop = true;
                       break;
            // '=' followed by '=' is kept as a comparison; a trailing '=' at the very end is also
            // accepted because there is no next character to test.
            case '=' : if ( (i + 1 <= stop) && (expr.charAt(i + 1) != '=') )
                       {
                          expr = "";
                          bStop = true;
                       }
                       break;
         }
      }
      return expr;
   }

   /**
    * Parses the entire line in which the active location occurs for the current mouse position.
    *
    * @param line source line text
    * @param pos position within line
    * @return trimmed text if line has a valid C++ expression; otherwise, ""
    */
   protected String parseAutoEvalExpression(String line, int pos)
   {
      // The scan runs in two passes: backward from pos to the start of the expression, then
      // forward from that start to its end.
      boolean bDoBack = false;
      int begin = pos;
      int stop = line.length() - 1;

      // A position past the end of the line is clamped to its last character, or to 0 on an empty
      // line; the empty line still reaches substring(0, 0) and yields "".
      if (begin > stop)
         begin = (stop >= 0) ? stop : 0;

      while ( !bDoBack && (begin >= 0))
      {
         char c = line.charAt(begin);
         switch (c)
         {
            case ':' :
            case ',' :
            case '(' :
            case ' ' :
            case ';' :
            // A separator under the mouse itself is stepped over so the scan can still find an
            // expression to its left; a separator found further back marks the start, one past it.
            case '?' : if (begin != pos)
                       {
                          begin++;
                          bDoBack = true;
                       }
                       else
                          begin--;
                       break;

            // A single '=' is an assignment and bounds the expression; '==' is kept as part of a
            // comparison.
            case '=' : if ( (begin > 0) && (line.charAt(begin - 1) != '=') )
                       {
                          begin++;
                          bDoBack = true;
                       }
                       else
                          begin--;
                       break;

            case '+' :
            // Only a doubled '++' or '--' bounds the expression backward; a single '+' or '-' is
            // stepped over.
            case '-' : if ( (begin > 0) && (line.charAt(begin - 1) == c) )
                       {
                          begin++;
                          bDoBack = true;
                       }
                       else
                          begin--;
                       break;

            default :  begin--;
                       break;
         }
      }
      // Running off the start of the line leaves begin at -1, so the expression starts at column
      // 0.
      if (begin < 0)
         begin = 0;

      int end = begin;
      boolean bDoFwd = false;
      int nestingDepth = 0;
      while ( !bDoFwd && (end <= stop))
      {
         char c = line.charAt(end);
         switch (c)
         {
            case ':' :
            case ';' :
            case '?' :
            case '\n' : bDoFwd = true;
                        break;

            // Brackets nest so that "a[i, j]" or "f(x, y)" stays one expression; spaces and commas
            // end it only at depth 0.
            case '[' :
            case '(' : nestingDepth++;
                       end++;
                       break;

            case ']' :
            // A closing bracket at depth 0 belongs to enclosing code and is excluded; closing the
            // outermost opened bracket includes it and ends the expression, so "a[i]" stops right
            // after ']'.
            case ')' : if (nestingDepth == 0)
                          bDoFwd = true;
                       else
                       {
                          nestingDepth--;
                          if (nestingDepth == 0)
                             bDoFwd = true;
                          end++;
                       }
                       break;

            case ' ' :
            case ',' : if (nestingDepth == 0)
                          bDoFwd = true;
                       else
                          end++;
                       break;

            // A single '=' ends the expression before it; end-- followed by end++ leaves end on
            // the '=', which substring then excludes.
            case '=' : if ( (end + 1 <= stop) && (line.charAt(end + 1) != '=') )
                       {
                          end--;
                          bDoFwd = true;
                       }
                       end++;
                       break;

            case '+' :
            case '-' :
            case '*' :
            // Operators such as "++", "+=" or "/=" end the expression before the operator; single
            // arithmetic operators stay part of it.
            case '/' : if (end + 1 <= stop)
                       {
                          char c1 = line.charAt(end + 1);
                          if ( (c1 == c) || (c1 == '=') )
                          {
                             bDoFwd = true;
                             break;
                          }
                       }
                       end++;
                       break;

            default :  end++;
                       break;
         }
      }

      // end is exclusive here because every stop case leaves end on the first character not taken.
      line = line.substring(begin, end);
      return line.trim();
   }

   protected int sqlXlate(String sql, int pos)
   {
      int ret = 0;

      // Positions outside the string map to class 4.
      if ( (sql != null) && (sql.length() > 0) && (pos >= 0) && (pos < sql.length()) )
      {
         char ch = sql.charAt(pos);
         if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(ch) >= 0)
            ret = 0;
         else if ("abcdefghijklmnopqrstuvwxyz".indexOf(ch) >= 0)
            ret = 0;
         else if (ch == '_')
            ret = 0;
         else if (ch == '.')
            ret = 1;
         else if ("0123456789".indexOf(ch) >= 0)
            ret = 2;
         else if (ch == '"')
            ret = 5;
         else if (ch == ' ')
            ret = 6;
         else
            ret = 3;
      }
      else
         ret = 4;

      return ret;
   }

   /*
    * Parsing for SQL String.
    * */
   protected String parseAutoEvalSQLExpression(String line, int pos)
   {
      // The negative states are terminal: QUITE (-3) discards the whole expression, while -1 and
      // -2 end a token and either return it or restart the scan just past it.
      final int QUITE  = -3;

      // state transition table, indexed by current state and character class from sqlXlate()
      int[][] newTbl = new int[][] {
            {   5,   5,   5,   6,  QUITE,   7,   6 },
            {   1,   1,   1,   1,  QUITE,   2,   1 },
            {  -1,   3,  -1,  -1,     -1,   1,  -1 },
            {   4,  -1,  -1,  -1,     -1,   1,  10 },
            {   4,   3,   4,  -2,     -2,  -1,   9 },
            {   5,   5,   5,   6,  QUITE,   7,   6 },
            {   4,   6,   6,   6,  QUITE,   1,   6 },
            {   7,   7,   7,   7,  QUITE,   8,   7 },
            {   5,   5,   5,   6,  QUITE,   7,   6 },
            {  -2,   3,  -2,  -2,     -2,  -2,   9 },
            {   4,  -1,  -1,  -1,     -1,  -1,  10 }
      };

      int				state      = 0;
      int				sIndex     = 0;
      int				locEndPos	 = pos;
      int				locStartPosition = pos;
      boolean			loop       = true;

      while (loop) {
         // sqlXlate maps the character at sIndex to a column: 0 letters and underscore, 1 '.', 2
         // digits, 3 other, 4 out of range (before start or past end), 5 '"', 6 space.
         int tokenClass = sqlXlate(line, sIndex);
         state = newTbl[state][tokenClass];

         if (state >= 0 ) {
            // states 5, 7 and 8 step backward; reaching the start of the string acts like a space
            if ((state == 5 || state == 7 || state == 8) && --sIndex < 0)
               state = 6;

            if (state == 6)
               locStartPosition = sIndex+1;
            // States 2 and 4 record the last character that belongs to the token, so locEndPos is
            // inclusive and the substring below adds one.
            if (state == 2 || state == 4)
               locEndPos = sIndex;

            // Backward states leave sIndex where the decrement above put it, so the next pass
            // reads the previous character instead of advancing.
            if (state != 5 && state != 7 && state != 8) {
               sIndex++;
            }

         } else {
            // QUITE yields "", which the timer treats as nothing to evaluate and hides the
            // tooltip.
            if (state == QUITE )
            {
               line = "" ;
               loop = false;
            }
            else if (locEndPos >= pos) {
               // The token ending at or after the mouse position is the one under the mouse, so it
               // is returned as is.
               line = line.substring(locStartPosition, locEndPos+1);
               loop = false;
            } else {
               // The token ended before the mouse position, so scanning restarts in state 6 just
               // past it to look for the next token.
               state = 6;
               sIndex = locEndPos + 1;
               locStartPosition = sIndex;
            }
         }
      }

      return line;
   }

   /**
    * Determines whether or not this component manages focus internally.
    *
    * @return false always
    */
   public boolean isManagingFocus()
   {
      return false;
   }

   /**
    * Requests focus for the component, unless the ignore focus request flag is set, in which case
    * this does nothing.
    */
   public void requestFocus()
   {
      if (m_ignoreFocus)
         return;

      super.requestFocus();
   }

   /**
    * Returns the next focusable component.  Desktop intervention is performed if the debug view's
    * focus list should be honored.
    *
    * @return next focusable component
    */
   public Component getNextFocusableComponent()
   {
      if (m_ctxt != null)
      {
         JComponent nextComponent = m_ctxt.getDesktopNextFocusComponent();
         if (nextComponent != null)
            return nextComponent;
      }

      return super.getNextFocusableComponent();
   }

   /**
    * Overrides text area paint routine to persist the active statement.
    *
    * @param g graphics object
    */
   public void paint(Graphics g)
   {
      // The active line is drawn over the normal text area painting, so it must follow
      // super.paint.
      super.paint(g);
      if (m_active > 0)
      {
          Rectangle visRect = getVisibleRect();
          int y = (m_active - m_start) * m_fontHeight;
          // The active line is skipped only when it is more than one line outside the visible
          // area; a partly visible line is still drawn.
          if ((y < visRect.y - m_fontHeight) || (y > visRect.y + visRect.height + m_fontHeight))
             return;

          Rectangle paintRect = new Rectangle(0, y, getWidth()-1, m_fontHeight);
          Color oldColor = g.getColor();
          g.setColor(m_settingsMgr.m_srcActiveBg);
          g.fillRect(paintRect.x, paintRect.y, paintRect.width, paintRect.height);
          g.setColor(m_settingsMgr.m_srcActiveFg);
          g.drawRect(paintRect.x, paintRect.y, paintRect.width, paintRect.height);
          if (m_activeLength > 0)
          {
             int lineMaxAscent = (m_active - m_start) * m_fontHeight + m_fontAscent;
             g.drawString(m_activeText, 0, lineMaxAscent);

             int selectionStart = getSelectionStart();
             int selectionEnd = getSelectionEnd();
             if (selectionStart != selectionEnd)
             {
                // The selection covers the whole active line, so the line is drawn fully in
                // selection colours.
                if ((selectionStart <= m_activeStart) && (selectionEnd >= m_activeEnd))
                {
                   paintRect.width = m_fontMetrics.stringWidth(m_activeText);
                   g.setColor(getSelectionColor());
                   g.fillRect(paintRect.x, paintRect.y + 1, paintRect.width, paintRect.height - 1);
                   g.setColor(getSelectedTextColor());
                   g.drawString(m_activeText, 0, lineMaxAscent);
                   g.setColor(oldColor);
                }
                else if (((selectionStart >= m_activeStart) && (selectionStart <= m_activeEnd)) ||
                   ((selectionEnd >= m_activeStart) && (selectionEnd <= m_activeEnd)))
                {
                   int markerBegin = 0;
                   int markerEnd = m_activeEnd - m_activeStart;
                   if (selectionStart > m_activeStart)
                      markerBegin = selectionStart - m_activeStart;
                   if (selectionEnd < m_activeEnd)
                      markerEnd = selectionEnd - m_activeStart;

                   // Selection offsets are in original text, so they are mapped to the
                   // tab-expanded text before measuring pixel widths.
                   int mappedBegin = mapActiveTextPos(0, 0, markerBegin);
                   // Mapping continues from markerBegin so tabs before it are not counted twice.
                   int mappedEnd = mapActiveTextPos(markerBegin, mappedBegin, markerEnd);

                   String markPart = m_activeText.substring(0, mappedBegin);
                   String highlightPart = m_activeText.substring(mappedBegin, mappedEnd);
                   paintRect.x = m_fontMetrics.stringWidth(markPart);
                   paintRect.width = m_fontMetrics.stringWidth(highlightPart);

                   g.setColor(getSelectionColor());
                   g.fillRect(paintRect.x, paintRect.y, paintRect.width, paintRect.height);
                   g.setColor(getSelectedTextColor());
                   g.drawString(highlightPart, paintRect.x, lineMaxAscent);
                   g.setColor(oldColor);
                }
             }
          }
          g.setColor(oldColor);
      }
   }

   /**
    * Overridden to disable cutting; the source view is read-only.
    */
   public void cut(){}

   /**
    * Overridden to disable pasting; the source view is read-only.
    */
   public void paste(){}

   /**
    * Allows registered key events to be pre-processed.  Pressing the Page Up or Page Down keys in the
    * absence of justifiable scrolling will cause a request to the application to scroll to the next
    * block of source.
    *
    * @param evt key event
    */
   protected void processKeyEvent(KeyEvent evt)
   {
      if (!m_fullSource)
      {
         if (evt.getID() == KeyEvent.KEY_PRESSED)
         {
            switch (evt.getKeyCode())
            {
               case KeyEvent.VK_PAGE_UP :
               {
                  // Page Up at the top of a partial block asks the application for the preceding
                  // block instead of scrolling.
                  if ((m_start > 1) && (getVisibleRect().y <= (m_fontHeight / 2)))
                  {
                     // The flag is set so key handling stops requesting blocks until setSourceInfo
                     // recomputes it for the new block.
                     m_fullSource = true;
                     ((SourceViewManager)m_ctxt.getManager("srcmgr")).requestSourceViewScroll(m_viewId, m_start - 1);
                     evt.consume();
                  }
                  break;
               }
               case KeyEvent.VK_PAGE_DOWN :
               {
                  if (m_end < m_lineCount)
                  {
                     Rectangle rect = getVisibleRect();
                     // Page Down at the bottom, within half a line, asks for the block starting at
                     // the last displayed line.
                     if ((rect.y + rect.height) >= (getHeight() - (m_fontHeight / 2)))
                     {
                        m_fullSource = true;
                        ((SourceViewManager)m_ctxt.getManager("srcmgr")).requestSourceViewScroll(m_viewId, m_start + getPhysicalLineCount() - 1);
                        evt.consume();
                     }
                  }
                  break;
               }
            }
         }
      }
      super.processKeyEvent(evt);
   }

   /**
    * Sets the mouse cursor for the given cursor state (DEFAULT = default, CLOCK = wait).
    *
    * @param id cursor state
    */
   public void postCursor(int id)
   {
       switch (id)
       {
          case CursorManager.DEFAULT :
          {
             setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
             break;
          }
          case CursorManager.CLOCK :
          {
             setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
             break;
          }
       }
   }

   /**
    * Helper method to setup the contents of the breakpoint descriptor.
    * Allows integrator to override this method if necessary.
    * The default will do minimum initialization.
    *
    * @param lineNum line number with displayed source
    * @param descriptor breakpoint descriptor object
    */
   protected void prepareBreakpointDescriptor(int lineNum, BreakpointDescriptor descriptor)
   {
       descriptor.setViewId(m_viewId);
       descriptor.setLineNum(lineNum);

       descriptor.setGroupId(m_brkgrpMgr.getCurrentGroupId());
       descriptor.setState(BreakpointDescriptor.REMOVED);
   }

   /**
    * Helper method to prepare the action context data.
    *
    * @param pos text position
    */
   protected void prepareActionContext(int pos)
   {
      // A position at the document end has no character and leaves the context unchanged.
      if (pos >= getDocument().getLength())
         return;

      m_ctxt.getActionGroup().clearLnBrkContext();

      BreakpointDescriptor bdp = null;
      int lineNum = convertPosToLineNum(pos);

      if (isValidBreakpointLineNum(lineNum))
      {
          // m_breakpoints comes from setSourceInfo and must be set before the caret moves.
          bdp = m_breakpoints.getDescriptor(lineNum);
          m_ctxt.updateBreakpointActions(bdp);

          if (bdp == null)
          {
              // Lines without a breakpoint get the shared m_descriptor, so its contents change
              // with each caret move.
              bdp = m_descriptor;
              prepareBreakpointDescriptor(lineNum, bdp);
          }

          m_ctxt.getActionGroup().setLnBrkContext(bdp.getViewId(), bdp.getLineNum(), bdp);
      }
      else
          m_ctxt.updateBreakpointActions();

      m_selectionStart = this.getSelectionStart();
      m_selectionEnd = this.getSelectionEnd();
      m_haveSelection = (m_selectionStart != m_selectionEnd);
      if (m_haveSelection)
      {
         String text = getSelectedText().trim();
         m_ctxt.getActionGroup().setSelectionContext(m_viewId, lineNum, text, ActionGroup.SELECTION_VALID);
         // Only single-line selections that pass validateAutoEvalExpression are auto-evaluated.
         if (m_autoEval && (text.length() > 0) && (text.indexOf('\r') == -1) && (text.indexOf('\n') == -1))
         {
            text = validateAutoEvalExpression(text);
            if (text.length() > 0)
               m_ctxt.getAction("aeval").run();
            else
               m_ctxt.clearMessage();
         }
      }
      else
         m_ctxt.getActionGroup().clearSelectionContext();
      m_ctxt.getActionGroup().enableSelectionActions(m_haveSelection);
   }

   /**
    * Invoked when the caret position updates.  Updates action context so that the selection actions
    * are managed (cut, copy, eval, auto-eval, popup menu items).  Also, updates breakpoint
    * actions by the position of the caret.
    *
    * @param caretEvent caret event that triggered function
    */
   public void caretUpdate(CaretEvent caretEvent)
   {
      if (!getCaret().isVisible())
         getCaret().setVisible(true);

      // The dot is the caret end of the selection, so context follows the caret.
      prepareActionContext(caretEvent.getDot());
   }

   protected boolean handlePopupMenu(MouseEvent evt)
   {
      if (evt.isPopupTrigger())
      {
         try
         {
            int pos = viewToModel(evt.getPoint());

             //-- this check is for an issue where Java considers
            //-- clicking the right button on a selected area of text
            //-- to be equivalent to recording an anchor position;
            //-- the caret gets moved which we don't want to do if
            //-- the mouse is in the selected text

            int sPos = this.getSelectionStart();
            int ePos = this.getSelectionEnd();
            // Right-clicking inside a selection keeps it; clicking elsewhere moves the caret,
            // which in turn updates the context through caretUpdate.
            if ((pos >= sPos) && (pos <= ePos))
               prepareActionContext(pos);
            else
               moveCaretToPos(pos);

            m_contextMenu.show(this, evt.getX(), evt.getY());
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
         return true;
      }
      return false;
   }

   /**
    * Invoked when a mouse button is pressed on the source view.  Popup trigger events are
    * handled.
    *
    * @param evt mouse event
    */
   public void mousePressed(MouseEvent evt)
   {
      // A source that kept the focus while a panel tab was clicked gets no focus event.
      if (isFocusOwner())
         focusGained(null);
      this.requestFocus();
      handlePopupMenu(evt);
   }

   /**
    * Invoked when a mouse button is released on the source view.  Popup trigger events are
    * handled.
    *
    * @param evt mouse event
    */
   public void mouseReleased(MouseEvent evt)
   {
      if (handlePopupMenu(evt))
         return;

      int pos = viewToModel(evt.getPoint());
      if (pos >= 0)
         m_mousePos = pos;
   }

   /**
    * Invoked when a mouse button has been pressed and released on the source view.
    * Simply, request focus.
    *
    * @param evt mouse event
    */
   public void mouseClicked(MouseEvent evt)
   {
      requestFocus();
   }

   /**
    * Invoked when the mouse enters the source view.  Resets the mouse position flag.
    *
    * @param evt mouse event
    */
   public void mouseEntered(MouseEvent evt)
   {
      m_mousePos = -1;
   }

   /**
    * Invoked when the mouse exits the source view.  Resets the mouse position flag and closes
    * any open auto-eval tool tip window.
    *
    * @param evt mouse event
    */
   public void mouseExited(MouseEvent evt)
   {
      m_mousePos = -1;
      AutoEvalTooltip.instance().hideTooltip();
   }

   /**
    * Invoked when the mouse is dragged across the source view.  Does nothing.
    *
    * @param evt mouse event
    */
   public void mouseDragged(MouseEvent evt){}

   /**
    * Invoked when the mouse is moved across the source view.
    *
    * @param evt mouse event
    */
   public void mouseMoved(MouseEvent evt)
   {
      int pos = viewToModel(evt.getPoint());
      if (pos >= 0)
      {
         //-- eat tooltip if moved
         if (AutoEvalTooltip.instance().isTooltipVisible() && (m_mousePos != pos))
         {
            if (m_haveSelection)
            {
               if ((pos < m_selectionStart) || (pos > m_selectionEnd))
                  AutoEvalTooltip.instance().hideTooltip();
            }
            else
               AutoEvalTooltip.instance().hideTooltip();
         }

         m_mousePos = pos;
         // Each move restarts the delay, so evaluation happens only after the mouse rests for
         // SHOW_MS.
         m_timer.m_tm.restart();
      }
   }

   /**
    * One-shot delay timer for auto-eval; it is stopped on firing and restarted by mouseMoved.
    */
   protected class MouseMotionTimer
      implements ActionListener
   {
      public Timer m_tm = null;

      public MouseMotionTimer()
      {
         m_tm = new Timer(AutoEvalTooltip.SHOW_MS, this);
      }

      public void actionPerformed(ActionEvent evt)
      {
         m_tm.stop();
         if (m_mousePos >= 0)
         {
            if (m_haveSelection)
            {
               // Hovering inside a selection is left to the selection's own auto-eval in
               // prepareActionContext.
               if ( (m_mousePos >= m_selectionStart) && (m_mousePos <= m_selectionEnd) )
                  return;
            }

            try
            {
               int line = getLineOfOffset(m_mousePos);
               int begin2 = getLineStartOffset(line);
               int end2 = getLineEndOffset(line);

               // Minus one drops the terminator; the check on m_mousePos skips a position on the
               // terminator itself.
               if ( (m_mousePos < end2) && (end2 > begin2) )
               {
                  String avalString = getText(begin2, end2 - begin2 - 1);
                  String avalToken = "";

                  DebugSource source = m_ctxt.getDesktop().getActiveSource();
                  PgmManager pmgr = (PgmManager)m_ctxt.getManager("pgmmgr");
                  // SQL views use the state table parser; others use the C-style expression
                  // parser.
                  if (pmgr.getView(source.getViewId()).isSQLRoot())
                     avalToken = parseAutoEvalSQLExpression(avalString, m_mousePos - begin2);
                  else
                     avalToken = parseAutoEvalExpression(avalString, m_mousePos - begin2);

                  if (avalToken.length() > 0)
                  {
                     //-- update action context so that we can perform an
                     //-- auto-eval operation and wait for result
                     m_ctxt.getActionGroup().setSelectionContext(m_viewId, m_start+line, avalToken, ActionGroup.SELECTION_FLYOVER);
                     m_ctxt.getAction("aeval").run();
                  }
                  else
                     AutoEvalTooltip.instance().hideTooltip();
               }
               else
                  AutoEvalTooltip.instance().hideTooltip();
            }
            catch (Throwable t){}
         }
      }
   }

   /**
    * Invoked when the component gains focus.  Updates selection actions as necessary.
    *
    * @param evt focus event
    */
   public void focusGained(FocusEvent evt)
   {
      if (!getCaret().isVisible())
         getCaret().setVisible(true);
      m_ctxt.setActiveSource(this.getViewId());

      boolean bHaveSelection = (getSelectionStart() != getSelectionEnd());
      if (bHaveSelection)
      {
         int lineNum = convertPosToLineNum(getCaretPosition());
         m_ctxt.getActionGroup().setSelectionContext(m_viewId, lineNum, getSelectedText(), ActionGroup.SELECTION_VALID);
      }
      else
         m_ctxt.getActionGroup().clearSelectionContext();
      m_ctxt.getActionGroup().enableSelectionActions(bHaveSelection);
   }

   /**
    * Invoked when the component looses focus.
    *
    * @param evt focus event
    */
   public void focusLost(FocusEvent evt){}
}
