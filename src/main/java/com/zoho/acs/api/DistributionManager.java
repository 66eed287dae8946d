/*
 * Maps routing keys to the servers that handle them, using a RoutingCluster fetched over HTTP from
 * a routing server. The static block starts the first fetch on a background thread, so the cluster
 * is null until that thread finishes. Lookups that fail, including those made before the first
 * load, trigger another refresh and return a fallback. An isrefreshing flag keeps at most one
 * fetch running at a time. In direct-access mode the cluster is bypassed and every key maps to the
 * one configured server.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.RoutingCluster;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.HttpConnection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

public class DistributionManager
{
	private static final Logger logger = Logger.getLogger( DistributionManager.class.getName());

	/**
	 * Written by updateAcsCluster from the updater thread and null until the first fetch
	 * completes; readers catch the resulting exception and return fallbacks.
	 */
	private static RoutingCluster cluster;
	private static String routingserver = ConfManager.getRoutingServer();
	/**
	 * Sent as the "apikey" parameter when the cluster is fetched.
	 */
	private static String routePath = "ACSAPI_"+ConfManager.getPrd()+"_"+ConfManager.getLocalServer();

	/**
	 * Set under the class lock in refreshAcsCluster and cleared by the updater thread; volatile so
	 * that the clearing is seen by later callers.
	 */
	private static volatile boolean isrefreshing = false;
	
	static
	{
		try
		{
			// Only starts the fetch thread, so the cluster may still be null when the first
			// callers arrive.
			refreshAcsCluster();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void updateAcsCluster( Hashtable rc )
	{
		// Only the "cur" entry of the table returned by the routing server is used to build the
		// cluster.
		cluster = new RoutingCluster( (Hashtable)rc.get("cur") );
		logger.info("GS --> RoutingCluster updated "+cluster);
	}

	public static synchronized void refreshAcsCluster( )
	{
		if (isrefreshing) // a refresh is already in progress
		{
			logger.info("GS --> Routing cluster refreshing returinig.....");
			return;
		}
		// Set before the thread starts, so a second call during the fetch returns early.
		isrefreshing = true;
		new ACSClusterUpdater().start();
	}
	
	public static String getRoutePath()
	{
		return routePath;
	}

	public static String getServer( String rkey )
	{
		try
		{
			// In direct mode the cluster is never consulted, so the lookup works even before any
			// fetch has completed.
			if(ConfManager.isDirectAcsAccess())
			{
				return ConfManager.getAcsServer();
			}
			return cluster.getServer(rkey);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// A failed lookup, including the null cluster before the first load, starts a refresh
			// and then returns null.
			refreshAcsCluster();
		}
		return null;
	}
	
	public static String getAlternateServer( String server )
	{
		try
		{
			if(ConfManager.isDirectAcsAccess())
			{
				return ConfManager.getAcsServer();
			}
			return cluster.getAlternateServer(server);
		}
		catch ( Exception exp )
		{
			exp.printStackTrace();
		}
		// On failure the given server is returned unchanged.
		return server;
	}

	
	/**
	 * Groups keys by server. For keys a, b and c, with a and c on s1, the result is {s1="a,c",
	 * s2="b"}. The order within each list follows the enumeration. A key with no server, as before
	 * the first cluster load, is left out.
	 */
	public static Hashtable getServerHash( Hashtable rkeys )
	{
		Hashtable serverHash = new Hashtable();
		for (Enumeration e = rkeys.keys() ; e.hasMoreElements() ;)
		{
			String rkey = (String)e.nextElement();
			String server=getServer(rkey);
			if(server == null)
				continue;
			String rlist = (String) serverHash.get(server);
			if(rlist == null )
				rlist = rkey;
			else
				rlist += ","+rkey;
			serverHash.put(server, rlist);
		}
		return serverHash;
	}
	
	public static Hashtable getServerHash( String rkeys )
	{
		Hashtable serverHash = new Hashtable();
		// Groups keys the same way as the Hashtable overload, but the keys are read from the
		// string through CommonUtil.enumerate.
		for (Enumeration e = CommonUtil.enumerate(rkeys) ; e.hasMoreElements() ;)
		{
			String rkey = (String)e.nextElement();
			String server=getServer(rkey);
			if(server == null)
				continue;
			String rlist = (String) serverHash.get(server);
			if(rlist == null )
				rlist = rkey;
			else
				rlist += ","+rkey;
			serverHash.put(server, rlist);
		}
		return serverHash;
	}
	
	public static Hashtable splitEvent( AcsEvent event )
	{
		// Each server's comma-joined key list becomes the routing key of its own duplicate of the
		// event.
		Hashtable serverHash = DistributionManager.getServerHash( event.getRKey() );
		for (Enumeration e = serverHash.keys() ; e.hasMoreElements() ;)
		{
			String server = (String)e.nextElement();
			String rkeys = (String)serverHash.get(server);
			AcsEvent ev = event.duplicate();
			ev.setRKey(rkeys);
			// Replaces the value of a key that already exists, so the key set being enumerated
			// does not change; the result maps server to AcsEvent.
			serverHash.put(server, ev);
		}
		return serverHash;
	}
	
	
	
	static class ACSClusterUpdater extends Thread
	{
		public ACSClusterUpdater ( )
		{
			super("ACSClusterUpdater");
		}
		
		public void run()
		{
			try
			{
				logger.info("GS --> Updating RoutingCluster to the latest from "+routingserver);
				// Skips the fetch in direct mode; the finally block still clears the flag.
				if(ConfManager.isDirectAcsAccess())
				{
					return;
				}
				// Sends a GET to /getacd on the routing server, passing the local server's details
				// as the "server" parameter.
				HttpConnection con = new HttpConnection ("http://"+routingserver+"/getacd" );
					Hashtable server = new Hashtable();
					server.put("opr", "add");
					server.put("serverType", ConfManager.getServerType());
					server.put("prd", ConfManager.getPrd());
					server.put("wnet", ConfManager.getLocalServer());
					server.put("blog", ConfManager.getBlog());
					server.put("apikey", DistributionManager.getRoutePath());
				con.addParameter("server", server);

					Hashtable rcd = (Hashtable)con.doGet();
					
					logger.info("GS --> Latest RoutingCluster got from master ..."+rcd);

				DistributionManager.updateAcsCluster( rcd );

			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
			finally
			{
				// Cleared on success, on failure and on early return, so a later refreshAcsCluster
				// call can start a new fetch.
				isrefreshing = false;
			}
		}
	}

	public static String getClusterVersion()
	{
		try
		{
			return cluster.getVersion();
		}
		catch (Exception exp)
		{
		}
		// Returned when no cluster is loaded or the version lookup throws.
		return "-1";
	}

}
