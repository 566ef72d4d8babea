package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.ViewDescriptor;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;

import java.awt.event.KeyEvent;

/**
 *  Request that the view be switched.  Bring up a list of additional views
 *  we can switch to.
 *
 * @see ViewDescriptor
 * @see SourceViewManager
 */
public class ChgViewAction extends Action
{
	//
	// Constructors.
	//

	public ChgViewAction()
	{
		super("chgview", MRI.get("DBG_CHANGE_SRC_VIEW_MENU"), KeyEvent.VK_V, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, false);
	}


	//
	// Implementation.
	//

	public void run()
	{
		// An empty or null view id means no window is targeted, so nothing happens.
		String viewId = m_ctxt.getActionGroup().m_viewId;
		if (viewId != null && viewId.length() != 0)
		{
			PgmManager pgmmgr = (PgmManager)m_ctxt.getManager("pgmmgr");
			ModuleDescriptor module = pgmmgr.getModule(viewId);
			// An unknown view id ends the action without showing the dialog.
			if (module == null) { return; }

			// Force a redisplay if the view in the window we're changing is
			// not the desktop's active view.
			boolean forceRedisplay = !viewId.equals(m_ctxt.getDesktop().getActiveViewId());

			// Get the list of view descriptions from the module to display in the dialog.
			int viewCnt = module.getViewCount();
			String[] viewLabels = new String[viewCnt];
			int currentSelection = 0;

			for (int i = 0; i < viewCnt; i++)
			{
				ViewDescriptor view = module.getViewAt(i);
				viewLabels[i] = view.getViewDescription();
				// A module can leave the description empty; the label then falls back to a name
				// chosen by view type.
				if (viewLabels[i].length() == 0)
				{
					// View types: 1 = source, 2 = listing, 3 = statements.
					switch (view.getViewType())
					{
						case ViewDescriptor.SOURCE:  viewLabels[i] = MRI.get("DBG_SOURCE_VIEW");    break;
						case ViewDescriptor.LISTING:  viewLabels[i] = MRI.get("DBG_LISTING_VIEW");   break;
						case ViewDescriptor.STATEMENT:  viewLabels[i] = MRI.get("DBG_STATEMENT_VIEW"); break;
						default: viewLabels[i] = MRI.get("DBG_OTHER");          break;
					}
				}

				// Preselects the view currently shown; if no id matches, the first entry stays
				// selected.
				if (view.getViewId().equals(viewId)) { currentSelection = i; }
			}

			// Display the list of views.
			String title = MRI.get("DBG_CHANGE_SRC_VIEW_DIALOG_TITLE");
			String label = MRI.get("DBG_SELECT_SRC_VIEW_LABEL");
			String button = MRI.get("DBG_OK");
			String helpId = "dbgchgsrcview";

			PickFromListDialog chgViewDialog = new PickFromListDialog(m_ctxt.getJFrame(), title, label, button, helpId, viewLabels, currentSelection);
			chgViewDialog.setSingleSelect();
			chgViewDialog.display(m_ctxt);
			// Cancel leaves the module's current view index untouched.
			if (chgViewDialog.wasCanceled()) { return; }

			// Did we return a new view?
			int newSelection = chgViewDialog.getSelectedIndex();
			// Reselecting the same view still redraws when this window is not the desktop's active
			// view.
			if (newSelection != currentSelection || forceRedisplay)
			{
				ViewDescriptor newView = module.getViewAt(newSelection);
				String newViewId = newView.getViewId();
				// The index is updated before the source lookup so the local module state matches
				// what is shown next.
				module.setCurrentViewIndex(newSelection);
				DebugSource src = m_ctxt.getDesktop().getSource(newViewId);
				int lineNum = m_ctxt.getActionGroup().m_lineNum;

				// No cached source means the old view is closed and the server is asked to map
				// line numbers from the old view to the new one.
				if (src == null)
				{
					// This is a view we haven't displayed yet.  We need to tell the
					// program we switched views so we can get updated line numbers.
					m_ctxt.getDesktop().closeSource(viewId);
					((SourceViewManager)m_ctxt.getManager("srcmgr")).requestAndMapSourceView(viewId, newViewId);
				}
				else
				{
					// This is a view we have already displayed.  We don't need
					// to tell the program here because we have updated the view
					// index locally.
					if (lineNum > 0 && src.containsLineNum(lineNum))
					{
						// The requested line is already in the source, so just
						// locate the line requested.
						((SourceViewManager)m_ctxt.getManager("srcmgr")).requestSourceViewLineNum(viewId, lineNum);
					}
					else
					{
						// The source already exists, so quickly activate the
						// existing view.
						m_ctxt.getDesktop().activateSource(src,lineNum);
						src.viewRequestFocus();
					}
				}
			}
		}
	}
}
