package com.zoho.acs.api;

import com.zoho.acs.api.adb.AcsEventDB;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.acsdb.ADBManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PersistentStoreTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		File store = File.createTempFile("acsevents", ".db");
		// Only the path of the temporary file is kept, so no file exists at the store's path when
		// the test begins; deleteOnExit removes whatever is there when the JVM exits.
		store.delete();
		store.deleteOnExit();
		System.setProperty("acs.adbfile", store.getPath());
		StandIn.start();
	}

	@AfterAll
	static void stopServer()
	{
		StandIn.server.stop();
	}

	@Test
	void j20_recordsOfThePersistentStoreAreSentAgainAtStart() throws Exception
	{
		assertTrue(ConfManager.isTCDBAvailable());
		// a record left unanswered by an earlier run
		AcsEvent left = new AcsEvent();
		left.setOpr("lfo.followactivity");
		left.putHeader("reqid", "earlier-run-1");
		left.putData("fdk", "demo_proj20_left");
		left.setRKey("demo_proj20_left");
		new AcsEventDB().put(left);

		// The event this follow sends is not the one checked; the test waits for the stored
		// event's fdk and then polls up to 10 s until its reqid row is gone from the acsevent
		// table.
		AcsApi.Activity.follow(TaskActivity.of("proj20", "now"), "1001:bob");
		assertEquals("1", StandIn.await("lfo.followactivity", "demo_proj20_left").getHeader("apiretry"));
		StandIn.eventually(() -> ADBManager.get("acsevent", "earlier-run-1") == null);
	}
}
