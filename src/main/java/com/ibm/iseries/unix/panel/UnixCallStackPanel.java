package com.ibm.iseries.unix.panel;

import com.ibm.iseries.debug.panel.CallStackPanel;

/**
 * Call stack panel limited to five columns, with column id 3 treated as invalid.
 */
public class UnixCallStackPanel extends CallStackPanel
{
    protected int maxColCount()
    {
        return 5;
    }

    /**
     * Only column id 3 is rejected; every other id passes.
     */
    protected boolean isValidColId(int col)
    {
        return col != 3;
    }
}
