/*
 * Breakpoint gutter whose rows are labeled with their decimal line numbers.
 */
package com.ibm.iseries.debug.source;

public class SourceLineNumHeader
  extends SourceBreakpointHeader
{
  protected String getDisplayValue( int lineNum )  {
    return ( Integer.toString(lineNum) );
  }
}
