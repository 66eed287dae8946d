package com.zoho.acs.common;

import java.util.Hashtable;

/**
 * Stand-in for the ACS common library's event error: the error table of an eventerror reply.
 */
public class AcsEventError
{
	private Hashtable error;

	public AcsEventError(Hashtable error)
	{
		this.error = error;
	}

	public String toString()
	{
		return "AcsEventError " + error;
	}
}
