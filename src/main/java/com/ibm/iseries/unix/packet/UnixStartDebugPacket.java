/*
 * Handles the server's reply to starting a debug session. read decodes the program path,
 * parameters, process id, multi-process flag and address size. If no message came back, run
 * switches actions and menus into session mode; otherwise it restores the start controls so the
 * user can try again. setProgramInfo receives this packet itself while its fields are still set,
 * and cleanUp at the end of run then nulls the path, parameters and pid.
 */
package com.ibm.iseries.unix.packet;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.ISeriesMessage;
import com.ibm.iseries.debug.PgmDescriptor;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;

/**
 * UnixStartDebugPacket.java
 */
public class UnixStartDebugPacket
extends    UnixPacket
implements DebugConstants {

   protected String m_pgmPath;
   protected String m_pgmParms;
   protected String m_pid;
   protected int m_multiProc;
   protected int m_addrSize;
   protected ISeriesMessage m_msgObj; // optional exception message


   public UnixStartDebugPacket() {
      super(UnixPacket.START_DEBUG);
   }


   /**
    * Lets the same fields and handling run under another packet id.
    */
   public UnixStartDebugPacket(int packetId) {
      super(packetId);
   }


   public String getPgmPath() {
      return m_pgmPath;
   }


   public String getPgmParms() {
      return m_pgmParms;
   }


   public String getPid() {
      return m_pid;
   }


   public int getMultiProc() {
      return m_multiProc;
   }


   public int getAddrSizeInBits() {
      return m_addrSize;
   }


   public void cleanUp() {
      super.cleanUp();
      m_pgmPath = null;
      m_pgmParms = null;
      m_pid = null;
      m_msgObj = null;
   }


   public void read(CommLink link, int pktSize)
   throws IOException {
      m_pgmPath = link.readString();
      m_pgmParms = link.readString();
      m_pid = link.readString();
      m_multiProc = link.readInt();
      m_addrSize = link.readInt();

      // Collapses each doubled single quote into one. For a''b, indices 1 and 2 are both quotes,
      // so index 1 is deleted and the result is a'b; the loop then moves past the remaining quote,
      // so '''' becomes ''.
      if (m_pgmParms.length() > 0 && m_pgmParms.indexOf("''") >= 0) {
         StringBuffer buff = new StringBuffer(m_pgmParms);

         for (int i = 0; i < buff.length(); ++i) {
            if (buff.charAt(i) == '\'' &&
                i + 1 < buff.length() &&
                buff.charAt(i + 1) == '\'') {

               buff.deleteCharAt(i);
            } // if
         } // for

         m_pgmParms = buff.toString();
      } // if

      if (link.readInt() == 1) {
         m_msgObj = new ISeriesMessage();
         m_msgObj.read(link);
      } // if
   }


   public void run() {
      SettingsManager settMgr;

      m_ctxt.retractClock();
      m_ctxt.clearMessage();

      if (m_msgObj != null) {
         // On failure, the change-system and start-debug actions and the program menu are
         // re-enabled, because no session began.
         displayMessage(m_msgObj, 2);
         m_ctxt.enableAction("chgsys", true);
         m_ctxt.enableAction("strdbg", true);
         m_ctxt.getMenubar().enablePgmMenu(true);
      }

      else {
         m_ctxt.setProgramInfo(this);
         m_ctxt.allowRunAction(true);
         m_ctxt.getActionGroup().setPgmRunning(false);
         m_ctxt.enableAction("chgsys", false);
         m_ctxt.enableAction("strdbg", false);
         // End debug is offered only in the master context.
         m_ctxt.enableAction("enddbg", m_ctxt.isMasterContext());
         m_ctxt.enableAction("rstrdbg", true);
         m_ctxt.enableAction("kill", true);
         m_ctxt.enableAction("dbgopt", true);
         m_ctxt.enableAction("addmbrk", true);
         m_ctxt.enableAction("ngrp", true);
         m_ctxt.enableAction("oenv", true);
         m_ctxt.enableAction("senv", true);
         m_ctxt.enableAction("senvas", true);
         m_ctxt.getMenubar().enableEnvMenu(true);

         settMgr = (SettingsManager)(m_ctxt.getManager("settmgr"));
         // Records the program and its parameters, after quote collapsing, in the recent program
         // list.
         settMgr.insertRecentPgm(new PgmDescriptor(m_pgmPath, m_pgmParms));
         m_ctxt.getMenubar().enablePgmMenu(false);
      } // if

      cleanUp();
   }

}
