package com.zoho.acs.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * A poll of an activity: its name and its options.
 */
public class Poll
{
	private Hashtable data = new Hashtable();

	public Poll(String name, String... options)
	{
		data.put("name", name);
		data.put("options", new ArrayList<String>(Arrays.asList(options)));
	}

	public String getName()
	{
		return (String) data.get("name");
	}

	public ArrayList<String> getOptions()
	{
		return (ArrayList<String>) data.get("options");
	}
}
