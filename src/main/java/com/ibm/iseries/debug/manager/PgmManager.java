package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.event.PgmEvent;
import com.ibm.iseries.debug.listener.PgmListener;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.request.AddPgmRequest;
import com.ibm.iseries.debug.request.RmvPgmRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugFile;
import com.ibm.iseries.debug.util.Manager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The program manager is responsible for creating and maintaining program descriptors that represent the
 * programs associated with the job currently being debugged (or with the jobs currently being debugged).
 * The manager includes notification mechanisms that have been set up to provide instant notifications of
 * program related events. These notifications serve to help keep the reference objects in the manager up to
 * date and to inform registered listeners of changes in the debugged environment.
 * 
 */
public class PgmManager extends Manager implements DebugConstants
{
    /** The unique key that ensures only one pgm manager exists in the debugger */
    public static final String KEY = "pgmmgr";
    /** The context in which the manager lives */
    protected DebugContext m_ctxt;
    /**
     * Maps view ids to program descriptor objects Key is viewId, value is (program descriptor).
     */
    protected HashMap m_viewIdToPgm;
    /**
     * Maps view ids to module descriptor objects Key is viewId, value is (module descriptor).
     */
    protected HashMap m_viewIdToModule;
    /**
     * Maps view ids to view descriptor objects Key is viewId, value is (view descriptor).
     */
    protected HashMap m_viewIdToView;
    /**
     * Maps programs and modules to initial view indexes the first time a program is debugged. Key is
     * pgmPath + "_" + modName, value is the index of the initial view.
     */
    protected HashMap m_initialView;
    /** Pre-sorted array list of programs */
    protected ArrayList m_pgms;
    /** Pre-sorted array list of service programs */
    protected ArrayList m_srvpgms;
    /** Pre-sorted array list of classes */
    protected ArrayList m_classes;
    /** Add request used for opening environment */
    protected AddPgmRequest m_envRequest;
    /** The module where debug started */
    protected ModuleDescriptor m_mainModule;

    /**
     * Contructs a <code>PgmManager</code>
     */
    public PgmManager(DebugContext ctxt)
    {
        m_ctxt = ctxt;

        m_viewIdToPgm = new HashMap(); // key - viewId, value - pgmDescriptor
        m_viewIdToModule = new HashMap(); // key - viewId, value - moduleDescriptor
        m_viewIdToView = new HashMap(); // key - viewId, value - viewDescriptor
        m_initialView = new HashMap(); // key - pgmPath + "_" + modName, value - index to initial view

        // init only creates lists that are still null, so calling it again later keeps any
        // programs already loaded.
        init();
    }

    /**
     * Returns the key of the pgm manager
     */
    public String getKey()
    {
        return KEY;
    }

    /**
     * Initializes the lists
     */
    public void init()
    {
        if(m_pgms == null)
            m_pgms = new ArrayList();

        if(m_srvpgms == null)
            m_srvpgms = new ArrayList();

        if(m_classes == null)
            m_classes = new ArrayList();
    }

    /**
     * Resets the pgm manager.
     */
    public void clear()
    {
        // The listeners are cleared before the cleared event is fired, so the programsCleared
        // event issued here reaches only listeners that survive super.clear.
        super.clear();

        clearMaps();

        fireProgramsClearedEvent(new PgmEvent(this, PgmEvent.PGMS_CLEARED));
    }

    /**
     * Sets each map object to null preparatory to gc.
     */
    public void cleanUp()
    {
        // The maps are emptied before being set to null; after this the manager cannot be used,
        // because every lookup dereferences these fields.
        super.cleanUp();

        clearMaps();

        m_ctxt = null;
        m_viewIdToPgm = null;
        m_viewIdToModule = null;
        m_viewIdToView = null;
        m_initialView = null;

        m_pgms = null;
        m_srvpgms = null;
        m_classes = null;

        m_envRequest = null;
    }

    /**
     * Returns the sorted program list based on the type sent.
     * 
     * @param type The program type to use to determine which sorted list to get
     */
    protected ArrayList pgmTypeToList(int type)
    {
        // 0 selects programs, 1 service programs and 2 classes. Any other type yields null, and
        // callers that pass the result to binarySearch or add would then fail.
        switch(type)
        {
            case 0:

                return m_pgms;

            case 1:

                return m_srvpgms;

            case 2:

                return m_classes;

            default:

                return null;
        }
    }

