package com.zoho.acs.api;

/**
 * Thrown by an activity's handleAction; passed through to the caller of the action.
 */
public class ACSActivityException extends Exception
{
	public ACSActivityException(String message)
	{
		super(message);
	}
}
