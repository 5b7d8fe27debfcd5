package com.pelnenix.swc2012.client.model.map;

/**
 * Reflects the ability to detect network connectivity.
 *
 */
public interface INetworkAvailablityCheck 
{
	/**
	 * What path means is left to each implementation.
	 */
	public boolean getRouteToPathExists(int path);
	public boolean getNetworkAvailable();
	public boolean getCellularDataNetworkAvailable();
	public boolean getWiFiNetworkAvailable();
}
