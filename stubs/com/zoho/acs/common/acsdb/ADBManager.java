package com.zoho.acs.common.acsdb;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

import java.util.Map;

/**
 * Stand-in for the ACS common library's persistent record store, over H2's MVStore: one map per
 * record name, in the file that the system property acs.adbfile names.
 */
public class ADBManager
{
	private static MVStore store;

	/**
	 * True only when a file is named; it is opened once.
	 */
	public static boolean initialize()
	{
		String file = System.getProperty("acs.adbfile");
		if (file == null)
		{
			return false;
		}
		if (store == null)
		{
			store = MVStore.open(file);
		}
		return true;
	}

	public static void put(String name, String key, Object value)
	{
		store.openMap(name).put(key, value);
		store.commit();
	}

	public static Object get(String name, String key)
	{
		return store.openMap(name).get(key);
	}

	public static void delete(String name, String key)
	{
		store.openMap(name).remove(key);
		store.commit();
	}

	public static void iterateDB(ADBIterator iterator)
	{
		for (String name : store.getMapNames())
		{
			MVMap<String, Object> map = store.openMap(name);
			for (Map.Entry<String, Object> record : map.entrySet())
			{
				iterator.iterate(name, record.getKey(), record.getValue());
			}
		}
	}
}
