package com.zoho.acs.common;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stand-in for the ACS common library's progressive reply stream: the reply body, which the
 * caller reads and closes.
 */
public class ProgressiveJSONInputStream extends FilterInputStream
{
	public ProgressiveJSONInputStream(InputStream in)
	{
		super(in);
	}
}
