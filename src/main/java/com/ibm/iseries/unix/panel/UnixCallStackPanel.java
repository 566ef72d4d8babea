package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.panel.CallStackPanel;

/**
 * Call stack panel limited to five columns, with the statement number column treated as invalid.
 */
public class UnixCallStackPanel extends CallStackPanel
{
    protected int maxColCount()
    {
        return 5;
    }

    /**
     * Only the statement number column id is rejected; every other id passes.
     */
    protected boolean isValidColId(int col)
    {
        return col != CallStackPanel.STMT_NUM_COL;
    }
}
