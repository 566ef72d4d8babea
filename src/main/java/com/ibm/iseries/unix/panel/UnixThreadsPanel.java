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
      // Six is the count of ids that isValidColId accepts (1, 3, 4, 5, 7, 8), so this limit and
      // that switch must change together.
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
         // Column ids are not contiguous: 2 and 6 are excluded, so the valid set is 1, 3, 4, 5, 7
         // and 8, six ids in all.
         case 1:
         case 3:
         case 4:
         case 5:
         case 7:
         case 8:
            break;

         case 2:
         case 6:
         default:
            valid = false;
            break;
      }
      return valid; 
   }
}
