package com.zoho.acs.api;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A message key of the resource bundle with the values that fill its $1, $2, ... in order, kept
 * as the table {key, values}.
 */
public class I18NString
{
	private Hashtable data;

	public I18NString(Hashtable data)
	{
		this.data = data;
	}

	public Hashtable getHash()
	{
		return data;
	}

	public String getString()
	{
		return (String) data.get("key");
	}

	public List<I18NValue> getValues()
	{
		List<I18NValue> values = new ArrayList<I18NValue>();
		List stored = (List) data.get("values");
		if (stored != null)
		{
			for (Object value : stored)
			{
				values.add(new I18NValue(String.valueOf(value)));
			}
		}
		return values;
	}

	public String toString()
	{
		return "I18NString" + data;
	}
}
