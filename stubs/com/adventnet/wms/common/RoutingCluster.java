package com.adventnet.wms.common;

import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the WMS common library's routing cluster, read from the routing server's table
 * {version, servers}: a key goes to one of the servers by its hash.
 */
public class RoutingCluster
{
	private Hashtable cluster;

	public RoutingCluster(Hashtable cluster)
	{
		this.cluster = cluster;
	}

	public String getServer(String rkey)
	{
		List servers = (List) cluster.get("servers");
		return (String) servers.get(Math.floorMod(rkey.hashCode(), servers.size()));
	}

	/**
	 * The server after the given one, wrapping round.
	 */
	public String getAlternateServer(String server)
	{
		List servers = (List) cluster.get("servers");
		return (String) servers.get((servers.indexOf(server) + 1) % servers.size());
	}

	public String getVersion()
	{
		return String.valueOf(cluster.get("version"));
	}

	public String toString()
	{
		return "RoutingCluster" + cluster;
	}
}
