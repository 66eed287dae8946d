package com.zoho.acs.api.adb;

import com.zoho.acs.api.AcsEventDispatcher;
import com.zoho.acs.common.acsdb.ADBIterator;

/**
 * Sends each event left in the persistent store, under the "acsevent" name, again.
 */
public class AcsDBIterator implements ADBIterator
{
	public void iterate(String name, String key, Object value)
	{
		if ("acsevent".equals(name))
		{
			AcsEventDispatcher.retry(((AcsEventRecord) value).getEvent());
		}
	}
}
