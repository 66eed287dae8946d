/*
 * Reuses FDK's shared parser on a fresh LRK, so parse yields an LRK instance even though the
 * return type is FDK.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;

/**
 * <b>Log Record Key</b>
 */
public class LRK extends FDK
{
	/**
	 * Leaves every field null; only parse uses it, and parse fills the fields in.
	 */
	private LRK()
	{
		// do nothing.
	}
	
	public LRK(String scopeId) throws ACSException
	{
		super(scopeId);
	}
	
	public LRK(String scopeId,String entityId) throws ACSException
	{
		super(scopeId,entityId);
	}

    public static FDK parse(String fdkStr) throws ACSException
    {
        return FDK.parse( fdkStr, new LRK() );
    }
	
}
