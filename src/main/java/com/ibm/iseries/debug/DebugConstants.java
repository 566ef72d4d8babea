package com.ibm.iseries.debug;

/**
 * Marker interface shared by the debugger's classes.
 */
public interface DebugConstants
{
}
