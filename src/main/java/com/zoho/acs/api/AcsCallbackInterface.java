package com.zoho.acs.api;

/**
 * Implemented by the caller's class that the callback.impl setting names; the ACS server's
 * callbacks reach it.
 */
public interface AcsCallbackInterface
{
	/**
	 * A notification was sent to a user who has no registered device.
	 */
	public void handleNoDevice(String user);
}
