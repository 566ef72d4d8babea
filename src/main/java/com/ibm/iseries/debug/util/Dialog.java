package com.ibm.iseries.debug.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
	The base class for most dialogs in the debugger client.  Manages all common
	dialog functions.
*/
public class Dialog extends JDialog implements ActionListener
{

    /**
	    Constants for dialog layout.
    */
    protected static final int GRID_GAP = 3;
    protected static final int PANEL_GAP = 15;
    protected static final int BORDER_GAP = 10;

    /**
	    Reusable action command.
    */
    protected static final String ESCAPE = "esc";
    protected static final String DOIT = "doit";
    protected static final String CANCEL = "cancel";
    protected static final String HELP = "help";

    /**
	    Tracks if the dialog was canceled by the user.
    */
    protected boolean m_canceled;

    /**
	    Parent window of this dialog.
    */
    protected Component m_parent;

    /**
	    Help id of this dialog.  If empty then this dialog doesn't have help.
    */
    protected String m_helpId;
    
    /**
	    Help set id of this dialog.
    */
    protected int m_helpSetId;

    /**
	    Common dialog buttons.
    */
    protected JButton m_doItButton;
    protected JButton m_cancelButton;
    protected JButton m_helpButton;

    /**
	    Right to left support
    */
    protected boolean m_isLtoR;
    
    /**
        Tracks how often the wait cursor needs to be retracted.
    */
    protected int m_clockDepth;

    /**
	    Constructs a Dialog.

	    @param parent The parent of this dialog.
	    @param title The title of this dialog.
	    @param modal True if this dialog is modal, false otherwise.
	    @param helpId The help id of this dialog.
    */
    public Dialog(JFrame parent, String title, boolean modal, String helpId)
    {
        super(parent, title, modal);
        init(parent, helpId);
    }

    /**
	    Constructs a Dialog.

	    @param parent The parent of this dialog.
	    @param title The title of this dialog.
    	@param modal True if this dialog is modal, false otherwise.
	    @param helpId The help id of this dialog.
    */
    public Dialog(JDialog parent, String title, boolean modal, String helpId)
    {
        super(parent, title, modal);
        init(parent, helpId);
    }

