package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;

import java.util.Hashtable;

/**
 * Holds the config value plus subview and custom-view filters, sent as "sbvfilter" and
 * "csvfilter".
 */
public class ViewConfiguration
{
	private long config=0;
	private Hashtable subViewProps = new Hashtable();
	private Hashtable customViewProps =new Hashtable();

	public ViewConfiguration(long config)
	{
		this.config = config;
	}

	/*
		The filter specifies the property based filtering of subviews.
		Only one filter per type is kept. If two sub views of the same type are set, the
		last defined one will be effective. Use {@link ViewFilter} to set multiple conditions.
	*/
	public void addSubview(String subviewType,ViewFilter filter) throws ACSException
	{
		// Throws before storing when the filter has neither a default nor a fixed value. The
		// filter's own table is stored, so later changes to the filter show up here.
		filter.validate();
		subViewProps.put(subviewType, filter.getHash());
	}

	public void setCustomViewFilter( ViewFilter filter )
	{
		customViewProps.put("filter", filter.getHash());
	}
	
	/**
		Sets a regular expression, matching which the sub-views are filtered on the ACS server.
		To filter for multiple types, the type values should separated by ",". For example
		"like,edited.*"
		@param regEX
	**/
	public void subViewTypes(String regEX)
	{
		if(regEX!=null)
		{
			ViewFilter filter = new ViewFilter();
			filter.matchActivityType(regEX);
			// Stored under "TYPE", so an addSubview with type "TYPE" replaces it, and the reverse.
			// This path does not call validate.
			subViewProps.put("TYPE",filter.getHash());
		}
	}

	public long getConfig()
	{
		return config;
	}

	public Hashtable getProps()
	{
		Hashtable props = new Hashtable();
		// Empty tables are left out, so the result may be empty.
		if(subViewProps.size() > 0)
		{
			props.put("sbvfilter", subViewProps);
		}

		if(customViewProps.size() > 0)
		{
			props.put("csvfilter", customViewProps);
		}

		return props;
	}

	public String toString()
	{
		return "Cofig = "+config+" : props="+getProps();
	}
}
