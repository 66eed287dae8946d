package com.zoho.acs.api;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request ids: the start time and process id of this run, then a counter, so no id repeats
 * within a run or across runs.
 */
public class AcsRequestIDGenerator
{
	private static String prefix = null;
	private static AtomicLong counter = new AtomicLong();

	public static void initialize()
	{
		prefix = Long.toString(System.currentTimeMillis(), 36) + "-" + ProcessHandle.current().pid() + "-";
	}

	public static String getUniqueId()
	{
		return prefix + counter.incrementAndGet();
	}
}
