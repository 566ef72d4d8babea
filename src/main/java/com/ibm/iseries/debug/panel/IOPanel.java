package com.ibm.iseries.debug.panel;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ConvTableReader;
import com.ibm.as400.access.ConvTableWriter;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugKeyStore;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Tab which maintains the standard output, error and input streams.
 */
public class IOPanel extends TabPanel implements LAFListener, ActionListener, MouseListener, ClipboardOwner {
   
   public static final String KEY          = "io";

   protected static final String GIF          = "/com/ibm/iseries/debug/dbg085.gif";
   protected static final String GO           = "GO";
   protected static final String STD_IN       = "STDIN";
   /**
    * The auth key holds three consecutive keys of this length, for stdin, stdout and stderr in
    * that order, so a secure auth key must be at least 384 bytes long.
    */
   protected static final int    AUTH_KEY_LEN = 128;

   protected JPanel m_panel;

   protected JSplitPane      m_splitPane;
   protected StdioInputText  m_stdInText;
   protected JScrollPane     m_stdOutScroll;
   protected StdioOutputText m_stdOutText;
   protected JScrollPane     m_stdErrScroll;
   protected StdioOutputText m_stdErrText;

   protected StdioWriter m_stdIn;

   protected StdioReader m_stdOut;
   protected StdioReader m_stdErr;

   protected ContextMenu m_contextMenu;

   protected StdioOutputText m_focusText;

   /**
    * Constructor.
    */
   public IOPanel() {
      super(MRI.get("DBG_STANDARD_IO"), MRI.getIcon(0, GIF));

      m_panel = new JPanel(new BorderLayout());

      // Construct the stdout sub-panel.
      JPanel stdOutPanel = new JPanel(new BorderLayout());
      JLabel stdOutLabel = Util.getAccessibleLabel(MRI.get("DBG_STDOUT"));
      stdOutLabel.setHorizontalAlignment(SwingConstants.CENTER);
      m_stdOutText = new StdioOutputText();
      m_stdOutScroll = new JScrollPane(m_stdOutText);
      stdOutPanel.add(stdOutLabel, BorderLayout.NORTH);
      stdOutPanel.add(m_stdOutScroll, BorderLayout.CENTER);

      // Construct the stderr sub-panel.
      JPanel stdErrPanel = new JPanel(new BorderLayout());
      JLabel stdErrLabel = Util.getAccessibleLabel(MRI.get("DBG_STDERR"));
      stdErrLabel.setHorizontalAlignment(SwingConstants.CENTER);
      m_stdErrText = new StdioOutputText();
      m_stdErrScroll = new JScrollPane(m_stdErrText);
      stdErrPanel.add(stdErrLabel, BorderLayout.NORTH);
      stdErrPanel.add(m_stdErrScroll, BorderLayout.CENTER);

      // Construct the split pane for the output areas.
      m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, stdOutPanel, stdErrPanel);
      m_splitPane.setOneTouchExpandable(true);
      m_splitPane.setDividerLocation(0.5);
      m_splitPane.setResizeWeight(0.5);

      // Construct the panel for acquiring standard input.
      JLabel stdInLabel = Util.getAccessibleLabel(MRI.get("DBG_STDIN_LABEL"));
      JPanel stdInPanel = new JPanel(new BorderLayout(5, 0));
      m_stdInText = new StdioInputText();
      m_stdInText.setActionCommand(STD_IN);
      m_stdInText.addActionListener(this);
      JButton goButton = new JButton(MRI.get("DBG_GO"));
      goButton.setActionCommand(GO);
      goButton.addActionListener(this);
      goButton.setMargin(new Insets(0, 2, 0, 2));
      stdInPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      stdInPanel.add(stdInLabel, MRI.isLtoR() ? BorderLayout.WEST : BorderLayout.EAST);
      stdInPanel.add(m_stdInText, BorderLayout.CENTER);
      stdInPanel.add(goButton, MRI.isLtoR() ? BorderLayout.EAST : BorderLayout.WEST);

