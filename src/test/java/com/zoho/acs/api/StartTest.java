package com.zoho.acs.api;

import com.zoho.acs.api.util.CommonIamUtil;
import com.zoho.acs.common.exception.ACSException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Start, settings and the jobs that need no server.
 */
class StartTest
{
	@Test
	void j1_startReadsTheThreeSettingsFiles() throws Exception
	{
		AcsApi.initialize();
		assertTrue(ConfManager.getServerHome().endsWith("test"));
		assertEquals("demo", ConfManager.getPrd());
		assertEquals("localhost:8585", ConfManager.getAcsServer());
		assertEquals(2000, ConfManager.getEventTimeOut());
		assertEquals("com.zoho.acs.api.RecordingCallback", ConfManager.getCallbackClassName());
		// The activity settings map the type "task" to TaskActivity, which the invokeAction checks
		// in j18 rely on.
		assertTrue(AcsActionManager.initialize());
		assertEquals("com.zoho.acs.api.TaskActivity", ConfManager.getAcsActivityProperties().getProperty("task"));

		// a wms file without the routing server keeps the one already set
		try
		{
			// Drops routingserver from wmsapi.properties and rereads it; getRoutingServer still
			// returns localhost:8585, and the finally block restores the file.
			StandIn.setConf("wmsapi.properties", "routingserver", null);
			assertTrue(ConfManager.initialize());
			assertEquals("localhost:8585", ConfManager.getRoutingServer());
		}
		finally
		{
			StandIn.restoreConf();
		}
	}

	@Test
	void j18_invokeActionReachesTheConfiguredActivityClass() throws Exception
	{
		Hashtable data = new Hashtable(Map.of("note", "done"));
		// The string is the one TaskActivity.handleAction builds: caller, action, type, FDK and
		// the "note" value.
		assertEquals("1001:bob close task demo_proj18_t1 done", AcsApi.Internal.invokeAction("task", "demo_proj18_t1", "1001:bob", "close", data, null, "web"));
		// The action "fail" makes TaskActivity throw ACSActivityException, which reaches the
		// caller unchanged; an unknown type gives ACSException "Unable to invoke action" instead.
		assertEquals("cannot fail", assertThrows(ACSActivityException.class,
				() -> AcsApi.Internal.invokeAction("task", "demo_proj18_t1", "1001:bob", "fail", data, null, "web")).getMessage());
		assertEquals("Unable to invoke action", assertThrows(ACSException.class,
				() -> AcsApi.Internal.invokeAction("unknown", "demo_proj18_t1", "1001:bob", "close", data, null, "web")).getMessage());
	}

	@Test
	void j19_messagesAreLocalizedFromTheBundle() throws Exception
	{
		// The bundle text for the key is filled with the values in order, "Ann" and then "Board".
		I18NString posted = new I18NString(new Hashtable(Map.of("key", "acs.activity.posted", "values", new ArrayList<String>(List.of("Ann", "Board")))));
		assertEquals("Ann posted in Board", AcsApi.Internal.localize(posted));
		// A key missing from the bundle comes back as the key with its underscores turned into
		// spaces.
		assertEquals("no such key", AcsApi.Internal.localize(new I18NString(new Hashtable(Map.of("key", "no_such_key")))));

		assertTrue(AcsApi.getJSResource(Locale.ENGLISH).contains("\"acs.follow\" : \"Follow\""));
		String rebranded = AcsApi.getJSResource(Locale.ENGLISH, "brandx");
		// The brand "brandx" overrides acs.follow with "Track", while the unknown brand "nobrand"
		// gets the default "Follow".
		assertTrue(rebranded.contains("\"acs.follow\" : \"Track\""));
		JSONObject messages = new JSONObject(AcsResourceBundle.getJsResource(Locale.ENGLISH, "brandx"));
		// Parsing with JSONObject shows that the quotes, the backslash and the newline in the
		// message were escaped correctly.
		assertEquals("Say \"hi\" \\ then\nstop", messages.get("acs.quoted"));
		assertTrue(AcsApi.getJSResource(Locale.ENGLISH, "nobrand").contains("\"acs.follow\" : \"Follow\""));

		TaskActivity task = TaskActivity.of("proj19", "t1");
		task.setTitle(posted);
		// setTitle keeps the I18NString, and getString returns its key, not the localized text.
		assertEquals("acs.activity.posted", assertInstanceOf(I18NString.class, task.getTitle()).getString());
	}

	@Test
	void j21_signedInUserHelpers() throws Exception
	{
		assertEquals("1000", CommonIamUtil.getLoginZUID());
		assertEquals("standin-ticket", CommonIamUtil.getTicket());
		assertEquals("standin-service", CommonIamUtil.getServiceName());
		// The property stays cleared for the rest of the JVM run.
		System.clearProperty("iam.user");
		assertEquals("Unable to getLoginZUID", assertThrows(ACSException.class, CommonIamUtil::getLoginZUID).getMessage());
	}
}
