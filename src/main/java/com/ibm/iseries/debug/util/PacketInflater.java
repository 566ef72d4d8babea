package com.ibm.iseries.debug.util;

/**
 * Builds and reads the packet of the given type from the link; returns null for an unknown type.
 */
public interface PacketInflater
{
	/**
	 * packetLen is the length of the packet to read.
	 */
	public Packet inflatePacket(CommLink link, int packetType, int packetLen);
}
