/*
 * Handles the server's answer to a source file lookup. read collects the view ids that match a
 * file name, plus an optional message, and run opens the matching view. When several views match,
 * the user picks one or more from a list labelled by each view's program path; a single match
 * opens directly. requestSourceView asks the source manager for a view that is not open or brings
 * an open one to the front, and it caches the name-to-view mapping only when the match was
 * unambiguous.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;

import java.io.IOException;

/**
 * UnixResolveSourcePacket.java
 */
public class UnixResolveSourcePacket
extends    UnixPacket
implements DebugConstants {

   private String m_filename;
   private String[] m_viewIds;
   private ISeriesMessage m_msgObj;


   public UnixResolveSourcePacket() {
      super(UnixPacket.RESOLVE_SOURCE);
   }


   public void cleanUp() {
      super.cleanUp();
      m_filename = null;
      m_viewIds = null;
      m_msgObj = null;
   }


   /**
    * The wire order is file name, count, that many view ids, then an int flag where 1 means an
    * ISeriesMessage follows.
    */
   public void read(CommLink link, int pktSize)
   throws IOException {
      int size;

      m_filename = link.readString();
      size = link.readInt();
      m_viewIds = new String[size];

      for (int i = 0; i < size; ++i) {
         m_viewIds[i] = link.readString();
      } // for

      if (link.readInt() == 1) {
         m_msgObj = new ISeriesMessage();
         m_msgObj.read(link);
      } // if
   }


   public void run() {
      PgmManager pgmMgr;
      String[] titles;
      PgmDescriptor pgmDesc;
      String lbl;
      PickFromListDialog pickDlg;
      int[] indices;

      m_ctxt.retractClock();

      if (m_msgObj == null) {
         if (m_viewIds.length > 1) {
            pgmMgr = (PgmManager)(m_ctxt.getManager("pgmmgr"));
            titles = new String[m_viewIds.length];

            for (int i = 0; i < m_viewIds.length; ++i) {
               pgmDesc = pgmMgr.getProgram(m_viewIds[i]);

               if (pgmDesc != null) {
                  titles[i] = pgmDesc.getPgmPath();
               } // if

               else { // no known program for this view
                  // The placeholder keeps the list aligned with m_viewIds, so a selected index
                  // still maps to the right view.
                  titles[i] = "****";
               } // if
            } // for

            Object[] params = new Object[1];
            params[0] = m_filename;

            lbl = java.text.MessageFormat.format(
               MRI.get("DBG_SOURCE_FILE_CLARIFY_FMT"), params);

            pickDlg = new PickFromListDialog(
               m_ctxt.getJFrame(), MRI.get("DBG_GOTO_SOURCE"),
               lbl, MRI.get("DBG_OK"), null, titles, 0);
            pickDlg.display(m_ctxt);

            if (!pickDlg.wasCanceled()) {
               indices = pickDlg.getSelectedIndices();

               // Each selected view is opened in turn, so choosing two entries opens two views.
               for (int i = 0; i < indices.length; ++i) {
                  requestSourceView(m_viewIds[indices[i]]);
               } // for
            } // if

         } else if (m_viewIds.length > 0) {
            requestSourceView(m_viewIds[0]);
         } // if
      }

      else {
         displayMessage(m_msgObj);
      }

      cleanUp();
   }


   private void requestSourceView(String viewId) {
      SourceViewManager srcMgr;
      DebugDesktop desktop;
      DebugSource source;

      srcMgr = (SourceViewManager)(m_ctxt.getManager("srcmgr"));
      desktop = m_ctxt.getDesktop();
      source = desktop.getSource(viewId);

      if (source == null) { // need to request this source
         srcMgr.requestSourceView(viewId);
      }

      else { // source file is already open
         // Passing -1 activates the view without moving to a particular line.
         desktop.activateSource(source, -1);
         source.viewRequestFocus();
      } // if

      // Only a file name that resolved to exactly one view is cached, so ambiguous names keep
      // prompting.
      if (m_viewIds.length == 1) {
         srcMgr.addToFilenameCache(m_filename, viewId);
      } // if
   }

}
