package com.zoho.acs.api;

import com.zoho.acs.common.AcsEvent;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoutingTest extends ServerTest
{
	@Test
	void j2_directModeAndTheClusterFromTheRoutingServer() throws Exception
	{
		assertEquals("localhost:8585", DistributionManager.getServer("demo_any"));
		assertEquals("-1", DistributionManager.getClusterVersion());

		// Passing null drops the line from acsapi.properties and rereads the settings; the finally
		// block writes the saved file back.
		StandIn.setConf("acs.usesanboxserver", null);
		try
		{
			// before the first cluster load a key has no server, and is left out of the split
			AcsEvent early = new AcsEvent();
			early.setRKey("a");
			assertTrue(DistributionManager.splitEvent(early).isEmpty());

			DistributionManager.refreshAcsCluster();
			// The cluster load may finish later, so the test polls for up to 10 s until the
			// version reads "1".
			StandIn.eventually(() -> DistributionManager.getClusterVersion().equals("1"));
			assertEquals("localhost:8585", DistributionManager.getServer("demo_any"));
			assertEquals("localhost:8585", DistributionManager.getAlternateServer("localhost:8585"));
			assertEquals("a,b", DistributionManager.getServerHash("a,b").get("localhost:8585"));

			AcsEvent event = new AcsEvent();
			event.setRKey("a,b");
			event.putData("x", "1");
			AcsEvent part = (AcsEvent) DistributionManager.splitEvent(event).get("localhost:8585");
			assertEquals("a,b", part.getRKey());
			// The split holds a separate event for each server, with the same keys, rather than
			// the original instance.
			assertNotSame(event, part);

			TaskActivity task = TaskActivity.of("proj2", "t1");
			AcsApi.Activity.publish(task);
			assertEquals("1", StandIn.await("mfo.publishactivity", "demo_proj2_t1").getHeader("rcv"));
		}
		finally
		{
			StandIn.restoreConf();
		}
	}
}
