package com.zoho.acs.common.exception;

/**
 * Stand-in for the ACS common library's checked exception: a message.
 */
public class ACSException extends Exception
{
	public ACSException(String message)
	{
		super(message);
	}
}
