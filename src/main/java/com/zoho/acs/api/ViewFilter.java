/*
 * Builds a table that maps property names to regular expressions, with reserved keys for the match
 * condition (ALL by default), a fixed value and a default-value property. validate requires either
 * a fixed value or a default-value property, and drops the default when a fixed one is set.
 * getHash returns the live table, so changes made after it has been handed out still show in it.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;

import java.util.Hashtable;

public class ViewFilter
{
	private Hashtable filter = new Hashtable();
	
	public ViewFilter()
	{
		matchAll();
	}

	public ViewFilter(String fixedValue)
	{
		matchAll();
		if(fixedValue!=null)
		{
			filter.put("__fixedvalue",fixedValue);
		}
	}

	public void matchAll()
	{
		filter.put("__cond","ALL");
	}

	public void matchAny()
	{
		filter.put("__cond","ANY");
	}

	public void matchActivityType(String regEX)
	{
		if(regEX!=null)
		{
			// The activity type becomes the default-value property only when no fixed value was
			// given.
			matchProperty("type",regEX,filter.get("__fixedvalue")==null);
		}
	}

	public void matchProperty(String propName,String regEX)
	{
		matchProperty(propName,regEX,false);
	}

	public void matchProperty(String propName,String regEX,boolean defvalue)
	{
		if(propName!=null && regEX!=null)
		{
			filter.put(propName,regEX);
			if(defvalue)
			{
				// Overwrites the entry, so only the last property flagged as default is kept.
				filter.put("__defvalue",propName);
			}
		}
	}

	public void matchAdditionalProperty(String propName,String regEX)
	{
		matchAdditionalProperty(propName,regEX,false);
	}

	public void matchAdditionalProperty(String propName,String regEX,boolean defvalue)
	{
		// Additional properties are stored under an "ap_" prefix, for example "ap_color".
		matchProperty("ap_"+propName,regEX,defvalue);
	}

	public final void validate() throws ACSException
	{
		String dv = (String)filter.get("__defvalue");
		String fv = (String)filter.get("__fixedvalue");
		if(dv== null && fv== null)
		{
			throw new ACSException("DefaultValue / FixedValue is not set");
		}
		if(fv != null)
		{
			// A fixed value takes precedence, so any default-value marker is removed.
			filter.remove("__defvalue");
		}
	}

	public Hashtable getHash()
	{
		return filter;
	}	
}
