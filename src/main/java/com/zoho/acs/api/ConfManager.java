/*
 * Loads the event API's configuration once, in a static initializer, from properties files in the
 * conf directory next to the classpath root, and exposes it through static getters. initialize
 * reads wmsapi.properties first, then acsapi.properties, initializes the request ID generator and
 * the ADB store, and sets the static fields. Field defaults stay in place for any absent key and
 * for everything not yet read when initialize returns early. Other classes, such as the event
 * dispatcher, read these values during their own static setup, so this load must finish before
 * them.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.acsdb.ADBManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

public class ConfManager
{
	private static Logger logger = Logger.getLogger(ConfManager.class.getName());
	private static String serverHome = null;
	private static String acsConfFile = null;
	private static String acsActivityConfFile = null;
	private static String wmsConfFile = null;
        private static boolean tcDBInitialized = false;

	private static int eventDispatchThreads = 3;
	private static int eventRestoreThreads = 3;
	private static String acsServer = null;
	private static String wnetAddress = null;
	private static String prd = null;
	private static String serverType = "appserver";
	private static String blog = "unknown";
	private static String routingserver = "localhost:6060";
	private static long eventtimeout = 120000;
	private static int eventtimeoutinterval = 5000;
	private static int maxretry = 5;
	private static long delayRestore = 100;
	private static String cbclassname = null;
        private static String context = null;
        /**
         * Default values used when the corresponding property is missing or initialize stops
         * before reading it.
         */
        private static boolean isPnsReroute = false;
        private static String defaultThirdPartyGcmProvider = null;
        
	static
	{
		// getResource("") gives the classpath root; its parent is the server home, so a root of
		// /srv/app/classes puts acsapi.properties at /srv/app/conf/acsapi.properties.
		String path = ConfManager.class.getClassLoader().getResource("").getPath();
		serverHome = new File(path).getParent();
		acsConfFile = serverHome + File.separator + "conf" + File.separator + "acsapi.properties";
		acsActivityConfFile = serverHome + File.separator + "conf" + File.separator + "acsactivity.properties";
		wmsConfFile = serverHome + File.separator + "conf" + File.separator + "wmsapi.properties";
		initialize();
	}
       
	/**
	 * Each early false return leaves tcDBInitialized false, so the dispatcher falls back to its
	 * local in-memory store.
	 */
	public static boolean initialize()
	{
		Properties wmsConf = getProperties(wmsConfFile);
		
		if (wmsConf == null)
		{
			return false;
		}
		
		prd = wmsConf.getProperty("wms.prdid");
		// routingserver is read before the prd check, so it can be set even when the call then
		// returns false.
		routingserver = wmsConf.getProperty("routingserver", routingserver).trim();
		if (prd == null)
		{
			return false;
		}
		
	    Properties acsConf = getProperties(acsConfFile);
	    
	    System.out.println("GS --> confmanager init "+acsConf);
	    
	    if (acsConf == null)
	    {
	    	return false;
	    }
	    try
	    {
	    	// A failure here ends initialization before any acsapi value is applied, including the
	    	// wnet address and the thread counts.
	    	AcsRequestIDGenerator.initialize();
	    }
	    catch (Exception e)
	    {
	    	return false;
	    }

	    acsServer = acsConf.getProperty("acs.usesanboxserver");
	    wnetAddress = acsConf.getProperty("wnet");
	    
	    try
	    {
		// Without a wnet property, the address is the first site-local interface address, with the
		// sas.http.port system property added as ":port" when it is set.
		if (wnetAddress == null) 
		{
			logger.info("GS --> wnet not in conf");
			wnetAddress = getLANIP();
			String sasHttpPort = System.getProperty("sas.http.port");
			logger.info("GS --> sasHttpPort="+sasHttpPort);
			if (sasHttpPort != null) 
			{
				wnetAddress += ":" + sasHttpPort;
			}
		}
		logger.info("GS --> setting wnetAddress as "+wnetAddress);
	    }
	    catch(Exception e)
	    {
			e.printStackTrace();
	    } 

	    cbclassname = acsConf.getProperty("callback.impl");
            isPnsReroute = Boolean.parseBoolean(acsConf.getProperty("reroute"));
            delayRestore = Long.parseLong(acsConf.getProperty("delayrestore", "" + delayRestore));
	    // delayrestore is capped at 1000 ms: a configured 5000 becomes 1000.
	    if (delayRestore > 1000) {
			delayRestore = 1000;
	    }
	    // These three values have no guard, so a non-numeric entry throws NumberFormatException
	    // out of initialize; the thread counts below keep their defaults instead.
	    eventtimeout = Long.parseLong(acsConf.getProperty("eventtimeout", "" + eventtimeout));
	    eventtimeoutinterval = Integer.parseInt(acsConf.getProperty("eventtimeoutinterval", "" + eventtimeoutinterval));
	    maxretry = Integer.parseInt(acsConf.getProperty("maxretry", "" + maxretry));
            context = acsConf.getProperty("context", context);
	    try
	    {
	    	if(acsConf.getProperty("evdispatchthreads") != null)
		{	
			eventDispatchThreads = Integer.parseInt(acsConf.getProperty("evdispatchthreads"));
		}
	    }
	    catch (Exception e) {}
	    
	    try
	    {
	    	if(acsConf.getProperty("evrestorethreads")!= null)
		{	
			eventRestoreThreads = Integer.parseInt(acsConf.getProperty("evrestorethreads"));
		}
	    }
	    catch (Exception e) {}
            
            defaultThirdPartyGcmProvider = acsConf.getProperty("defaulttpgcmprovider");
	    
	    // Set last, so the store choice is true only when every earlier step succeeded.
	    tcDBInitialized = ADBManager.initialize();
        return true;
	} 	

	/**
	 * Returns null for a missing or unreadable file rather than an empty Properties;
	 * try-with-resources closes the stream in both cases.
	 */
	public static Properties getProperties(String propsFile)
	{
		try
		{
			logger.info("GS --> Loading props "+propsFile);
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(propsFile))
			{
				props.load(in);
			}
			return props;
		}
		catch (Exception exp)
		{
			logger.severe("Unable to load conf file " + propsFile);
			exp.printStackTrace();
		}
		return null;
	}

	public static String getPrd()
	{
		return prd;
	}

	public static String getServerHome()
	{
		return serverHome;
	}

	public static String getAcsServer()
	{
		return acsServer;
	}

	/**
	 * Direct access means acs.usesanboxserver was present in acsapi.properties.
	 */
	public static boolean isDirectAcsAccess()
	{
		return (acsServer != null);
	}

	public static boolean isTCDBAvailable()
	{
		return tcDBInitialized;
	}


	public static String getLocalServer()
	{
		return wnetAddress;
	}

	public static int getEventDispatchThreadCount()
	{
		return eventDispatchThreads;
	}

	public static int getEventRestoreThreadCount()
	{
		return eventRestoreThreads;
	}

	/**
	 * The activity file is read from disk again on every call, not cached.
	 */
	public static Properties getAcsActivityProperties()
	{
		return getProperties(acsActivityConfFile);
	}

	/**
	 * serverType and blog are never assigned by initialize, so they always return their field
	 * defaults.
	 */
	public static String getServerType()
	{
		return serverType;
	}

	public static String getBlog()
	{
		return blog;
	}

	public static String getRoutingServer()
	{
		return routingserver;
	}
	
	/**
	 * Returns the first address in enumeration order that is site-local and neither loopback nor
	 * link-local (for IPv4, the 10/8, 172.16/12 and 192.168/16 ranges), or null if there is none.
	 */
	private static String getLANIP() throws Exception
	{
		Enumeration n = NetworkInterface.getNetworkInterfaces();
		while (n.hasMoreElements())
		{
			NetworkInterface e = (NetworkInterface) n.nextElement();
			System.out.println("Interface: " + e.getName());
			Enumeration a = e.getInetAddresses();
			while (a.hasMoreElements())
			{
				InetAddress addr = (InetAddress) a.nextElement();
				if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr.isSiteLocalAddress())
				{
					System.out.println("Needed  " + addr.getHostAddress());
					return addr.getHostAddress();
				}
				else
				{
					System.out.println("Not Needed  " + addr.getHostAddress());
				}
			}
		}
		return null;
	}

	public static long getEventTimeOut()
	{
		return eventtimeout;
	}

	public static long getTimeToDelayRestore()
	{
		return delayRestore;
	}

	public static int getEventTimeOutInterval()
	{
		return eventtimeoutinterval;
	}

	public static int getMaxRetry()
	{
		return maxretry;
	}
        
    public static String getCallbackClassName() {
        return cbclassname;
    }

    public static String getContext() {
        return context;
    }
    
    public static boolean isPnsReroute() {
	    return isPnsReroute;
    }
    
    public static String getDefaultThirdPartyGcmProvider() {
    	return defaultThirdPartyGcmProvider;
    }
    
}
