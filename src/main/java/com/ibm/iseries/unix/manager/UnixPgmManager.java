/*
 * Tracks the programs of a debug session whose object type is 10, 11 or 12. It keeps one ordered
 * list per type and maps each view id to its program, module and view descriptors. Program added,
 * updated and removed events arrive through the fire methods, which find each program with
 * programSortOrder, update the type list and the view maps, drop the module's filename cache entry
 * in the source view manager, and then pass the event to every registered listener. init must run
 * before clearMaps, which clears the lists without a null check; cleanUp drops the lists, and a
 * later init recreates them.
 */
package com.ibm.iseries.unix.manager;

import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.listener.PgmListener;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugFile;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends the shared program manager, using its view maps, listener list and the inherited
 * programSortOrder lookup for the three unix object types.
 */
public class UnixPgmManager extends PgmManager
{
    // Data Members
    protected ArrayList m_unixMain;
    /**
     * m_unixMain, this list and m_unixShared hold the program descriptors of types 10, 11 and 12
     * in turn, each kept at the positions programSortOrder reports, so an index from that lookup
     * is valid until the list changes.
     */
    protected ArrayList m_unixPrivate;
    protected ArrayList m_unixShared;

    /**
     * UnixPgmManager Constructor
     */
    public UnixPgmManager(DebugContext ctxt)
    {
        super(ctxt);
    }

    public void init()
    {
        // Each list is created only if it is missing, so calling init again keeps the programs
        // already tracked.
        if (m_unixMain == null) m_unixMain = new ArrayList();
        if (m_unixPrivate == null) m_unixPrivate = new ArrayList();
        if (m_unixShared == null) m_unixShared = new ArrayList();
    }

    public void clear()
    {
        super.clear();
    }

    public void cleanUp()
    {
        super.cleanUp();
        // With the lists nulled, clearMaps would throw until init runs again.
        m_unixMain = null;
        m_unixPrivate = null;
        m_unixShared = null;
    }

    protected void clearMaps()
    {
        super.clearMaps();
        m_unixMain.clear();
        m_unixPrivate.clear();
        m_unixShared.clear();
    }

    /**
     * getCompletePath()
     */
    public String getCompletePath(String viewId)
    {
        // The empty string is returned when the view id has no program or no module mapped.
        String cpath = "";

        PgmDescriptor pgmDscr = (PgmDescriptor)m_viewIdToPgm.get(viewId);
        ModuleDescriptor moduleDscr = (ModuleDescriptor)m_viewIdToModule.get(viewId);

        if (pgmDscr != null && moduleDscr != null)
        {
            ViewDescriptor viewDscr = (ViewDescriptor)m_viewIdToView.get(viewId);
            // Assembler views pass a null module name, so the path names only the program; other
            // views add the module name.
            if (viewDscr.isAssembler())
            {         
                String pgmLibrary = pgmDscr.getPgmLibrary();
                String pgmName = pgmDscr.getPgmName();
                int objType = pgmDscr.getPgmType();

                cpath = PgmDescriptor.getCompletePath(pgmLibrary, pgmName, objType, (String)null);
            }
            else
            {
                String moduleName = moduleDscr.getModuleName();
                String pgmLibrary = pgmDscr.getPgmLibrary();
                String pgmName = pgmDscr.getPgmName();
                int objType = pgmDscr.getPgmType();

                cpath = PgmDescriptor.getCompletePath(pgmLibrary, pgmName, objType, moduleName);
            }
        }

        return cpath;
    }

