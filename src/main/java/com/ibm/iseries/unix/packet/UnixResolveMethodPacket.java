/*
 * Handles the server's answer to a method lookup. read decodes the candidate methods, each paired
 * with a breakpoint descriptor tagged with the current breakpoint group, plus an optional error
 * message. Depending on the action code, run either shows a method's source or adds line
 * breakpoints on it, and asks the user to pick from a table when more than one candidate came
 * back. Both paths use gotoSrc to open or focus the source view at the descriptor's line. read
 * fills the fields, run consumes them, and cleanUp at the end of run releases them.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.ModuleDescriptor;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.dialog.PickFromTableDialog;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.request.LnBrkRequest;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.io.IOException;

/**
 * UnixResolveMethodPacket.java
 */
public class UnixResolveMethodPacket
extends    UnixPacket
implements DebugConstants {

   /**
    * Action codes sent by the server; run handles GOTO and GOTO_FROM_VIEWID the same way.
    */
   private final static int GOTO           = 1;
   private final static int BRKPT          = 2;
   private final static int GOTO_FROM_VIEWID = 3;

   private int m_action;
   /**
    * The method name as the user entered it; it is used only to fill the breakpoint dialog's
    * label.
    */
   private String m_origMethod;
   /**
    * Parallel to m_descriptors: index i of both arrays describes the same candidate.
    */
   private String[] m_methods;
   private BreakpointDescriptor[] m_descriptors;
   /**
    * Set only when the server reported an error; when present, run shows it instead of acting.
    */
   private ISeriesMessage m_msgObj;


   public UnixResolveMethodPacket() {
      super(UnixPacket.RESOLVE_METHOD);
   }


   public void cleanUp() {
      super.cleanUp();
      m_origMethod = null;
      m_methods = null;
      m_descriptors = null;
      m_msgObj = null;
   }


   /**
    * Reads, in order, the action, the original method name, a count, that many name/descriptor
    * pairs, and then an int flag where 1 means a message follows. The group id is fetched once
    * before the loop, so every descriptor in the packet joins the same breakpoint group.
    */
   public void read(CommLink link, int pktSize)
   throws IOException {
      int size;
      BreakpointGroupManager brkMgr;
      int grpId;

      brkMgr = (BreakpointGroupManager)(m_ctxt.getManager("brkgrpmgr"));
      grpId = brkMgr.getCurrentGroupId();

      m_action = link.readInt();
      m_origMethod = link.readString();

      size = link.readInt();
      m_methods = new String[size];
      m_descriptors = new BreakpointDescriptor[size];

      for (int i = 0; i < size; ++i) {
         m_methods[i] = link.readString();
         m_descriptors[i] = new BreakpointDescriptor();
         m_descriptors[i].read(link);
         m_descriptors[i].setGroupId(grpId);
      }

      if (link.readInt() == 1) {
         m_msgObj = new ISeriesMessage();
         m_msgObj.read(link);
      } // if
   }


   /**
    * A server message replaces the action entirely, and an action code other than the three known
    * ones does nothing. cleanUp runs last, so the arrays are gone once run returns.
    */
   public void run() {
      m_ctxt.retractClock();

      if (m_msgObj == null) {
         switch (m_action) {
         case GOTO:
         case GOTO_FROM_VIEWID:
            gotoMethod();
            break;
         case BRKPT:
            addMethodBrk();
            break;
         } // switch
      }

      else {
         displayMessage(m_msgObj);
      }

      cleanUp();
   }


   /**
    * With several candidates the user picks one from a table, with exactly one it is shown
    * directly, and with none nothing happens.
    */
   private void gotoMethod() {
      PgmManager pgmMgr;
      String msg;
      String lbl;
      PickFromTableDialog pickDlg;
      String tableData[][];
      PgmDescriptor pgmDesc;
      ModuleDescriptor modDesc;

      if (m_descriptors.length > 1) {

         pgmMgr = (PgmManager)(m_ctxt.getManager("pgmmgr"));
         msg = MRI.get("DBG_GOTO_METHOD");
         lbl = MRI.get("DBG_SELECT_METHOD_LABEL");

         // Row 0 holds the column headings, so descriptor i lands in row i + 1; three candidates
         // give a table of 4 rows by 4 columns.
         tableData = new String[m_descriptors.length + 1][4];
         tableData[0][0] = MRI.get("DBG_METHOD");
         tableData[0][1] = MRI.get("DBG_MODULE");
         tableData[0][2] = MRI.get("DBG_LINE");
         tableData[0][3] = MRI.get("DBG_PROGRAM");

         for (int i = 0; i < m_descriptors.length; ++i) {
            pgmDesc = pgmMgr.getProgram(
               m_descriptors[i].getViewId());
            modDesc = pgmMgr.getModule(
               m_descriptors[i].getViewId());

            tableData[i + 1][0] = m_methods[i];
            tableData[i + 1][1] = modDesc.getModuleName();
            tableData[i + 1][2] = String.valueOf(
               m_descriptors[i].getLineNum());
            tableData[i + 1][3] = pgmDesc.getPgmPath();
         } // for

         pickDlg = new PickFromTableDialog(
            m_ctxt.getJFrame(), msg, lbl, MRI.get("DBG_OK"),
            null, tableData, 0);
         pickDlg.setSingleSelect();
         pickDlg.display(m_ctxt);

         if (!pickDlg.wasCanceled()) {
            // The selected index is used directly into m_descriptors, matching the data rows
            // rather than the header row.
            int selected = pickDlg.getSelectedIndex();

            gotoSrc(m_descriptors[selected].getViewId(),
               m_descriptors[selected].getLineNum());
         } // if

      } else if (m_descriptors.length > 0) {
         gotoSrc(m_descriptors[0].getViewId(), m_descriptors[0].getLineNum());
      }
   }


   /**
    * If the view is not on the desktop, it is requested at the line. If it is open, it is
    * activated in place when the line is zero or negative or already loaded. Otherwise the source
    * manager is asked for the line, because the open view does not hold it.
    */
   private void gotoSrc(String viewId, int lineNum) {
      SourceViewManager srcMgr;
      DebugDesktop desktop;
      DebugSource source;

      srcMgr = (SourceViewManager)(m_ctxt.getManager("srcmgr"));
      desktop = m_ctxt.getDesktop();
      source = desktop.getSource(viewId);

      if (source == null) {
         srcMgr.requestSourceViewLineNum(viewId, lineNum);
      }

      else {
         if (lineNum <= 0 || source.containsLineNum(lineNum)) {
            desktop.activateSource(source, lineNum);
            source.viewRequestFocus();
         }

         else {
            srcMgr.requestSourceViewLineNum(viewId, lineNum);
         } // if
      } // if
   }


   /**
    * Builds the same table as gotoMethod but allows multiple selection, and the label names the
    * method the user asked for. All chosen descriptors go out in one add request, and only the
    * first one is shown in source.
    */
   private void addMethodBrk() {
      PgmManager pgmMgr;
      Object[] params;
      String msg;
      String lbl;
      PickFromTableDialog pickDlg;
      String tableData[][];
      PgmDescriptor pgmDesc;
      ModuleDescriptor modDesc;
      int[] indices;
      java.util.ArrayList list;
      LnBrkRequest lnBrkReq;
      TabPanel bpPanel;

      bpPanel = m_ctxt.getPanel("breakpoints");

      if (m_descriptors.length > 1) {

         pgmMgr = (PgmManager)(m_ctxt.getManager("pgmmgr"));

         params = new Object[1];
         params[0] = m_origMethod;
         msg = MRI.get("DBG_ADD_METHOD_BRK_DIALOG_TITLE");
         lbl = java.text.MessageFormat.format(
            MRI.get("DBG_SELECT_METHOD_BRK_FMT"), params);

         tableData = new String[m_descriptors.length + 1][4];
         tableData[0][0] = MRI.get("DBG_METHOD");
         tableData[0][1] = MRI.get("DBG_MODULE");
         tableData[0][2] = MRI.get("DBG_LINE");
         tableData[0][3] = MRI.get("DBG_PROGRAM");

         for (int i = 0; i < m_descriptors.length; ++i) {
            pgmDesc = pgmMgr.getProgram(
               m_descriptors[i].getViewId());
            modDesc = pgmMgr.getModule(
               m_descriptors[i].getViewId());

            tableData[i + 1][0] = m_methods[i];
            tableData[i + 1][1] = modDesc.getModuleName();
            tableData[i + 1][2] = String.valueOf(
               m_descriptors[i].getLineNum());
            tableData[i + 1][3] = pgmDesc.getPgmPath();
         } // for

         pickDlg = new PickFromTableDialog(m_ctxt.getJFrame(), msg, lbl,
            MRI.get("DBG_OK"), null, tableData, 0);
         pickDlg.display(m_ctxt);

         if (!pickDlg.wasCanceled()) {
            indices = pickDlg.getSelectedIndices();
            list = new java.util.ArrayList(indices.length);

            for (int i = 0; i < indices.length; ++i) {
               // Dialog indices map straight into m_descriptors; the header row is not counted.
               list.add(m_descriptors[indices[i]]);

               if (i == 0) {
                  gotoSrc(m_descriptors[indices[i]].getViewId(),
                     m_descriptors[indices[i]].getLineNum());
               } // if
            } // for

            bpPanel.expose();
            lnBrkReq = new LnBrkRequest(LnBrkRequest.ADD, list);
            m_ctxt.sendRequest(lnBrkReq);
            // Marks the program environment as changed so the new breakpoints count as unsaved.
            m_ctxt.getPgmEnv().setSaved(false);
         } // if

      } else if (m_descriptors.length > 0) {
         // With a single candidate the dialog is skipped and the breakpoint is added right away.
         bpPanel.expose();
         gotoSrc(m_descriptors[0].getViewId(), m_descriptors[0].getLineNum());

         lnBrkReq = new LnBrkRequest(LnBrkRequest.ADD, m_descriptors[0]);
         m_ctxt.sendRequest(lnBrkReq);
         m_ctxt.getPgmEnv().setSaved(false);
      } // if
   }

}
