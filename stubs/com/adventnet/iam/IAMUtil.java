package com.adventnet.iam;

/**
 * Stand-in for the sign-in service, which is not rebuilt: the current user is the one that the
 * system properties iam.user (its zuid) and iam.ticket name, and null when none is named.
 */
public class IAMUtil
{
	public static User getCurrentUser()
	{
		String zuid = System.getProperty("iam.user");
		return zuid == null ? null : new User(Long.parseLong(zuid), System.getProperty("iam.ticket"));
	}
}
