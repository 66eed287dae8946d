package com.zoho.acs.api;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.AcsStandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * With reroute=true, device requests and custom pushes go to the PNS server (a second stand-in).
 */
class PnsRerouteTest
{
	private static AcsStandInServer pns;

	@BeforeAll
	static void startServers() throws Exception
	{
		StandIn.start();
		pns = new AcsStandInServer(8586);
		System.setProperty("pns.server", "localhost:8586");
		StandIn.setConf("reroute", "true");
	}

	@AfterAll
	static void stopServers() throws Exception
	{
		StandIn.restoreConf();
		pns.stop();
		StandIn.server.stop();
	}

	@Test
	void j14_devicesAndPushesGoThroughPnsWhenRerouted() throws Exception
	{
		String insid = AcsApi.Notification.getInstallationID();
		assertEquals("success", AcsApi.Notification.register("1009:jo", NotificationJobsTest.phone("1009", insid)));
		assertEquals(1, AcsApi.Notification.getDevices("1009:jo").size());
		AcsApi.Notification.sendCustomNotification("1009:jo", new UnsPush("via pns"), null, "web");
		StandIn.await(pns, "cns.sendcustomnotification", e -> "1009".equals(e.getData("zuid")));
		assertTrue(StandIn.server.received().isEmpty());

		// Restored here so the next call runs without reroute; stopServers restores again, which
		// writes the same saved text a second time.
		StandIn.restoreConf();
		assertEquals(0, AcsApi.Notification.getDevices("1009:jo").size());
	}
}
