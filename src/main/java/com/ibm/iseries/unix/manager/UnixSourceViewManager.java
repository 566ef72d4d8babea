package com.ibm.iseries.unix.manager;

import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.unix.request.UnixResolveMethodRequest;
import com.ibm.iseries.unix.request.UnixResolveSourceRequest;

import java.util.HashMap;

/**
 * Source view manager that also caches filename to view id in both directions, so a single-file
 * request can reopen an existing view.
 */
public class UnixSourceViewManager extends SourceViewManager
{
    /* Private Members. */
    private HashMap m_filenameToViewId;
    private HashMap m_viewIdToFilename;

    public UnixSourceViewManager(DebugContext ctxt)
    {
        super(ctxt);
        m_filenameToViewId = new HashMap();
        m_viewIdToFilename = new HashMap();
    }

    /**
     * Both maps are written together and must stay inverse to each other; reusing a filename
     * replaces its earlier view id only in the forward map.
     */
    public void addToFilenameCache(String filename, String viewId)
    {
        m_filenameToViewId.put(filename, viewId);
        m_viewIdToFilename.put(viewId, filename);
    }

    public void rmvFromFilenameCache(String filename)
    {
        if (!m_filenameToViewId.isEmpty())
        {
            String viewId = (String)m_filenameToViewId.get(filename);
            if (viewId != null)
            {
                m_filenameToViewId.remove(filename);
                m_viewIdToFilename.remove(viewId);

                // The local file cache entry for the view is dropped as well, so a new view for
                // the filename is fetched afresh.
                rmvFromLocalFilesCache(viewId);
            }
        }
    }

    public void requestSourceViews(String[] filenames)
    {
        // If we're debugging just one source file (possibly multiple functions) then see if we have a 
        // cached viewId...  if so then display the existing view.
        if (filenames.length == 1)
        {
            String viewId = (String)m_filenameToViewId.get(filenames[0]);
            if (viewId != null)
            {
                DebugDesktop desktop = m_ctxt.getDesktop();
                DebugSource source = desktop.getSource(viewId);
                // A view id can be known while its source is no longer open, so the view is
                // requested again by id.
                if (source == null)
                {
                    requestSourceView(viewId);
                }
                else
                {
                    desktop.activateSource(source, -1);
                    source.viewRequestFocus();
                }
                return;
            }
        }

        // A) If we're here and we have multiple filenames then we have no other choice but to resolve
        //    each filename remotely.
        // B) If we're here and we only have one filename then that means we didn't find a local view
        //    and thus need to ask the server for it. 
        m_ctxt.postClock();

        UnixResolveSourceRequest req = new UnixResolveSourceRequest(filenames);
        m_ctxt.sendRequest(req);
    }

    public void requestSourceViewFromMethod(String expression)
    {
        // The clock is posted before the request is sent and stays up while the server resolves
        // it.
        m_ctxt.postClock();

        int methodType = UnixResolveMethodRequest.GOTO_FROM_VIEWID; /* could be a view id */

        // Try to determine if the expression is a view id (all digits).
        int len = expression.length();
        // All digits keeps GOTO_FROM_VIEWID, meaning the expression is a view id; any other
        // character switches to GOTO, a method name. An empty expression keeps GOTO_FROM_VIEWID.
        for (int idx = 0; idx < len; idx++)
        {
            char ch = expression.charAt(idx);
            if (!Character.isDigit(ch))
            {
                methodType = UnixResolveMethodRequest.GOTO; /* can't be a view id */
                break;
            }
        }

        UnixResolveMethodRequest req = new UnixResolveMethodRequest(methodType, expression);
        m_ctxt.sendRequest(req);
    }

    public void cleanUp()
    {
        super.cleanUp();
        // clear() runs before the maps are dropped; its null checks make repeated cleanUp() calls
        // harmless.
        clear();

        m_filenameToViewId = null;
        m_viewIdToFilename = null;
    }

    /**
     * Clear the filename/viewId caches.
     */
    public void clear()
    {
        super.clear();

        if (m_filenameToViewId != null) m_filenameToViewId.clear();
        if (m_viewIdToFilename != null) m_viewIdToFilename.clear();
    }
}
