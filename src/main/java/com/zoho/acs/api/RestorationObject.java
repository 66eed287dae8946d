package com.zoho.acs.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * An activity to restore, with its comments.
 */
public class RestorationObject
{
	private AbstractActivity activity;
	private ArrayList<AbstractComment> comments;

	public RestorationObject(AbstractActivity activity, AbstractComment... comments)
	{
		this.activity = activity;
		this.comments = new ArrayList<AbstractComment>(Arrays.asList(comments));
	}

	/**
	 * A new table {activity, comments} on each call, since restore replaces its entries.
	 */
	public Hashtable getData()
	{
		Hashtable data = new Hashtable();
		data.put("activity", activity);
		data.put("comments", new ArrayList<AbstractComment>(comments));
		return data;
	}
}
