/*
 * Holds a device's registration details and flattens them into a Hashtable; subclasses add
 * platform fields through getSpecificInfo. The installation ID is accepted only when its decrypted
 * form parses as a UUID.
 */
package com.zoho.acs.api.internal;

import com.zoho.acs.common.AcsSecurityUtil;
import com.zoho.acs.common.exception.ACSException;

import java.util.Hashtable;
import java.util.UUID;

public abstract class Device {

	protected String oscode;
	protected String appid;
	protected String nfid;
	protected String nfchannel;
	/**
	 * Set when the object is built, so getInfo reports the construction time as a string.
	 */
	protected long time = System.currentTimeMillis();
	protected String insid;
	protected String sinfo;
	protected String dinfo;
	protected String duid;
	protected UNSAuthentication auth;
	protected String appGroup;
	
	protected Device(String oscode, UNSAuthentication auth)
	{
		this.oscode = oscode;
		this.auth = auth;
	}
	public void setChannel(String channel)
	{
		this.nfchannel = channel;
	}
	public void setInstallationID(String insid) throws ACSException
	{
		// The decrypted value is assigned before validation, so insid keeps it even when the
		// ACSException is thrown.
		this.insid = AcsSecurityUtil.decrypt(insid);
		try {
			UUID.fromString(this.insid);
		}
		catch(Exception exp)
		{
			throw new ACSException("Invalid Key");
		}
		
	}
	public void setOSInfo(String osinfo)
	{
		this.sinfo = osinfo;
	}
	public void setDeviceInfo(String dinfo)
	{
		this.dinfo = dinfo;
	}
	public void setDeviceID(String duid)
	{
		this.duid = duid;
	}
	public void setAppGroup(String appGroup)
	{
		this.appGroup = appGroup;
	}
	public Hashtable getInfo()
	{
		// appid, nfid, nfchannel and insid must be set before this call, because Hashtable throws
		// NullPointerException on a null value and only the later fields are guarded.
		Hashtable info = new Hashtable();
		info.put("oscode", this.oscode);
		info.put("appid", appid);
		info.put("nfid", nfid);
		info.put("nfchannel", nfchannel);
		info.put("time",""+this.time);
		info.put("insid", insid);
		if(sinfo != null)
			info.put("sinfo",sinfo);
		if(dinfo != null)
			info.put("dinfo", dinfo);
		if(duid != null)
			info.put("duid", duid);
		if(appGroup != null)
			info.put("appGroup", appGroup);
		// Subclass entries go in after the common ones and replace any with the same key.
		if(this.getSpecificInfo() != null)
			info.putAll(this.getSpecificInfo());
		if(auth != null)
			info.put("_auth", auth.getInfo());
		return info;
	}
	
	protected void setAppID(String appid)
	{
		this.appid = appid;
	}
	protected void setNfID(String nfid)
	{
		this.nfid = nfid;
	}
	protected abstract Hashtable getSpecificInfo();
	
}
