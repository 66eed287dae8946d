package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;

import java.util.Hashtable;

/**
 * A generic abstract class that defines an ACS comment on an activity. As in AbstractActivity, all
 * comment state lives in one table.
 */
public abstract class AbstractComment
{
	private Hashtable data = new Hashtable();

	public AbstractComment()
	{
	}

	public AbstractComment(FDK fdk, String type)
	{
		data.put("type", type);
		data.put("fdk", fdk.toString());
	}

	public FDK getFDK() throws ACSException
	{
		return FDK.parse((String) data.get("fdk"));
	}

	/**
	 * Type and fdk must be set, and the fdk must be of this product; time is stamped when absent.
	 */
	public final void validate() throws ACSException
	{
		for (String key : new String[] { "type", "fdk" })
		{
			String v = (String) data.get(key);
			if (v == null || v.equals(""))
			{
				throw new ACSException(key + " not defined");
			}
		}
		String fdk = (String) data.get("fdk");
		if (!fdk.startsWith(ConfManager.getPrd() + "_"))
		{
			throw new ACSException("Service violation - " + data.get("type") + " : " + fdk);
		}
		if (data.get("time") == null)
		{
			data.put("time", "" + System.currentTimeMillis());
		}
	}

	/**
	 * The comment must lie in the scope of the activity it belongs to.
	 */
	public final void validate(AbstractActivity activity) throws ACSException
	{
		if (!getFDK().getScopeId().equals(activity.getFDK().getScopeId()))
		{
			throw new ACSException("Scope violation - " + data.get("type") + " : " + data.get("fdk") + " <> " + activity.getFDK());
		}
	}

	/**
	 * This is the live table, not a copy.
	 */
	public Hashtable getData()
	{
		return data;
	}

	public void setData(Hashtable data)
	{
		this.data = data;
	}
}
