package com.zoho.acs.api.internal;

import java.util.Hashtable;

/**
 * The authentication a device registers with: zuid, token and type, and the fields of its kind.
 */
public abstract class UNSAuthentication
{
	private Hashtable info = new Hashtable();

	protected UNSAuthentication(String zuid, String token, int type)
	{
		info.put("zuid", zuid);
		info.put("token", token);
		info.put("type", "" + type);
	}

	public Hashtable getInfo()
	{
		Hashtable all = new Hashtable(info);
		Hashtable specific = getSpecificInfo();
		if (specific != null)
		{
			all.putAll(specific);
		}
		return all;
	}

	protected abstract Hashtable getSpecificInfo();
}
