package com.adventnet.wms.common.exception;

/**
 * Stand-in for the WMS common library's checked exception: a message.
 */
public class WMSException extends Exception
{
	public WMSException(String message)
	{
		super(message);
	}
}
