package com.adventnet.iam;

/**
 * Stand-in for the sign-in service's proxy: the current service is the one that the system
 * property iam.service names.
 */
public class IAMProxy
{
	private static final IAMProxy INSTANCE = new IAMProxy();

	public static IAMProxy getInstance()
	{
		return INSTANCE;
	}

	public String getCurrentServiceName()
	{
		return System.getProperty("iam.service");
	}
}
