package com.zoho.acs.api;

import com.zoho.acs.api.internal.Device;
import com.zoho.acs.api.internal.UNSAuthentication;

import java.util.Hashtable;

public class Windows extends Device
{
	/**
		creates Microsoft Windows device/browser object.
	*/
	public Windows(UNSAuthentication unsauth)
	{
		super("WIN", unsauth);
	}
	
	/**
		Unique packagename of your windows app.
	*/
	public void setPackageName(String name)
	{
		// The package name serves as the app ID, and the channel URI serves as the notification
		// ID.
		setAppID(name);
	}
	
	public void setChannelURI(String key)
	{
		setNfID(key);
	}
	
	/**
	 * Null means this device adds no fields of its own.
	 */
	protected Hashtable getSpecificInfo()
	{
		return null;
	}
}
