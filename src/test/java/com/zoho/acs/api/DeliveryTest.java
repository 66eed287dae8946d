/*
 * Drives AcsEventDispatcher directly and through AcsApi, then uses StandIn.pastTimeout and
 * StandIn.count to see how often each reqid reached the server. An answered event, acked or
 * errored, must arrive once even after the timeout has passed. A server-asked restore and the
 * no-device callback are checked by polling queues filled by the test's own activity and callback
 * classes.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.AcsEvent;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * How the replies of the ACS server are handled.
 */
class DeliveryTest extends ServerTest
{
	/**
	 * Uses the same key as routing key and fdk data and sets no headers, so tests add reqid and
	 * apiretry themselves where they matter.
	 */
	private static AcsEvent event(String opr, String rkey)
	{
		AcsEvent event = new AcsEvent();
		event.setOpr(opr);
		event.putData("fdk", rkey);
		event.setRKey(rkey);
		return event;
	}

	@Test
	void j20_ackedAndErroredEventsAreNotSentAgain() throws Exception
	{
		AcsApi.Activity.publish(TaskActivity.of("proj20", "acked"));
		// An operation the server does not know gives the errored case beside the acked publish.
		AcsEventDispatcher.dispatch(event("x.unknown", "demo_proj20_errored"));
		String acked = StandIn.await("mfo.publishactivity", "demo_proj20_acked").getHeader("reqid");
		String errored = StandIn.await("x.unknown", "demo_proj20_errored").getHeader("reqid");
		// After waiting past the event timeout, each reqid must still have been received only
		// once.
		StandIn.pastTimeout();
		assertEquals(1, StandIn.count(acked));
		assertEquals(1, StandIn.count(errored));
	}

	@Test
	void j20_restoreAskedByTheServerReachesTheActivityAndCompletes() throws Exception
	{
		TaskActivity task = TaskActivity.of("proj20", "ondemand");
		// Publishing with true leads to the activity's restore being run, seen through
		// TaskActivity.RESTORED, and then to an mfo.restoreactivity event for the same key.
		AcsApi.Activity.publish(task, true);
		assertEquals("demo_proj20_ondemand", TaskActivity.RESTORED.poll(10, TimeUnit.SECONDS));
		StandIn.await("mfo.restoreactivity", e -> e.getRKey().equals("demo_proj20_ondemand"));
		assertEquals(Boolean.TRUE, AcsApi.Activity.isExist(task.getFDK()).get("demo_proj20_ondemand"));
		String reqid = StandIn.await("mfo.publishactivity", "demo_proj20_ondemand").getHeader("reqid");
		StandIn.pastTimeout();
		assertEquals(1, StandIn.count(reqid));
	}

	@Test
	void j20_noDeviceCallbackReachesTheCallbackClass() throws Exception
	{
		AcsApi.Notification.sendCustomNotification("1010:ivy", new UnsPush("anyone there"), null, "web");
		// The callback receives only the zuid part of "1010:ivy".
		assertEquals("1010", RecordingCallback.NO_DEVICE.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void j20_retryDropsAnEventPastMaxRetry() throws Exception
	{
		AcsEvent last = event("lfo.followactivity", "demo_proj20_last");
		last.putHeader("reqid", "retry-last");
		// last starts one below the maximum and must arrive with apiretry raised to exactly the
		// maximum; over starts at the maximum and must never arrive, so its reqid count stays 0
		// after the pause.
		last.putHeader("apiretry", "" + (ConfManager.getMaxRetry() - 1));
		AcsEvent over = event("lfo.followactivity", "demo_proj20_over");
		over.putHeader("reqid", "retry-over");
		over.putHeader("apiretry", "" + ConfManager.getMaxRetry());
		AcsEventDispatcher.retry(over);
		AcsEventDispatcher.retry(last);
		assertEquals("" + ConfManager.getMaxRetry(), StandIn.await("lfo.followactivity", "demo_proj20_last").getHeader("apiretry"));
		Thread.sleep(500);
		assertEquals(0, StandIn.count("retry-over"));
	}
}
