package com.zoho.acs.common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stand-in for the ACS common library's JSON wrapper, over org.json: tables and lists to JSON text
 * and back to Hashtable, ArrayList, String or number.
 */
public class JSONDataWraper
{
	public static String getString(Object value)
	{
		return JSONWriter.valueToString(value);
	}

	public static Object getObject(String text)
	{
		return toJava(new JSONTokener(text).nextValue());
	}

	private static Object toJava(Object value)
	{
		if (value instanceof JSONObject)
		{
			JSONObject object = (JSONObject) value;
			Hashtable table = new Hashtable();
			for (String key : object.keySet())
			{
				Object item = toJava(object.get(key));
				if (item != null)
				{
					table.put(key, item);
				}
			}
			return table;
		}
		if (value instanceof JSONArray)
		{
			ArrayList list = new ArrayList();
			for (Object item : (JSONArray) value)
			{
				list.add(toJava(item));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
