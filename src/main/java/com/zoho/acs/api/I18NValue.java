package com.zoho.acs.api;

/**
 * One value of an I18NString.
 */
public class I18NValue
{
	private String defaultValue;

	public I18NValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}
}
