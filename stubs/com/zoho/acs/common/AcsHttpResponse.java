package com.zoho.acs.common;

/**
 * Stand-in for the ACS common library's HTTP reply: its status and its parsed body.
 */
public class AcsHttpResponse
{
	private int statusCode;
	private Object data;

	public AcsHttpResponse(int statusCode, Object data)
	{
		this.statusCode = statusCode;
		this.data = data;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public Object getData()
	{
		return data;
	}

	public String toString()
	{
		return "status=" + statusCode + " data=" + data;
	}
}
