package com.zoho.acs.api;

import java.util.Hashtable;

/**
 * The in-app notification that goes with an activity, beside its UnsPush.
 */
public class UnsNotification
{
	private Hashtable data = new Hashtable();

	public UnsNotification(String msg)
	{
		data.put("msg", msg);
	}

	/**
	 * Returns the live table.
	 */
	public Hashtable getHash()
	{
		return data;
	}
}
