/*
 * An editable combo box that keeps a history of memory expressions, most recent first, and tracks
 * whether the user is editing the text. The inner Editor field turns key presses, typing and list
 * selection into initiateEdit, acceptEdit and cancelEdit. These swap the field's colors and tell
 * the registered MemoryExpEditListener that an edit began, was committed or was aborted. Accepting
 * moves the text to the top of the history. Changes to the item list made from code go through
 * overrides that set m_ignore, so the action event they raise is not taken as a user commit.
 */
package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.SettingsManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class MemoryExpControl extends JComboBox implements DebugConstants {

  /**
   * History size; entries beyond it are dropped, and it is also the popup's row count.
   */
  private static final int        MAX_REMEMBER = 20;
  private static final int        MAX_WIDTH    = 375;

  /**
   * Text field colors are read once when the class loads; in edit mode the field shows foreground
   * and background swapped.
   */
  private static Color            s_fg         = UIManager.getColor( "TextField.foreground" );
  private static Color            s_bg         = UIManager.getColor( "TextField.background" );
  private static Color            s_caret      = UIManager.getColor( "TextField.caretForeground" );

  /**
   * The last committed or set expression; cancelEdit restores the selection to it.
   */
  private String                  m_exp;
  private Editor                  m_editor     = new Editor();
  private boolean                 m_editing;
  private MemoryExpEditListener   m_listener;
  /**
   * Set around list changes made from code, and by arrow keys while the popup is open, so the next
   * action event is not treated as a commit; actionPerformed always clears it.
   */
  private boolean                 m_ignore;
  private int                     m_maxWidth;

  public MemoryExpControl() {
    setEditor( m_editor );
    setEditable( true );
    setMaximumRowCount( MAX_REMEMBER );
    addActionListener( m_editor );
    // Caps the width at three times the default preferred width, and at most MAX_WIDTH;
    // getPreferredSize applies the cap.
    m_maxWidth = super.getPreferredSize().width * 3;
    if ( m_maxWidth > MAX_WIDTH ) {
      m_maxWidth = MAX_WIDTH;
    }
  }

  /**
   * Detaches and drops the editor and listener; the edit methods use m_editor, so call this only
   * when the control is finished with.
   */
  public void cleanUp() {
    removeActionListener( m_editor );
    m_editor = null;
    m_listener = null;
  }

  public String getExpression() {
    return m_exp;
  }

  public void setExpression(String exp) {
    m_exp = exp;
    selectItem( exp );
  }

  /**
   * Removing first keeps each expression only once in the history. After inserting at the top, at
   * most one entry is over the limit, so dropping the one at index MAX_REMEMBER restores the size.
   */
  public void insertExpression(String exp) {
    removeItem( exp );
    insertItemAt( exp, 0 );
    m_exp = exp;
    selectItem( exp );
    if ( getItemCount() > MAX_REMEMBER ) {
      removeItemAt( MAX_REMEMBER );
    }
  }

  public void removeExpression(String exp) {
    removeItem( exp );
    if ( m_exp.equals( exp ) ) {
      m_exp = "";
    }
  }

  public void clearExpressionHistory() {
    m_exp = "";
    removeAllItems();
  }

  public void setEditListener(MemoryExpEditListener listener) {
    m_listener = listener;
  }

  public boolean isEditing() {
    return m_editing;
  }

  public void initiateEdit() {
    if ( !m_editing ) {
      m_editing = true;
      m_editor.setEditColors( true );
      if ( m_listener != null ) {
        m_listener.expressionEditInitiated( this );
      }
    }
  }

  /**
   * Does nothing unless an edit is in progress. Otherwise it makes the field text the newest
   * history entry and then notifies the listener.
   */
  public void acceptEdit() {
    if ( m_editing ) {
      m_editing = false;
      m_editor.setEditColors( false );
      insertExpression( m_editor.getText() );
      if ( m_listener != null ) {
        m_listener.expressionEditCommitted( this );
      }
    }
  }

  public void cancelEdit() {
    if ( m_editing ) {
      m_editing = false;
      m_editor.setEditColors( false );
      // Puts the field back to the last committed expression; selectItem keeps this from firing a
      // commit.
      selectItem( m_exp );
      if ( m_listener != null ) {
        m_listener.expressionEditAborted( this );
      }
    }
  }

  // -----
  // JComboBox overrides
  // -----

  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    // Also reports pressed letter and digit keys as handled, so they are not passed on to key
    // bindings of enclosing components.
    return super.processKeyBinding( ks, e, condition, pressed ) || (pressed && Character.isLetterOrDigit( e.getKeyChar() ));
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    if ( d.width > m_maxWidth ) {
      d.width = m_maxWidth;
    }
    return d;
  }

  // -----
  // overrides to suppress events during state changes
  // -----

  public void addItem(Object item) {
    // Each list override wraps the change in m_ignore, so any action event fired during it is not
    // committed as an edit.
    m_ignore = true;
    super.addItem( item );
    m_ignore = false;
  }

  public void insertItemAt(Object item, int index) {
    m_ignore = true;
    super.insertItemAt( item, index );
    m_ignore = false;
  }

  public void removeItem(Object obj) {
    m_ignore = true;
    super.removeItem( obj );
    m_ignore = false;
  }

  public void removeItemAt(int anIndex) {
    m_ignore = true;
    super.removeItemAt( anIndex );
    m_ignore = false;
  }

  public void removeAllItems() {
    m_ignore = true;
    super.removeAllItems();
    m_ignore = false;
  }

  public void selectItem(Object item) {
    m_ignore = true;
    setSelectedItem( item );
    m_ignore = false;
  }

  // -----
  // support L&F changes
  // -----

  public void updateUI() {
    // Sets the fixed-pitch font again after the look and feel reinstalls the UI.
    super.updateUI();
    setFont( SettingsManager.getFixedPitchFont() );
  }

  private class Editor extends JTextField implements ComboBoxEditor, ActionListener {

    public Editor() {
      super();
    }

    public Component getEditorComponent() {
      return this;
    }

    /**
     * A null item clears the field.
     */
    public void setItem(Object obj) {
      if ( obj != null ) {
        setText( obj.toString() );
      }
      else {
        setText( "" );
      }
    }

    public Object getItem() {
      return getText();
    }

    public void selectAll() {
      // Also requests focus for the field.
      super.selectAll();
      requestFocus();
    }

    public void setEditColors(boolean editing) {
      if ( editing ) {
        setBackground( s_fg );
        setForeground( s_bg );
        setCaretColor( s_bg );
      }
      else {
        setBackground( s_bg );
        setForeground( s_fg );
        setCaretColor( s_caret );
      }
    }

    public void actionPerformed(ActionEvent e) {
      // A user selection commits even without an earlier edit, because m_editing is forced true so
      // that acceptEdit acts.
      if ( !m_ignore ) {
        m_editing = true;
        acceptEdit();
      }
      m_ignore = false;
    }

    protected void processKeyEvent(KeyEvent ke) {
      boolean pressed = (ke.getID() == KeyEvent.KEY_PRESSED);
      switch ( ke.getKeyCode() ) {
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_DELETE:
          // Deleting from an empty field does not start an edit.
          if ( !m_editing && (getDocument().getLength() > 0) ) {
            initiateEdit();
          }
        break;
        case KeyEvent.VK_ENTER:
          if ( pressed ) {
            // With the popup closed, Enter commits any edit and is consumed; with it open,
            // m_ignore is cleared so the next action event counts as a commit.
            if ( !isPopupVisible() ) {
              if ( m_editing ) {
                acceptEdit();
              }
              ke.consume();
            }
            else {
              m_ignore = false;
            }
          }
        break;
        case KeyEvent.VK_ESCAPE:
          // With the popup closed, Escape cancels any edit and is consumed; otherwise it is left
          // unconsumed.
          if ( pressed && !isPopupVisible() ) {
            if ( m_editing ) {
              cancelEdit();
            }
            ke.consume();
          }
        break;
        case KeyEvent.VK_KP_UP:
        case KeyEvent.VK_KP_DOWN:
          // Moving through the open list starts an edit and sets m_ignore, so the selection change
          // it causes is not committed until Enter.
          if ( pressed && isPopupVisible() ) {
            initiateEdit();
            m_ignore = true;
          }
        break;
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
          if ( pressed && isPopupVisible() ) {
            initiateEdit();
            m_ignore = true;
          }
        break;
      }
      super.processKeyEvent( ke );
    }

    public void replaceSelection(String str) {
      // Inserted or typed text starts an edit if none is running.
      super.replaceSelection( str );
      if ( !m_editing ) {
        initiateEdit();
      }
    }

    /**
     * Ignores every border, so the field has none whatever the look and feel sets.
     */
    public void setBorder(Border b) {
    }

  }

}
