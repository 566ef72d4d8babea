package com.ibm.iseries.debug.source;

import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.event.BreakpointGroupEvent;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.listener.BreakpointGroupListener;
import com.ibm.iseries.debug.listener.BreakpointListener;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.ContextMenu;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

// Source panel.
public class SourcePane implements ContextListener, BreakpointListener,
        BreakpointGroupListener
{
    private DebugContext      m_ctxt;

    private SourceRowHeader   m_header;

    private SourceView        m_view;

    private ContextMenu       m_contextMenu;

    private String            m_viewId;

    private JScrollPane       m_scrollPane;

    private boolean           m_isAssembler;

    private boolean           m_followContext;

    /**
     * Constructor.
     */
    public SourcePane(DebugContext ctxt, String viewId, boolean isAssembler)
    {
        m_ctxt = ctxt;
        m_viewId = viewId;
        m_isAssembler = isAssembler;

        createComponents();
    }

    /**
     * Constructor.
     */
    public SourcePane(DebugContext ctxt, SourceViewEvent sourceViewEvent)
    {
        m_ctxt = ctxt;
        m_viewId = "";
        m_isAssembler = sourceViewEvent.isAssemblerSource();

        createComponents();
    }

    /**
     * Creates and adds GUI components.
     */
    protected void createComponents()
    {
        Settings config = m_ctxt.getConfig();

        // The row header class is named in settings and loaded reflectively; assembler panes
        // default to an address header, other panes to a line number header.
        if (m_isAssembler) {
            m_header = (SourceRowHeader)Util.loadObject(config.getString(
                    "asmRowHeader", "com.ibm.iseries.debug.source.SourceAddrHeader"));
        } else {
            m_header = (SourceRowHeader)Util.loadObject(config.getString(
                    "srcRowHeader", "com.ibm.iseries.debug.source.SourceLineNumHeader"));
        }

        // The view is loaded the same way, so a replacement class only needs to implement
        // SourceView and be named under "srcView".
        m_view = (SourceView)Util.loadObject(config.getString("srcView",
                "SourceTextArea"));

        // Header and view each hold a reference to the other, so both must exist before either
        // init call.
        m_header.init(m_ctxt, m_view);
        m_view.init(m_ctxt, m_header);

        // The scroll pane wraps components that exist only after init, so this must follow the two
        // init calls.
        m_scrollPane = new JScrollPane(m_view.getComponent());
        m_scrollPane.setRowHeaderView(m_header.getComponent());

        // Runs after the scroll pane exists because it copies the view background onto it.
        lookAndFeelModifications();

        ContextManager ctxtMgr = (ContextManager)m_ctxt
                .getManager("ctxtmgr");
        // Auto-eval starts from the current context state rather than waiting for the first
        // context event.
        m_view.setAutoEval(ctxtMgr.isValidContext());

        // Listeners are added last so no event arrives before the header, view and scroll pane are
        // built; cleanUp removes the same three.
        m_ctxt.getManager("ctxtmgr").addListener(this);
        m_ctxt.getManager("brkmgr").addListener(this);
        m_ctxt.getManager("brkgrpmgr").addListener(this);
    }

    /**
     * Loads look and feel-dependent components.
     */
    public void lookAndFeelModifications()
    {
        // A missing menu key loads a class named by null, and the init call just below needs a
        // non-null menu.
        if (m_isAssembler) {
            m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig()
                    .getString("asmContextMenu", null));
        } else {
            m_contextMenu = (ContextMenu)Util.loadObject(m_ctxt.getConfig()
                    .getString("srcContextMenu", null));
        }

        m_contextMenu.init(m_ctxt.getActionGroup());

        m_header.lookAndFeelModifications(m_contextMenu);
        m_view.lookAndFeelModifications(m_contextMenu);

        // Keeps any area of the scroll pane not covered by the view the same colour as the view.
        m_scrollPane.setBackground(m_view.getComponent().getBackground());
    }

    /**
     * Passes changed settings on to the row header and the source view.
     */
    public void settingsChanged(int categories)
    {
        m_header.settingsChanged(categories);
        m_view.settingsChanged(categories);
    }

    /**
     * Clean up.
     */
    public void cleanUp()
    {
        // Unregister first so no event reaches this pane after its fields are nulled; any later
        // call except getters will throw.
        m_ctxt.getManager("ctxtmgr").removeListener(this);
        m_ctxt.getManager("brkmgr").removeListener(this);
        m_ctxt.getManager("brkgrpmgr").removeListener(this);

        m_header.cleanUp();
        m_view.cleanUp();

        m_ctxt = null;
        m_header = null;
        m_view = null;
        m_contextMenu = null;
        m_viewId = null;
        m_scrollPane = null;
    }

    /**
     * Returns top-level component for this pane.
     */
    public JComponent getComponent()
    {
        return m_scrollPane;
    }

    /**
     * Returns row header component associated with this pane.
     */
    public JComponent getHeaderComponent()
    {
        return m_header.getComponent();
    }

    /**
     * Returns component associated with this pane.
     */
    public JComponent getViewComponent()
    {
        return m_view.getComponent();
    }

    /**
     * Returns DebugContext that this object is registered with.
     */
    public DebugContext getContext()
    {
        return m_ctxt;
    }

    /**
     * Returns context menu associated with this pane.
     */
    public ContextMenu getContextMenu()
    {
        return m_contextMenu;
    }

    /**
     * Returns view ID assigned to this pane.
     */
    public String getViewId()
    {
        return m_viewId;
    }

    /**
     * Sets view ID assigned to this pane.
     */
    public void setViewId(String viewId)
    {
        m_viewId = viewId;
    }

    /**
     * Returns flag indicating whether this pane is an assembler view.
     */
    public boolean isAssembler()
    {
        return m_isAssembler;
    }

    /**
     * Sets a flag indicating whether this pane follows context changes to
     * other views.
     */
    public void setFollowContext(boolean flag)
    {
        m_followContext = flag;
    }

    /**
     * Sets accessible description.
     */
    public void setAccessibleDescription(String desc) {
        m_view.setAccessibleDescription(desc);
        m_header.setAccessibleDescription(desc);
    }

    /**
     * Sets source code associated with this pane.
     */
    public void setSourceCode(SourceViewEvent sourceViewEvent)
    {
        m_viewId = sourceViewEvent.getViewId();

        m_view.setSourceInfo(sourceViewEvent);
        m_header.setSourceInfo(sourceViewEvent);
    }

    /**
     * Clears source view.
     */
    public void clearSourceCode()
    {
        // An empty ID matches no breakpoint or context view ID, so this pane ignores those events
        // until new source is set.
        m_viewId = "";
        m_header.clearSourceInfo();
        m_view.clearSourceInfo();
    }

    /**
     * Returns lowest line number in the current subset of source contained in
     * this pane.
     */
    public int getStartLineNum()
    {
        return m_view.getStartLineNum();
    }

    /**
     * Returns highest line number in the current subset of source contained in
     * this pane.
     */
    public int getEndLineNum()
    {
        return m_view.getEndLineNum();
    }

    /**
     * Returns total line count for entire source view.
     */
    public int getTotalLineCount()
    {
        return m_view.getTotalLineCount();
    }

    /**
     * Returns line number corresponding to cursor selection.
     */
    public int getCursorLineNum()
    {
        return m_view.getCursorLineNum();
    }

    /**
     * Sets active line number.
     */
    public void setActiveLineNum(int lineNum)
    {
        m_view.setActiveLineNum(lineNum);
    }

    /**
     * Resets active line number.
     */
    public void resetActiveLineNum()
    {
        m_view.resetActiveLineNum();
    }

    /**
     * Returns flag indicating whether the specified line is currently visible.
     */
    public boolean isLineNumVisible(int lineNum)
    {
        return m_view.isLineNumVisible(lineNum);
    }

    /**
     * Scrolls to specified line number.
     */
    public void scrollToLineNum(int lineNum)
    {
        m_view.scrollToLineNum(lineNum);
    }

    /**
     * Scrolls to specified line number, optionally setting it as the active line.
     */
    public void scrollToLineNum(int lineNum, boolean active)
    {
        m_view.scrollToLineNum(lineNum, active);
    }

    /**
     * Returns currently selected text.
     */
    public String getSelectedText()
    {
        return m_view.getSelectedText();
    }

    /**
     * Finds text, returning line number if found.
     */
    public int findText(String searchText, int direction,
            boolean caseSensitive, boolean wrapAround)
    {
        return m_view.findText(searchText, direction, caseSensitive,
                wrapAround);
    }

    /**
     * Finds text within a line, returning line number if found.
     */
    public int findTextInLine(String searchText, int lineNum,
            boolean caseSensitive, boolean wrapAround)
    {
        return m_view.findTextInLine(searchText, lineNum, caseSensitive,
                wrapAround);
    }

    /**
     * Goes to specified line number.
     */
    public void gotoLine(int lineNum)
    {
        m_view.gotoLine(lineNum);
    }

    /**
     * Copies current text selection to clipboard.
     */
    public void copy()
    {
        m_view.copy();
    }

    /**
     * Shows auto-eval tooltip.
     */
    public void displayAutoEvalTooltip(String label)
    {
        m_view.displayAutoEvalTooltip(label);
    }

    /**
     * Returns flag indicating whether component has focus.
     */
    public boolean viewHasFocus()
    {
        return m_view.hasFocus();
    }

    /**
     * Requests focus for view.
     */
    public void viewRequestFocus()
    {
        m_view.requestFocus();
    }

    /**
     * Notifies view that focus callbacks should be ignored.
     */
    public void viewIgnoreFocus(boolean flag)
    {
        m_view.ignoreFocus(flag);
    }

    /**
     * Receives notification of breakpoint group event.
     */
    public void breakpointGroupChanged(BreakpointGroupEvent bge)
    {
        // Only BRK_GROUP_CHANGED group events trigger a repaint; all other types are ignored here.
        if (bge.getType() == BreakpointGroupEvent.BRK_GROUP_CHANGED) {
            m_header.repaint();
        }
    }

    /**
     * Receives notification of breakpoint event.
     */
    public void breakpointChanged(BreakpointEvent be)
    {
        int numEntries = be.getCount();

        // One event may carry several entries; one repaint is enough, so the loop stops at the
        // first entry for this view.
        for (int i = 0; i < numEntries; i++) {
            if (m_viewId.equals(be.getViewId(i))) {
                m_header.repaint();
                break;
            }
        }
    }

    /**
     * Receives notification of context event. Assembler panes use the
     * assembler view ID and line number; other panes use the source ones.
     */
    public void contextChanged(ContextEvent contextEvent)
    {
        switch (contextEvent.getType()) {
        case ContextEvent.CONTEXT_CHANGE:
        case ContextEvent.CONTEXT_CALLSTACK:

            // An assembler pane tracks the assembler position, so a source-only change with the
            // same assembler view still matches.
            String viewId = (m_isAssembler) ? contextEvent.getAsmViewId()
                    : contextEvent.getViewId();
            int lineNum = (m_isAssembler) ? contextEvent.getAsmLineNum()
                    : contextEvent.getLineNum();

            // Need to make sure auto-eval is set to true even if the source
            // view doesn't match the current context.
            if (!m_isAssembler && !m_view.getAutoEval()) {
                m_view.setAutoEval(true);
            }

            // Same view: scroll locally if the header already holds the line, otherwise ask the
            // manager for the part of the source holding it.
            if (m_viewId.equals(viewId)) {
                if (m_header.containsLineNum(lineNum)) {
                    m_view.scrollToLineNum(lineNum, true);
                } else {
                    SourceViewManager srcViewMgr = (SourceViewManager)m_ctxt
                            .getManager("srcmgr");
                    srcViewMgr.requestSourceViewContext(m_viewId, lineNum);
                }
            } else {
                // A pane that does not follow context keeps its current source when execution
                // moves to another view.
                if (m_followContext) {
                    SourceViewManager srcViewMgr = (SourceViewManager)m_ctxt
                            .getManager("srcmgr");
                    // The ID is switched before the request, so later events for the new view
                    // already match this pane.
                    m_viewId = viewId;
                    srcViewMgr.requestSourceViewContext(m_viewId, lineNum);
                }
            }
            break;
        case ContextEvent.PROGRAM_RUNNING:
            // Auto-eval is only toggled for source panes; assembler panes keep the value set at
            // creation.
            if (!m_isAssembler) {
                m_view.setAutoEval(false);
            }
            break;
        case ContextEvent.PROGRAM_COMPLETED:
            if (!m_isAssembler) {
                m_view.setAutoEval(false);
            }
            break;
        }
    }
}
