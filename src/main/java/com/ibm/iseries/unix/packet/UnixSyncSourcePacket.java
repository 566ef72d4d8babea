/*
 * Moves the display to the server's target view and line. If the active view is the from-view, the
 * disassembly view is retargeted to the target id; if the active view already is the target, it is
 * reused; otherwise an open target view is activated. A line that is already loaded is shown at
 * once; otherwise the source manager is asked for the view at that line.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugSource;

import java.io.IOException;

/**
 * UnixSyncSourcePacket.java
 */
public class UnixSyncSourcePacket
extends    UnixPacket
implements DebugConstants {

   private String m_fromViewId;
   private int m_fromLineNum;
   private String m_toViewId;
   private int m_toLineNum;
   private ISeriesMessage m_msgObj;


   public UnixSyncSourcePacket() {
      super(UnixPacket.SYNC_SOURCE);
   }


   public void cleanUp() {
      super.cleanUp();
      m_fromViewId = null;
      m_toViewId = null;
      m_msgObj = null;
   }


   public void read(CommLink link, int pktSize)
   throws IOException {
      m_fromViewId = link.readString();
      m_fromLineNum = link.readInt();
      m_toViewId = link.readString();
      m_toLineNum = link.readInt();

      if (link.readInt() == 1) {
         m_msgObj = new ISeriesMessage();
         m_msgObj.read(link);
      } // if
   }


   public void run() {
      DebugSource source; // to be shown
      DebugSource activeSrc;
      DebugSource disassembly;
      SourceViewManager srcMgr;

      m_ctxt.retractClock();

      if (m_msgObj == null) {
         activeSrc = m_ctxt.getDesktop().getActiveSource();
         disassembly = m_ctxt.getDisassembly();

         source = null;

         if (activeSrc != null) {
            // The active view is the from-view, so the target is shown in the disassembly view,
            // which takes the target view id when it differs.
            if (activeSrc.getViewId().equals(m_fromViewId)) {
               source = disassembly;

               if (!disassembly.getViewId().equals(m_toViewId)) {
                  disassembly.setViewId(m_toViewId);
               } // if
            }

            else if (activeSrc.getViewId().equals(m_toViewId)) {
               source = activeSrc;
            }

            else {
               // When neither side is active, the target view is used if it is open, and it is
               // made active.
               source = m_ctxt.getDesktop().getSource(m_toViewId);

               if (source != null) {
                  m_ctxt.getDesktop().activateSource(source, -1);
               } // if
            } // if
         } // if

         if (source != null) {
            // A view with no lines, or a partial view that lacks the target line, cannot show the
            // line locally.
            if (source.getTotalLineCount() > 0 && (source.isFullSource() ||
                source.containsLineNum(m_toLineNum))) {

               source.gotoLine(m_toLineNum);
            }

            else {
               srcMgr = (SourceViewManager)(m_ctxt.getManager("srcmgr"));
               srcMgr.requestSourceViewLineNum(m_toViewId, m_toLineNum);
            } // if
         }

         else {
            // With no active view, or no open target view, the code falls back to requesting the
            // view at the line.
            srcMgr = (SourceViewManager)(m_ctxt.getManager("srcmgr"));
            srcMgr.requestSourceViewLineNum(m_toViewId, m_toLineNum);
         } // if
      }

      else {
         displayMessage(m_msgObj);
      }

      cleanUp();
   }

}
