package com.adventnet.wms.common;

/**
 * Stand-in for the WMS common library's service: a product, made from its id.
 */
public class WmsService
{
	private String prd;

	public WmsService(String prd)
	{
		this.prd = prd;
	}

	public String getPrd()
	{
		return prd;
	}
}
