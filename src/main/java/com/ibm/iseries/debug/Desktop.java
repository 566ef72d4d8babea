package com.ibm.iseries.debug;

import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.listener.ContextListener;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.listener.SourceViewListener;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.source.SourceFrame;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;

import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Desktop pane manages all source frames.
 */
public class Desktop extends JDesktopPane implements DebugDesktop,
        SourceViewListener, ContextListener, SettingsListener, LAFListener,
        InternalFrameListener
{
    /**
     * Internal frame icon
     */
    protected final static String GIF   = "/com/ibm/iseries/debug/dbg023.gif";
    /**
     * Debug context
     */
    protected DebugContext        m_ctxt;
    /**
     * Program manager
     */
    protected PgmManager          m_pgmMgr;
    /**
     * Source view manager
     */
    protected SourceViewManager   m_srcMgr;
    /**
     * Source views
     */
    protected HashMap             m_src;
    /**
     * Active source
     */
    protected SourceFrame         m_activeSrc;
    /**
     * Flag to ignore 'refresh' window menu
     */
    protected boolean             m_ignoreRefresh;
    /**
     * Context source view ID
     */
    protected String              m_contextViewId = "";
    /**
     * Context line number
     */
    protected int                 m_contextLineNum = -1;
    /**
     * Context assembler source view ID
     */
    protected String              m_asmContextViewId = "";
    /**
     * Context assembler line number
     */
    protected int                 m_asmContextLineNum = -1;
    /**
     * Scroll to source view ID
     */
    protected String              m_scrollViewId = "";
    /**
     * Scroll to line number
     */
    protected int                 m_scrollLineNum = -1;
    /**
     * Flag to indicate if line should be selected
     */
    protected boolean             m_scrollSelect = true;
    /**
     * String to find within the line
     */
    protected String              m_scrollText;
    /**
     * Next window X position
     */
    protected int                 m_windowX = 10;
    /**
     * Next window Y position
     */
    protected int                 m_windowY = 10;
    /**
     * Internal frame icon
     */
    protected ImageIcon           m_srcIcon;

    /**
     * Desktop constructor.
     */
    public Desktop(DebugContext ctxt)
    {
        // Listeners are registered last, so no source, context, settings or look and feel event
        // arrives before the managers, map and icon are set.
        m_ctxt = ctxt;
        m_pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
        m_srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
        m_src = new HashMap();
        m_srcIcon = MRI.getIcon(0, GIF);

        // Runs while m_src is still empty, so only the disassembly view and the desktop background
        // are updated here.
        lookAndFeelModifications();

        m_ctxt.getManager("srcmgr").addListener(this);
        m_ctxt.getManager("ctxtmgr").addListener(this);
        m_ctxt.getManager("settmgr").addListener(this);
        m_ctxt.getManager("lafmgr").addListener(this);
    }

    /**
     * Get UI component of the desktop.
     */
    @Override
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Clear all source frames.
     */
    @Override
    public void clear()
    {
        // Closing every frame fires internalFrameClosed for each, which removes it from m_src and
        // cleans it up before the context fields are reset.
        closeAll(); //Remove existing source views.
        m_contextViewId = "";
        m_contextLineNum = -1;
        m_asmContextViewId = "";
        m_asmContextLineNum = -1;
    }

    /**
     * Called at the end of the debug session.
     */
    @Override
    public void cleanUp()
    {
        //Remove desktop pane as listener
        m_ctxt.getManager("srcmgr").removeListener(this);
        // Listeners are removed before the fields are nulled, so a late event cannot reach a
        // desktop whose m_ctxt or m_src is null.
        m_ctxt.getManager("ctxtmgr").removeListener(this);
        m_ctxt.getManager("settmgr").removeListener(this);
        m_ctxt.getManager("lafmgr").removeListener(this);

        //Clean up source frames
        DebugSource[] frames = getAllSource();
        for (int i=0; i<frames.length; ++i)
        {
            // Frames are cleaned up directly without closing them, so internalFrameClosed is not
            // relied on here and the map is emptied by hand.
            frames[i].cleanUp();
        }
        m_src.clear();

        //Clean up variables
        m_ctxt = null;
        m_srcMgr = null;
        m_src = null;
        m_activeSrc = null;
        m_srcIcon = null;
        m_contextViewId = null;
        m_asmContextViewId = null;
        m_scrollViewId = null;
        m_scrollText = null;
    }

    /**
     * Update UI to use new Look and Feel.
     */
    protected void lookAndFeelModifications()
    {
        //Update source frames
        DebugSource[] frames = getAllSource();
        for (int i=0; i<frames.length; ++i)
            frames[i].lookAndFeelModifications();

        //Update assembler view
        if (m_ctxt.isDisassemblyShown())
            m_ctxt.getDisassembly().lookAndFeelModifications();

        //Update desktop pane
        setBackground(UIManager.getColor("Panel.background"));
    }

    /**
     * @return  True if source view exists.
     */
    @Override
    public boolean sourceExists(String viewId)
    {
        // A key mapped to null would count as absent, but only non-null frames are ever put into
        // the map.
        return m_src.get(viewId) != null;
    }

    /**
     * @return  Number of available source views.
     */
    @Override
    public int getSourceCount()
    {
        return m_src.size();
    }

    /**
     * @return  Source for view ID.
     */
    @Override
    public DebugSource getSource(String viewId)
    {
        return (DebugSource)m_src.get(viewId);
    }

    /**
     * @return  All source views.
     */
    @Override
    public DebugSource[] getAllSource()
    {
        int i = 0;
        // The array is a snapshot of the map values, so callers may close or remove frames while
        // iterating it without a ConcurrentModificationException.
        DebugSource[] ret = new DebugSource[m_src.size()];

        Iterator iter = m_src.values().iterator();
        while (iter.hasNext())
            ret[i++] = (DebugSource)iter.next();

        return ret;
    }

    /**
     * @return  All source frames.
     */
    protected SourceFrame[] getAllSourceFrames()
    {
        int i = 0;
        // The cast to SourceFrame holds because only SourceFrame instances are put into m_src.
        SourceFrame[] ret = new SourceFrame[m_src.size()];

        Iterator iter = m_src.values().iterator();
        while (iter.hasNext())
            ret[i++] = (SourceFrame)iter.next();

        return ret;
    }

    /**
     * Returns the active source view.
     */
    @Override
    public DebugSource getActiveSource()
    {
        return m_activeSrc;
    }

    /**
     * @return  Active view ID.
     */
    @Override
    public String getActiveViewId()
    {
        // An empty string rather than null is returned when no frame is active, so callers can
        // call equals on it directly.
        return (m_activeSrc == null ? "" : m_activeSrc.getViewId());
    }

    /**
     * Activate source view and scroll to line number.
     *
     * @param   viewId
     * @param   lineNum
     */
    @Override
    public void activateSource(String viewId, int lineNum)
    {
        DebugSource src = (DebugSource)m_src.get(viewId);
        if (src != null)
        {
            activateSource(src, lineNum);
        }
    }

    /**
     * Activate source view and scroll to line number.
     *
     * @param   src
     * @param   lineNum
     */
    @Override
    public void activateSource(DebugSource src, int lineNum)
    {
        // The cast assumes every DebugSource passed in is a SourceFrame; any other implementation
        // fails with ClassCastException before the null check.
        SourceFrame activeFrame = (SourceFrame)src;
        if (activeFrame != null)
        {
            try
            {
                //Only activate frame if active source is different or minimized
                if ((activeFrame != m_activeSrc) || activeFrame.isIcon())
                {
                    activeFrame.setSelected(true);
                    if (activeFrame.isIcon())
                        activeFrame.setIcon(false);
                    activeFrame.toFront();
                }
                // A negative line number means activate only, without scrolling.
                if (lineNum >= 0)
                    activeFrame.scrollToLineNum(lineNum);
                // Keyboard focus stays with the disassembly view when that view is active.
                if (!m_ctxt.isDisassemblyActive())
                    activeFrame.viewRequestFocus();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Close source view.
     *
     * @param   viewId
     */
    @Override
    public void closeSource(String viewId)
    {
        SourceFrame src = (SourceFrame)m_src.get(viewId);
        if (src != null)
        {
            try
            {
                //Triggers internalFrameClosed().
                src.setClosed(true);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Close all source views.
     */
    @Override
    public void closeAll()
    {
        //Close each source view.
        SourceFrame[] srcFrames = getAllSourceFrames();
        // Suppresses the per-frame menu refresh in internalFrameClosed, so the window menu is
        // rebuilt once after the loop instead of once per frame.
        m_ignoreRefresh = true;
        for (int i=0; i<srcFrames.length; ++i)
        {
            try
            {
                //Triggers internalFrameClosed()
                srcFrames[i].setClosed(true);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        // Reset even when a close threw, because each exception is caught inside the loop.
        m_ignoreRefresh = false;

        //Refresh window menu
        m_ctxt.getMenubar().refreshWindowMenu();

        //Reset next window position
        m_windowY = 10;
        m_windowX = 10;
        m_activeSrc = null;
    }

    /**
     * Minimize all source views.
     */
    @Override
    public void minimizeAll()
    {
        //Minimize each source view.
        SourceFrame[] srcFrames = getAllSourceFrames();
        for (int i=0; i<srcFrames.length; ++i)
        {
            try
            {
                srcFrames[i].setIcon(true);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Sets source view, line number, and text to scroll to.
     */
    @Override
    public void setUserPointOfInterest(String viewId, int lineNum, boolean lineSelect, String text)
    {
        // These values are used once by the next loadSource for a matching view and then cleared
        // there.
        m_scrollViewId = viewId;
        m_scrollLineNum = lineNum;
        m_scrollSelect = lineSelect;
        m_scrollText = text;
    }

    /**
     * Source view is available.
     */
    @Override
    public void sourceViewAvailable(SourceViewEvent ev)
    {
        String viewId = ev.getViewId();

        //Get source view
        SourceFrame src = (SourceFrame)m_src.get(viewId);

        //Load source into assembler view if shown
        boolean activate = true;
        boolean asmView = ev.isAssemblerSource();
        DebugSource asmSrc = m_ctxt.getDisassembly();
        // Assembler source for the view already shown in the disassembly pane goes there, and any
        // separate frame for the same view is closed.
        if (asmView && m_ctxt.isDisassemblyShown() && asmSrc.getViewId().equals(viewId))
        {
            //Reuse assembler view and close source view
            loadSource(asmSrc, ev);
            if (src != null)
                closeSource(viewId);
        }
        //Create and activate source view if it doesn't exist
        else if (src == null)
        {
            //Create source frame
            src = new SourceFrame(m_ctxt, ev, m_pgmMgr.getCompletePath(viewId));
            src.addInternalFrameListener(this);
            add(src, DEFAULT_LAYER);
            loadSource(src, ev);
            try
            {
                //Maximize new frame if previous was
                boolean maximize = (m_activeSrc != null ? m_activeSrc.isMaximum() : true);

                //Restart in upper-left corner when the next window wouldn't fit
                Rectangle size = getBounds();
                // Cascade positions wrap once a 350x300 frame would no longer fit inside the
                // desktop; for example, on a 600 pixel wide desktop X wraps once it exceeds 250.
                if (m_windowX > size.width-350 || m_windowY > size.height-300)
                {
                    m_windowY = 10;
                    m_windowX = 10;
                }

                //Add source frame
                src.setFrameIcon(m_srcIcon);
                src.setBounds(m_windowX, m_windowY, 350, 300);
                src.setSelected(true);
                src.setVisible(true);
                src.setMaximum(maximize);
                // The frame is put into m_src only after it is sized and shown, so an exception
                // before this line leaves it on the desktop but outside the map.
                m_src.put(viewId, src);
                m_ctxt.getMenubar().refreshWindowMenu();

                //Active source view
                if (!m_ctxt.isDisassemblyActive())
                {
                    m_ctxt.setActiveSource(src);
                    src.viewRequestFocus();
                }

                //Update next window location, 10,30,50,...
                m_windowX += 20;
                m_windowY += 20;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        else
        {
            // The existing frame is reused unless the event's start or end line falls outside the
            // source it already holds.
            boolean lineVisible = (src.containsLineNum(ev.getStartLineNum())
                && src.containsLineNum(ev.getEndLineNum()));

            if (!lineVisible)
            {
                //Reload source if line number isn't included
                loadSource(src, ev);
            }

            //Activate source view
            if (asmView && src.getViewId().equals(m_asmContextViewId)
                && sourceExists(m_contextViewId))
            {
                //Do not activate assembler view if the source view is available
                activate = false;
            }
            if (activate)
            {
                activateSource(src, -1);
            }
        }
    }

    /**
     * Load source code into source view.
     *
     * @param   src
     * @param   ev
     */
    protected void loadSource(DebugSource src, SourceViewEvent ev)
    {
        src.setSourceCode(ev);

        //Highlight context line number
        String ctxtViewId = (ev.isAssemblerSource() ? m_asmContextViewId : m_contextViewId);
        int ctxtLineNum = (ev.isAssemblerSource() ? m_asmContextLineNum : m_contextLineNum);
        String viewId = ev.getViewId();
        // A pending point of interest takes priority over scrolling to the context line, but it is
        // consumed only when the loaded view matches it.
        if (m_scrollViewId.length() > 0)
        {
            if (viewId.equals(m_scrollViewId))
            {
                if (viewId.equals(ctxtViewId))
                    src.setActiveLineNum(ctxtLineNum);
                if (m_scrollLineNum >= 0)
                {
                    if (m_scrollText != null)
                    {
                        //Scroll to line and find text
                        src.findTextInLine(m_scrollText, m_scrollLineNum, false, false);

                        //Update find status
                        Object[] args = {
                            m_scrollText,
                            new Integer(m_scrollLineNum)
                        };
                        String msg = MessageFormat.format(
                            MRI.get("DBG_FIND_SUCCESSFUL_FMT"), args);
                        m_ctxt.setMessage(msg);
                    }
                    else if (m_scrollSelect)
                    {
                        //Scroll to line number and select line
                        src.scrollToLineNum(m_scrollLineNum);
                    }
                    else
                    {
                        //Scroll to line number
                        src.scrollToLineNum(m_scrollLineNum, false);
                    }
                }

                //Reset
                m_scrollViewId = "";
                m_scrollLineNum = -1;
                m_scrollText = null;
            }
        }
        else if (viewId.equals(ctxtViewId) && src.containsLineNum(ctxtLineNum))
        {
            src.scrollToLineNum(ctxtLineNum, true);
        }
    }

    /**
     * Context has changed.
     */
    @Override
    public void contextChanged(ContextEvent ev)
    {
        //Update active line number
        switch (ev.getType())
        {
            // CONTEXT_CHANGE and CONTEXT_CALLSTACK both replace the stored context; the high-level
            // line is tried first, and the assembler line is used only when no high-level line is
            // positive.
            case ContextEvent.CONTEXT_CHANGE:
            case ContextEvent.CONTEXT_CALLSTACK:
                m_contextViewId = ev.getViewId();
                m_contextLineNum = ev.getLineNum();
                m_asmContextViewId = ev.getAsmViewId();
                m_asmContextLineNum = ev.getAsmLineNum();

                // A line number of zero or less means there is no context line for this view kind.
                if (m_contextLineNum > 0)
                {
                    SourceFrame src = (SourceFrame)m_src.get(m_contextViewId);
                    if (src == null)
                    {
                        //Get source view to update line number
                        m_srcMgr.requestSourceViewContext(m_contextViewId, m_contextLineNum);
                    }
                    else
                    {
                        //Activate source view if it already exists
                        activateSource(src, -1);
                    }
                }
                else if (m_asmContextLineNum > 0)
                {
                    SourceFrame src = (SourceFrame)m_src.get(m_asmContextViewId);
                    if (src == null)
                    {
                        //Get assembler view to update line number
                        if (!m_ctxt.isDisassemblyShown())
                            m_srcMgr.requestSourceViewContext(m_asmContextViewId, m_asmContextLineNum);
                    }
                    else
                    {
                        //Activate source view if it already exists
                        activateSource(src, -1);
                    }
                }
                break;

            // PROGRAM_COMPLETED clears any stored context line from its frame and resets the stored
            // view IDs to their initial empty values.
            case ContextEvent.PROGRAM_COMPLETED:
                if (m_contextLineNum > 0)
                {
                    //Reset active line
                    SourceFrame srcView =
                        (SourceFrame)m_src.get(m_contextViewId);
                    if (srcView != null)
                        srcView.resetActiveLineNum();
                    m_contextViewId = "";
                    m_contextLineNum = -1;
                }
                if (m_asmContextLineNum > 0)
                {
                    //Reset active line
                    SourceFrame srcView =
                        (SourceFrame)m_src.get(m_asmContextViewId);
                    if (srcView != null)
                        srcView.resetActiveLineNum();
                    m_asmContextViewId = "";
                    m_asmContextLineNum = -1;
                }
                break;
        }
    }

    /**
     * Look and Feel has changed.
     */
    @Override
    public void lookAndFeelChanged(LAFEvent ev)
    {
        lookAndFeelModifications();
    }

    /**
     * Debugger settings have changed.
     */
    @Override
    public void settingsChanged(SettingsEvent ev)
    {
        // Other setting changes are ignored, so the views are not refreshed when only unrelated
        // settings change.
        if (ev.generalChanged() || ev.colorsChanged() || ev.fontsChanged())
        {
            //Set all views
            DebugSource[] views = getAllSource();
            int type = ev.getType();
            for (int i=0; i<views.length; ++i)
                views[i].settingsChanged(type);
        }
    }

    /**
     * Internal frame was closed.
     */
    @Override
    public void internalFrameClosed(InternalFrameEvent ev)
    {
        //Remove view from hashmap, clean up, and update window menu
        SourceFrame src = (SourceFrame)ev.getSource();
        // The frame's own view ID must still match its map key for this removal to work.
        m_src.remove(src.getViewId());
        src.cleanUp();
        // The cascade restarts at the top left once the last frame has closed.
        if (m_src.size() == 0)
        {
            m_windowY = 10;
            m_windowX = 10;
        }
        if (!m_ignoreRefresh)
            m_ctxt.getMenubar().refreshWindowMenu();
    }

    /**
     * Internal frame was activated.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent ev)
    {
        // The active frame is tracked from Swing events, not from activateSource, so it also
        // follows selections made with the mouse.
        m_activeSrc = (SourceFrame)ev.getSource();
    }

    /**
     * Internal frame was deactivated.
     */
    @Override
    public void internalFrameDeactivated(InternalFrameEvent ev)
    {
        SourceFrame src = (SourceFrame)ev.getSource();
        // Cleared only when the deactivated frame is the tracked one, so a deactivation that
        // arrives after another frame's activation does not clear the newer frame.
        if (m_activeSrc == src)
            m_activeSrc = null;
    }

    /**
     * Internal frame was restored from being minimized.
     */
    @Override
    public void internalFrameDeiconified(InternalFrameEvent ev)
    {
        SourceFrame src = (SourceFrame)ev.getSource();
        // A restored frame is raised above the others.
        src.moveToFront();
    }
    @Override
    public void internalFrameOpened(InternalFrameEvent ev) {}
    @Override
    public void internalFrameClosing(InternalFrameEvent ev) {}
    @Override
    public void internalFrameIconified(InternalFrameEvent ev) {}
}
