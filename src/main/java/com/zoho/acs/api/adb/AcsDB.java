/*
 * Stores, finds and deletes event records keyed by an event's reqid header.
 */
package com.zoho.acs.api.adb;

import com.zoho.acs.common.AcsEvent;

public interface AcsDB {
	public void put(AcsEvent ev);
	public AcsEventRecord get(String reqId);
	public void remove(AcsEvent ev);
	public void remove(String reqId);
}
