package com.adventnet.wms.common;

import java.util.Hashtable;

/**
 * Stand-in for the WMS common library's event: the wrapped table of an event handed to PNS.
 */
public class WmsEvent extends Hashtable
{
	public WmsEvent(Hashtable event)
	{
		super(event);
	}
}
