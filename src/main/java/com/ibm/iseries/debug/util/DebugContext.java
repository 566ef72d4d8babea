/*
 * Contract for one debug session window. It covers its frame, host connection and requests,
 * configuration, actions, panels, active source, status message and icon, disassembly view,
 * partner contexts, program details and breakpoint action updates. ActionGroup relies on it by
 * reading getUserConfig when it is built. The int constants are consecutive codes.
 */
package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.DebugFrame;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;

public interface DebugContext extends DebugWindow
{
   /**
    * Each constant is one above the previous, from PASE at 1 to HEART_BEAT at 16, so inserting one
    * mid-list renumbers every constant after it.
    */
   public static final int PASE = 1;
   public static final int MEMORY_PANEL = PASE + 1;
   public static final int STRDBG_INIT_CMD = MEMORY_PANEL + 1;
   public static final int STRDBG_OPTIONS = STRDBG_INIT_CMD + 1;
   public static final int SVC_ENTRY_PT = STRDBG_OPTIONS + 1;
   public static final int INC_BASE_CLASSES = SVC_ENTRY_PT + 1;
   public static final int STEP_OUT = INC_BASE_CLASSES + 1;
   public static final int IO_PANEL = STEP_OUT + 1;
   public static final int STRDBG_ILE_PASE = IO_PANEL + 1;
   public static final int DCRPT_KEY = STRDBG_ILE_PASE + 1;
   public static final int ADD_PGM_HOST_SOURCE_PATH = DCRPT_KEY + 1;
   public static final int IASP_DEVICE = ADD_PGM_HOST_SOURCE_PATH + 1;
   public static final int SQL_STEP = IASP_DEVICE + 1;
   public static final int SQL_EVAL = SQL_STEP + 1;
   public static final int COND_SEP = SQL_EVAL + 1;
   public static final int HEART_BEAT = COND_SEP + 1;

   public JFrame getJFrame();
   public void bringToFront();
   public int getHelpSetId();
   public String getSystem();
   public double getSystemVersion();
   public String getUser();
   public void postClock();
   public void retractClock();
   public void cancelClock();
   public Dialog getActiveDialog();
   public void setActiveDialog(Dialog dialog);
   /**
    * sendRequest returns a boolean. sendRequestAndWait, further down, returns a Packet and takes
    * its timeout in seconds.
    */
   public boolean sendRequest(Request request);
   public boolean isSupported(int option, double version);

   public void init();
   public boolean isInitialized();
   public void close();
   public boolean isClosed();
   public void clear(int iconState);
   public void cleanUp();
   public DebugContext clone(String parms[]);
   public DebugFrame getDebugFrame();
   public void firstContextEvent();
   public boolean hasPeerContext();
   public boolean hasPartnerContext();
   public DebugContext getPartnerContext();
   public void setPartnerContext(DebugContext ctxt);
   public void removePartnerContext();
   public boolean isMasterContext();
   public boolean isSlaveContext();
   public void primePartnerStep();
   public void setTitle();
   public void setProgramInfo(Packet response);
   public void changeSystem(String system);

   public String getDebuggerName();
   public String getJobId();
   public int getPID();
   public String getPgmPath();
   public int getDebugOptions();
   public int getAddrSizeInBits();
   public int getAddrOffsetSizeInBits();

   public String getDcrptKey();
   public void setDcrptKey(String key);

   public String getIASPName();
   public void setIASPName(String name);

   public void addClientSrcPath(String pgm, String path);
   public void rmvClientSrcPath(String pgm);
   public String getClientSrcPath(String pgm);

   public JComponent getComponent();
   public Menubar getMenubar();
   public Toolbar getToolbar();
   public Manager getManager(String key);
   public TabPanel getPanel(String key);
   public DebugPgmEnv getPgmEnv();
   public DebugDesktop getDesktop();
   public JComponent getDesktopNextFocusComponent();
   /**
    * getAction and enableAction take the same key and arguments as the methods of the same names
    * on ActionGroup.
    */
   public ActionGroup getActionGroup();
   public Action getAction(String key);
   public void enableAction(String key, boolean val);
   public void supportAction(String key, boolean val);

   public boolean isDisassemblyShown();
   public boolean isDisassemblyActive();
   public void showDisassembly(boolean show, boolean finished);
   public DebugSource getDisassembly();

   public Settings getConfig();
   /**
    * The ActionGroup(DebugContext, Settings) constructor calls this on the context it is given, so
    * that context must be non-null, and its user config is what every loaded action receives in
    * init.
    */
   public Settings getUserConfig();
   public void commitUserConfig();
   public TabPanel getActivePanel();
   public void setActivePanel(TabPanel panel);
   public void clearActivePanel();
   public DebugSource getActiveSource();
   public void setActiveSource(DebugSource debugSrc);
   public void setActiveSource(String viewId);

   public void setMessage(String msg);
   public void clearMessage();
   public void setDebugIcon(int state);
   public void setDebugIcon(int state, String text);
   public void setDebugIconTooltip(String msg);
   public void startAnimationTimer();
   public void startAnimation();
   public void stopAnimation();

   /**
    * runActionInitiated takes an int action, separate from the allow flag set and read by the two
    * methods above it.
    */
   public void allowRunAction(boolean allow);
   public boolean runActionAllowed();
   // callback from the run action
   public void runActionInitiated(int action);

   // CommLink management ---------------------------------------------------
   public boolean isConnected();
   /**
    * The overload with system first makes that the system to connect to.
    */
   public boolean establishCommLink(String system);
   public boolean establishCommLink();
   public void closeCommLink();
   public String getCommLinkId();
   public Packet sendRequestAndWait(Request request, int timeoutSeconds);

   public int getVariableDisplayMask();
   public int addToVariableDisplayMask(int maskBits);
   public int removeFromVariableDisplayMask(int maskBits);

   /**
    * Three overloads: one with no arguments, one for a single BreakpointDescriptor, and one for a
    * batch of selected breakpoints.
    */
   public void updateBreakpointActions();
   public void updateBreakpointActions(BreakpointDescriptor desc);
   /**
    * Updates actions for a batch of selected breakpoints, given whether the selection holds only
    * groups and how many groups it holds.
    */
   public void updateBreakpointActions(boolean groupsOnly, int groupCount, ArrayList selected);

}