    /**
     * Returns the program descriptor associated with the view id.
     * 
     * @param viewId The view id to use to lookup the program descriptor
     */
    public PgmDescriptor getProgram(String viewId)
    {
        return(PgmDescriptor)m_viewIdToPgm.get(viewId);
    }

    /**
     * Returns the module descriptor associated with the view id.
     * 
     * @param viewId The view id to use to lookup the module descriptor
     */
    public ModuleDescriptor getModule(String viewId)
    {
        return(ModuleDescriptor)m_viewIdToModule.get(viewId);
    }

    /**
     * Returns the module descriptor where debug started
     */
    public ModuleDescriptor getMainModule()
    {
        return m_mainModule;
    }

    /**
     * Returns the current module name for the view id.
     * 
     * @param viewId The view id to use to lookup the module descriptor
     */
    public String getModuleName(String viewId)
    {
        String retval = "";

        ModuleDescriptor module = (ModuleDescriptor)m_viewIdToModule.get(viewId);

        if(module != null)
            retval = module.getModuleName();

        return retval;
    }

    /**
     * Returns the module address for the view id.
     * 
     * @param viewId The view id to use to lookup the module descriptor
     */
    public MemoryAddress getModuleAddress(String viewId)
    {
        MemoryAddress addr = null;

        ModuleDescriptor module = (ModuleDescriptor)m_viewIdToModule.get(viewId);

        if(module != null)
            addr = module.getStartAddress();

        return addr;
    }

    /**
     * Returns the view descriptor associated with the view id.
     * 
     * @param viewId The view id to use to lookup the module descriptor
     */
    public ViewDescriptor getView(String viewId)
    {
        return(ViewDescriptor)m_viewIdToView.get(viewId);
    }

    /**
     * Returns the begin address for the desired section of the module.
     * 
     * @param viewId The current view id
     * @param lineNum The line number to use to calculate the address
     */
    public MemoryAddress getViewAddress(String viewId, int lineNum)
    {
        MemoryAddress retval = null;

        ViewDescriptor view = (ViewDescriptor)m_viewIdToView.get(viewId);

        if(view != null && view.isAssembler())
        {
            ModuleDescriptor module = (ModuleDescriptor)m_viewIdToModule.get(viewId);

            if(module != null)
                retval = module.getStartAddress().add((lineNum - 1) * 4);
        }

        return retval;
    }

    /**
     * Returns the appropriate view id for the program name, program type, and module name sent in.
     * 
     * @param pgmLibrary The library name of the program
     * @param pgmName The name of the program
     * @param pgmType The type of the program
     * @param moduleName The module name
     */
    public String getViewId(String pgmLibrary, String pgmName, int pgmType, String moduleName)
    {
        String pgmPath = PgmDescriptor.getPgmPath(pgmLibrary, pgmName, pgmType);

        ArrayList pgms = pgmTypeToList(pgmType);
        // Each list is kept sorted by program path, so the descriptors must compare against a path
        // string; the insert in fireProgramAddedEvent keeps that order.
        int pos = Collections.binarySearch(pgms, pgmPath);

        if(pos >= 0)
        {
            PgmDescriptor pgm = (PgmDescriptor)pgms.get(pos);

            int modLen = pgm.getModuleCount();

            ModuleDescriptor module;

            for(int i = 0; i < modLen; i++)
            {
                module = pgm.getModuleAt(i);

                if(module.getModuleName().equals(moduleName))
                    return module.getViewId();
            }
        }

        // An empty string, never null, means no program or module matched.
        return "";
    }

    /**
     * Returns the complete program path <code>library</code>/<code>program</code>/<code>module</code> for
     * the view id.
     * 
     * @param viewId The view id to use to lookup the module descriptor
     */
    public String getCompletePath(String viewId)
    {
        String retval = "";

        PgmDescriptor pgm = (PgmDescriptor)m_viewIdToPgm.get(viewId);
        ModuleDescriptor module = (ModuleDescriptor)m_viewIdToModule.get(viewId);

        if(pgm != null && module != null)
            retval = PgmDescriptor.getCompletePath(pgm.getPgmLibrary(), pgm.getPgmName(), pgm.getPgmType(),
                module.getModuleName());

        return retval;
    }

