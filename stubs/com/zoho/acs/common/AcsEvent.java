package com.zoho.acs.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for the ACS common library's event: an operation, string headers, data and a routing
 * key. wrap() gives the table form that travels over HTTP, and the table constructor reads it back.
 */
public class AcsEvent implements Serializable
{
	private String opr;
	private String rkey;
	private Hashtable headers = new Hashtable();
	private Hashtable data = new Hashtable();

	public AcsEvent()
	{
	}

	public AcsEvent(Hashtable wrapped)
	{
		opr = (String) wrapped.get("opr");
		rkey = (String) wrapped.get("rkey");
		if (wrapped.get("headers") != null)
		{
			headers.putAll((Hashtable) wrapped.get("headers"));
		}
		if (wrapped.get("data") != null)
		{
			data.putAll((Hashtable) wrapped.get("data"));
		}
	}

	public void setOpr(String opr)
	{
		this.opr = opr;
	}

	public String getOpr()
	{
		return opr;
	}

	/**
	 * Headers are kept as text, so the long clock header reads back as its decimal string. A null
	 * value throws, as Hashtable does.
	 */
	public void putHeader(String name, Object value)
	{
		headers.put(name, value.toString());
	}

	public String getHeader(String name)
	{
		return (String) headers.get(name);
	}

	public void putData(String name, Object value)
	{
		data.put(name, value);
	}

	public Object getData(String name)
	{
		return data.get(name);
	}

	public void setRKey(String rkey)
	{
		this.rkey = rkey;
	}

	public String getRKey()
	{
		return rkey;
	}

	/**
	 * The routing cluster version the event was sent under.
	 */
	public void setRCV(String version)
	{
		headers.put("rcv", version);
	}

	/**
	 * A copy with its own header and data tables.
	 */
	public AcsEvent duplicate()
	{
		return new AcsEvent(wrap());
	}

	public Hashtable wrap()
	{
		Hashtable wrapped = new Hashtable();
		if (opr != null)
		{
			wrapped.put("opr", opr);
		}
		if (rkey != null)
		{
			wrapped.put("rkey", rkey);
		}
		wrapped.put("headers", headers);
		wrapped.put("data", data);
		return wrapped;
	}

	public String toString()
	{
		return getClass().getSimpleName() + wrap();
	}
}
