/*
 * Implements both CommLinkListener callbacks as empty methods so that subclasses override only the
 * ones they need.
 */
package com.ibm.iseries.debug.util;

public class CommLinkAdapter implements CommLinkListener
{
   public void commLinkStatusChanged(CommLinkEvent evt)
   {
   }

   public void commLinkPacket(CommLinkEvent evt)
   {
   }

}
