/*
 * Keeps the same event records in an in-memory HashMap keyed by reqid, so they last only as long
 * as this instance; put replaces any record already stored under that reqid.
 */
package com.zoho.acs.api.adb;

import com.zoho.acs.common.AcsEvent;

import java.util.HashMap;

public class AcsEventLocalDB implements AcsDB{

	/**
	 * HashMap allows a null key, so an event without a reqid header is stored and looked up under
	 * null.
	 */
	private HashMap<String, AcsEventRecord> ldb = new HashMap<>();
	@Override
	public void put(AcsEvent ev) {
		try
		{
			String reqid = ev.getHeader("reqid");
			
			AcsEventRecord rec = new AcsEventRecord();
			rec.setEvent(ev);
			rec.setStatus("init");
			rec.setCreationTime(System.currentTimeMillis());
			
			ldb.put(reqid, rec);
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
			return ldb.get(reqId);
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
			ldb.remove(reqid);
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
			 ldb.remove(reqid);
		}
		catch(Exception exp)
		{
				exp.printStackTrace();
		}
		
	}

	

}
