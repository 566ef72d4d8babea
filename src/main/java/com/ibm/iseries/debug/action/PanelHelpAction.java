package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.Help;
import com.ibm.iseries.debug.util.MRI;

/**
* This action displays the online help for the current help id.
**/
public class PanelHelpAction extends Action
{
   public PanelHelpAction()
   {
      super("helpp", MRI.get("DBG_HELP_MENU"), 0, 0, true);
   }

   public void run()
   {
      // only display help when a help id is set
      if (m_ctxt.getActionGroup().m_helpId != null ) {
         // The help set is chosen per context, and the help id is whatever the action group holds
         // when run is called.
         Help.instance(m_ctxt.getHelpSetId()).displayHelp(m_ctxt.getActionGroup().m_helpId, m_ctxt);
      }
   }
}