    // Only the unix main (10), private (11) and shared (12) object types are handled here.
    protected boolean ignorePgmType(int objType)
    {
        switch(objType)
        {
            case 10:
            case 11:
            case 12:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns null for any type other than 10, 11 or 12; every caller here checks ignorePgmType
     * first, so it always gets a list.
     */
    protected ArrayList pgmTypeToList(int objType)
    {
        switch(objType)
        {
            case 10:
                return m_unixMain;

            case 11:
                return m_unixPrivate;

            case 12:
                return m_unixShared;

            default:
                return null;
        }
    }

    /**
     * fireProgramAddedEvent()
     */
    public void fireProgramAddedEvent(PgmEvent pgmEvent)
    {
        SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
        int pgmCount = pgmEvent.getCount();
        ViewDescriptor viewDscr = null;
        // Auto display is considered only when no view was mapped before this event, that is, for
        // the first programs added.
        boolean setAutoRequest = m_viewIdToPgm.isEmpty();
        boolean foundMain = false;
        String autoViewId = null;
        PgmDescriptor pgmDscr;
        ModuleDescriptor moduleDscr;
        int objType;

        for (int idx = 0; idx < pgmCount; idx++)
        {
            pgmDscr = pgmEvent.getDescriptorAt(idx);
            if (!ignorePgmType( (objType = pgmDscr.getPgmType()) ))
            {         
                int sortOffset = programSortOrder(pgmDscr.getPgmPath(), objType);
                // programSortOrder gives a negative value for a program not yet listed, encoding
                // its insertion point as -(index)-1; for example, -3 inserts at index 2. A
                // non-negative value means the program is already listed, so it is skipped and its
                // views are not mapped again, though listeners still receive the whole event.
                if (sortOffset < 0)
                {
                    pgmTypeToList(objType).add((sortOffset*-1)-1, pgmDscr);
                }
                else continue;

                int modCount = pgmDscr.getModuleCount();
                for (int modIdx = 0; modIdx < modCount; modIdx++)
                {
                    moduleDscr = pgmDscr.getModuleAt(modIdx);

                    // Add all the views from this module to the view map.
                    int viewCount = moduleDscr.getViewCount();
                    String moduleName = moduleDscr.getModuleName();
                    String viewId;

                    // Drops the module's filename cache entry, if any, before its views are
                    // mapped.
                    srcMgr.rmvFromFilenameCache(moduleName);

                    for (int viewIdx = 0; viewIdx < viewCount; viewIdx++)
                    {
                        viewDscr = moduleDscr.getViewAt(viewIdx);
                        viewId = viewDscr.getViewId();

                        // If here is the first program being added then pick the first view with a main and set it
                        // to automatically display itself.  
                        // If this module has main() in it then we consider this the main module.
                        // In the case of assembler programs, we favor the last module: only the
                        // last module ends the search, so a later module with a main replaces an
                        // earlier one.

                        if (viewIdx == 0 && setAutoRequest && !foundMain && viewDscr.hasMain())
                        {
                            m_mainModule = moduleDscr;
                            autoViewId = viewId;
                            // Worked example: assembler modules A, B and C, with main in A and C.
                            // A sets m_mainModule but leaves foundMain false, and C replaces it
                            // and sets foundMain true. If only A had main, m_mainModule would be
                            // A, yet no view would be auto-requested, since foundMain stays false.
                            if (viewDscr.isAssembler()) foundMain = (modIdx == modCount-1);
                            else foundMain = true;
                        }

                        m_viewIdToPgm.put(viewId, pgmDscr);
                        m_viewIdToModule.put(viewId, moduleDscr);

                        // Add the view entry.
                        m_viewIdToView.put(viewId, viewDscr);
                    }
                }
            }
        }

        // Send updates to all listeners.
        int listenCount = m_listeners.size();
        for (int idx = 0; idx < listenCount; idx++)
        {
            PgmListener pgmListener = (PgmListener)m_listeners.get(idx);
            pgmListener.programAdded(pgmEvent);
        }

        // Automatically display the first view we find in the main module.
        if (setAutoRequest && foundMain) srcMgr.autoRequestSourceView(autoViewId);
    }

    public void fireProgramUpdatedEvent(PgmEvent pgmEvent)
    {
        SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");
        int pgmCount = pgmEvent.getCount();
        PgmDescriptor pgmDscr;
        PgmDescriptor inventoryPgm;
        int objType;

        for (int idx = 0; idx < pgmCount; idx++)
        {
            pgmDscr = pgmEvent.getDescriptorAt(idx);
            if (!ignorePgmType( (objType = pgmDscr.getPgmType()) ))
            {         
                int sortOffset = programSortOrder(pgmDscr.getPgmPath(), objType);
                // Updates apply only to programs already listed; unknown programs are skipped.
                if (sortOffset >= 0)
                {
                    // The stored descriptor is merged with the incoming one, and the result
                    // replaces entry idx in the event, so listeners receive the merged descriptor
                    // rather than the raw update.
                    inventoryPgm = (PgmDescriptor)pgmTypeToList(objType).get(sortOffset);
                    PgmDescriptor updatePgm = inventoryPgm.merge(pgmDscr);

                    pgmEvent.setDescriptorAt(updatePgm, idx);
                }
                else continue;

                int modCount = pgmDscr.getModuleCount();
                for (int modIdx = 0; modIdx < modCount; modIdx++)
                {
                    ModuleDescriptor moduleDscr = pgmDscr.getModuleAt(modIdx);

                    int viewCount = moduleDscr.getViewCount();
                    ViewDescriptor viewDscr;
                    String moduleName = moduleDscr.getModuleName();
                    String viewId;

                    srcMgr.rmvFromFilenameCache(moduleName);

                    for (int viewIdx = 0; viewIdx < viewCount; viewIdx++)
                    {
                        viewDscr = moduleDscr.getViewAt(viewIdx);
                        viewId = viewDscr.getViewId();

                        // Views map to the stored descriptor, while the modules and views
                        // themselves come from the incoming descriptor.
                        m_viewIdToPgm.put(viewId, inventoryPgm);
                        m_viewIdToModule.put(viewId, moduleDscr);
                        m_viewIdToView.put(viewId, viewDscr);
                    }
                }
            }
        }

        // Send the updates to all listeners.
        int listenCount = m_listeners.size();
        for (int idx = 0; idx < listenCount; idx++)
        {
            PgmListener pgmListener = (PgmListener)m_listeners.get(idx);
            pgmListener.programUpdated(pgmEvent);
        }
    }

    /**
     * fireProgramRemovedEvent()
     */
    public void fireProgramRemovedEvent(PgmEvent pgmEvent)
    {
        // Close all the views of the program.
        int pgmCount = pgmEvent.getCount();
        PgmDescriptor pgmDscr;

        for (int idx = 0; idx < pgmCount; idx++)
        {
            pgmDscr = pgmEvent.getDescriptorAt(idx);
            if (!ignorePgmType(pgmDscr.getPgmType()))
            {         
                int sortOffset = programSortOrder(pgmDscr.getPgmPath(), pgmDscr.getPgmType());
                // Only listed programs are torn down; the index from programSortOrder is used at
                // the end to take the program out of its type list.
                if (sortOffset >= 0)
                {
                    DebugDesktop desktop = m_ctxt.getDesktop();
                    BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
                    SourceViewManager srcMgr = (SourceViewManager)m_ctxt.getManager("srcmgr");

                    int modCount = pgmDscr.getModuleCount();
                    for (int modIdx = 0; modIdx < modCount; modIdx++)
                    {
                        ModuleDescriptor moduleDscr = pgmDscr.getModuleAt(modIdx);

                        int viewCount = moduleDscr.getViewCount();
                        String moduleName = moduleDscr.getModuleName();
                        String viewId;

                        srcMgr.rmvFromFilenameCache(moduleName);

                        for (int viewIdx = 0; viewIdx < viewCount; viewIdx++)
                        {
                            // Delete all breakpoints from the view.
                            viewId = moduleDscr.getViewId(viewIdx);
                            // Breakpoints are cleared before the source view is closed and before
                            // the view id leaves the three maps.
                            brkMgr.clearBreakpoints(viewId);
                            desktop.closeSource(viewId);

                            // Removed the view/module/program ids to descriptor mapping tables.
                            m_viewIdToPgm.remove(viewId);
                            m_viewIdToModule.remove(viewId);
                            m_viewIdToView.remove(viewId);
                        }
                    }

                    // The program is removed only after its views are unmapped; sortOffset is
                    // recomputed for each program, so earlier removals in the same event cannot
                    // leave a stale index.
                    pgmTypeToList(pgmDscr.getPgmType()).remove(sortOffset);
                }
            }
        }

        // Send the updates to all listeners....
        int listenCount = m_listeners.size();
        for (int idx = 0; idx < listenCount; idx++)
        {
            PgmListener pgmListener = (PgmListener)m_listeners.get(idx);
            pgmListener.programRemoved(pgmEvent);
        }
    }

    public int openEnvironment(DebugFile file, String oldLibrary, String newLibrary) throws IOException
    {
        // Reads nothing from the file and always returns 0.
        return 0;
    }

    /**
     * Writes nothing to the file.
     */
    public void saveEnvironment(DebugFile envFile) throws IOException
    {
    }
}
