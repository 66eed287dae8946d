/*
 * Reads the current user's ZUID, session ticket and service name from the IAM library.
 */
package com.zoho.acs.api.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.zoho.acs.common.exception.ACSException;

public class CommonIamUtil {

	public static String getLoginZUID() throws ACSException {
		try {
			// Concatenating with an empty string gives the ZUID's text form, and any failure is
			// rethrown as an ACSException.
			return "" + IAMUtil.getCurrentUser().getZUID();
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new ACSException("Unable to getLoginZUID");
		}
	}
	public static String getTicket()
	{
		Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
		return ticket.getTicket();
	}
	public static String getServiceName()
	{
		IAMProxy proxy = IAMProxy.getInstance();
		return proxy.getCurrentServiceName();
	}
}
