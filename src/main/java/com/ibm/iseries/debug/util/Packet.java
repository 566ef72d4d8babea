/*
 * Contract for a received debug message: it is typed, bound to a context, read from a link and
 * run.
 */
package com.ibm.iseries.debug.util;

import java.io.IOException;

public interface Packet extends java.lang.Runnable
{
    public int getType();

    public void setContext(DebugContext context);

    public void cleanUp();

    public void read(CommLink commLink, int length) throws java.io.IOException;

    public void run();
}
