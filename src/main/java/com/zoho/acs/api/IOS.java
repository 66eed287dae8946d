package com.zoho.acs.api;

import com.zoho.acs.api.internal.Device;
import com.zoho.acs.api.internal.UNSAuthentication;

import java.util.Hashtable;

public class IOS extends Device
{
	private String apnsmode;

	/**
		creates Apple iOS device object.
		@param unsauth - authentication used for the device
	*/
	public IOS(UNSAuthentication unsauth)
	{
		super("IOS", unsauth);
	}

	/**
		Bundle identifier of the iOS application.
	*/
	public void setBundleIdentifier(String name)
	{
		// The bundle identifier serves as the device's app ID, and the device token serves as its
		// notification ID.
		setAppID(name);
	}

	public void setDeviceToken(String key)
	{
		setNfID(key);
	}

	public void setAPNSMode(String mode)
	{
		apnsmode = mode;
	}

	/**
	 * Call setAPNSMode first, because a null mode makes Hashtable.put throw.
	 */
	protected Hashtable getSpecificInfo()
	{
		Hashtable info = new Hashtable();
		info.put("apnsmode", apnsmode);
		return info;
	}
}
