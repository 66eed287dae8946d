package com.zoho.acs.api;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of a locale: the acsresources/MessageResources bundle, or a rebrand's own
 * acsresources/{rebrand}/MessageResources bundle in its place where one exists.
 */
public class ResourceDir
{
	private ResourceBundle bundle;

	private ResourceDir(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	public static ResourceDir getInstance(Locale locale, String rebrand)
	{
		if (rebrand != null)
		{
			try
			{
				return new ResourceDir(ResourceBundle.getBundle("acsresources/" + rebrand + "/MessageResources", locale));
			}
			catch (MissingResourceException e)
			{
				// the rebrand has no bundle of its own
			}
		}
		return new ResourceDir(ResourceBundle.getBundle("acsresources/MessageResources", locale));
	}

	public Enumeration getKeys()
	{
		return bundle.getKeys();
	}

	public String getValue(String key)
	{
		return bundle.getString(key);
	}
}
