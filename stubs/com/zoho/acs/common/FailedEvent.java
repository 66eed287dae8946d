package com.zoho.acs.common;

import java.util.Hashtable;

/**
 * Stand-in for the ACS common library's failed event: the event the server sends back when it
 * asks for a restore, read from its wrapped table.
 */
public class FailedEvent extends AcsEvent
{
	public FailedEvent(Hashtable wrapped)
	{
		super(wrapped);
	}
}
