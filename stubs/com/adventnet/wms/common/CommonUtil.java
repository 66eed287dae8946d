package com.adventnet.wms.common;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Stand-in for the WMS common library's utilities.
 */
public class CommonUtil
{
	/**
	 * The items of a comma separated list.
	 */
	public static Enumeration enumerate(String csv)
	{
		return new StringTokenizer(csv, ",");
	}
}
