package com.zoho.acs.api;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimeoutRetryTest
{
	@AfterAll
	static void stopServer()
	{
		StandIn.server.stop();
	}

	@Test
	void j20_unansweredEventIsSentAgainAfterTheTimeout() throws Exception
	{
		// no server yet: the first sending fails and the event waits for its reply
		AcsApi.Activity.publish(TaskActivity.of("proj20", "late"));
		Thread.sleep(1000);
		StandIn.start();
		assertEquals("1", StandIn.await("mfo.publishactivity", "demo_proj20_late").getHeader("apiretry"));
	}
}