    /**
     * Returns the program path <code>library</code>/<code>program</code> for the view id.
     * 
     * @param viewId The view id to use to lookup the module descriptor
     */
    public String getPgmPath(String viewId)
    {
        String retval = "";

        PgmDescriptor pgm = (PgmDescriptor)m_viewIdToPgm.get(viewId);

        if(pgm != null)
            retval = pgm.getPgmPath();

        return retval;
    }

    /**
     * Returns alternate view based on requested view.
     * 
     * @param viewId The view id used to look up the module
     */
    public String getAlternateViewId(String viewId)
    {
        String retval = "";

        ModuleDescriptor module = (ModuleDescriptor)m_viewIdToModule.get(viewId);

        if(module != null && module.getCurrentView().isSource())
        {
            int index = module.getCurrentViewIndex();

            // This only moves forward to the next view, and only when the current view is source
            // and the next one is not a statement view. In that case it also changes the module's
            // current view index.
            if(index < (module.getViewCount() - 1))
            {
                ViewDescriptor view = module.getViewAt(index + 1);

                if(!view.isStatement()) // if the next view is not statement = assembler
                {
                    retval = view.getViewId();
                    module.setCurrentViewIndex(index + 1);
                }
            }
        }

        return retval;
    }

    /**
     * Return the location in the sort array of a particular program.
     * 
     * @param pgmPath The program path to search for
     * @param pgmType The program type to search for
     */
    public int programSortOrder(String pgmPath, int pgmType)
    {
        ArrayList pgms = pgmTypeToList(pgmType);

        if(pgms != null)
            return Collections.binarySearch(pgms, pgmPath);

        // An unknown type returns 0, which callers read as "found at index 0", not as "absent".
        return 0;
    }

    /**
     * Set up a perferred initial view index for a particular program and module.
     * 
     * @param pgmLibrary The program library for the program
     * @param pgmName The program name for the program
     * @param pgmType The program type for the program
     * @param modName The module name to set up the initial view index for
     * @param viewIndex The view index to use as the initial view index
     */
    public void setInitialViewIndex(String pgmLibrary, String pgmName, int pgmType, String modName,
        int viewIndex)
    {
        // The key must use the same path and "_" format as setInitialViewId, otherwise the stored
        // index is never found.
        String key = PgmDescriptor.getPgmPath(pgmLibrary, pgmName, pgmType) + "_" + modName;

        m_initialView.put(key, new Integer(viewIndex));
    }

    /**
     * Checks for a previous view index to the program and module.
     * 
     * @param pgm The pgm descriptor to lookup the program
     * @param mod The module descriptor to lookup the module
     */
    protected String setInitialViewId(PgmDescriptor pgm, ModuleDescriptor mod)
    {
        String key = pgm.getPgmPath() + "_" + mod.getModuleName();

        Integer viewIndex = (Integer)m_initialView.get(key);

        String retval = mod.getViewId();

        // A stored index is applied only once and then removed, so it affects just the first add
        // of that program and module.
        if(viewIndex != null)
        {
            mod.setCurrentViewIndex(viewIndex);

            m_initialView.remove(key);
        }

        // The view id is read before the index is applied, so the id returned is the module's view
        // from before the preferred view was set.
        return retval;
    }

