/*
 * Holds every debugger action in a map keyed by action key, loaded by reflection from class names
 * listed in configuration. Loading also sorts actions into three lists: those whose enablement
 * follows whether the program runs, those that depend on a selection, and function-key actions.
 * The bulk setters work through the map or these lists. The public fields form a shared context
 * that the set and clear methods fill in before an action runs and the actions then read. Int
 * context fields use -1 for unset. cleanUp ends the group: it drops the lists and resets every
 * context field.
 */
package com.ibm.iseries.debug.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActionGroup extends HashMap
{
   public static final int SELECTION_VALID    = 0;
   public static final int SELECTION_FLYOVER  = SELECTION_VALID + 1;

   private DebugContext m_ctxt;
   private Settings m_userCfg;
   /**
    * Filled only by loadActionCategory, so actions added through putAction never appear in these
    * three lists.
    */
   private ArrayList m_runningActions;
   private ArrayList m_selectionActions;
   private ArrayList m_fKeyActions;
   private boolean m_tempDisabled;

   /**
    * Context fields that actions read directly. Several setters share fields: m_viewId and
    * m_lineNum are written by the breakpoint, goto-source and selection setters, and m_pgms by
    * both the resolve-loadmap and remove-program setters.
    */
   public RequestPacketElement m_var;
   public RequestPacketElement m_brk;
   public RequestPacketElement m_thread;
   public ArrayList m_brks;
   public ArrayList m_pgms;
   public ArrayList m_groups;
   public String m_pgmLib;
   public String m_pgmName;
   public int m_pgmType;
   public String m_viewId;
   public int m_lineNum;
   public String m_selection;
   public int m_selectionType;
   public TabPanel m_panel;
   public DebugSource m_debugSrc;
   public String m_address;
   public int m_callstackPos;
   public boolean m_callstackContext;
   public String m_helpId;


   /**
    * Creates no subset lists and keeps no DebugContext. Only the map, putAction and the context
    * fields have backing state in a group built this way.
    */
   public ActionGroup(Settings userCfg)
   {
      m_userCfg = userCfg;
      m_callstackPos = -1;
      m_selectionType = -1;
      m_lineNum = -1;
      m_pgmType = -1;
   }

   /**
    * The user config comes from the context, not from the config argument. The config argument
    * only names what to load.
    */
   public ActionGroup(DebugContext ctxt, Settings config)
   {
      m_ctxt = ctxt;
      m_userCfg = m_ctxt.getUserConfig();
      m_runningActions = new ArrayList();
      m_selectionActions = new ArrayList();
      m_fKeyActions = new ArrayList();
      m_callstackPos = -1;
      m_selectionType = -1;
      m_lineNum = -1;
      m_pgmType = -1;

      // load available actions
      String pkg = config.getString("actionPkg", "");
      // actionCat holds a list of category names, and each category name is itself a config key
      // whose value lists action classes. For example, actionCat "a b" leads to reading keys "a"
      // and "b".
      String cat[] = Tokenizer.tokenize(config.getString("actionCat", ""));
      for (int i = 0; i < cat.length; ++i)
      {
         loadActionCategory(pkg, Tokenizer.tokenize(config.getString(cat[i], "")));
      }
   }

   private void loadActionCategory(String pkg, String str[])
   {
      for (int i = 0; i < str.length; ++i)
      {
         try
         {
            String actionPkg;
            // Names already under com.ibm.iseries are used as full class names. Any other name is
            // prefixed, so pkg "x.y" with entry "Foo" loads "x.y.Foo".
            if (str[i].startsWith("com.ibm.iseries"))
               actionPkg = str[i];
            else
               actionPkg = pkg + "." + str[i];
            Action action = (Action)Class.forName(actionPkg).newInstance();
            // A second action with the same key replaces the first in the map, but both stay in
            // any subset lists they joined.
            put(action.getKey(), action);
            if (action.isOffWhilePgmRunning() || action.isOnWhilePgmRunning())
               m_runningActions.add(action);
            if (action.isSelectionDependent())
               m_selectionActions.add(action);
            // init runs after the action is in the map and the running and selection lists. isFKey
            // is asked only after init, so it can reflect what init set up.
            action.init(m_ctxt, m_userCfg);
            if (action.isFKey())
               m_fKeyActions.add(action);
         }
         catch (Throwable t)
         {
            System.out.println("ActionGroup.loadActionCategory()  " + str[i] + ": caught exception: " + t.toString());
         }
      }
   }

   /**
    * Each action gets its own cleanUp call before the map is emptied. m_fKeyActions is emptied but
    * left allocated, while the other two lists are set to null.
    */
   public void cleanUp()
   {
      for (Iterator it = values().iterator(); it.hasNext();)
      {
         Action action = (Action)it.next();
         action.cleanUp();
      }
      clear();
      m_runningActions.clear();
      m_selectionActions.clear();
      m_fKeyActions.clear();

      m_ctxt = null;
      m_userCfg = null;
      m_runningActions = null;
      m_selectionActions = null;

      clearAllContexts();
   }

   public DebugContext getContext()
   {
      return m_ctxt;
   }

   public Action getAction(String key)
   {
      return (Action)get(key);
   }

   /**
    * init receives a null context here, unlike actions loaded from configuration. The action joins
    * no subset list, so setPgmRunning, enableSelectionActions and getFKeyActions never reach it.
    */
   public void putAction(Action action)
   {
      put(action.getKey(), action);
      action.init(null, m_userCfg);
   }

   /**
    * An unknown key does nothing.
    */
   public void enableAction(String key, boolean en)
   {
      Action action = (Action)(get(key));
      if (action != null)
         action.setEnabled(en);
   }

   /**
    * Returns the live list, so changes by the caller change the group.
    */
   public ArrayList getFKeyActions()
   {
      return m_fKeyActions;
   }

   public void setDefaultEnablement()
   {
      for (Iterator it = values().iterator(); it.hasNext();)
      {
         Action action = (Action)it.next();
         action.restoreDefaultEnabled();
      }
   }

   public void setSupported(double supportedVer)
   {
      for (Iterator it = values().iterator(); it.hasNext();)
      {
         Action action = (Action)it.next();
         action.setSupported(supportedVer);
      }
   }

   /**
    * The off-while-running flag is tested first, so an action flagged both ways is treated as
    * off-while-running. With running true, such an action is disabled.
    */
   public void setPgmRunning(boolean running)
   {
      for (Iterator it = m_runningActions.iterator(); it.hasNext();)
      {
         Action action = (Action)it.next();
         if (action.isOffWhilePgmRunning())
            action.setEnabled(!running);
         else if (action.isOnWhilePgmRunning())
            action.setEnabled(running);
      }
   }

   public void enableSelectionActions(boolean enable)
   {
      int cnt = m_selectionActions.size();
      for (int i = 0; i < cnt; ++i)
      {
         ((Action)m_selectionActions.get(i)).setEnabled(enable);
      }
   }

   /**
    * Switching to a source drops any active panel and uses the source help id. A null source gives
    * an empty view id rather than null.
    */
   public void setActiveSource(DebugSource debugSrc)
   {
      m_panel = null;
      m_debugSrc = debugSrc;
      m_helpId = "dbgsource_p";
      m_viewId = (m_debugSrc != null) ? m_debugSrc.getViewId() : "";
   }

   public void setActivePanel(TabPanel panel)
   {
      m_panel = panel;
      if (m_panel != null)
         m_helpId = m_panel.getHelpId();
      else
         m_helpId = "dbgsource_p";
   }

   public void clearAllContexts()
   {
      m_var = null;
      m_brk = null;
      m_thread = null;
      m_brks = null;
      m_pgms = null;
      m_groups = null;
      m_pgmLib = null;
      m_pgmName = null;
      m_pgmType = -1;
      m_viewId = null;
      m_lineNum = -1;
      m_selection = null;
      m_selectionType = -1;
      m_panel = null;
      m_debugSrc = null;
      m_address = null;
      m_callstackPos = -1;
      m_callstackContext = false;
      m_helpId = null;
   }

   public void setVarContext(RequestPacketElement var)
   {
      m_var = var;
   }

   public void clearVarContext()
   {
      m_var = null;
   }

   /**
    * After this call only the single breakpoint is set, and the overload below does the reverse,
    * so at most one of m_brk and m_brks is non-null.
    */
   public void setLnBrkContext(String viewId, int lineNum, RequestPacketElement brk)
   {
      m_viewId = viewId;
      m_lineNum = lineNum;
      m_brk = brk;
      m_brks = null;
   }

   public void setLnBrkContext(ArrayList brks)
   {
      m_brks = brks;
      m_brk = null;
   }

   public void clearLnBrkContext()
   {
      m_brk = null;
      m_viewId = null;
      m_lineNum = -1;

      // The list is the caller's own object, so clearing it here also empties it for whoever
      // passed it in.
      if (m_brks != null)
      {
         m_brks.clear();
         m_brks = null;
      }
   }

   public void setResolveLoadmapContext(ArrayList pgms)
   {
      m_pgms = pgms;
   }

   public void clearResolveLoadmapContext()
   {
      m_pgms = null;
   }

   /**
    * Leaves m_callstackPos as it was. Only the three-argument form and clearGotoSrcContext change
    * it.
    */
   public void setGotoSrcContext(String viewId, int lineNum)
   {
      m_viewId = viewId;
      m_lineNum = lineNum;
   }

   public void setGotoSrcContext(String viewId, int lineNum, int callstackPos)
   {
      m_viewId = viewId;
      m_lineNum = lineNum;
      m_callstackPos = callstackPos;
   }

   public void clearGotoSrcContext()
   {
      m_viewId = null;
      m_lineNum = -1;
      m_callstackPos = -1;
   }

   public void setCallstackContext(boolean callstack)
   {
      m_callstackContext = callstack;
   }

   /**
    * Read-once flag: a second call without a new setCallstackContext returns false.
    */
   public boolean isCallstackContext()
   {
      boolean callstack = m_callstackContext;
      // reset m_callstackContext.  there is no explicit clear method for this field;
      // it is reset to false when accessed.
      m_callstackContext = false;
      return callstack;
   }

   public void setThreadContext(RequestPacketElement thread)
   {
      m_thread = thread;
   }

   public void clearThreadContext()
   {
      m_thread = null;
   }

   public void setAddPgmContext(String lib, String pgm, int type)
   {
       m_pgmLib = lib;
       m_pgmName = pgm;
       m_pgmType = type;
   }

   public void setAddPgmContext(int type)
   {
       m_pgmLib = null;
       m_pgmName = null;
       m_pgmType = type;
   }

   public void clearAddPgmContext()
   {
       m_pgmLib = null;
       m_pgmName = null;
       m_pgmType = -1;
   }

   /**
    * Shares m_pgms with the resolve-loadmap context, so setting either overwrites the other and
    * clearing either clears both.
    */
   public void setRmvPgmContext(ArrayList pgms)
   {
      m_pgms = pgms;
   }

   public void clearRmvPgmContext()
   {
      m_pgms = null;
   }

   public void setDltGroupContext(ArrayList groups)
   {
      m_groups = groups;
   }

   public void clearDltGroupContext()
   {
      m_groups = null;
   }

   /**
    * Also moves m_viewId and m_lineNum. clearSelectionContext resets only the selection text and
    * type and leaves those two as they are.
    */
   public void setSelectionContext(String viewId, int lineNum, String selection, int type)
   {
      m_selection = selection;
      m_selectionType = type;
      m_viewId = viewId;
      m_lineNum = lineNum;
   }

   public void clearSelectionContext()
   {
      m_selection = null;
      m_selectionType = -1;
   }

   public String getSelectionContext()
   {
      return m_selection;
   }

   public void setAddressContext(String address)
   {
      m_address = address;
   }

   public void clearAddressContext()
   {
      m_address = null;
   }

}
