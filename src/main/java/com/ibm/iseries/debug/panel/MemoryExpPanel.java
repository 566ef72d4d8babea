package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.MemoryEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.MemoryListener;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.memory.MemoryEditListener;
import com.ibm.iseries.debug.memory.MemoryExpCtrlView;
import com.ibm.iseries.debug.memory.MemoryExpCtrls;
import com.ibm.iseries.debug.memory.MemoryPane;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugPanelFrame;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The Memory Expression view of memory. This panel contains 
 * a MemoryExpCtrlView, which manages a group of controls which allow the 
 * user to determine a piece of memory, and a MemoryPane, which displays 
 * the memory data in a view.
 * 
 * @see MemoryExpCtrlView
 * @see MemoryPane
 */
public class MemoryExpPanel extends TabPanel implements ContextListener, MemoryListener, 
                                                        MemoryEditListener, LAFListener,
                                                        MouseListener, ActionListener, DebugConstants
{

  /**
   * Unique key for this view.
   */
  public static final String KEY = "memory"; //$NON-NLS-1$
  
  /**
   * Name of tab icon for this class.
   */
  private static final String GIF = "/com/ibm/iseries/debug/dbg073.gif"; //$NON-NLS-1$

  /**
   * Constant for save button.
   */
  private static final String SAVE = "save"; //$NON-NLS-1$

  /**
   * Constant for cancel button.
   */
  private static final String CANCEL = "cancel"; //$NON-NLS-1$

  /**
   * Debug memory manager.
   */
  private MemoryManager m_memMgr;
  
  /**
   * Base TabPanel for this view.
   */
  private JPanel m_panel;

  /**
   * Controls which determine the memory to display.
   */
  private MemoryExpCtrlView m_ctrls;

  /**
   * Component which displays the data.
   */
  private MemoryPane m_memory;

  /**
   * Panel for action buttons.
   */
  private JPanel m_buttons;

  /**
   * Button which lets user save memory edits.
   */
  private JButton m_save;
  
  /**
   * Button which lets user cancel memory edits.
   */
  private JButton m_cancel;

  /**
   * Popup menu displayed over this view.
   */
  private ContextMenu m_contextMenu;

  /**
   * Indicates if memory is not current.
   */
  private boolean m_notCurrent;

  /**
   * Indicates if memory is being edited.
   */
  private boolean m_editing;

  /**
   * Indicates if panel is enabled.
   */
  private boolean m_enabled = true;



  /**
   * Constructor. Use this to construct a new instance, which may 
   * later be initialized by a call to {@link #init}.
   */
  public MemoryExpPanel() {
    super(MRI.get("DBG_MEMORY"), MRI.getIcon(0, GIF));
    addComponents();
  }



  /**
   * Constructor. Assembles user interface of panel and initializes it.
   * 
   * @param  ctxt  debug context.
   */
  public MemoryExpPanel(DebugContext ctxt) {
    super(MRI.get("DBG_MEMORY"), MRI.getIcon(0, GIF));
    addComponents();
    init(ctxt, null);
  }



  /**
   * Method which initializes and adds components to this panel.
   */
  private void addComponents() {
    m_panel = new JPanel(new BorderLayout());
    m_buttons = new JPanel();

    m_save = new JButton(MRI.get("DBG_SAVE")); //$NON-NLS-1$
    m_cancel = new JButton(MRI.get("DBG_CANCEL")); //$NON-NLS-1$
    m_save.setActionCommand(SAVE);
    m_cancel.setActionCommand(CANCEL);
    m_save.addActionListener(this);
    m_cancel.addActionListener(this);
    Insets margin = new Insets(0, 5, 0, 5);
    m_save.setMargin(margin);
    m_cancel.setMargin(margin);
    // Save and Cancel stay disabled until memoryEditInitiated enables them; cleanUpEdit disables
    // them again.
    m_save.setEnabled(false);            // start out disabled
    m_cancel.setEnabled(false);          // start out disabled
    m_buttons.setLayout(new BoxLayout(m_buttons, BoxLayout.X_AXIS));
    m_buttons.setBorder(BorderFactory.createEmptyBorder(3,0,3,0));
    Dimension mySpacing = new Dimension(3,0);
    m_buttons.add(Box.createHorizontalGlue());
    m_buttons.add(m_save);
    m_buttons.add(Box.createRigidArea(mySpacing));
    m_buttons.add(m_cancel);
    m_buttons.add(Box.createHorizontalGlue());
    Util.setAccessible(m_save, m_save.getText());
    Util.setAccessible(m_cancel, m_cancel.getText());

    // adjust orientation
    Util.setOrientation(m_buttons);
    Util.setOrientation(m_save);
    Util.setOrientation(m_cancel);
  }



  /**
   * Method which handles all changes related to the current 
   * Look and Feel.
   */
  private void lookAndFeelModifications() {
    // The context menu is rebuilt from config on every look-and-feel change, so it picks up the
    // new look.
    m_contextMenu = (ContextMenu) Util.loadObject(m_ctxt.getConfig().getString("memoryContextMenu", null)); //$NON-NLS-1$
    m_contextMenu.init(m_ctxt.getActionGroup());
  }



  /**
   * Asks debug memory manager for memory at the indicated address.
   */
  public void requestMemory() {
    // Nothing is requested for a null or empty expression, so a freshly built or cleared panel
    // sends no read.
    String exp = m_ctrls.getExpression();
    if (exp != null && exp.length() > 0) {
      m_memMgr.requestMemoryRead(exp, m_ctrls.getViewId(), m_ctrls.getLineNum(), m_ctrls.getByteCount());
    }
  }



  /**
   * Permits memory edits to view and tells memory manager about change.
   */
  public void saveEdit() {
    // commit any changes in the view
    m_memory.acceptEdit();
    // Controls and buttons are re-enabled before the write is requested, so the panel is not left
    // locked if the write request fails or answers synchronously.
    cleanUpEdit(); // permit user to do other things with controls, etc.
    // The expression, view id and line number are read after cleanUpEdit; the expression controls
    // were disabled during the edit, so these still name the memory that was edited.
    m_memMgr.requestMemoryWrite(
        m_ctrls.getExpression(),
        m_ctrls.getViewId(),
        m_ctrls.getLineNum(),
        m_memory.getHexData(), 
        m_memory.getTags());
  }



  /**
   * Cancels edits made to view.
   */
  public void cancelEdit() {
    // tell pane to drop changes made
    m_memory.cancelEdit();
    cleanUpEdit(); // permit user to do other things with controls, etc.
    m_ctxt.setMessage(MRI.get("DBG_MEMORY_EDIT_CANCELED")); //$NON-NLS-1$
  }



  /**
   * Re-enables controls which were disabled for a memory edit after 
   * memory edit is finished.
   */
  private void cleanUpEdit() {
    m_editing = false;
    m_ctrls.enableExpressionControls(true);
    m_save.setEnabled(false);
    m_cancel.setEnabled(false);
  }



  /**
   * Sets whether this pane is enabled or disabled.
   * 
   * @param  enabled  flag indicating if pane should be enabled.
   */
  public void setEnabled(boolean enabled) {
    // Only a real change is passed on, so repeated context events do not re-toggle the
    // subcomponents.
    if (enabled != m_enabled) {
      m_enabled = enabled;
      m_ctrls.enableExpressionControls(m_enabled);
      m_memory.setEnabled(m_enabled);
    }
  }



  /**
   * Returns expression currently being viewed.
   * 
   * @return  the expression which determine the view's data.
   */
  public String getExpression() {
    return m_ctrls.getExpression();
  }



  /**
   * Sets the expression whose value is to be viewed. It must 
   * resolve to a memory address.
   * 
   * @param  exp  the expression containing the address; must NOT be null
   * @param  viewId  view id of the expression for which to load memory
   * @param  lineNum line number of the expression for which to load memory
   */ 
  public void setExpression(String exp, String viewId, int lineNum) {
    m_ctrls.setExpression(exp, viewId, lineNum);
    // update frame title with new expression
    if (isInFrame()) {
      getParentFrame().setTitle(getFrameTitle());
    }
  }



  /**
   * Inserts the expression, whose value is to be viewed, into the history.
   * The expression must resolve to a memory address.
   * 
   * @param  exp  the expression containing the address; must NOT be null
   * @param  viewId  view id of the expression for which to load memory
   * @param  lineNum line number of the expression for which to load memory
   */ 
  public void insertExpression(String exp, String viewId, int lineNum) {
    m_ctrls.insertExpression(exp, viewId, lineNum);
    // update frame title with new expression
    if (isInFrame()) {
      getParentFrame().setTitle(getFrameTitle());
    }
  }



  /**
   * Clears the expression history.
   */
  public void clearExpressionHistory() {
    m_ctrls.clearExpressionHistory();
    // update frame title with new expression
    if (isInFrame()) {
      getParentFrame().setTitle(getFrameTitle());
    }
  }



  /**
   * Returns byte count loaded in this view. If the controls give no 
   * byte count, the byte count of the memory pane is returned.
   * 
   * @return  the number of bytes shown in this view for memory.
   */
  public int getByteCount() {
    // A negative count from the controls means none was given; the pane's current byte count is
    // used instead.
    int count = m_ctrls.getByteCount();
    if (count < 0) {
      count = m_memory.getByteCount();
    }
    return count;
  }



  /**
   * Sets the number of bytes to display in the hex view.
   * @param  count  number of bytes in the hex view.
   */
  public void setByteCount(int count) {
    m_ctrls.setByteCount(count);
  }



  /**
   * Returns the current character mode for displaying bytes in this object.
   * 
   * @return  character mode for bytes being displayed.
   */
  public int getCharacterMode() {
    return m_ctrls.getCharacterMode();
  }



  /**
   * Sets the character mode for displaying bytes in this object.
   * 
   * @param  charMode  character mode for bytes being displayed.
   * @param  buildIt  flag indicating if the display should be built if possible
   */
  public void setCharacterMode(int charMode, boolean buildIt) {
    m_ctrls.setCharacterMode(charMode);
    m_memory.setCharacterMode(charMode, buildIt);
  }



  /**
   * Returns bytes per line currently used for display.
   * 
   * @return  the number of bytes to display per line.
   */
  public int getBytesPerLine() {
    return m_ctrls.getBytesPerLine();
  }



  /**
   * Sets the number of bytes to display per line.
   * 
   * @param  count  number of bytes to display per line.
   * @param  buildIt  flag indicating if display should be built if possible
   */
  public void setBytesPerLine(int count, boolean buildIt) {
    m_ctrls.setBytesPerLine(count);
    m_memory.setBytesPerLine(count, buildIt);
  }



  /**
   * Gets the hex data displayed in the view.
   * 
   * @return  the hex data as a continuous string of hex bytes.
   */
  public String getHexData() {
    return m_memory.getHexData();
  }



  /**
   * Called when the panel is no longer the active panel.
   */
  public void clearActionContext() {
  }



  /**
   * Called when the panel is the active panel.
   */
  public void prepareActionContext() {
  }



  /**
   * Initializes debug panel. This is where containment hooks are done
   * and managers, listeners, and sub-engines can be constructed. What 
   * would have been in a constructor belongs here.  
   * 
   * @param  ctxt  debug context.
   * @param  parent  the parent panel, or null if this is the root.
   */
  public void init(DebugContext ctxt, TabbedPane parent) {
    m_memMgr = (MemoryManager) ctxt.getManager("memmgr"); //$NON-NLS-1$
    // m_memory and m_ctrls are created here rather than in addComponents, because they need the
    // context; every other method assumes init has run.
    m_memory = new MemoryPane(ctxt, 0);
    // Tags are read-only, so only the hex bytes can be edited and written back.
    m_memory.setTagsReadOnly(true);
    m_memory.setEditListener(this);
    // create concrete controls
    String ctrlName = ctxt.getConfig().getString("memControls", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // The controls class is named by the "memControls" config entry; if the entry is missing the
    // empty name is passed to the loader.
    m_ctrls = (MemoryExpCtrlView) Util.loadObject(ctrlName);
    m_ctrls.init(ctxt, m_memory);

    // The superclass init sets m_ctxt, which lookAndFeelModifications and the listener
    // registration below rely on.
    super.init(ctxt, parent);

    // add mouse listeners
    m_ctrls.addMouseListener(this);
    m_memory.addMouseListener(this);
    m_buttons.addMouseListener(this);

    // register focus listener
    m_memory.addFocusListener(this);

    // assemble panel
    m_panel.add(m_ctrls.getComponent(), BorderLayout.NORTH);
    m_panel.add(m_memory.getComponent(), BorderLayout.CENTER);
    m_panel.add(m_buttons, BorderLayout.SOUTH);

    // set up component
    lookAndFeelModifications();

    // setup listeners
    m_ctxt.getManager("ctxtmgr").addListener(this); //$NON-NLS-1$
    m_ctxt.getManager("memmgr").addListener(this); //$NON-NLS-1$
    m_ctxt.getManager("lafmgr").addListener(this); //$NON-NLS-1$
  }



  /**
   * Performs clean up processing. This method is called by the parent 
   * container when this panel is no longer needed. This allows the panel to 
   * deregister listeners, release other assets and/or perform any other 
   * clean up.
   */
  public void cleanUp() {
    // clean up listeners
    m_ctxt.getManager("ctxtmgr").removeListener(this); //$NON-NLS-1$
    m_ctxt.getManager("memmgr").removeListener(this); //$NON-NLS-1$
    m_ctxt.getManager("lafmgr").removeListener(this); //$NON-NLS-1$
    // Every listener added in init is removed here before references are nulled, so managers hold
    // no reference to a dead panel. After this call the panel cannot be used.
    m_ctrls.removeMouseListener(this);
    m_memory.removeMouseListener(this);
    m_buttons.removeMouseListener(this);
    m_memory.removeFocusListener(this);

    // clean up sub-components
    m_ctrls.cleanUp();
    m_memory.cleanUp();

    m_memMgr = null;
    m_panel = null;
    m_ctrls = null;
    m_memory = null;
    m_buttons = null;
    m_save = null;
    m_cancel = null;
    m_contextMenu = null;

    // The superclass cleanup runs last, because the removals above still use m_ctxt.
    super.cleanUp();
  }



  /**
   * Returns the id for the help associated with this panel.
   * 
   * @return the id string identifying the topic for help on this panel.
   */
  public String getHelpId() {
    return "dbgmemory_p"; //$NON-NLS-1$
  }



  /**
   * Returns a unique keyword to be associated with this panel.
   * 
   * @return Unique string key for class.
   */
  public String getKey() {
    return KEY;
  }
  
  
  /**
   * Returns the JComponent to be displayed in the Debug user interface.
   * 
   * @return the JComponent containing the all widgets for the panel. Null if object has not been initialized.
   */
  public JComponent getComponent() {
    return m_panel;
  }

  
  /**
   * Requests the input focus. Although results are platform dependent (especially for top-level 
   * windows) this method make the default component requests the input focus.
   *
   * @see java.awt.Component#requestFocus
   */
  public void requestFocus() {
    // Focus goes to the hex component; this needs init to have created m_memory.
    m_memory.getView().getHexComponent().requestFocus();
  }

  
  /**
   * Sets the flag indicating if this panel is active.
   * 
   * @param  active  flag indicating if this panel is active.
   */
  public void setActivePanel(boolean active) {
    super.setActivePanel(active);
    if (active) {
      prepareActionContext();
    } else {
      clearActionContext();
    }
  }



  /* ***** start of methods inherited from TabPanel ***** */

  /**
   * Sets the exposed state for the engine. An exposed engine is one 
   * which the user can view.
   * 
   * @param  exposed if true, then panel becomes exposed; otherwise after
   *                 the method is completed, the panel is no longer exposed.
   */
  public void setExposed(boolean exposed) {
    super.setExposed(exposed);
    if (exposed) {
      // A refresh is deferred while hidden or suspended and done on exposure. m_notCurrent is not
      // reset here; it is only cleared by clear(false).
      if (m_notCurrent && !isSuspended()) {
        requestMemory();
      }
    }
  }



  /**
   * Instructs panel to clear its local data. In this implementation, clears 
   * memory and expression history.
   * 
   * @param  keepContent  flag indicating if contents should NOT be cleared
   */
  public void clear(boolean keepContent) {
    if (!keepContent) {
      m_memory.clear();
      clearExpressionHistory();
      // A cleared panel has no expression, so there is nothing stale to reload.
      m_notCurrent = false;
    }
  }



  /**
   * Indicates whether the panel can be suspended. 
   * 
   * @return always true
   */
  public boolean canDoSuspend() { return true; }



  /**
   * Changes the suspend state. When suspended, the panel should stop 
   * refreshing its data. When resumed, memory is requested again.
   * 
   * @param  state  flag indicating if panel should be suspended.
   */
  public void setSuspended(boolean state) {
    super.setSuspended(state);
    m_memory.setSuspended(state);
    // The expression controls are locked while suspended, so a new expression cannot be entered
    // that would not be loaded.
    m_ctrls.enableExpressionControls(!state);
    if (!state) {
      // Resuming always requests memory, whether or not data was marked stale.
      requestMemory();
    }
  }



  /**
   * Indicates whether this panel can be cloned.
   * 
   * @return always true
   */
  public boolean canClone() {
    return true;
  }



  /**
   * Clones this panel, with its expression, settings and memory data, 
   * into a new frame.
   * 
   * @param  x  centered at the DNDTabbedPane tab where the 
   *         drop occurred.
   * @param  y  the y position within this window of the drop operation.
   * @return a new frame of type DebugPanelFrame
   */
  public DebugPanelFrame cloneFrame(int x, int y) {
    //create the frame to hold the clone
    MemoryExpPanel clone = new MemoryExpPanel(m_ctxt);

    // The clone gets the expression in its history and a copy of the current data without a new
    // read, so it shows the same bytes at once. Building is deferred (false) until setHexData
    // supplies the data.
    clone.insertExpression(m_ctrls.getExpression(), m_ctrls.getViewId(), m_ctrls.getLineNum());
    clone.setByteCount(m_ctrls.getByteCount());
    clone.setCharacterMode(m_ctrls.getCharacterMode(), false);
    clone.setBytesPerLine(m_ctrls.getBytesPerLine(), false);
    // The source's editable flag is carried over, so a read-only view stays read-only in the
    // clone.
    clone.m_memory.setHexData(m_memory.getAddress(), m_memory.getHexData(), m_memory.getTags(), m_memory.isEditable());

    Rectangle frameBounds = null;

    // if there is no memory displayed, maybe expression was bad?
    if (m_memory.getByteCount() == 0) {
      // size frame in the width and height of the current engine
      frameBounds = getComponent().getBounds();
      // center it at x
      frameBounds.x = x - (frameBounds.width / 2);
      frameBounds.y = y;
      frameBounds.width += 15;
      frameBounds.height += 30;
    } else {
      // get frame size to match current contents
      Dimension contentsSize = getComponent().getPreferredSize();
      // set the position in the center of the location x for the width of the contents
      frameBounds = new Rectangle(x - (contentsSize.width/2), y, contentsSize.width + 10, contentsSize.height + 20);

      // keep window height below the parent frame's height less 100
      Rectangle parentBounds = m_ctxt.getJFrame().getBounds();
      // The height is capped at the main window height less 100, for example 700 becomes a cap of
      // 600.
      if (frameBounds.height > parentBounds.height - 100) {
        frameBounds.height = parentBounds.height - 100;
      }
    }
    
    //create and return a frame that holds the new transplant
    return new DebugPanelFrame(clone, getFrameTitle(), frameBounds);
  }



  /**
   * Returns the frame title to use.
   * 
   * @return  the suitable title.
   */
  public String getFrameTitle() {
    String exp = m_ctrls.getExpression();
    // A null expression becomes an empty string, so the title format never receives null.
    if (exp == null) {
      exp = ""; //$NON-NLS-1$
    }
    Object []args = {exp};
    return MessageFormat.format(MRI.get("DBG_MEMORY_EXP_TITLE_BAR_FMT"), args); //$NON-NLS-1$
  }



  /**
   * Indicates if memory expression view can copy whole pane values.
   * 
   * @return always true
   */
  public boolean canDoCopyPanel() {
    return true;
  }



  /**
   * Copies contents of panel (copies text in memory pane).
   */
  public void copyPanel() {
    m_memory.copyAll();
  }



  /* ***** end of methods inherited from TabPanel ***** */




  /* ***** start of methods implementing ContextListener ***** */


  /**
   * Called when the target context changes.
   * 
   * @param  evt  object containing details on the event 
   *         that occurred.
   */
  public void contextChanged(ContextEvent evt) {
    switch (evt.getType()) {
      case ContextEvent.CONTEXT_CHANGE:
      case ContextEvent.CONTEXT_REFRESH:
        // CONTEXT_CHANGE and CONTEXT_REFRESH refresh memory now only if the panel is visible and
        // live; otherwise the data is marked stale for setExposed to reload later.
        if (!isSuspended() && isExposed()) {
          requestMemory();
        } else {
          m_notCurrent = true;
        }
        setEnabled(true);
        break;
      // PROGRAM_RUNNING disables the controls and pane; CONTEXT_CHANGE and CONTEXT_REFRESH
      // re-enable them. Other types are ignored.
      case ContextEvent.PROGRAM_RUNNING:
        setEnabled(false);
        break;
      // PROGRAM_COMPLETED keeps the content, so with true this call changes nothing.
      case ContextEvent.PROGRAM_COMPLETED:
        clear(true);
        break;
    }
  }


  /* ##### end of methods implementing ContextListener ##### */




  /* ***** start of methods implementing MemoryListener ***** */


    
    /**
     * Called when a memory data becomes available.
     * 
     * @param  evt  object containing details on the event that occurred.
     */
    public void memoryAvailable(MemoryEvent evt) {
      // Incoming data is dropped while suspended or while the user is editing, so a refresh never
      // discards unsaved edits.
      if (!isSuspended() && !m_memory.isEditing()) {
        int byteCount = m_ctrls.getByteCount();
        // Data is accepted only when expression, view id, line number and byte count all match the
        // controls, so a late reply to an earlier request cannot overwrite the current view. A
        // byte count of SIZEOF_VAR from the controls matches any size.
        if (evt.getExpression().equals(m_ctrls.getExpression()) && 
            evt.getViewId().equals(m_ctrls.getViewId()) &&
            evt.getLineNum() == m_ctrls.getLineNum() &&
            (byteCount == MemoryExpCtrls.SIZEOF_VAR || evt.getByteCount()==byteCount)) {

          // Incoming hex data is always shown from offset "0000"; the event's own address is not
          // used, so the pane shows offsets relative to the evaluated expression rather than
          // absolute addresses.
          MemoryAddress startAddr = new MemoryAddress("0000");
          m_memory.setHexData(startAddr, evt.getHexData(), evt.getTags(), !evt.dataReadOnly());
          if (isInFrame()) {
            getParentFrame().setTitle(getFrameTitle());
          }
        }
      }
    }



    /**
     * Called when a memory data becomes not available.
     * 
     * @param  evt  object containing details on the event that occurred.
     */
    public void memoryNotAvailable(MemoryEvent evt) {
      // Errors are matched on expression, view id and line only, not byte count, so a failure for
      // the current expression at any size clears the pane.
      if (evt.getExpression().equals(m_ctrls.getExpression()) && 
          evt.getViewId().equals(m_ctrls.getViewId()) &&
          evt.getLineNum() == m_ctrls.getLineNum()) {
        m_memory.clear();
        String errMsg = evt.getErrorMessage();
        // With a null message the pane is just left blank.
        if (errMsg != null) {
          m_memory.setPaneText(errMsg);
        }
      }
    }



    /**
     * Called when a new value for the memory is loaded.
     * 
     * @param  evt  object containing details on the event that occurred.
     */
    public void memoryChanged(MemoryEvent evt) {
      memoryAvailable(evt);
    }



    /**
     * Performed when memory may have changed. If there is memory 
     * displayed, reloads it when the panel is exposed and not 
     * suspended; otherwise marks it as not current.
     * 
     * @param  evt  object containing details on the event that occurred.
     */
    public void memoryPossiblyChanged(MemoryEvent evt) {
      // if there are bytes to load...
      if (m_memory.getByteCount() > 0) {
        if (!isSuspended() && isExposed()) {
          requestMemory();
        } else {
          m_notCurrent = true;
        }
      }
    }



    /**
     * Performed when memory contents were not changed.
     * 
     * @param  evt  object containing details on the event that occurred.
     */
    public void memoryNotChanged(MemoryEvent evt) {
      // reload memory
      requestMemory();
    }



    /**
     * Called when a memory address or size changes. Since this panel 
     * uses its own expression, the event is ignored.
     * 
     * @param  addrSizeInBits  the new address size in bits.
     * @param  addrOffsetSizeInBits  the address offset size in bits.
     */
    public void memoryAddressSizeChanged(int addrSizeInBits, int addrOffsetSizeInBits) {
      // intentionally ignore this event - panel not interested
    }


    /**
     * Called when informing listeners that the memory manager is being released.
     */
    public void memoryMgrCleanUp() {
      // close window if this is a frame
      if (isInFrame()) {
        getParentFrame().dispose();
      }
    }


    /**
     * Called when informing listeners that all data in the memory manager may be invalid.
     */
    public void memoryMgrClear() {
      // clear if this is a frame
      if (isInFrame()) {
        clear(false);
      }
    }


  /* ***** end of methods implementing MemoryListener ***** */



  /* ***** start of memory edit operations ***** */


    /**
     * This method is called when editing of the memory is about to start.
     * 
     */
    public void memoryEditInitiated() {
      // The guard makes repeated edit notifications during one edit idempotent.
      if (!m_editing) {
        m_editing = true;
        // don't permit user to do other things with controls, etc.
        m_ctrls.enableExpressionControls(false);
        m_save.setEnabled(true);
        m_cancel.setEnabled(true);
      }
    }



    /**
     * This method is called when user requests that changes be committed.
     * 
     */
    public void memoryEditCommitted() {
      // tell memory manager about change
      saveEdit();
    }



    /**
     * This method is called when user requests that changes be aborted.
     * 
     */
    public void memoryEditAborted() {
      // tell memory pane to cancel changes made
      cancelEdit();
    }



  /* ***** end of memory edit operations ***** */



  /* ##### start of methods handling look and feel ##### */


    /* ##### start of methods implementing LAFListener ##### */


      /**
       * Called when the Look and Feel changes. 
       *
       * @param evt object containing details on the event that occurred.
       */
      public void lookAndFeelChanged(LAFEvent evt) {
        lookAndFeelModifications();
      }


    /* ##### end of methods implementing LAFListener ##### */


  /* ##### end of methods handling look and feel ##### */




  /* ***** start of methods implementing ActionListener ***** */


    /**
     * Called when the user clicks a button.
     * 
     * @param  evt  the event representing the button click.
     */
    public void actionPerformed(ActionEvent evt) {
      String command = evt.getActionCommand();
      // The command is matched on the strings set in addComponents.
      if (command.equals(SAVE)) {
        saveEdit();
      } 
      else if (command.equals(CANCEL)) {
        cancelEdit();
      }
    }


  /* ***** end of methods implementing ActionListener ***** */


  /* ***** start of methods handling popup menus ***** */


    /**
     * Handles a possible popup trigger.
     * 
     * @param  e the mouse event.
     * @return true if triggered popup menu.
     */
    private boolean handlePopupMenu(MouseEvent e) {
      boolean triggered = false;
      // look for popup trigger for this platform
      if (e.isPopupTrigger()) {
        JComponent source = (JComponent) e.getSource();
        // Only a popup over the hex component prepares the action context; elsewhere it is
        // cleared, which limits which menu actions apply.
        if (source == m_memory.getView().getHexComponent()) {
          prepareActionContext();
        } else {
          clearActionContext();
        }
        m_contextMenu.show(source, e.getX(), e.getY());
        triggered = true;
      }
      return triggered;
    }



    /**
     * Handles platform specific popup triggers.
     * 
     * @param  e  the mouse event that might need a context menu.
     */
    public void mousePressed(MouseEvent e) {
      // any use of this panel makes it active
      m_ctxt.setActivePanel(this);
      // The focus request assumes every registered source is a JComponent, which holds for the
      // three sources added in init.
      JComponent source = (JComponent) e.getSource();
      source.requestFocus();
      // Both press and release are checked because platforms differ in which one is the popup
      // trigger.
      handlePopupMenu(e);
    }



    public void mouseReleased(MouseEvent e) {
      handlePopupMenu(e);
    }



    public void mouseClicked(MouseEvent e) {
    }



    public void mouseEntered(MouseEvent e) {
    }



    public void mouseExited(MouseEvent e) {
    }



  /* ##### end of methods handling popup menus ##### */
  
  
}