    /**
     * Notifies associated listeners that programs have been added to the manager.
     * 
     * @param evt The program event with the programs to add
     */
    public void fireProgramAddedEvent(PgmEvent evt)
    {
        /*
         * While an environment request is pending, decide by the event's origin whether to drop the pending
         * request and whether to go on with the add.
         */
        if(m_envRequest != null)
        {
            // While an environment request is pending: FROM_NOT_SURE drops it and skips the add,
            // FROM_SERVER skips the add but keeps it pending, and FROM_GUI drops it and then falls
            // through to carry on with the add like any other origin.
            switch(evt.getInitiatedFrom())
            {
                case PgmEvent.FROM_NOT_SURE:

                    m_envRequest = null;

                    return;

                case PgmEvent.FROM_SERVER:

                    return;

                case PgmEvent.FROM_GUI:

                    m_envRequest = null;

                default:

                    break;
            }
        }

        SourceViewManager svm = (SourceViewManager)m_ctxt.getManager("srcmgr");

        int pgmLen = evt.getCount();

        // check to see if this is the first pgm being added to the debugger
        boolean first = m_viewIdToPgm.isEmpty();

        // Preferred views are looked up only when at least one was stored by setInitialViewIndex.
        boolean hasInitialViews = !m_initialView.isEmpty();

        PgmDescriptor pgm;
        ModuleDescriptor module;
        ViewDescriptor view;

        ArrayList pgms;

        int pos, pgmType, modLen, viewLen;

        String initialViewId = null, viewId, envPgmPath = null;

        boolean autoOpen = false, envLoc;

        if(first)
            envPgmPath = m_ctxt.getPgmEnv().getEnvPgmPath();

        for(int i = 0; i < pgmLen; i++)
        {
            pgm = evt.getDescriptorAt(i);

            /*
             * If there are any program objects that already exist in the list of pgms, sos or classes then
             * we ignore them since multiple views of the same pgm should all be coming from a single pgm
             * descriptor. It would make no sense to have to have multiple descriptors with the same path.
             */
            pgmType = pgm.getPgmType();

            pos = programSortOrder(pgm.getPgmPath(), pgmType);

            // Only paths not yet in the list are added. A duplicate is skipped without touching
            // the maps, but it is still passed to the listeners in evt.
            if(pos < 0)
            {
                // add the program to the desired list
                pgms = pgmTypeToList(pgmType);

                // binarySearch returns -(insertion point) - 1 when the path is missing, so this
                // turns it back into the insertion point. For example, -3 gives index 2.
                pgms.add((pos * -1 - 1), pgm);

                modLen = pgm.getModuleCount();

                for(int j = 0; j < modLen; j++)
                {
                    module = pgm.getModuleAt(j);
                    viewLen = module.getViewCount();

                    for(int k = 0; k < viewLen; k++)
                    {
                        view = module.getViewAt(k);

                        viewId = view.getViewId();

                        // if there are no programs in the debugger yet and we have not yet selected the
                        // auto-open program, then check to see if it has not yet be selected and if this
                        // is the matching, main module
                        if(first && !autoOpen && k == 0 && view.hasMain())
                        {
                            m_mainModule = module;

                            initialViewId = viewId; // first view is also the one to auto-open

                            envLoc = pgm.getPgmPath().equals(envPgmPath);

                            if(envLoc)
                                autoOpen = true;
                        }

                        m_viewIdToPgm.put(viewId, pgm);
                        m_viewIdToModule.put(viewId, module);
                        m_viewIdToView.put(viewId, view);
                    }

                    // When the preferred view replaces the chosen initial view, the auto-open
                    // target follows it to the module's now-current view id.
                    if(hasInitialViews && initialViewId != null)
                    {
                        viewId = setInitialViewId(pgm, module);

                        if(viewId.equals(initialViewId))
                            initialViewId = module.getViewId();
                    }
                }
            }
        }

        // fire the add
        int len = m_listeners.size();

        // The listeners are notified after all maps are filled, so they can look up the new view
        // ids at once.
        for(int i = 0; i < len; i++)
            ((PgmListener)m_listeners.get(i)).programAdded(evt);

        // check for auto-request of source
        if(first && autoOpen)
            svm.autoRequestSourceView(initialViewId);
    }

    /**
     * Notifies associated listeners that programs have been updated.
     * 
     * @param evt The program event with the programs to update
     */
    public void fireProgramUpdatedEvent(PgmEvent evt)
    {
        int pgmLen = evt.getCount();

        PgmDescriptor pgm, existingPgm;
        ModuleDescriptor module;
        ViewDescriptor view;

        ArrayList pgms;

        int pos, pgmType, modLen, viewLen;

        String viewId;

        for(int i = 0; i < pgmLen; i++)
        {
            pgm = evt.getDescriptorAt(i);

            pgmType = pgm.getPgmType();

            // search for the program in the manager's program list
            pos = programSortOrder(pgm.getPgmPath(), pgmType);

            // Programs the manager does not know are left in evt unmerged, and their views are not
            // mapped.
            if(pos >= 0)
            {
                pgms = pgmTypeToList(pgmType);

                existingPgm = (PgmDescriptor)pgms.get(pos);

                // The event slot is replaced by the merge result, so listeners see that result and
                // not the incoming descriptor.
                evt.setDescriptorAt(existingPgm.merge(pgm), i);

                modLen = pgm.getModuleCount();

                for(int j = 0; j < modLen; j++)
                {
                    module = pgm.getModuleAt(j);
                    viewLen = module.getViewCount();

                    for(int k = 0; k < viewLen; k++)
                    {
                        view = module.getViewAt(k);
                        viewId = view.getViewId();

                        // Every view id is mapped to the existing descriptor while the modules and
                        // views come from the incoming one, so the program entry for each view
                        // stays the same object held in the sorted list.
                        m_viewIdToPgm.put(viewId, existingPgm);
                        m_viewIdToModule.put(viewId, module);
                        m_viewIdToView.put(viewId, view);
                    }
                }
            }
        }

        // fire the update
        int len = m_listeners.size();

        for(int i = 0; i < len; i++)
            ((PgmListener)m_listeners.get(i)).programUpdated(evt);
    }

