/*
 * Posts each request or event to the host that pns.server names, and throws when the reply status
 * is not 200.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.acs.common.AcsHttpResponse;
import com.zoho.acs.common.HttpConnection;
import com.zoho.acs.common.exception.ACSException;

/**
 * Stand-in for the PNS client library: requests and events go over HttpConnection to the PNS
 * server that the system property pns.server names.
 */
public class PnsEventDispatcher
{
	public static Object postRequest(String rkey, String url, String name, Object value) throws ACSException, WMSException
	{
		HttpConnection con = new HttpConnection("http://" + System.getProperty("pns.server") + "/" + url);
		con.addParameter(name, value);
		AcsHttpResponse response = con.postRequest();
		if (response.getStatusCode() != 200)
		{
			throw new WMSException("PNS request " + url + " failed, " + response);
		}
		return response.getData();
	}

	public static void dispatch(WmsEvent event) throws ACSException
	{
		HttpConnection con = new HttpConnection("http://" + System.getProperty("pns.server") + "/process");
		con.addParameter("event", event);
		AcsHttpResponse response = con.postRequest();
		if (response.getStatusCode() != 200)
		{
			throw new ACSException("PNS event failed, " + response);
		}
	}
}
