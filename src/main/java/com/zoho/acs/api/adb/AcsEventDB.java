/*
 * Persists events through ADBManager under the "acsevent" name, keyed by each event's reqid header
 * and wrapped in a record marked "init" with its creation time in milliseconds.
 */
package com.zoho.acs.api.adb;

import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.acsdb.ADBManager;

public class AcsEventDB implements AcsDB{

	@Override
	public void put(AcsEvent ev) {
		try
		{
			String reqid = ev.getHeader("reqid");
			
			AcsEventRecord rec = new AcsEventRecord();
			rec.setEvent(ev);
			rec.setStatus("init");
			rec.setCreationTime(System.currentTimeMillis());
			
			ADBManager.put("acsevent", reqid, rec);
		}
		catch(Exception exp)
		{
				exp.printStackTrace();
		}
		
	}

	@Override
	public AcsEventRecord get(String reqId) {
		try
		{
			// Any failure here, including a failed cast, is swallowed, so get returns null just as
			// it does for a missing key.
			return (AcsEventRecord)ADBManager.get("acsevent", reqId);
		}
		catch(Exception exp)
		{
				
		}
		return null;
	}

	@Override
	public void remove(AcsEvent ev) {
		try
		{
			String reqid = ev.getHeader("reqid");
			ADBManager.delete("acsevent", reqid);
		}
		catch(Exception exp)
		{
				exp.printStackTrace();
		}
		
	}

	@Override
	public void remove(String reqid) {
		try
		{
			ADBManager.delete("acsevent", reqid);
		}
		catch(Exception exp)
		{
				exp.printStackTrace();
		}
		
	}

	

}