    /**
     * Notifies associated listeners that programs have been removed from the manager and that the state
     * should clean out any reference to the programs in the manager.
     * 
     * @param evt The program event with the programs to remove
     */
    public void fireProgramRemovedEvent(PgmEvent evt)
    {
        int pgmLen = evt.getCount();

        ModuleDescriptor module;

        ArrayList pgms;

        PgmDescriptor pgm;

        int pos, pgmType, modLen, viewLen;

        String viewId;

        for(int i = 0; i < pgmLen; i++)
        {
            pgm = evt.getDescriptorAt(i);

            // if this is a java class then remove it from client src paths list
            if(pgm.getPgmType() == 2)
                m_ctxt.rmvClientSrcPath(pgm.getPgmPath());

            // search for the program in the manager's program list
            pgmType = pgm.getPgmType();
            pos = programSortOrder(pgm.getPgmPath(), pgmType);

            if(pos >= 0)
            {
                DebugDesktop desktop = m_ctxt.getDesktop();
                BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");

                // The modules walked here come from the event's descriptor, not from the stored
                // one, so only views listed in the event are unmapped.
                modLen = pgm.getModuleCount();

                for(int j = 0; j < modLen; j++)
                {
                    module = pgm.getModuleAt(j);
                    viewLen = module.getViewCount();

                    for(int k = 0; k < viewLen; k++)
                    {
                        viewId = module.getViewId(k);

                        // clear the breakpoints associated with all views of the program
                        brkMgr.clearBreakpoints(viewId);

                        // get rid of the views associated with all views of the program
                        desktop.closeSource(viewId);

                        // remove the program from the ref maps
                        m_viewIdToPgm.remove(viewId);
                        m_viewIdToModule.remove(viewId);
                        m_viewIdToView.remove(viewId);
                    }
                }

                pgms = pgmTypeToList(pgm.getPgmType());

                // pos stays valid only because nothing changed this list between the search and
                // the remove.
                pgms.remove(pos);
            }
        }

        // fire the removal
        int len = m_listeners.size();

        for(int i = 0; i < len; i++)
            ((PgmListener)m_listeners.get(i)).programRemoved(evt);
    }

    /**
     * Notifies associated listeners that the currently known programs are no longer valid and should be
     * reset.
     * 
     * @param evt The program event cause the clearing
     */
    public void fireProgramsClearedEvent(PgmEvent evt)
    {
        int len = m_listeners.size();

        for(int i = 0; i < len; i++)
            ((PgmListener)m_listeners.get(i)).programsCleared(evt);
    }

    /**
     * Clears the HashMaps and lists used to optimize the manager.
     */
    protected void clearMaps()
    {
        m_viewIdToPgm.clear();
        m_viewIdToModule.clear();
        m_viewIdToView.clear();

        if(m_pgms != null)
            m_pgms.clear();

        if(m_srvpgms != null)
            m_srvpgms.clear();

        if(m_classes != null)
            m_classes.clear();
    }

    /**
     * Makes a request to remove all programs from the backend and then clears the manager.
     */
    public void removeAll()
    {
        // When no view is mapped, nothing is sent and the manager is not cleared.
        if(m_viewIdToPgm.size() > 0) // only when programs are known
        {
            ArrayList pgms = new ArrayList();

            // A copy is made so the request does not share the manager's lists, which clear()
            // empties right after.
            pgms.addAll(m_pgms);
            pgms.addAll(m_srvpgms);
            pgms.addAll(m_classes);

            if(pgms.size() > 0)
            {
                RmvPgmRequest req = new RmvPgmRequest(pgms);

                m_ctxt.sendRequest(req);

                // Any remove request still pending is cancelled straight after this one is sent.
                RmvPgmRequest.cancelPending();

                pgms.clear();

                clear();
            }
        }
    }

