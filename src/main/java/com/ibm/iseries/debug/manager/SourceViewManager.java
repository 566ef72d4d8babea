/*
 * Fetches program source for the debugger's source panels, either as line windows requested from
 * the debug server or as whole files read from the client's disk, and hands each result to the
 * registered SourceViewListeners. The requestSourceView methods size a window around a context,
 * point-of-interest or breakpoint line, and reuse the previous window on a cache hit. A view asked
 * for while breakpoints are still pending is held until a BreakpointEvent releases it. A pair of
 * from/to view ids set before a request makes the next fired event map breakpoints and context
 * onto the new view. Local files are found through the user's client source path, and the file
 * chosen for each view is remembered.
 */
package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.Breakpoints;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.event.BreakpointEvent;
import com.ibm.iseries.debug.event.SettingsEvent;
import com.ibm.iseries.debug.event.SourceViewEvent;
import com.ibm.iseries.debug.listener.BreakpointListener;
import com.ibm.iseries.debug.listener.SettingsListener;
import com.ibm.iseries.debug.listener.SourceViewListener;
import com.ibm.iseries.debug.panel.BreakpointsPanel;
import com.ibm.iseries.debug.request.MapLnBrkRequest;
import com.ibm.iseries.debug.request.SourceViewRequest;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Tokenizer;
import com.ibm.iseries.debug.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;

/**
 * Registers itself with the settings manager at construction, but with the breakpoint manager only
 * while a view request is deferred in m_pendingViewId.
 */
