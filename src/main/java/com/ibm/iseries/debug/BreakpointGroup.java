package com.ibm.iseries.debug;

import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.listener.BreakpointListener;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugFile;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.plaf.ColorUIResource;

/**
 * Breakpoint group class.
 */
public class BreakpointGroup
implements BreakpointListener, DebugConstants, Comparable
{
    /* Reference context manager. */
    private DebugContext            m_ctxt;
    private BreakpointManager       m_brkMgr;
    private PgmManager              m_pgmMgr;

    /* Attributes. */
    private String                  m_name;
    private int                     m_id;
    private ColorUIResource         m_color;

    /* List of programs to which this group is assigned. */
    private ArrayList               m_programs;

    /**
     * BreakpointGroup - Class to represent a breakpoint group.
     */
    public BreakpointGroup(DebugContext ctxt)
    {
        /* Save the reference context */
        m_ctxt    = ctxt;
        m_brkMgr  = (BreakpointManager) ctxt.getManager("brkmgr");
        m_pgmMgr  = (PgmManager) ctxt.getManager("pgmmgr");

        /* Create the program list. */
        m_programs = new ArrayList();

        // The group registers itself as a breakpoint listener. cleanUp must be called to
        // unregister it, or the manager keeps a reference to it.
        m_brkMgr.insertListener(this);

    } /* BreakpointGroup() */

    /**
     * BreakpointGroup - Class to represent a breakpoint group.
     */
    public BreakpointGroup(DebugContext ctxt,
                           String       name,
                           int          id,
                           ColorUIResource      color)
    {
        this(ctxt);

        /* Save the attributes */
        m_name  = name;
        m_id    = id;
        m_color = color;

    } /* BreakpointGroup() */

    /**
     ***********************************************************************
     * getGroupName - Returns the name of the group.
     ***********************************************************************
     *
     * @return The group name.
     */
    public String getGroupName()
    {
        return (m_name);

    } /* getGroupName() */

    /**
     ***********************************************************************
     * setGroupName - Sets the name of this group.
     ***********************************************************************
     *
     * @param name
     *            - The name of the breakpoint group.
     */
    public void setGroupName(String name)
    {
        m_name = name;

    } /* setGroupName() */

    /**
     ***********************************************************************
     * getGroupId - Returns the breakpoint group ID.
     ***********************************************************************
     *
     * @return The breakpoint group ID.
     */
    public int getGroupId()
    {
        return (m_id);

    } /* getGroupId() */

    /**
     ***********************************************************************
     * getColor - Returns the group color.
     ***********************************************************************
     *
     * @return The group color.
     */
    public ColorUIResource getColor()
    {
        return (m_color);

    } /* getColor() */

    /**
     ***********************************************************************
     * setColor - Sets the group color.
     ***********************************************************************
     *
     * @param color
     *            - Color to set.
     */
    public void setColor(ColorUIResource color)
    {
        m_color = color;

    } /* setColor() */

    /**
     ***********************************************************************
     * cleanUp - Cleans up the resources.
     ***********************************************************************
     *
     */
    public void cleanUp()
    {
        m_name = null;
        // Each Program is cleaned up before the list is dropped. After cleanUp the group cannot be
        // used again, since its lists and managers are null.
        for (int i=0, limit=m_programs.size(); i < limit; i++)
        {
            ((Program)m_programs.get(i)).cleanUp();
        }
        m_programs.clear();
        m_programs = null;
        m_brkMgr.removeListener(this);
        m_brkMgr = null;
        m_pgmMgr = null;

    } /* cleanUp() */

    /**
     ***********************************************************************
     * hasBreakpoints - Does this group have breakpoints?
     ***********************************************************************
     *
     * @return TRUE/FALSE
     */
    public boolean hasBreakpoints()
    {
        return (m_programs.size() > 0);

    } /* hasBreakpoints() */

    /**
     ***********************************************************************
     * getProgramCount - Returns the count of programs assigned to this group.
     ***********************************************************************
     *
     * @return The program count.
     */
    public int getProgramCount()
    {
        return (m_programs.size());

    } /* getProgramCount() */

    /**
     ***********************************************************************
     * containsProgram - Does this group contain the specified program?
     ***********************************************************************
     *
     * @param pgmName
     *            - Program to find.
     *            
     * @return TRUE/FALSE
     */
    public boolean containsProgram(String pgmName)
    {
        // The lookup uses the path form because Program sorts and compares on m_pgmPath through
        // toString.
        return (Collections.binarySearch(m_programs,
                                         m_pgmMgr.getPgmPath(pgmName)) >= 0);
    }

    /**
     ***********************************************************************
     * getProgram - Returns the specified program.
     ***********************************************************************
     *
     * @param pgmName
     *            - Program name. In IBM i path format.
     *
     * @return Program object.
     */
    public Program getProgram(String pgmName)
    {
        int     index;
        Program pgm;

        pgm   = null;
        index = Collections.binarySearch(m_programs,
                                         m_pgmMgr.getPgmPath(pgmName));
        if (index >= 0)
        {
            pgm = (Program)m_programs.get(index);
        }
        return (pgm);

    } /* getProgram() */

    /**
     ***********************************************************************
     * getPrograms - Returns the list of programs assigned to this group.
     ***********************************************************************
     *
     * @return List of programs.
     */
    public ArrayList getPrograms()
    {
        return (m_programs);

    } /* getPrograms() */

    /**
     ***********************************************************************
     * programSortOrder - Returns the sort order for the specified program.
     ***********************************************************************
     *
     * @param pgmName
     *            - Program name. This program must be in the program path
     *              format.
     *
     * @return Sort order.
     */
    public int programSortOrder(String pgmName)
    {
        // The name must already be in path form, because it is not converted here. A negative
        // result encodes the insertion point as -(point)-1.
        return (Collections.binarySearch(m_programs, pgmName));

    } /* programSortOrder() */

    /**
     ***********************************************************************
     * getDescriptors - Returns all breakpoints descriptors for a group.
     ***********************************************************************
     *
     * @param descs
     *            - Array to return the descriptors.
     */
    public void getDescriptors(ArrayList descs)
    {
        for (int i=0, limit=m_programs.size(); i < limit; i++)
        {
            ((Program)m_programs.get(i)).getDescriptors(descs);
        }

    } /* getDescriptors() */

    /**
     ***********************************************************************
     * getDescriptors - Returns all breakpoints descriptors for a group.
     ***********************************************************************
     *
     */
    public ArrayList getDescriptors()
    {
        ArrayList descs;

        descs = new ArrayList();
        getDescriptors(descs);
        return (descs);

    } /* getDescriptors() */

    /**
     ***********************************************************************
     * addProgram - Adds a program to a group.
     ***********************************************************************
     *
     * @param pgmName
     *            - Fully qualified program name.
     *
     * @return A new program object.
     */
    private Program addProgram(String pgmName)
    {
        int     index;
        Program pgm;

         /* Locate the insertion index. */
        index = Collections.binarySearch(m_programs,
                                         m_pgmMgr.getPgmPath(pgmName));
        if (index < 0)
        {
            /* Create the new program. */
            pgm = new Program(pgmName);

            /* Add the program to the list at the specified index. */
            m_programs.add((index * -1) - 1, pgm);
        }
        else
        {
            /* Use the existing program object. */
            pgm = (Program)m_programs.get(index);
        }
        return (pgm);

    } /* addProgram() */

    /**
     ***********************************************************************
     * removeProgram - Removes the program for a group.
     ***********************************************************************
     *
     * @param pgmName
     *            - Fully qualified program name.
     */
    private void removeProgram(String pgmName)
    {
        int index;

        /* Locate the program by its path. */
        index = Collections.binarySearch(m_programs,
                                         m_pgmMgr.getPgmPath(pgmName));

        /* If found, clean up the program and remove it. */
        if (index >= 0)
        {
            /* Clean up the program modules list. */
            ((Program)m_programs.get(index)).cleanUp();

            /* Remove from the array list. */
            m_programs.remove(index);
        }

    } /* removeProgram() */

    /**
     ***********************************************************************
     * breakpointRemoved - Removes the breakpoint for the specified module.
     ***********************************************************************
     *
     * @param viewId
     *            - Fully qualified view identifier, e.g. lib/pgm*type module
     */
    private void breakpointRemoved(String viewId)
    {
        Program pgm;

        /* Locate the program. */
        pgm = getProgram(viewId);
        if (pgm != null)
        {
            /* Breakpoint was removed. */
            pgm.breakpointRemoved(viewId);

            /* If program does not have breakpoints then remove it. */
            if (!pgm.hasBreakpoints())
            {
                // Removing the program once its last module is gone keeps hasBreakpoints() and the
                // program count in step with the real breakpoints.
                removeProgram(viewId);
            }
        }

    } /* breakpointRemoved() */

    /**
     ***********************************************************************
     * read - Reads information from the refresh file.
     ***********************************************************************
     *
     * @param refreshFile
     *            - Refresh file to persist.
     *            
     * @param oldName
     *            - Library name to be replaced.
     * @param newName
     *            - Library name replacing oldName.
     * @param breakpointList
     *            - List of breakpoints.
     *            
     * @param disabledList
     *            - List of breakpoints restored in the disabled state.
     *
     * @return The count of breakpoints restored.
     */
    public int read(DebugFile refreshFile, String oldName, String newName,
                                           ArrayList breakpointList,
                                           ArrayList disabledList)
    throws IOException
    {
        int                 i, j, k, style, type, lineNum, versionIndex,
                            state, pgmCount, moduleCount, bkptCount;
        int                 breakpointCount;
        boolean             nameChanged;
        String              pgmLib, pgmName, viewId, condition;
        String              prefix, user, moduleName;
        BreakpointDescriptor desc;

        breakpointCount = 0;

        // A library is renamed only when both names are non-empty.
        nameChanged = (oldName.length() > 0 && newName.length() > 0);

        m_name = refreshFile.readString();
        m_id   = refreshFile.readInt();

        /* Get the color components */
        int red = refreshFile.readInt();
        int green = refreshFile.readInt();
        int blue = refreshFile.readInt();
        m_color = new ColorUIResource(new Color(red, green, blue));

        /* Get the program count. */
        pgmCount = refreshFile.readInt();

        /* Process the programs. */
        for (i=0; i < pgmCount; i++)
        {
            pgmLib  = refreshFile.readString();
            pgmName = refreshFile.readString();
            type    = refreshFile.readInt();

            // An empty library for type 2 is treated as *DEFAULT
            if (type == 2 && pgmLib.length() == 0)
                pgmLib = "*DEFAULT";

            if (nameChanged == true) {
            	if (pgmLib.equals(oldName))
            		pgmLib = newName;
            }

            /* Quote the library if it contains blanks. */
            if (pgmLib.indexOf(' ') >= 0)
            {
                // Quoting keeps the space-separated view id parseable. For example, library "MY
                // LIB" with program P and type 0 gives the prefix "\"MY LIB\" P 0 ".
                prefix = "\"" + pgmLib + "\" " + pgmName + " " + type + " ";
            }
            else
            {
                prefix = pgmLib + " " + pgmName + " " + type + " ";
            }

            moduleCount = refreshFile.readInt();
            // Process the modules
            for (j=0; j < moduleCount; j++)
            {
                moduleName   = refreshFile.readString();
                bkptCount    = refreshFile.readInt();
                // The version index comes before the breakpoints of each module, which matches
                // write(), where it is written together with the first breakpoint.
                versionIndex = refreshFile.readInt();
                viewId = prefix + moduleName + " " + versionIndex;

                // Only types 0 and 1 are uppercased, so the view id built for type 2 keeps its
                // original case.
                if (type == 0 || type == 1)
                    viewId = viewId.toUpperCase();

                if (versionIndex > 0)
                {
                    m_pgmMgr.setInitialViewIndex(pgmLib, pgmName, type,
                                                 moduleName, versionIndex);
                }

                /* Process the breakpoints. */
                for (k=0; k < bkptCount; k++)
                {
                    style        = refreshFile.readInt();
                    lineNum      = refreshFile.readInt();
                    state        = refreshFile.readInt();
                    condition    = refreshFile.readString();
                    user         = refreshFile.readString();
                    /* Create a descriptor for the specified line number. */
                    desc = new BreakpointDescriptor(viewId, lineNum, m_id, state,
                                                    condition, "");
                    desc.setStyle(style);
                    if (desc.isServiceEntryPoint())
                    {
                        desc.setUser(user);
                        // Service entry points are restored disabled
                        state = BreakpointDescriptor.DISABLED;
                    }

                    /* Increment the count. */
                    breakpointCount++;

                    /* Add to the debug session lists. */
                    switch(state)
                    {
                    case BreakpointDescriptor.ENABLED :
                        breakpointList.add(desc);
                        break;
                    case BreakpointDescriptor.DISABLED :
                        breakpointList.add(desc);
                        disabledList.add(desc);
                        break;
                    }
                }
            }
        }
        return (breakpointCount);

    } /* read() */

    /**
     ***********************************************************************
     * write - Writes breakpoints assigned to this group to the refresh file.
     ***********************************************************************
     *
     * @param refreshFile
     *            - Refresh file to persist.
     */
    public void write(DebugFile refreshFile)
    throws IOException
    {
        int                 i, limit, j, moduleLimit;
        int                 pgmCount;
        int[]               moduleCount;
        ArrayList           programs, modules;
        Program             prog;
        Module              module;
        BreakpointDescriptor desc;

        refreshFile.writeString(m_name);
        refreshFile.writeInt(m_id);
        refreshFile.writeInt(m_color.getRed());
        refreshFile.writeInt(m_color.getGreen());
        refreshFile.writeInt(m_color.getBlue());

        /* If this group does not have breakpoints, just return. */
        if (!hasBreakpoints())
        {
            // Writing a zero program count keeps the record readable by read(), which always
            // expects the count right after the color.
            refreshFile.writeInt(0);
            return;
        }

        /* Get a list of programs. */
        programs = getPrograms();

        /* Get the program count. */
        limit      = programs.size();
        moduleCount = new int[limit];
        // Modules are counted in a first pass because read() needs each count before the module's
        // data. Both passes must skip the same programs and modules.
        for (i=0, pgmCount=0; i < limit; i++)
        {
            prog = (Program)programs.get(i);

            moduleCount[i] = 0;
            if (prog.hasBreakpoints())
            {
                pgmCount++;
                modules      = prog.getModules();
                moduleLimit      = modules.size();
                for (j=0; j < moduleLimit; j++)
                {
                    if (((Module)modules.get(j)).hasBreakpoints())
                    {
                        moduleCount[i]++;
                    }
                }
            }
        }
        refreshFile.writeInt(pgmCount);

        /* Save the programs. */
        for (i=0; i < limit; i++)
        {
            prog = (Program)programs.get(i);
            if (prog.hasBreakpoints())
            {
                refreshFile.writeString(prog.getPgmLibrary());
                refreshFile.writeString(prog.getPgmName());
                refreshFile.writeInt(prog.getPgmType());
                refreshFile.writeInt(moduleCount[i]);

                /* Process the modules. */
                modules = prog.getModules();
                moduleLimit = modules.size();
                for (j=0; j < moduleLimit; j++)
                {
                    module = (Module)modules.get(j);
                    if (module.hasBreakpoints())
                    {
                        ArrayList moduleBreakpoints = module.getDescriptors();
                        int breakpointCount = moduleBreakpoints.size();
                        refreshFile.writeString(module.getModuleName());
                        refreshFile.writeInt(breakpointCount);

                        /* Process the breakpoints. */
                        for (int k=0; k < breakpointCount; k++)
                        {
                            desc = (BreakpointDescriptor)moduleBreakpoints.get(k);
                            // The version index is written only when k is 0. A module whose list
                            // came back empty would write no index, and read() would then fall out
                            // of step; the module check above is what is expected to prevent that.
                            if(k == 0)
                            {
                                /* Save the module version index once per module. */
                                int versionIndex = m_pgmMgr.getModule(desc.getViewId()).getViewIndex(desc.getViewId());
                                refreshFile.writeInt(versionIndex);
                            }
                           
                            refreshFile.writeInt(desc.getStyle());
                            refreshFile.writeInt(desc.getLineNum());
                            refreshFile.writeInt(desc.getState());
                            refreshFile.writeString(desc.getCondition());  
                            refreshFile.writeString(desc.getUser());
                        }
                    }
                }
            }
        }

    } /* write() */

    /**
     ***********************************************************************
     * breakpointChanged - Event generated when a breakpoint is changed.
     ***********************************************************************
     *
     * @param ev
     *            - The breakpoint event.
     *
     */
    public void breakpointChanged(BreakpointEvent ev)
    {
        int                 eventType, count;
        int                 i;
        BreakpointDescriptor desc;

        eventType = ev.getType();
        switch (eventType)
        {
        // BRK_ENABLED and BRK_DISABLED do not change group membership and are ignored.
        case BreakpointEvent.BRK_ENABLED:
        case BreakpointEvent.BRK_DISABLED:
            break;

        case BreakpointEvent.BRK_ADDED:
        case BreakpointEvent.BRK_ADDED_TO_GROUP:
            // Add the breakpoints.
            count = ev.getCount();
            for (i=0; i < count; i++)
            {
                desc = ev.getDescriptorAt(i);
                if (desc.getGroupId() == m_id)
                {
                    // Programs and modules are created on demand. Their lists stay sorted, so the
                    // binary searches elsewhere still work.
                    addProgram(desc.getViewId()).addModule(desc.getViewId());
                }
            }
            break;

        case BreakpointEvent.BRK_REMOVED:
        case BreakpointEvent.BRK_REMOVED_FROM_GROUP:
            // Remove the breakpoints.
            count = ev.getCount();
            for (i=0; i < count; i++)
            {
                desc = ev.getDescriptorAt(i);
                if (desc.getGroupId() == m_id)
                {
                    // Only descriptors belonging to this group's id are handled; events for other
                    // groups are skipped.
                    breakpointRemoved(desc.getViewId());
                }
            }
            break;
        }

    } /* breakpointChanged() */

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return (m_name);

    } /* toString() */

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj)
    {
        // Comparison is by name through toString, so groups can be compared with plain strings.
        return (m_name.compareTo(obj.toString()));

    } /* compareTo() */

    /**
     * Program class. Represents a program that has breakpoints.
     */
    public class Program
    implements Comparable
    {
        /* Attributes. */
        private String      m_pgmPath;
        private String      m_pgmLib;
        private String      m_pgmName;
        private int         m_pgmType;

        /* List of modules in this program. */
        private ArrayList   m_modules;

        /**
         * Program - Class to represent a program.
         */
        public Program(String pgmName)
        {
            PgmDescriptor    pgm;

            pgm      = BreakpointGroup.this.m_pgmMgr.getProgram(pgmName);
            m_pgmPath = pgm.getPgmPath();
            m_pgmLib  = pgm.getPgmLibrary();
            m_pgmName = pgm.getPgmName();
            m_pgmType = pgm.getPgmType();
            m_modules = new ArrayList();

        } /* Program() */

        /**
         * cleanUp - Cleans up resources.
         */
        public void cleanUp()
        {
            for (int i=0, limit=m_modules.size(); i < limit; i++)
            {
                ((Module)m_modules.get(i)).cleanUp();
            }
            m_modules.clear();
            m_modules = null;

        } /* cleanUp() */

        /**
         * getGroupId - Returns the group id.
         */
        public int getGroupId()
        {
            return (BreakpointGroup.this.m_id);

        } /* getGroupId() */

        /**
         * getPgmPath - Returns the program name in path format.
         */
        public String getPgmPath()
        {
            return (m_pgmPath);

        } /* getPgmPath() */

        /**
         * getPgmLibrary - Returns the program library.
         *
         * @return The program library.
         */
        public String getPgmLibrary()
        {
            return (m_pgmLib);

        } /* getPgmLibrary() */

        /**
         * getPgmName - Returns the program name.
         *
         * @return The program name.
         */
        public String getPgmName()
        {
            return (m_pgmName);

        } /* getPgmName() */

        /**
         * getPgmType - Returns the program type.
         *
         * @return The program type.
         */
        public int getPgmType()
        {
            return (m_pgmType);

        } /* getPgmType() */

        /**
         * hasBreakpoints - Does this program have breakpoints?
         *
         * @return TRUE/FALSE
         */
        public boolean hasBreakpoints()
        {
            return (m_modules.size() > 0);

        } /* hasBreakpoints() */

        /**
         * getModuleCount - Returns the count of modules that have breakpoints.
         */
        public int getModuleCount()
        {
            return (m_modules.size());

        } /* getModuleCount() */

        /**
         * containsModule - Does this group contain the specified module?
         *
         * @param moduleName The module name to locate.
         *
         * @return TRUE/FALSE
         */
        public boolean containsModule(String moduleName)
        {
            return (Collections.binarySearch(m_modules, moduleName) >= 0);

        } /* containsModule() */

        /**
         * getModule - Returns the module.
         *
         * @param viewId
         *            - Fully qualified view identifier, e.g. lib/pgm*type module
         *
         * @return Module object.
         */
        public Module getModule(String viewId)
        {
            String moduleName;
            int    index;
            Module module;

            module     = null;
            moduleName = BreakpointGroup.this.m_pgmMgr.getModuleName(viewId);
            index      = Collections.binarySearch(m_modules, moduleName);
            if (index >= 0)
            {
                module = (Module)m_modules.get(index);
            }
            return (module);

        } /* getModule() */

        /**
         * getModules - Returns the list of modules that have breakpoints.
         *
         * @return List of modules.
         */
        public ArrayList getModules()
        {
            return (m_modules);

        } /* getModules() */

        /**
         * moduleSortOrder - Returns the sort order for the specified module.
         *
         * @param moduleName
         *            - Fully qualified module name. This module must be in the
         *              module path format.
         *
         * @return Sort order.
         */
        public int moduleSortOrder(String moduleName)
        {
            return (Collections.binarySearch(m_modules, moduleName));

        } /* moduleSortOrder() */

        /**
         * getDescriptors - Returns all breakpoints descriptors for a program.
         *
         * @param descs
         *            - Array to return the descriptors.
         */
        public void getDescriptors(ArrayList descs)
        {
            for (int i=0, limit=m_modules.size(); i < limit; i++)
            {
                ((Module)m_modules.get(i)).getDescriptors(descs);
            }

        } /* getDescriptors() */

        /**
         * getDescriptors - Returns all breakpoints descriptors in a program.
         */
        public ArrayList getDescriptors()
        {
            ArrayList list;

            list = new ArrayList();
            getDescriptors(list);
            return (list);

        } /* getDescriptors() */

        /**
         * descriptorIndex - Locates the descriptor for the specified line
         *                   number in the first module.
         *
         * @param lineNum
         *            - Selected line number.
         *
         * @return The index of the found breakpoint descriptor.
         */
        public int descriptorIndex(int lineNum)
        {
            ArrayList           modDescs;
            int                 result;
            Module              mod;

            result = -1;

            /* Get the line number breakpoints list. */
            mod = (Module)m_modules.get(0);
            if (mod != null)
            {
                /* Locate the breakpoint by line number. */
                modDescs = mod.getDescriptors();
                result   = Collections.binarySearch(modDescs, new Integer(lineNum));
                // The list comes from the module's getDescriptors(), so clearing it only affects
                // that returned list.
                modDescs.clear();
            }
            return (result);

        } /* descriptorIndex() */

        /**
         * addModule - Adds a module to a group.
         *
         * @param viewId
         *            - Fully qualified view identifier, e.g. lib/pgm*type module
         *
         * @return A new module object.
         */
        private Module addModule(String viewId)
        {
            String      moduleName;
            int         index;
            Module      module;
            Breakpoints breakpoints;

            module     = null;
            moduleName = BreakpointGroup.this.m_pgmMgr.getModuleName(viewId);
            index      = Collections.binarySearch(m_modules, moduleName);
            if (index < 0)
            {
                /* Create the new module. */
                breakpoints = BreakpointGroup.this.m_brkMgr.getBreakpoints(viewId);
                module      = new Module(moduleName, breakpoints);

                /* Add the module to the list at the specified index. */
                m_modules.add((index * -1) - 1, module);
            }
            else
            {
                /* Use the existing module object. */
                module = (Module)m_modules.get(index);
            }
            return (module);

        } /* addModule() */

        /**
         * removeModule - Removes the module for a group.
         *
         * @param viewId
         *            - Fully qualified view identifier, e.g. lib/pgm*type module
         */
        private void removeModule(String viewId)
        {
            String moduleName;
            int    index;
            Module module;

            /* Locate the module by its name. */
            moduleName = BreakpointGroup.this.m_pgmMgr.getModuleName(viewId);
            index      = Collections.binarySearch(m_modules, moduleName);

            /* If found, clean up the module and remove it. */
            if (index >= 0)
            {
                /* Clean up the module. */
                module = (Module)m_modules.get(index);
                module.cleanUp();

                /* Remove from the array list. */
                m_modules.remove(index);
            }

        } /* removeModule() */

        /**
         * breakpointRemoved - Removes the breakpoint for the specified module.
         *
         * @param viewId
         *            - Fully qualified view identifier, e.g. lib/pgm*type module
         */
        private void breakpointRemoved(String viewId)
        {
            Module module;

            /* Locate the module. */
            module = getModule(viewId);
            // The event has already removed the breakpoint, so the module is dropped only when
            // none of this group's breakpoints remain in it.
            if (module != null && !module.hasBreakpoints())
            {
                /* No other breakpoints so remove the module. */
                removeModule(viewId);
            }

        } /* breakpointRemoved() */

        /**
         * toString - Returns the program path.
         *
         * @return The program path.
         */
        public String toString()
        {
            return (m_pgmPath);

        } /* toString() */

        /**
         * compareTo - Compares the full path names together.
         */
        public int compareTo(Object obj)
        {
            // Comparing through toString lets binarySearch use a plain path string as the key.
            return (m_pgmPath.compareTo(obj.toString()));

        } /* compareTo() */

    } /* class Program */

    /**
     * Module class. Represents a module of a program that has breakpoints.
     */
    public class Module
    implements Comparable
    {
        /* Attributes. */
        private String  m_moduleName;
        private Breakpoints m_breakpoints;

        /**
         * Module - Module class.
         * 
         * @param moduleName
         *            - Name of the module.
         *            
         * @param breakpoints
         *            - Breakpoints for this module.
         */
        public Module(String moduleName, Breakpoints breakpoints)
        {
            m_moduleName  = moduleName;
            m_breakpoints = breakpoints;

        } /* Module() */

        /**
         * cleanUp - Cleans up resources.
         */
        public void cleanUp()
        {
            // After this, the module's breakpoint calls will throw, so a module must be removed
            // from its list once it is cleaned up.
            m_breakpoints = null;

        } /* cleanUp() */

        /**
         * getModuleName - Returns the name of the module.
         */
        public String getModuleName()
        {
            return (m_moduleName);

        } /* getModuleName() */

        /**
         * getGroupId - Returns the group id.
         */
        public int getGroupId()
        {
            return (BreakpointGroup.this.m_id);

        } /* getGroupId() */

        /**
         * hasBreakpoints - Does this module have breakpoints?
         *
         * @return TRUE/FALSE
         */
        public boolean hasBreakpoints()
        {
            // The count is filtered by this group's id because a Breakpoints object may hold
            // descriptors from several groups.
            return (m_breakpoints.getCount(m_id) > 0);

        } /* hasBreakpoints() */

        /**
         * getBreakpointCount - Returns the count of breakpoints on this module.
         */
        public int getBreakpointCount()
        {
            return (m_breakpoints.getCount(m_id));

        } /* getBreakpointCount() */

        /**
         * getDescriptor - Returns the specified breakpoint descriptor.
         * 
         * @param index
         *            - Index of the descriptor to get.
         *            
         * @return A breakpoint descriptor.
         */
        public BreakpointDescriptor getDescriptor(int index)
        {
            return (m_breakpoints.getDescriptor(index));

        } /* getDescriptor() */

        /**
         * getDescriptors - Returns all breakpoints descriptors for a module.
         *
         * @param descs
         *            - Array to return the descriptors.
         */
        public void getDescriptors(ArrayList descs)
        {
            m_breakpoints.getDescriptors(descs, m_id);

        } /* getDescriptors() */

        /**
         * getDescriptors - Returns all breakpoints descriptors for a module.
         */
        public ArrayList getDescriptors()
        {
            return (m_breakpoints.getDescriptors(m_id));

        } /* getDescriptors() */

        /**
         * descriptorSortOrder - Returns the sort order for the specified breakpoint
         *                       among those of its own view of this module.
         * 
         * @param desc
         *            - Selected breakpoint.
         *            
         * @return The sort order.
         */
        public int descriptorSortOrder(BreakpointDescriptor desc)
        {
            ArrayList list;
            int       index;

            list  = BreakpointGroup.this.m_brkMgr.getBreakpoints(desc.getViewId()).getDescriptors(m_id);
            index = Collections.binarySearch(list, new Integer(desc.getLineNum()));
            list.clear();
            return (index);

        } /* descriptorSortOrder() */

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return (m_moduleName);

        } /* toString() */

        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object obj)
        {
            return (m_moduleName.compareTo(obj.toString()));

        } /* compareTo() */

    } /* class Module */

} /* class BreakpointGroup */
