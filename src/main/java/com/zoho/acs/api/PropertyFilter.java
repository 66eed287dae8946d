package com.zoho.acs.api;

/**
 * A filter on the additional properties of one activity type; add its conditions with
 * matchAdditionalProperty.
 */
public class PropertyFilter extends ViewFilter
{
	public PropertyFilter(String activityType)
	{
		super();
		matchActivityType(activityType);
	}
}