public class SourceViewManager extends Manager
  implements BreakpointListener, SettingsListener, DebugConstants
{

    protected DebugContext m_ctxt;
    protected SourceChooser m_chooser;
    protected String m_defaultDir;
    /**
     * The combined path string last tokenized; parseSourcePath compares against it to avoid
     * re-splitting an unchanged path.
     */
    protected String m_srcPath;
    /**
     * Source path entries, each ending with File.separator so a file name can be appended
     * directly; empty when no path is configured.
     */
    protected String m_srcDir[];
    protected int m_maxLines;
    protected int m_maxAsmLines;
    protected boolean m_sendAsUnicode;
    /**
     * The two most recent windowed (not full-source) events; fireSourceViewEvent shifts current
     * into previous, and isCacheHit reuses only the previous one.
     */
    protected SourceViewEvent m_curEvent;
    protected SourceViewEvent m_prevEvent;
    /**
     * View id whose request waits for pending breakpoints; non-null exactly while this manager
     * listens to the breakpoint manager.
     */
    protected String m_pendingViewId;
    /**
     * View id last requested automatically; fireSourceViewEvent and windowed requests reset it to
     * null.
     */
    protected String m_autoViewId;
    protected String m_mapFromViewId;
    protected String m_mapToViewId;
    /**
     * Set by requestLocalSourceView and consumed (reset to null) by the next parseSourcePath,
     * which then prepends that program's client source path.
     */
    protected String m_curLocalSrcViewId;
    /**
     * Maps view id to the local File used for it; an entry with an empty path marks a view whose
     * file prompt was declined.
     */
    protected HashMap  m_localSrcFiles;
    public static final String KEY = "srcmgr";
    /**
     * Default for every new instance's srcUnicode setting, so setUnicodeSrc only affects managers
     * constructed afterwards.
     */
    protected static boolean s_sendAsUnicode = true;
    
    public static void setUnicodeSrc(boolean sendAsUnicode)
    {
        s_sendAsUnicode = sendAsUnicode;
    }

    public static boolean getUnicodeSrc()
    {
        return s_sendAsUnicode;
    }

    public SourceViewManager(DebugContext ctxt)
    {
        m_defaultDir = "";
        m_srcPath = "";
        m_maxLines = 5000;
        m_maxAsmLines = 200;
        m_sendAsUnicode = true;
        m_curLocalSrcViewId = null;
        m_ctxt = ctxt;
        m_localSrcFiles = new HashMap ();
        Settings settings = m_ctxt.getUserConfig();
        // The user's home directory is the chooser start directory until a chosen directory is
        // saved under srcDir.
        m_defaultDir = settings.getString("srcDir", System.getProperty("user.home"));
        m_maxLines = settings.getInt("srcMaxLines", 5000);
        m_maxAsmLines = settings.getInt("asmMaxLines", 200);
        m_sendAsUnicode = settings.getBool("srcUnicode", s_sendAsUnicode);
        // m_curLocalSrcViewId is still null here, so the path comes only from the
        // strdbgClientSrcPath setting.
        parseSourcePath();
        m_ctxt.getManager("settmgr").addListener(this);
    }
    public String getKey()
    {
        return KEY;
    }

     /**
      * Unregisters before m_ctxt is nulled, because the lookup needs m_ctxt; no other method may
      * run after this, as they all dereference m_ctxt.
      */
     public void cleanUp()
    {
        super.cleanUp();
        m_ctxt.getManager("settmgr").removeListener(this);
        m_localSrcFiles.clear();
        m_ctxt = null;
        m_chooser = null;
        m_defaultDir = null;
        m_srcPath = null;
        m_srcDir = null;
        m_curEvent = null;
        m_prevEvent = null;
        m_pendingViewId = null;
        m_mapFromViewId = null;
        m_mapToViewId = null;
        m_localSrcFiles = null;
        m_curLocalSrcViewId = null;
    }

    public void clear()
    {
        super.clear();
        // cleanUp nulls the map, so clear can be called after it without failing.
        if(m_localSrcFiles != null)
            m_localSrcFiles.clear();
    }

    public SourceChooser getSourceChooser()
    {
        // Created on first use with whatever m_defaultDir holds then; later directory changes do
        // not recreate it.
        if(m_chooser == null)
        {
            m_chooser = new SourceChooser(m_defaultDir);
        }
        return m_chooser;
    }

    public void autoRequestSourceView(String viewId)
    {
        BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
        // Defers the request until breakpointChanged sees the pending breakpoints settle, so the
        // view is fetched with its breakpoints in place.
        if(brkMgr.hasPendingBreakpoints())
        {
            m_pendingViewId = viewId;
            brkMgr.addListener(this);
        } else
        {
            m_autoViewId = viewId;
            requestSourceView(viewId, -1, -1, false, null);
        }
    }

    public void requestSourceView(String viewId)
    {
        requestSourceView(viewId, -1, -1, false, null);
    }

    public void requestSourceViewLineNum(String viewId, int lineNum)
    {
        requestSourceView(viewId, -1, lineNum, true, null);
    }

    public void requestSourceViewContext(String viewId, int lineNum)
    {
        // A stop before the auto-requested (whole) view came, or before the view a stop asked for
        // came, does not ask for it again: the view shows the stop when it comes.
        if(viewId.equals(m_autoViewId))
            m_autoViewId = null;
        else
        {
            m_autoViewId = viewId;
            requestSourceView(viewId, lineNum, -1, false, null);
        }
    }

    /** A view given up on (its key prompt cancelled, say) is asked for again at the next stop. */
    public void clearAutoViewId(String viewId)
    {
        if(viewId.equals(m_autoViewId))
            m_autoViewId = null;
    }

    public void requestSourceViewFind(String viewId, int lineNum, String findStr)
    {
        requestSourceView(viewId, -1, lineNum, false, findStr);
    }

    public void requestSourceViewScroll(String viewId, int lineNum)
    {
        requestSourceView(viewId, -1, lineNum, false, null);
    }

    public void requestAlternateSourceView(String viewId)
    {
        // Only retargets a mapping that is already pending for a different view; with no pending
        // mapping nothing is remembered.
        if((m_mapToViewId != null) && !m_mapToViewId.equals(viewId))
        {
            m_mapToViewId = viewId;
        }
        requestSourceView(viewId, -1, -1, false, null);
    }

    // map breakpoints to alternate source view
    public void requestAndMapSourceView(String fromId, String toId)
    {
        // The mapping is applied in fireSourceViewEvent once the target view's source arrives.
        m_mapFromViewId = fromId;
        m_mapToViewId = toId;
        requestSourceView(toId, -1, -1, false, null);
    }

    protected void requestSourceView(String viewId, int contextLineNum, int pointLineNum, boolean atLine, String findText)
    {
        PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
        ContextManager ctxtMgr = (ContextManager)m_ctxt.getManager("ctxtmgr");
        ViewDescriptor viewDesc = pgmMgr.getView(viewId);
        if(viewDesc != null)
        {
            int startLineNum = 1;
            int endLineNum = 0;
            int totalLineCount = viewDesc.getTotalLineCount();
            int maxLines = 1;
            // Assembler views use their own, usually smaller, line limit; only views longer than
            // the limit are fetched as a window.
            maxLines = viewDesc.isAssembler() ? m_maxAsmLines : m_maxLines;
            if(totalLineCount > maxLines)
            {
                // A window may not hold the next stop, which then asks for its own.
                m_autoViewId = null;
                int searchLineNum;
                // The window centre comes from an explicit context line, then a point-of-interest
                // line, then the current stop in this view, then its first enabled breakpoint.
                if(contextLineNum > 0)
                    searchLineNum = contextLineNum;
                else
                if(pointLineNum > 0)
                {
                    searchLineNum = pointLineNum;
                } else
                {
                    if(viewId.equals(ctxtMgr.getContextViewId()))
                        searchLineNum = ctxtMgr.getContextLineNum();
                    else
                    if(viewId.equals(ctxtMgr.getAsmContextViewId()))
                    {
                        searchLineNum = ctxtMgr.getAsmContextLineNum();
                    } else
                    {
                        pointLineNum = locateBreakpointLineNum(viewId);
                        searchLineNum = pointLineNum;
                        atLine = false;
                    }
                }
                // A line already inside the previously fetched window is answered from that event
                // without a server request.
                if(searchLineNum > 0 && isCacheHit(viewId, searchLineNum, pointLineNum, atLine, findText))
                {
                    return;
                }
                // Example: 12000 lines, limit 5000, centre 3000 gives start 500 and end 5499;
                // centre 11000 gives start 7001 and end 12000.
                startLineNum = locateStartLineNum(searchLineNum, totalLineCount, maxLines);
                endLineNum = (startLineNum + maxLines) - 1;
                if(endLineNum > totalLineCount)
                {
                    endLineNum = totalLineCount;
                }
            } else
            if(contextLineNum < 0 && pointLineNum < 0 && !viewId.equals(ctxtMgr.getContextViewId()) && !viewId.equals(ctxtMgr.getAsmContextViewId()))
            {
                pointLineNum = locateBreakpointLineNum(viewId);
                atLine = false;
            }
            // postClock is called before the point of interest is set and the request sent, for
            // both the windowed and whole-view cases.
            m_ctxt.postClock();
            if(pointLineNum > 0)
            {
                m_ctxt.getDesktop().setUserPointOfInterest(viewId, pointLineNum, atLine, findText);
            }
            SourceViewRequest request = new SourceViewRequest(viewId, startLineNum, endLineNum, m_sendAsUnicode);
            m_ctxt.sendRequest(request);
        } else
        {
            // Branch for a view id the program manager does not know; no line count exists, so the
            // window ends at the reference line instead of centring on it.
            int maxLines = m_maxLines;
            int startLineNum = 1;
            int endLineNum = 0;
            int refLineNum = -1;
            if(contextLineNum > 0)
            {
                refLineNum = contextLineNum;
            } else
            if(pointLineNum > 0)
                refLineNum = pointLineNum;
            else
            if(viewId.equals(ctxtMgr.getContextViewId()))
                refLineNum = ctxtMgr.getContextLineNum();
            else
            if(viewId.equals(ctxtMgr.getAsmContextViewId()))
            {
                refLineNum = ctxtMgr.getAsmContextLineNum();
                maxLines = m_maxAsmLines;
            }
            // Example: reference 7000 with limit 5000 gives start 2000 and end 7000; a reference
            // within the limit keeps start 1 and end 0.
            if(refLineNum > maxLines)
            {
                startLineNum = refLineNum - maxLines;
                if(startLineNum < 1)
                {
                    startLineNum = 1;
                }
                endLineNum = startLineNum + maxLines;
            }
            SourceViewRequest request = new SourceViewRequest(viewId, startLineNum, endLineNum, m_sendAsUnicode);
            m_ctxt.sendRequest(request);
        }
    }

    protected boolean isCacheHit(String viewId, int searchLineNum, int pointLineNum, boolean atLine, String findText)
    {
        // Only m_prevEvent is tested, not m_curEvent, so a hit serves the window before the latest
        // one.
        if(m_prevEvent != null && m_prevEvent.containsLineNum(viewId, searchLineNum))
        {
            if(pointLineNum > 0)
            {
                m_ctxt.getDesktop().setUserPointOfInterest(viewId, pointLineNum, atLine, findText);
            }
            m_ctxt.postClock();
            // Refiring the previous event swaps it with m_curEvent inside fireSourceViewEvent, so
            // the same two windows keep alternating without being cleaned up.
            fireSourceViewEvent(m_prevEvent);
            m_ctxt.retractClock();
            return true;
        } else
        {
            return false;
        }
    }

    protected int locateStartLineNum(int searchLineNum, int totalLineCount, int maxLines)
    {
        int startLineNum = -1;

        // Centres the line: search 3000 in 12000 lines with limit 5000 gives top 2500 and start
        // 500; near the end the window is pinned so it finishes at the last line.
        int top = maxLines / 2;
        if(searchLineNum + top > totalLineCount)
            startLineNum = (totalLineCount - maxLines) + 1;
        else
            startLineNum = searchLineNum - top;
        if(startLineNum < 1)
        {
            startLineNum = 1;
        }

        return startLineNum;
    }

    protected int locateBreakpointLineNum(String viewId)
    {
        BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
        int pointLineNum = -1;
        if(brkMgr.hasBreakpoints(viewId))
        {
            Breakpoints breakpoints = brkMgr.getBreakpoints(viewId);
            if(breakpoints != null)
            {
                ArrayList descriptors = breakpoints.getDescriptors();
                int count = descriptors.size();
                for(int index = 0; index < count; index++)
                {
                    BreakpointDescriptor descriptor = (BreakpointDescriptor)descriptors.get(index);
                    // Index 0 records the first breakpoint's line as a fallback; the first enabled
                    // one replaces it and stops the loop, so a list with none enabled yields the
                    // first line.
                    if(index == 0 || descriptor.isEnabled())
                    {
                        pointLineNum = descriptor.getLineNum();
                        if(descriptor.isEnabled())
                            break;
                    }
                }

                descriptors.clear();
            }
        }

        return pointLineNum;
    }

    public void requestLocalSourceView(String viewId, String srcFileName)
    {
        // A view given up on here (No, the chooser cancelled, a file not read) is asked for again at the next stop.
        clearAutoViewId(viewId);
        File file = (File)m_localSrcFiles.get(viewId);
        double serverVersion = m_ctxt.getSystemVersion();
        // Only servers that support host source paths get the program's client source path added
        // to the search.
        if(m_ctxt.isSupported(DebugContext.ADD_PGM_HOST_SOURCE_PATH,serverVersion))
        	m_curLocalSrcViewId = viewId;
            
        // A cached entry with an empty path, stored when the prompt was declined, fails this test,
        // so the next call searches and asks again.
        if(file != null && file.getPath().length() > 0)
        {
            createSourceViewEvent(viewId, file);
            return;
        }
        PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
        PgmDescriptor pgm = pgmMgr.getProgram(viewId);
        File srcFile = null;
        // Programs of type 2 are looked up by their program path as a dotted class name; all
        // others by the given file name.
        if(pgm.getPgmType() == 2)
            srcFile = searchSourcePathForClass(pgm.getPgmPath());
        else
            srcFile = searchSourcePath(srcFileName);
        if(srcFile != null)
        {
            Object objs[] = {
                srcFile.getAbsolutePath()
            };
            m_ctxt.setMessage(MessageFormat.format(MRI.get("DBG_SOURCE_FILE_LOCATION_FMT"), objs));
            m_localSrcFiles.put(viewId, srcFile);
            createSourceViewEvent(viewId, srcFile);
            return;
        }
        Object objs[] = {
            pgm.getPgmPath(), ""
        };
        String message = MRI.get("DBG_SOURCE_NOT_AVAILABLE_FMT");
        String title = MRI.get("DBG_SOURCE_ON_CLIENT_FMT");
        // With a file name the messages name the file and the program; without one they name only
        // the program.
        if(srcFileName.length() > 0)
        {
            objs = (new Object[] {
                srcFileName, pgm.getPgmPath()
            });
            message = MRI.get("DBG_SOURCE_FILE_NOT_AVAILABLE_FMT");
            title = MRI.get("DBG_SOURCE_FILE_ON_CLIENT_FMT");
        }
        m_ctxt.setMessage(MessageFormat.format(message, objs));
        if(Util.confirm(m_ctxt.getJFrame(), MRI.get("DBG_SOURCE_NOT_AVAILABLE_TITLE"), MessageFormat.format(title, objs)) != Util.YES)
        {
            // Declining records an empty File for the view and leaves without opening the chooser.
            m_localSrcFiles.put(viewId, new File(""));
            return;
        }
        m_chooser = getSourceChooser();
        // Preselects the named file when it already exists in the chooser's current directory.
        if(srcFileName.length() > 0)
        {
            File dir = m_chooser.getCurrentDirectory();
            if(dir != null)
            {
                srcFile = new File(dir, srcFileName);
                if(srcFile != null && srcFile.exists() && srcFile.canRead())
                {
                    m_chooser.setSelectedFile(srcFile);
                }
            }
        }
        if(m_chooser.showOpenDialog(m_ctxt.getJFrame()) == JFileChooser.APPROVE_OPTION)
        {
            String dirPath = m_chooser.getCurrentDirectory().getAbsolutePath();
            // A new directory is stored under srcDir so later sessions open the chooser there.
            if(!m_defaultDir.equals(dirPath))
            {
                m_defaultDir = dirPath;
                m_ctxt.getUserConfig().setString("srcDir", m_defaultDir);
            }
            File selectedFile = m_chooser.getSelectedFile();
            // objs is reused so the location message shows the chosen file's absolute path as its
            // first argument.
            objs[0] = selectedFile.getAbsolutePath();
            m_ctxt.setMessage(MessageFormat.format(MRI.get("DBG_SOURCE_FILE_LOCATION_FMT"), objs));
            m_localSrcFiles.put(viewId, selectedFile);
            createSourceViewEvent(viewId, selectedFile);
        }
    }

    public void requestSourceViews(String viewIds[])
    {
    }

    public void addToFilenameCache(String filename, String viewId)
    {
    }

    public void rmvFromFilenameCache(String filename)
    {
    }

    public void rmvFromLocalFilesCache(String viewId)
    {
        m_localSrcFiles.remove(viewId);
    }

    public void requestSourceViewFromMethod(String viewId)
    {
    }

    protected void parseSourcePath()
    {
        String srcClientName = "";
        String srcPathPrefix = "";
        srcPathPrefix = m_ctxt.getUserConfig().getString("strdbgClientSrcPath", "");
        if(m_curLocalSrcViewId != null)
        {
            PgmDescriptor pgm = null;
            PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
            if(pgmMgr != null)
                pgm = pgmMgr.getProgram(m_curLocalSrcViewId);
            if(pgm != null && pgm.isJavaClass())
            {
                String clientSrcPath = m_ctxt.getClientSrcPath(pgm.getPgmPath());
                if(clientSrcPath != null && clientSrcPath.length() > 0)
                {
                    srcClientName += clientSrcPath;
                    if(srcPathPrefix.length() > 0)
                        srcClientName += File.pathSeparator;
                }
            }
            m_curLocalSrcViewId = null;
        }
        // Example: client path /home/u/src plus setting /opt/src gives /home/u/src:/opt/src on a
        // system whose path separator is a colon.
        String srcPath = srcClientName + srcPathPrefix;
        // An empty path is remembered too, so the same non-empty path coming back later is
        // tokenized again.
        if(srcPath.length() == 0)
        {
            m_srcPath = srcPath;
            m_srcDir = new String[0];
            return;
        }
        // Re-tokenizing only on change keeps the existing m_srcDir array when the path is the
        // same.
        if(!m_srcPath.equals(srcPath))
        {
            m_srcPath = srcPath;
            m_srcDir = Tokenizer.tokenize(m_srcPath, File.pathSeparator);
            if(m_srcDir != null)
            {
                for(int index = 0; index < m_srcDir.length; index++)
                {
                    if(!m_srcDir[index].endsWith(File.separator))
                    {
                        // Example on a slash-separated system: /opt/src becomes /opt/src/, while
                        // /opt/lib/ is kept as is.
                        m_srcDir[index] = (new StringBuilder()).append(m_srcDir[index]).append(File.separator).toString();
                    }
                }

            } else
            {
                m_srcDir = new String[0];
            }
        }
    }

    protected File searchAllDirs(String dirPath, String name)
    {
        File file = null;
        File subdir = null;

        // try for file name not in sub directory
        String fullname = dirPath + File.separator + name;
        file = new File(fullname);
        if(file != null && file.exists() && file.canRead())
            return file;

        // look for file name in sub directory
        file = null;
        // Subdirectories are searched depth first in listFiles order and the first readable match
        // ends the search; listFiles returns null for an unreadable or missing directory.
        File dirList[] = (new File(dirPath)).listFiles();
        if(dirList != null)
        {
            for(int index = 0; index < dirList.length; index++)
            {
                subdir = null;
                if(dirList[index].isDirectory())
                {
                    String subDirPath = dirList[index].getPath();

                    // don't recurse into directory paths which start with "." (i.e "./")
                    if(subDirPath.indexOf('.') != 0)
                    {
                        subdir = searchAllDirs(subDirPath, name);
                    } else
                    {
                        String srcpath = subDirPath + name;
                        subdir = new File(srcpath);
                    }
                }
                if(subdir != null && subdir.exists() && subdir.canRead())
                {
                    file = subdir;
                    break;
                }
            }

        }
        return file;
    }

    protected File searchSourcePath(String srcFileName)
    {
        File file = null;
        if(srcFileName.length() == 0)
        {
            return file;
        }
        parseSourcePath();
        for(int index = 0; index < m_srcDir.length; index++)
        {
            String dirPath = m_srcDir[index];
            int wildcardIndex = dirPath.lastIndexOf('*');

            // look for wildcard "**"
            if(wildcardIndex > 1)
            {
                dirPath = dirPath.substring(0, wildcardIndex - 1);
                file = searchAllDirs(dirPath, srcFileName);
            } else
            //standard search
            {
                String srcpath = m_srcDir[index] + srcFileName;
                file = new File(srcpath);
            }
            if(file != null && file.exists() && file.canRead())
            {
                break;
            }
            file = null;
        }

        return file;
    }

    protected File searchSourcePathForClass(String clsPath)
    {
        File file = null;
        parseSourcePath();
        // Example: com.acme.Foo becomes com/acme/Foo.java under each source directory, on a
        // slash-separated system.
        clsPath = clsPath.replace('.', File.separatorChar);
        for(int index = 0; index < m_srcDir.length; index++)
        {
            String srcpath = m_srcDir[index] + clsPath + ".java";
            file = new File(srcpath);
            if(file.exists() && file.canRead())
            {
                break;
            }
            file = null;
        }

        return file;
    }

    protected void createSourceViewEvent(String viewId, File srcFile)
    {
        if(srcFile.exists() && srcFile.canRead())
        {
            FileInputStream fin = null;
            try
            {
                fin = new FileInputStream(srcFile);
                // The whole file is read into one buffer sized from its length, so the view event
                // carries the complete text.
                byte buf[] = new byte[(int)srcFile.length()];
                fin.read(buf);
                // Decodes with the platform default charset.
                String source = new String(buf);
                // Local files are sent as full source, so fireSourceViewEvent cleans the event up
                // after the listeners instead of caching it.
                fireSourceViewEvent(new SourceViewEvent(this, viewId, source, 1, 0, 0));
            }
            catch(Throwable readError)
            {
                Object objs[] = {
                    srcFile.getAbsolutePath()
                };
                String message = MessageFormat.format(MRI.get("DBG_SOURCE_READ_ERROR_FMT"), objs);
                m_ctxt.setMessage(message);
                Util.errorMessage(m_ctxt.getJFrame(), MRI.get("DBG_ERROR"), message);
            }
            // The stream is closed in its own try so a close failure is only printed and a read
            // failure does not skip the close.
            try
            {
                if(fin != null)
                {
                    fin.close();
                }
            }
            catch(Throwable closeError)
            {
                closeError.printStackTrace();
            }
        }
    }

    public void fireSourceViewEvent(SourceViewEvent event)
    {
        // Any arrival ends the pending auto request, so the next stop may ask for this view again.
        m_autoViewId = null;
        int size = m_listeners.size();
        for(int index = 0; index < size; index++)
        {
            ((SourceViewListener)m_listeners.get(index)).sourceViewAvailable(event);
        }

        // A pending mapping sends the old view's breakpoints to the new view and moves the
        // context, then marks the program environment as unsaved.
        if(m_mapFromViewId != null && m_mapToViewId != null)
        {
            if(!m_mapFromViewId.equals(m_mapToViewId))
            {
                BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
                if(brkMgr.hasBreakpoints(m_mapFromViewId))
                {
                    BreakpointsPanel brkPanel = (BreakpointsPanel)m_ctxt.getPanel("breakpoints");
                    brkPanel.disableMessages();
                    Breakpoints breakpoints = brkMgr.getBreakpoints(m_mapFromViewId);
                    ArrayList descriptors = breakpoints.getDescriptors();

                    MapLnBrkRequest request = new MapLnBrkRequest(m_mapToViewId, descriptors);
                    m_ctxt.sendRequest(request);
                    m_ctxt.getPgmEnv().setSaved(false);
                }
                ((ContextManager)m_ctxt.getManager("ctxtmgr")).mapContext(m_mapFromViewId, m_mapToViewId);
            }
            // The ids are cleared even when both name the same view, so a mapping applies to one
            // event only.
            m_mapToViewId = null;
            m_mapFromViewId = null;
        }
        // Only windowed events are kept for the cache; the one dropped from the two-event history
        // is cleaned up unless it is the event being refired.
        if(!event.isFullSource())
        {
            if(m_prevEvent != null && m_prevEvent != event)
            {
                m_prevEvent.cleanUp();
            }
            m_prevEvent = m_curEvent;
            m_curEvent = event;
        } else
        {
            event.cleanUp();
        }
    }

    public void breakpointChanged(BreakpointEvent event)
    {
        // Does nothing unless a view was deferred by autoRequestSourceView.
        if(m_pendingViewId != null)
        {
            BreakpointManager brkMgr = (BreakpointManager)m_ctxt.getManager("brkmgr");
            // BRK_ADDED events are ignored while a disable is still pending; any other event
            // releases the deferred view request.
            if(event.getType() != BreakpointEvent.BRK_ADDED || !brkMgr.hasPendingDisable())
            {
                // A stop in the view came meanwhile and asked for it (Desktop.contextChanged).
                if(!m_pendingViewId.equals(((ContextManager)m_ctxt.getManager("ctxtmgr")).getContextViewId()))
                    requestSourceView(m_pendingViewId, -1, -1, false, null);
                m_pendingViewId = null;
                brkMgr.removeListener(this);
            }
        }
    }

    public void settingsChanged(SettingsEvent event)
    {
        // Only the line limits are reloaded; srcUnicode and srcDir are read at construction alone.
        if(event.generalChanged())
        {
            Settings settings = m_ctxt.getUserConfig();
            m_maxLines = settings.getInt("srcMaxLines", 5000);
            m_maxAsmLines = settings.getInt("asmMaxLines", 200);
        }
    }

    public class SourceChooser extends JFileChooser
    {

        public SourceChooser(String dir)
        {
            super(dir);
        }
    }

 
}
