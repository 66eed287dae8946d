/*
 * Carries a user ID and an OAuth token, handed to UNSAuthentication with code 11, along with a
 * service name and scope that are reported through getSpecificInfo.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.internal.UNSAuthentication;

import java.util.Hashtable;

public class IAMClientOAuth extends UNSAuthentication
{
	private String servicename;
	private String scope;

	/**
		Creates an IAM client Oauth Object.
	*/
	public IAMClientOAuth(String zuid,String oauthtoken)
	{
		super(zuid, oauthtoken,11);
	}
	public void setServiceName(String service)
	{
		servicename = service;
	}

	public void setScope(String scope)
	{
		this.scope = scope;
	}

	public Hashtable getSpecificInfo()
	{
		Hashtable info = new Hashtable();
		// Both setters must be called first, because Hashtable rejects null values and put throws
		// NullPointerException.
		info.put("iamservicename", servicename);
		info.put("scope", scope);
		return info;
	}
}
