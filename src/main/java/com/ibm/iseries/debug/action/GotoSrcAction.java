package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.event.KeyEvent;

/**
 * Goto source action.  Positions the source at the proper 
 * location as specified by the <code>ActionGroup</code>.  The 
 * group passed contains the sourceId to perform the operation
 * on, along with an optional line number.  If the line number
 * is <code>0</code> or less, it indicates that the action was
 * executed without a specific line number.
 * <ul>
 *   <li>Source already present.
 *   If a source view is already open for the requested source 
 *   file and contains the line, <code>activateSource</code> on
 *   that source is called with the line number.</li>
 *   <li>Source not already present.
 *   If the source file is not present, or does not contain the
 *   line, it sends a request for a source view.</li>
 * </ul>
 */
public class GotoSrcAction extends Action
{
    public GotoSrcAction()
    {
        super("gosrc", MRI.get("DBG_GOTO_SRC_MENU"), KeyEvent.VK_G, KeyEvent.CTRL_MASK, false);
    }

    public void run()
    {
        String id = m_ctxt.getActionGroup().m_viewId;
        int lineNum = m_ctxt.getActionGroup().m_lineNum;

        m_ctxt.clearMessage();
        
        TabPanel tp = m_ctxt.getActivePanel();

        if (tp != null)
        {
            String key = tp.getKey();

            // On the call stack panel the group's line number holds a frame number, not a source
            // line.
            if (key.equals("callStack"))
            {
                // Make sure we have an ID.
                if( id == null || id.length() == 0 )
                {
                    return;
                }

                // Here the line number is passed on as the frame number of the selected call stack
                // entry.
                GotoSrcCallstack( id, lineNum );
            }
            else
            {
                // Make sure we have an ID.
                if( id == null || id.length() == 0 )
                {
                    return;
                }

                GotoSrcGeneral( id, lineNum );
            }
        }
    }

    /**
     * Shows the given line of the source, requesting the source view if needed.
     */
    protected void GotoSrcGeneral(String id, int lineNum)
    {
        // First make sure we have that source already open.
        DebugDesktop dtop = m_ctxt.getDesktop();
        DebugSource src = dtop.getSource(id);
        if (src == null)
        {
            SourceViewManager svmgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
            // This source is not present, request it! 
            svmgr.requestSourceViewLineNum(id, lineNum);
        }
        else
        {
            // A line number of 0 or less means no specific line, so an open source is just
            // activated where it is.
            if (lineNum > 0 && !src.containsLineNum(lineNum))
            {
                // The open view lacks this line, so a fresh view containing it is requested rather
                // than scrolling.
                SourceViewManager svmgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
                // The line is not present, request it! 
                svmgr.requestSourceViewLineNum(id, lineNum);
            }
            else
            {
                dtop.activateSource(src, lineNum);
                // Focus is moved after activation so the view being shown is the one that receives
                // it.
                src.viewRequestFocus();
            }
        }
    }

    /**
     * Fires a source context change for a call stack entry.
     */
    protected void GotoSrcCallstack(String id, int frameNum)
    {
        PgmManager pmgr = (PgmManager)m_ctxt.getManager("pgmmgr");

        // Make sure this is valid source file.
        if ( pmgr.getView(id) != null )
        {
            ((ContextManager)m_ctxt.getManager("ctxtmgr")).fireContextEvent(new ContextEvent(this, ContextEvent.CONTEXT_CALLSTACK, id, frameNum));
        }
    }

}
