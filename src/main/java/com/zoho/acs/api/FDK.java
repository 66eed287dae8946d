package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;

/**
 * Key of the form prd_scopeId or prd_scopeId_entityId, joined with "_". parse reads back what
 * toString writes.
 */
public class FDK
{
	protected static final String SEPARATOR = "_";

	protected String prd=null;
	protected String scopeId=null;
	protected String entityId=null;

	protected FDK()
	{
		// do nothing
	}

	/**
	 *	Creates object for firing entity less events
	 *
	 * 	@param scopeId 	- An ID identifying the group under which the events fall
	 * 	@throws ACSException
	 */
	public FDK( String scopeId) throws ACSException
	{
		try
		{
			this.prd = ConfManager.getPrd();
			// Trimming makes a blank scopeId count as empty. A null one throws here and reaches
			// the same message through the catch below.
			scopeId = scopeId.trim();
			if(scopeId.equals(""))
			{
				throw new ACSException("FDK : ScopeID can not be empty");			
			}
			this.scopeId = scopeId;
		}
		catch (NullPointerException npe)
		{
			throw new ACSException("FDK : ScopeID can not be empty");					
		}
	}

	/**
	 * creates an object for firing events associated with an entityId under the scope entityIds.
	 * 
	 * @param scopeId 	- An ID identifying the group under which the events fall
	 * @param entityId	- An ID identifying the entity associated with the activities.
	 * @throws ACSException
	 */
	public FDK( String scopeId, String entityId) throws ACSException
	{
		this(scopeId);
		// A null or empty entityId leaves the field null, so toString writes only two parts.
		if(entityId!=null && !entityId.equals(""))
		{
			this.entityId = entityId;
		}
	}	
	
	public String getScopeId()
	{
		return this.scopeId;
	}

	public String getEntityId()
	{
		return entityId;
	}
	
	public String toString()
	{
		return this.prd+SEPARATOR+this.scopeId+(this.entityId!=null?SEPARATOR+entityId:"");
	}

	public static FDK parse(String fdkStr) throws ACSException
	{
		return parse(fdkStr,new FDK());
	}
	
	protected static FDK parse(String fdkStr,FDK fdk) throws ACSException
	{
		// Only the first two parts are fixed. The rest is joined back into entityId, so "p_s_a_b"
		// gives entityId "a_b".
		String parts[] = fdkStr.split(SEPARATOR);
		if(parts.length <2)
		{
			throw new ACSException("Invalid FDK String "+fdkStr);
		}
		fdk.prd = parts[0].trim();
		fdk.scopeId = parts[1].trim();
		if( fdk.prd.equals("") || fdk.scopeId.equals("") )
		{
			throw new ACSException("Invalid FDK String "+fdkStr);
		}
		if(parts.length >2)
		{
			// entityId is not trimmed, unlike prd and scopeId.
			fdk.entityId = parts[2];
		}
		for(int i=3;i < parts.length; i++)
		{
			fdk.entityId+=SEPARATOR+parts[i];
		}
		return fdk;
	}
}