      m_stdOutText.addMouseListener(this);
      m_stdErrText.addMouseListener(this);
      m_stdInText.addMouseListener(this);
      stdInPanel.addMouseListener(this);

      m_stdOutText.addFocusListener(this);
      m_stdErrText.addFocusListener(this);
      m_stdInText.addFocusListener(this);

      Util.setAccessible(m_stdOutText, stdOutLabel);
      Util.setAccessible(m_stdErrText, stdErrLabel);
      Util.setAccessible(m_stdInText, stdInLabel);
      Util.setAccessible(goButton, goButton.getText());

      Util.setOrientation(m_stdOutText);
      Util.setOrientation(m_stdErrText);
      Util.setOrientation(m_stdInText, stdInLabel);
      Util.setOrientation(goButton);

      m_panel.add(m_splitPane, BorderLayout.CENTER);
      m_panel.add(stdInPanel, BorderLayout.SOUTH);
   }

   /**
    * Redirects one or more of the output/input streams.
    * 
    * @param port The port where the streams are to be sent/received.
    * @param ccsid The CCSID to use for the streams, or -1 for the system default.
    * @param secure whether a secure socket should be used
    * @param authKey Key that triggers password processing at the other end (optional - may be null)
    */
   public void redirectIO(int port, int ccsid, boolean secure, byte[] authKey) {

      // A negative port leaves the current streams untouched and opens nothing.
      if (port >= 0) {
         String system = m_ctxt.getSystem();
         String user = m_ctxt.getUser();

         // If there is not a specific CCSID to use for the streams,
         // get the system default CCSID from the connection.
         if (ccsid == -1) {
            // If the lookup fails or returns no connection, ccsid stays -1 and is passed on to
            // every stream as is.
            try {
               String pass = null;
               // The password is always null here; authPref is ALWAYS_SECURE only for secure
               // connections.
               int authPref = PreferencesSecurityPage.NON_SECURE_ONLY;
               if (secure)
                  authPref = PreferencesSecurityPage.ALWAYS_SECURE;
               AS400 as400 = Toolbox.instance().getAS400(system, user, pass, authPref, m_ctxt);
               if (as400 != null)
                  ccsid = as400.getCcsid();
            } catch (AS400SecurityException x) {
               x.printStackTrace();
            } catch (IOException x) {
               x.printStackTrace();
            }
         }

         byte[] stdinKey = null;
         byte[] stdoutKey = null;
         byte[] stderrKey = null;

         // Keys are split out only when both conditions hold; otherwise every stream gets a null
         // key.
         if ( secure && authKey != null) {
            /*
             * Extract the secure key for each stream if necessary
             */
            stdinKey = new byte[AUTH_KEY_LEN];
            stdoutKey = new byte[AUTH_KEY_LEN];
            stderrKey = new byte[AUTH_KEY_LEN];
            // Offsets are 0, 128 and 256 for stdin, stdout and stderr. A shorter array throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            System.arraycopy(authKey, 0, stdinKey, 0, AUTH_KEY_LEN);
            System.arraycopy(authKey, AUTH_KEY_LEN, stdoutKey, 0, AUTH_KEY_LEN);
            System.arraycopy(authKey, 2 * AUTH_KEY_LEN, stderrKey, 0, AUTH_KEY_LEN);
         }

         // Create each object used to access the streams.
         m_stdIn = new StdioWriter(system, port, ccsid, secure, stdinKey);
         m_stdOut = new StdioReader(m_stdOutText, system, port, ccsid, secure, stdoutKey);
         m_stdErr = new StdioReader(m_stdErrText, system, port, ccsid, secure, stderrKey);
      }
   }

   /**
    * Helper method that allows the contents of this dialog to be cleaned-up during any
    * modifications to the look and feel.
    */
   protected void lookAndFeelModifications() {
      // Reset the look, location and contents of the context menu.
      String ctxMenuName = m_ctxt.getConfig().getString("ioContextMenu", null);
      // The context menu must exist before any mouse event arrives, because handlePopupMenu uses
      // it without a null check.
      m_contextMenu = (ContextMenu) Util.loadObject(ctxMenuName);
      m_contextMenu.init(m_ctxt.getActionGroup());
   }

   /**
    * Called to initialize the receiving panel, prior to it being used.
    * 
    * @param ctxt The context in which the panel will be used.
    */
   public void init(DebugContext ctxt, TabbedPane tabbedPane) {
      super.init(ctxt, tabbedPane);

      lookAndFeelModifications();

      // Indicate which listeners must be removed during cleanup().
      m_ctxt.getManager("lafmgr").addListener(this);
   }

   /**
    * Clears the contents of the panel.
    */
   public void clear(boolean focusOnly) {

      // With focusOnly set, only the output area that last had focus is emptied, and nothing
      // happens if none has had focus yet. The streams stay connected.
      if (!focusOnly) {

         // Clean-up the three IO streams.
         if (m_stdIn != null) {
            m_stdIn.cleanUp();
            m_stdIn = null;
         }
         if (m_stdOut != null) {
            // halt sets the done flag before closing, so the reader thread leaves its loop rather
            // than reading again.
            m_stdOut.halt();
            m_stdOut.cleanUp();
            m_stdOut = null;
         }
         if (m_stdErr != null) {
            m_stdErr.halt();
            m_stdErr.cleanUp();
            m_stdErr = null;
         }

         m_stdOutText.clear();
         m_stdErrText.clear();
         m_stdInText.setText("");
      } else if (m_focusText != null)
         m_focusText.clear();
   }

   /**
    * Release the resources used by the panel itself.
    */
   public void cleanUp() {

      // Remove listeners from listeners' groups.
      m_ctxt.getManager("lafmgr").removeListener(this);

      // Clean-up the three IO streams.
      if (m_stdIn != null) {
         m_stdIn.cleanUp();
         m_stdIn = null;
      }
      if (m_stdOut != null) {
         m_stdOut.cleanUp();
         m_stdOut = null;
      }
      if (m_stdErr != null) {
         m_stdErr.cleanUp();
         m_stdErr = null;
      }

      m_panel = null;
      m_splitPane = null;
      m_stdInText = null;
      m_stdOutScroll = null;
      m_stdOutText = null;
      m_stdErrText = null;
      m_stdErrScroll = null;
      m_contextMenu = null;

      // Allow superclass to perform additional cleanup.
      super.cleanUp();
   }

   public String getHelpId() {
      return "dbgio_p";
   }

   public String getKey() {
      return KEY;
   }

   /**
    * Returns the swing component for the panel.
    * 
    * @return A reference to the swing <code>JComponent</code> rendered by the panel.
    */
   public JComponent getComponent() {
      return m_panel;
   }

   public void setActivePanel(boolean flag) {
      super.setActivePanel(flag);

      // Clear is enabled only while this tab is active and the focused output area holds text.
      m_ctxt.enableAction("clrcon", flag && canDoFind());
   }

   /**
    * Called to determine whether the panel can copy to the clipboard.
    * 
    * @return Returns true if there is a selection to copy otherwise false is returned.
    */
   public boolean canDoCopy() {
      return (m_focusText != null && m_focusText.hasSelection());
   }

   /**
    * Performs platform specific cut/copy routine.
    */
   public void copy() {
      if (m_focusText != null)
         m_focusText.copy();
   }

   /**
    * Determines whether this panel can copy its contents to the Clipboard.
    * 
    * @return True if this panel can copy its contents; false otherwise.
    */
   public boolean canDoCopyPanel() {
      // Only the two output areas count; text in the input field is not copied.
      return (m_stdOutText.hasData() || m_stdErrText.hasData());
   }

   /**
    * Copies the contents of this panel to the Clipboard.
    */
   public void copyPanel() {

      // Layout is the stdout title, a line break, the stdout text, a blank line, the stderr title,
      // a line break, then the stderr text.
      StringBuffer buffer = new StringBuffer();

      buffer.append(MRI.get("DBG_STDOUT"));
      buffer.append('\n');
      buffer.append(m_stdOutText.getText());
      buffer.append('\n');
      buffer.append('\n');

      buffer.append(MRI.get("DBG_STDERR"));
      buffer.append('\n');
      buffer.append(m_stdErrText.getText());

      Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
      // This panel is registered as clipboard owner; losing ownership does nothing.
      clip.setContents(new StringSelection(buffer.toString()), this);
   }

   /**
    * Determines whether this panel supports find operations
    * 
    * @return True if find operations are supported; false otherwise.
    */
   public boolean canDoFind() {
      return (m_focusText != null && m_focusText.hasData());
   }

   public boolean find(String item) {
      // Search is always case-insensitive and wraps to the start.
      return (m_focusText != null && m_focusText.find(item, false, true));
   }

   /**
    * Look and feel manager is requesting that the debugger's appearance be updated.
    * <p>
    * Special note: In Swing the 'look and feel' really amounts to the appearance of the UI
    * components. The objects representing those components are constant.
    * 
    * @param event Look and feel event.
    */
   public void lookAndFeelChanged(LAFEvent event) {
      lookAndFeelModifications();
   }

   /**
    * Called when debugger's settings change.
    * 
    * @param event Fired when the debugger's settings change.
    */
   public void settingsChanged(SettingsEvent event) {
   }

   /**
    * Called when an action event occurs for the source of this action listener.
    * 
    * @param event <code>ActionEvent</code> to be processed.
    */
   public void actionPerformed(ActionEvent event) {
      String cmd = event.getActionCommand();

      // Enter in the field sends the text plus a newline, even when the text is empty. Go sends
      // the text only when it is non-empty and adds no newline. In both cases the field is
      // cleared, so input typed while no stream is connected is dropped.
      if (cmd.equals(STD_IN)) {
         if (m_stdIn != null) {
            String txt = m_stdInText.getText() + '\n';
            m_stdIn.write(txt);
         }
         m_stdInText.setText("");
      } else if (cmd.equals(GO)) {
         if (m_stdIn != null) {
            String txt = m_stdInText.getText();
            if (txt.length() > 0)
               m_stdIn.write(txt);
         }
         m_stdInText.setText("");
      }
   }

   /**
    * If the specified mouse event is a popup trigger event, the appropriate context menu is
    * displayed.
    * 
    * @param event Mouse event that may or may not be a popup trigger.
    * <p>
    * @return this method returns true if a popup was posted.
    */
   protected boolean handlePopupMenu(MouseEvent event) {

      boolean retVal = false;

      if (event.isPopupTrigger()) {
         // The cast holds because this listener is added only to Swing components: the two output
         // areas, the input field and the input panel.
         m_contextMenu.show((JComponent) event.getSource(), event.getX(), event.getY());
         retVal = true;
      }

      return retVal;
   }

   /**
    * See if the mouse event is a trigger for a pop-up.
    * 
    * @param event MouseEvent.
    */
   public void mousePressed(MouseEvent event) {
      // Activating the panel and moving focus before showing the popup makes copy and find act on
      // the area that was clicked.
      m_ctxt.setActivePanel(this);
      ((JComponent) event.getSource()).requestFocus();
      // Press and release are both checked because platforms differ on which one is the popup
      // trigger.
      handlePopupMenu(event);
   }

   /**
    * See if the mouse event is a trigger for a pop-up.
    * 
    * @param event MouseEvent.
    */
   public void mouseReleased(MouseEvent event) {
      handlePopupMenu(event);
   }

   /**
    * Called when the mouse enters a UI component.
    * 
    * @param event MouseEvent.
    */
   public void mouseEntered(MouseEvent event) {
   }

   /**
    * Called when the mouse leaves a UI component.
    * 
    * @param event MouseEvent.
    */
   public void mouseExited(MouseEvent event) {
   }

   /**
    * Called when the mouse is clicked within a UI component.
    * 
    * @param event MouseEvent.
    */
   public void mouseClicked(MouseEvent event) {
   }

   public void focusGained(FocusEvent event) {
      super.focusGained(event);
      // Only output areas become the focus target; focusing the input field keeps the previous
      // one.
      if (event.getSource() instanceof StdioOutputText) {
         m_focusText = (StdioOutputText) event.getSource();
         // The caret of a read-only area is made visible because find starts its search at the
         // caret.
         if (!m_focusText.getCaret().isVisible())
            m_focusText.getCaret().setVisible(true);
         m_ctxt.enableAction("clrcon", m_focusText.hasData());
         m_ctxt.enableAction("find", m_focusText.hasData());
      }
   }

   public void lostOwnership(Clipboard clip, Transferable contents) {
   }

   /**
    * Stdio input text field.
    */
   private class StdioInputText extends JTextField {
      public StdioInputText() {
      }

      protected boolean processKeyBinding(KeyStroke stroke, KeyEvent event, int condition,
            boolean pressed) {
         // Pressed letter and digit keys are reported as handled, so they are not passed on to
         // other key bindings while the user types.
         return super.processKeyBinding(stroke, event, condition, pressed)
               || (pressed && Character.isLetterOrDigit(event.getKeyChar()));
      }
   }

   private class StdioOutputText extends JTextArea {

      public StdioOutputText() {
         setEditable(false);
      }

      public void clear() {
         setText("");
      }

      public boolean hasData() {
         return (getDocument().getLength() > 0);
      }

      public boolean hasSelection() {
         return (getSelectionStart() != getSelectionEnd());
      }

      public void append(final String item) {
         // Output comes from the reader thread; the text and caret change on the event thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               StdioOutputText.super.append(item);
               // Moving the caret to the end scrolls the view to the newest output.
               setCaretPosition(getDocument().getLength());
            }
         });
      }

      /**
       * Finds and selects the specified item, starting at the caret position.
       * <p>
       * <b>Note: </b> The specified item is selected if it is found.
       * 
       * @param item Item to find.
       * @param caseMatters True if case sensitivity should be considered; false otherwise.
       * @param wrapAround whether to find from the start if not found
       * @return true if the item was found; false otherwise.
       */
      public boolean find(String item, boolean caseMatters, boolean wrapAround) {

         int idx = -1;

         // A null or empty item finds nothing and leaves the caret where it is.
         if (item != null && item.length() > 0) {
            String text;

            if (!caseMatters) {
               text = getText().toUpperCase();
               item = item.toUpperCase();
            } else
               text = getText();

            int startPos = getCaretPosition();
            // After a hit the selection leaves the caret at the end of the match, so repeating the
            // search finds the next occurrence.
            idx = text.indexOf(item, getCaretPosition());
            // The search wraps only when it began after position 0; otherwise the first pass
            // already covered the whole text.
            if (idx < 0 && wrapAround && startPos > 0)
               idx = text.indexOf(item, 0);

            if (idx >= 0) {
               requestFocus();
               select(idx, idx + item.length());
            } else {
               // On a miss the caret returns to 0, so the next search starts from the top.
               setCaretPosition(0);
            }
         }

         return (idx >= 0);
      }

      /**
       * Indicates whether this component will take focus away from the key event.
       * 
       * @return boolean, true if key events will be consumed. Otherwise, false.
       */
      public boolean isManagingFocus() {
         // Returning false lets Tab move focus out of the area instead of being taken as input.
         return false;
      }

      /**
       * Invoked when the "look and feel" is changed. The receiving component should redraw using
       * the new "look and feel".
       */
      public void updateUI() {
         // The look and feel resets the font, so the fixed-pitch font must be applied after
         // super.updateUI.
         super.updateUI();

         // Ensure the text areas always use a fixed pitch font.
         setFont(SettingsManager.getFixedPitchFont());
      }
   }

   /**
    * Stdio input stream.
    */
   private class StdioWriter {

      private ConvTableWriter m_writer;
      private DataOutputStream outStream;
      private Socket m_socket;

      public StdioWriter(String system, int port, int ccsid, boolean secure, byte[] authKey) {

         try {
            if (secure)
               m_socket = DebugKeyStore.instance().createSecureSocket(system, port);
            else
               m_socket = new Socket(system, port);
            // The key is written and flushed before the converting writer is created, so it always
            // reaches the socket ahead of any input text.
            outStream = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));

            if (secure) {
               /* Send the secure key for the input stream */
               outStream.write(authKey, 0, authKey.length);
               outStream.flush();
            }
            m_writer = new ConvTableWriter(outStream, ccsid);
         } catch (Throwable ex) {
            ex.printStackTrace();
         }
      }

      public void cleanUp() {
         if (m_writer != null) {
            try {
               // With a partner context the writer is left open and only the references are
               // dropped.
               if (!m_ctxt.hasPartnerContext())
                  m_writer.close();
               m_writer = null;
            } catch (Throwable ex) {
               ex.printStackTrace();
            }

            m_writer = null;
            m_socket = null;
         }
      }

      public void write(String data) {
         try {
            m_writer.write(data);
            // Each write is flushed so that input reaches the program at once instead of waiting
            // in the buffer.
            m_writer.flush();
         } catch (Throwable ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Stdio output stream.
    */
   private class StdioReader extends Thread {

      private StdioOutputText m_textArea;
      private ConvTableReader m_reader;
      private DataOutputStream outStream;
      private boolean m_done;
      private Socket m_socket;

      public StdioReader(StdioOutputText textArea, String system, int port, int ccsid,
            boolean secure, byte[] authKey) {

         m_textArea = textArea;

         try {
            if (secure)
               m_socket = DebugKeyStore.instance().createSecureSocket(system, port);
            else
               m_socket = new Socket(system, port);
            m_reader = new ConvTableReader(new DataInputStream(new BufferedInputStream(m_socket
                  .getInputStream())), ccsid);
            // The key goes out on the output side of the same socket that is read from, and only
            // on secure connections.
            if (secure) {
               outStream = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
               /* Send the secure key for the stream */
               outStream.write(authKey, 0, authKey.length);
               outStream.flush();
            }
            // As a daemon, the thread does not keep the JVM alive. It starts only if connecting
            // and sending the key both succeeded.
            setDaemon(true);
            start();
         } catch (Throwable ex) {
            ex.printStackTrace();
         }
      }

      public void cleanUp() {
         if (m_reader != null) {
            try {
               // With a partner context the streams are left open and only the references are
               // dropped.
               if (!m_ctxt.hasPartnerContext()) {
                  m_reader.close();
                  if(outStream != null)
                     outStream.close();
            }
               m_reader = null;
               outStream = null;
            } catch (Throwable ex) {
               ex.printStackTrace();
            }
            m_reader = null;
            m_socket = null;
         }
      }

      public void halt() {
         // The flag is set first so the loop stops after its current read, even if closing the
         // reader does not interrupt that read.
         m_done = true;
         cleanUp();
      }

      public void run() {
         try {
            while (!m_done) {
               // Reading one character at a time shows output as soon as it arrives.
               String text = m_reader.read(1);
               // A null result means end of stream.
               if (text == null) {
                  m_done = true;
               } else if (text.charAt(0) == (char) 0x85
                     && m_reader.getCcsid() == 37) {
                  // EBCDIC next-line character in CCSID 37 becomes a platform line break.
                  m_textArea.append(System.getProperty("line.separator"));
               } else
                  m_textArea.append(text);
            }
         } catch (Throwable ex) {
         }

         // After halt, m_reader is already null, so this second cleanUp does nothing.
         cleanUp();
      }
   }
}
