package com.zoho.acs.common.acsdb;

/**
 * Stand-in for the ACS common library's record store visitor: called by ADBManager.iterateDB for
 * each stored record.
 */
public interface ADBIterator
{
	void iterate(String name, String key, Object value);
}