    /**
     * Read the program environment entries and expands them to program descriptors.
     */
    public int openEnvironment(DebugFile file, String oldLibrary, String newLibrary) throws IOException
    {
        // Only the maps and lists are emptied here; the listeners are not told, unlike clear().
        clearMaps();

        int xpgm = file.readInt();
        int xsrv = file.readInt();
        int xcls = file.readInt();

        // The three counts must be read in the same order saveEnvironment writes them: programs,
        // service programs, classes.
        int totalToOpen = xpgm + xsrv + xcls;

        if(totalToOpen == 0)
            return 0;

        PgmDescriptor[] pgms = new PgmDescriptor[totalToOpen];

        int next = 0;

        int pgmType;

        String pgmLib, pgmName;

        // The library is replaced only when both names are non-empty, and only for entries whose
        // library equals oldLibrary exactly.
        boolean useNew = (oldLibrary.length() > 0 && newLibrary.length() > 0);

        for(int i = 0; i < xpgm; i++)
        {
            pgmLib = file.readString();
            pgmName = file.readString();
            pgmType = file.readInt();

            if(useNew && pgmLib.equals(oldLibrary))
                pgmLib = newLibrary;

            pgms[next++] = new PgmDescriptor(pgmLib, pgmName, pgmType);
        }

        for(int i = 0; i < xsrv; i++)
        {
            pgmLib = file.readString();
            pgmName = file.readString();
            pgmType = file.readInt();

            if(useNew && pgmLib.equals(oldLibrary))
                pgmLib = newLibrary;

            pgms[next++] = new PgmDescriptor(pgmLib, pgmName, pgmType);
        }

        for(int i = 0; i < xcls; i++)
        {
            pgmLib = file.readString();
            pgmName = file.readString();
            pgmType = file.readInt();

            if(useNew && pgmLib.equals(oldLibrary))
                pgmLib = newLibrary;

            pgms[next++] = new PgmDescriptor(pgmLib, pgmName, pgmType);
        }

        // add all of the programs in a single add request; only an auto-open request is kept as the
        // pending environment request
        if(m_ctxt.getPgmEnv().isAutoOpen())
        {
            // Keeping this request in m_envRequest makes fireProgramAddedEvent filter incoming
            // adds by their origin until that request is resolved.
            m_envRequest = new AddPgmRequest(pgms);
            m_envRequest.setContext(m_ctxt);
            m_ctxt.sendRequest(m_envRequest);
        }
        else
        {
            AddPgmRequest req = new AddPgmRequest(pgms);
            req.setContext(m_ctxt);
            m_ctxt.sendRequest(req);
        }

        return totalToOpen;
    }

    /**
     * Writes the program environment objects to a file.
     * 
     * @param file The debug file to stream to disk
     * @exception Throws the IOException if there is a problem writing to disk
     */
    public void saveEnvironment(DebugFile file) throws IOException
    {
        // The layout is three counts followed by library, name and type for each entry, grouped in
        // the same list order that openEnvironment reads back.
        int xpgm = m_pgms.size();
        int xsrv = m_srvpgms.size();
        int xcls = m_classes.size();

        PgmDescriptor pgm;

        file.writeInt(xpgm);
        file.writeInt(xsrv);
        file.writeInt(xcls);

        for(int i = 0; i < xpgm; i++)
        {
            pgm = (PgmDescriptor)m_pgms.get(i);

            file.writeString(pgm.getPgmLibrary());
            file.writeString(pgm.getPgmName());
            file.writeInt(pgm.getPgmType());
        }

        for(int i = 0; i < xsrv; i++)
        {
            pgm = (PgmDescriptor)m_srvpgms.get(i);

            file.writeString(pgm.getPgmLibrary());
            file.writeString(pgm.getPgmName());
            file.writeInt(pgm.getPgmType());
        }

        for(int i = 0; i < xcls; i++)
        {
            pgm = (PgmDescriptor)m_classes.get(i);

            file.writeString(pgm.getPgmLibrary());
            file.writeString(pgm.getPgmName());
            file.writeInt(pgm.getPgmType());
        }
    }
}
