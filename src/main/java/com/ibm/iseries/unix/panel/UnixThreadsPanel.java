package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.panel.ThreadsPanel;

/**
 * The class representing the Threads table when debugging a UNIX program
 * or procedure.
 */
public class UnixThreadsPanel extends ThreadsPanel
{
   /**
    * Returns the maximum number of columns which can be visible in this panel.
    *
    * @return The maximum number of columns which can be visible in this panel.
    */
   protected int maxColCount()
   {
      // Six is the count of ids that isValidColId accepts (THREAD_ID_COL, STOPPED_COL, MODULE_COL,
      // LINE_NUM_COL, PGM_NAME_COL, PGM_LIB_COL), so this limit and that switch must change
      // together.
      return 6;
   }


   /**
    * Indicates whether the specified column id is valid in this panel.
    *
    * @param colId - The column id to be validated.
    * 
    * @return true if the specified column id is valid in this panel; 
    *         false otherwise.
    */
   protected boolean isValidColId(int colId)
   {
      boolean valid = true;
      switch( colId )
      {
         // Column ids are not contiguous: INITIAL_COL and STMT_NUM_COL are excluded, so the valid
         // set is THREAD_ID_COL, STOPPED_COL, MODULE_COL, LINE_NUM_COL, PGM_NAME_COL and
         // PGM_LIB_COL, six ids in all.
         case ThreadsPanel.THREAD_ID_COL:
         case ThreadsPanel.STOPPED_COL:
         case ThreadsPanel.MODULE_COL:
         case ThreadsPanel.LINE_NUM_COL:
         case ThreadsPanel.PGM_NAME_COL:
         case ThreadsPanel.PGM_LIB_COL:
            break;

         case ThreadsPanel.INITIAL_COL:
         case ThreadsPanel.STMT_NUM_COL:
         default:
            valid = false;
            break;
      }
      return valid; 
   }
}
