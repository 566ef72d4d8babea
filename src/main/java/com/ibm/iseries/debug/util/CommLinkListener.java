package com.ibm.iseries.debug.util;

/**
 * Notified of the status changes and the packets of a CommLink.
 */
public interface CommLinkListener
{
	/**
	 * Both callbacks get a CommLinkEvent; status changes and packets come through separate
	 * methods.
	 */
	public void commLinkStatusChanged(CommLinkEvent evt);
	public void commLinkPacket(CommLinkEvent evt);
}