    /**
	    Common initialization.

	    @param parent The parent of this dialog.
    	@param helpId The help id of this dialog.
    */
    private void init(Component parent, String helpId)
    {
        // Starts as canceled, so closing by window, Escape or Cancel reports canceled. Only a
        // subclass calling setCanceled(false) reports otherwise.
        m_canceled = true;
        m_parent = parent;
        // A null help id becomes empty, which means no help button by default and no help shown.
        m_helpId = (helpId != null) ? helpId : "";
        m_helpSetId = 0;
        m_isLtoR = MRI.isLtoR();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
	    Frees resources used by this dialog.
    */
    public void cleanUp()
    {
        m_parent = null;
        m_doItButton = null;
        m_cancelButton = null;
        m_helpButton = null;
        m_helpId = null;
    }

    /**
	    Handles displaying a dialog.
    */
    public void display(DebugWindow window)
    {
        // Save off the active dialog for the help system
        Dialog savedDialog = window.getActiveDialog();
        // The previous active dialog is saved here and restored afterwards, so nested dialogs hand
        // the help system back to their caller.
        window.setActiveDialog(this);
        
        // Set the help set id used by this dialog
        m_helpSetId = window.getHelpSetId();
        
        // Now show the dialog
        pack();
        setLocationRelativeTo(m_parent);
        // For a modal dialog this blocks until it closes. cleanUp then runs, so the dialog is not
        // meant to be shown again.
        setVisible(true);

        // Cleanup
        cleanUp();

        // Restore the active dialog
        window.setActiveDialog(savedDialog);
    }

    /**
	    Handles displaying a dialog that isn't modal.
    */
    public void display()
    {
        pack();
        setLocationRelativeTo(m_parent);
        // If the dialog is not modal, setVisible returns at once and cleanUp runs while it is
        // still on screen. The button and help fields are null from then on.
        setVisible(true);

        // Cleanup
        cleanUp();
    }

    /**
	    Hook for derived classes; does nothing by default.
    */
    public void doOk()
    {
    }
    
    /**
	    Returns true if this dialog was canceled, false otherwise.
    */
    public boolean wasCanceled()
    {
        return m_canceled;
    }

    /**
	    Indicates whether this dialog was canceled by the user.
    */
    protected void setCanceled(boolean value)
    {
        m_canceled = value;
    }

    /**
	    Registers a component that should cancel the dialog as if the
	    cancel button was selected by the user.
    */
    protected void listenForEscape(JComponent component)
    {
        // Escape anywhere in the dialog's focused window cancels it.
        component.registerKeyboardAction(
            this,
            ESCAPE,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
	    Registers a component that should cancel the dialog as if the
	    cancel button was selected by the user.
    */
    protected void listenForEscape(JTable table)
    {
        // A table gets Escape only while it has focus, a narrower condition than the general
        // overload.
        table.registerKeyboardAction(
            this,
            ESCAPE,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JTable.WHEN_FOCUSED);
    }

    /**
	  * Constructs a panel of default buttons which gets placed at the
	  * bottom of the dialog and listens for the button events.

	  * For convenience, derived classes may want to call this method and
      * then setCanceled(false), since the default is always to cancel.
	*/
     protected JPanel defaultButtons(String doItLabel)
    {
        // The help button appears only when a non-empty help id was given.
        return defaultButtons(doItLabel, true, m_helpId != null && !m_helpId.isEmpty());
    }
    /**
	 * Constructs a panel of default buttons which gets placed at the
	 * bottom of the dialog and listens for the button events.
	 * 
	 * For convenience, derived classes may want to call this method and
	 * then setCanceled(false), since the default is always to cancel.
	 */
    protected JPanel defaultButtons(String doItLabel, boolean cancel, boolean help)
    {
        JPanel buttonsPanel = null;

        // Without cancel and help buttons the remaining button is centered
        if (!cancel && !help)
        {
        	buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        	
        }
        else
        {
        	// Buttons align to the trailing edge: right for left-to-right text, left otherwise.
        	buttonsPanel = new JPanel(new FlowLayout(m_isLtoR ? FlowLayout.RIGHT : FlowLayout.LEFT)); 
        }
        	
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

        m_doItButton = new JButton(doItLabel);
        m_doItButton.setActionCommand(DOIT);
        m_doItButton.addActionListener(this);
        Util.setAccessible(m_doItButton, doItLabel);

        if (cancel)
        {
	        m_cancelButton = new JButton(MRI.get("DBG_CANCEL"));
	        m_cancelButton.setActionCommand(CANCEL);
	        m_cancelButton.addActionListener(this);
	        Util.setAccessible(m_cancelButton, m_cancelButton.getText());
        }

        if (help)
        {
	        m_helpButton = new JButton(MRI.get("DBG_HELP"));
	        m_helpButton.setActionCommand(HELP);
	        m_helpButton.addActionListener(this);
	        Util.setAccessible(m_helpButton, m_helpButton.getText());
        }

        Util.setOrientation(buttonsPanel);
        Util.setOrientation(m_doItButton);
        
        if (cancel)
        {
        	Util.setOrientation(m_cancelButton);
        }
        
        if (help)
        {
        	Util.setOrientation(m_helpButton);
        }

        // The order of adding sets the on-screen order: do-it, cancel, help.
        buttonsPanel.add(m_doItButton);
        if (cancel)
        {
        	buttonsPanel.add(m_cancelButton);
        }
        
        if (help)
        {
        	buttonsPanel.add(m_helpButton);
        }

        return buttonsPanel;
    }

    /**
	    Return an empty border.
    */
    protected Border getEmptyBorder(int top, int left, int bottom, int right)
    {
        Border border = null;
        if (m_isLtoR)
        {
        	border = BorderFactory.createEmptyBorder(top, left, bottom, right);
        }
        else
        {
        	// Left and right insets swap for right-to-left layouts, so callers can give them as
        	// for left-to-right.
        	border = BorderFactory.createEmptyBorder(top, right, bottom, left);
        }
        return border;
    }
    
    /**
	    Return a titled border.
	    
	    @param title localized title for border.
    */
    protected Border getTitledBorder(String title)
    {
        Border border = null;

        if (m_isLtoR)
        {
            border = BorderFactory.createTitledBorder(null, title, TitledBorder.LEFT, TitledBorder.TOP);
        }
        else
        {
            border = BorderFactory.createTitledBorder(null, title, TitledBorder.RIGHT, TitledBorder.TOP);
        }
        
	    return border;
    }
    
    /**
	  * Sets the wait cursor.  Make balanced calls to postClock() and retractClock()
	  * so that the cursor state can be restored correctly.
	*/
    protected void postClock()
    {
        // Nested calls are counted and only the first sets the wait cursor. For example, two posts
        // need two retracts before the default cursor returns.
        if ( ++m_clockDepth == 1 )
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }
    
    /**
      * Show the default cursor based on previous calls to postClock().
    */
    protected void retractClock()
    {
        // Only the call that brings the count back to zero restores the default cursor.
        if ( --m_clockDepth == 0 )
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
	    Handles events for the dialog.
    */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Parse the command name
        String command = event.getActionCommand();

        // Cancel and Escape dispose without touching m_canceled, which keeps whatever value was
        // set. DOIT is not handled here.
        if (command.equals(CANCEL) || command.equals(ESCAPE))
        {
            dispose();
        }
        else if (command.equals(HELP))
        {
            // Show help
            if ((m_helpId != null) && (m_helpId.length() > 0))
            {
                // Help opens only when the help id is non-empty. After cleanUp it is null and
                // nothing happens.
                Help.instance(m_helpSetId).displayHelp(m_helpId, this);
            }
        }
    }
}
