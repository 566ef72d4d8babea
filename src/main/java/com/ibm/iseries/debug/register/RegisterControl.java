/*
 * Shows one register value as a fixed-width text field of hex digits, or of bits for a bit
 * register, edited by overwriting rather than inserting. Typed and pasted characters arrive in
 * replaceSelection, which filters them, overwrites digits in place and starts an edit; Enter
 * accepts the edit and Escape cancels it, and each step is reported to the edit listener. The
 * displayed text can carry one gap space from formatValue, which getValue strips out again, and
 * caretUpdate steps the caret over that space. setValue shows a value that differs from the
 * previous one in the changed colours, and shows a repeated value in the default colours.
 */
package com.ibm.iseries.debug.register;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.ColorUIResource;

public class RegisterControl
    extends JTextField
    implements DebugConstants, CaretListener, MouseListener
{
    /**
     * Colours are copied into plain Color objects at class load, so later look-and-feel changes do
     * not alter these defaults. The caret colour is taken as it is, as the memory controls take
     * it: a look and feel may have none (Nimbus).
     */
    private static Color s_fg   = new Color( UIManager.getColor("TextField.foreground").getRGB() );
    private static Color s_bg   = new Color( UIManager.getColor("TextField.background").getRGB() );
    private static Color s_caret= UIManager.getColor("TextField.caretForeground");

    private RegisterDefinition m_definition;
    private String     m_value;
    /**
     * Either 1 or -1: the direction the caret last moved. caretUpdate steps past the gap space in
     * this direction, so moving left over the space lands before it instead of bouncing back.
     */
    private int        m_cursorDirection;

    /**
     * True from initiateEdit until acceptEdit or cancelEdit; while it is set, the field shows the
     * inverted edit colours.
     */
    private boolean             m_editing;
    private RegisterEditListener m_listener;

    /**
     * Set when setValue receives a new value, so that the next equal value restores the default
     * colours only once.
     */
    private boolean        m_changed;
    /**
     * Equal to the plain field colours until setDynamicColors supplies other colours.
     */
    private Color         m_changedFg;
    private Color         m_changedBg;

    public static Font getRegFont()
    {
      return SettingsManager.getFixedPitchFont();
    }

    /**
     * Column count for the field: one per bit or nibble, one more when the gap falls inside the
     * value, plus one. Example: 8 nibbles with a gap of 4 give 8 + 1 + 1 = 10.
     */
    private static int getFormattedLength( RegisterDefinition regDef )
    {
        int length = ((regDef.isBitRegister())?
                       regDef.getSizeInBits() : regDef.getSizeInNibbles() );

        int gap = regDef.getDisplayGap();
        if ( gap > 0 && gap < length )
        {
           length++;
        }

        return ++length;
    }

    private static int getInitialValue( RegisterDefinition regDef )
    {
        int length = ((regDef.isBitRegister())?
                       regDef.getSizeInBits() : regDef.getSizeInNibbles() );

        int gap = regDef.getDisplayGap();
        if ( gap > 0 && gap < length )
        {
           length++;
        }

        return ++length;
    }

    public RegisterControl( RegisterDefinition regDef )
    {
        super( getFormattedLength(regDef) );

        m_definition = regDef;

        m_cursorDirection = 1;

        m_changedFg = s_fg;
        m_changedBg = s_bg;

        // m_value is still null here, so setZero takes its direct branch.
        setZero();

        addCaretListener( this );
        addMouseListener( this );
    }

    public void cleanUp()
    {
       m_definition = null;
       m_value = null;
       m_listener = null;

       m_changedFg = null;
       m_changedBg = null;
     }

    public JComponent getComponent()
    {
        return this;
    }

    public int getId()
    {
        return m_definition.getId();
    }

    public RegisterDefinition getDefinition()
    {
        return m_definition;
    }

    public RegisterDescriptor getDescriptor()
    {
        return new RegisterDescriptor( m_definition.getId(), getValue() );
    }

    public void setDescriptor( RegisterDescriptor descriptor )
    {
       setValue( descriptor.getValue() );
    }

    public void setZero()
    {
        // Once a value exists, the zeros go through setValue so that a change from a nonzero value
        // is coloured. Before the first value m_value is null, and setValue would fail calling
        // equals on it, so the text and the value are set directly.
        if ( m_value != null )
        {
            if ( m_definition.isBitRegister() )
                setValue( "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, m_definition.getSizeInBits() ) );
            else
                setValue( "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, m_definition.getSizeInNibbles() ) );
        }
        else
        {
            if ( m_definition.isBitRegister() )
                setText( m_value = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, m_definition.getSizeInBits() ) );
            else
                setText( m_value = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, m_definition.getSizeInNibbles() ) );
        }
    }

    /**
     * Requires m_value to be non-null. A register that keeps its value across two updates returns
     * to the normal colours, while one that changed on the last update stays highlighted.
     */
    public void setValue( String value )
    {
        if ( !m_value.equals( value ) )
        {
            m_value = value;

            m_changed = true;
            setText( m_value );

            setBackground( m_changedBg );
            setForeground( m_changedFg );

            setCaretColor( m_changedFg );
        }
        else
        {
            if ( m_changed )
            {
                setBackground( s_bg );
                setForeground( s_fg );

                setCaretColor( s_caret );
            }
            m_changed = false;
        }
    }

    /**
     * Removes the first space, which is the gap inserted by formatValue: '1234 5678' gives
     * '12345678'. A space at index 0 is kept, because the check needs space > 0.
     */
    public String getValue()
    {
        String text = getText();

        int space = text.indexOf(' ');
        if ( space > 0 )
        {
           text = text.substring( 0, space ) +
                  text.substring( space + 1 );
        }

        return text;
    }

    /**
     * Inserts one space after the first gap characters when the gap falls inside the value: with a
     * gap of 4, '12345678' becomes '1234 5678'. A value no longer than the gap is returned
     * unchanged.
     */
    protected String formatValue( String value )
    {
        int gap = m_definition.getDisplayGap();
        if ( gap > 0 && gap < value.length() )
           return value.substring( 0, gap ) + " " +
                  value.substring( gap );

        return value;
    }

    public void setEditListener( RegisterEditListener listener )
    {
        m_listener = listener;
    }

    public boolean isEditing()
    {
        return m_editing;
    }

    /**
     * While editing, foreground and background swap. The caret takes the old background colour,
     * which is now the text colour, so it stays visible.
     */
    protected void setEditColors( boolean editing )
    {
        if ( editing )
        {
            setBackground( s_fg );
            setForeground( s_bg );
            setCaretColor( s_bg );
        }
        else
        {
            setBackground( s_bg );
            setForeground( s_fg );
            setCaretColor( s_caret );
        }
    }

    /**
     * Only the first call acts; calling again while editing neither recolours the field nor
     * notifies the listener a second time.
     */
    public void initiateEdit()
    {
        if ( !m_editing )
        {
            m_editing = true;

            setEditColors( true );

            if ( m_listener != null )
                m_listener.registerEditInitiated( this );
        }
    }

    public void acceptEdit()
    {
        if ( m_editing )
        {
            m_editing = false;

            setEditColors( false );

            if ( m_listener != null )
                m_listener.registerEditCommitted( this );
        }
    }

    /**
     * Restores the text from m_value, discarding digits typed into the document since the last
     * setValue.
     */
    public void cancelEdit()
    {
        if ( m_editing )
        {
            m_editing = false;

            setEditColors( false );
            setText( m_value );

            if ( m_listener != null )
                m_listener.registerEditAborted( this );
        }
    }

    /**
     * The new colours apply from the next setValue that brings a different value; the colours
     * shown now are left as they are.
     */
    public void setDynamicColors( ColorUIResource fg,
                                  ColorUIResource bg )
    {
        m_changedFg = fg;
        m_changedBg = bg;
    }

    protected boolean hasSelection()
    {
        return ( getSelectionStart() != getSelectionEnd() );
    }

    /**
     * All text set on this control is formatted with the gap space, and the caret returns to the
     * start, which also triggers caretUpdate.
     */
    public void setText( String text )
    {
        super.setText( formatValue(text) );
        setCaretPosition(0);
    }

    /**
     * Arrow keys, Home, End, Delete, Enter and Escape are consumed on both press and release, but
     * only the press acts. Backspace moves the caret left like the left arrow and deletes nothing.
     */
    protected void processKeyEvent( KeyEvent ev )
    {
        int code = ev.getKeyCode();
        int id = ev.getID();

        boolean press = (id == KeyEvent.KEY_PRESSED);

        switch (code)
        {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_KP_LEFT:
            case KeyEvent.VK_BACK_SPACE:
                if ( press )
                {
                   m_cursorDirection = -1;

                   int caret = getCaretPosition();
                   // Moving left from the first position wraps to length - 1 rather than to the
                   // end, so the caret always rests on a digit that can be overwritten.
                   if ( caret == 0 )
                     setCaretPosition( getDocument().getLength()-1 );
                   else
                     setCaretPosition( caret - 1 );
                }
                ev.consume();
                break;

           case KeyEvent.VK_RIGHT:
           case KeyEvent.VK_KP_RIGHT:
                if ( press )
                {
                   m_cursorDirection = 1;

                   int caret = getCaretPosition();
                   // Moving right from the last digit wraps to 0, the mirror of the left-arrow
                   // case.
                   if ( caret == getDocument().getLength()-1 )
                      setCaretPosition( 0 );
                   else
                      setCaretPosition( caret + 1 );
                }
                ev.consume();
                break;

            case KeyEvent.VK_HOME:
                 if ( press )
                    setCaretPosition( 0 );
                 ev.consume();
                 break;

            case KeyEvent.VK_END:
                 if ( press )
                    setCaretPosition( getDocument().getLength()-1 );
                 ev.consume();
                 break;

            case KeyEvent.VK_DELETE:
                 // Delete never removes a character; it only beeps.
                 if ( press )
                    getToolkit().beep();
                 ev.consume();
                 break;

            case KeyEvent.VK_ENTER:
                 if ( press && m_editing )
                    acceptEdit();
                 ev.consume();
                 break;

            case KeyEvent.VK_ESCAPE:
                 if ( press && m_editing )
                    cancelEdit();
                 ev.consume();
                 break;

            default:
                 // Any other key, such as a typed digit, sets the direction forward, so after an
                 // overwrite the caret skips the gap space to the right.
                 m_cursorDirection = 1;
                 break;
        }

        super.processKeyEvent( ev );
    }

    protected boolean processKeyBinding( KeyStroke ks,
                                         KeyEvent e,
                                         int condition,
                                         boolean pressed )
    {
       // A backspace character is reported as handled, so the default typed-key action never
       // deletes a character.
       if ( (e.getKeyChar() == '\b'))
          return true;

       boolean r;
       r = super.processKeyBinding( ks, e, condition, pressed );

       // A pressed letter or digit that the field's bindings left unhandled is still reported as
       // handled, which keeps it from reaching key bindings of enclosing components.
       if ( !r && pressed )
       {
          char ch = e.getKeyChar();
          if ( Character.isLetterOrDigit( ch ) )
             r = true;
       }

       return r;
    }

    /**
     * Cut does nothing, so the cut shortcut cannot remove digits from the fixed-width value.
     */
    public void cut()
    {
       return;
    }


    public void replaceSelection( String newData )
    {
        int offset = getCaretPosition();

        // Empty data, or a caret at or past the end, only beeps; there is no digit there to
        // overwrite.
        if ( newData.length() == 0 || offset >= getDocument().getLength() )
        {
           getToolkit().beep();
           return;
        }

        String filteredData;
        if ( m_definition.isBitRegister() )
           filteredData = Util.validateBitData( newData );
        else
           filteredData = Util.validateHexData( newData );

        // A null result from the validator drops the input without a beep.
        if ( filteredData == null )
          return;

        int length = filteredData.length();

        // When text is selected, the overwrite starts at the end of the selection, not at its
        // start.
        if ( hasSelection() )
        {
           setCaretPosition( getSelectionEnd() );
           offset = getCaretPosition();
        }

        try
        {
           // A single character replaces the one under the caret directly in the document, keeping
           // the gap space in the text; m_value does not change until a later setValue.
           if ( length == 1 )
           {
              getDocument().remove( offset, length );
              getDocument().insertString( offset, filteredData, null );
           }
           else
           {
              String valueString = getValue();
              StringBuffer buf = new StringBuffer( valueString );

              int gap = m_definition.getDisplayGap();

              // the value has no gap space, so step back over it
              if ( gap > 0 && gap < valueString.length() && offset > gap )
                 offset--;

              // Longer data is written into the unformatted value and cut at its end. Example:
              // value 12345678 with a gap of 4 and caret 6 (on '6' in '1234 5678') steps back to
              // offset 5, and 'AB' gives 12345AB8.
              if ( offset + length > valueString.length() )
              {
                 length = valueString.length() - offset;
                 filteredData = filteredData.substring( 0, length );
              }

              buf.replace( offset, offset + length, filteredData );

              // setValue reformats the text and, because the value differs, marks it as changed.
              setValue( buf.toString() );
           }

           // Any accepted input starts an edit, which inverts the colours and notifies the
           // listener.
           if ( !m_editing )
              initiateEdit();
        }

        catch (Throwable t)
        {
           t.printStackTrace();
        }
    }

    public void updateUI()
    {
        // Font and margin are set after super.updateUI, so every look-and-feel change keeps the
        // fixed-pitch font and a zero margin instead of the UI defaults.
        super.updateUI();
        setFont( getRegFont() );
        setMargin( new Insets(0,0,0,0) );
    }

    public void caretUpdate( CaretEvent ev )
    {
        try
        {
           int length = getDocument().getLength();
           int caret = ev.getDot();

           // Skip the caret over the gap space and wrap it at the end.
           if ( length > 0 && !hasSelection() )
           {
              if ( caret < length )
              {
                 String s = getText(caret, 1);
                 if ( s.length() > 0 && s.charAt(0) == ' ' )
                 {
                    setCaretPosition( caret + m_cursorDirection );
                 }
              }
              else
                 setCaretPosition( 0 );
           }
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }
    }

    /**
     * A left press on a one-bit register toggles it between 0 and 1 and commits at once. The pair
     * initiateEdit and acceptEdit gives the listener an initiated edit and a committed edit
     * together. Any other character, such as a dot, leaves the field unchanged.
     */
    public void mousePressed( MouseEvent e )
    {
        if ( SwingUtilities.isLeftMouseButton( e ) )
        {
            if ( m_definition != null &&
                 m_definition.isBitRegister() &&
                 m_definition.getSizeInBits() == 1 )
            {
                switch ( getText().charAt(0) )
                {
                    case '0':
                         setText("1");
                         break;

                    case '1':
                         setText("0");
                         break;

                    default:
                         return;
                }

                initiateEdit();
                acceptEdit();
            }
        }
    }

    public void mouseReleased( MouseEvent e )
    {
    }

    public void mouseClicked( MouseEvent e )
    {
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    protected void processMouseMotionEvent( MouseEvent ev )
    {
        if (m_definition != null &&
            m_definition.getSizeInBits() > 1)
              super.processMouseMotionEvent( ev );
            //else eat out the mouse motions for register with single bits
    }
}
