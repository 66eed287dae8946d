/*
 * Exercises device registration, notification lists, badges and custom pushes through
 * AcsApi.Notification. Device tests register devices built by phone and auth, then check counts
 * through getDevices. List tests send pushes, wait until the badge shows them, and use the tuuid
 * of a listed notification to flag, unflag and mark it read. Send calls return before the server
 * applies them, so checks first wait with StandIn.eventually or StandIn.await.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.internal.Device;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.AcsSecurityUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NotificationJobsTest extends ServerTest
{
	private static IAMClientOAuth auth(String zuid)
	{
		// Each zuid gets its own token text, while the notes service and acs.push scope are
		// shared.
		IAMClientOAuth auth = new IAMClientOAuth(zuid, "token-" + zuid);
		auth.setServiceName("notes");
		auth.setScope("acs.push");
		return auth;
	}

	/**
	 * The installation id is passed in so one id can carry several accounts, as addAccount needs.
	 */
	static IOS phone(String zuid, String insid) throws Exception
	{
		IOS phone = new IOS(auth(zuid));
		phone.setBundleIdentifier("com.example.notes");
		phone.setDeviceToken("apns-" + zuid);
		phone.setAPNSMode("sandbox");
		phone.setChannel("notes");
		phone.setInstallationID(insid);
		return phone;
	}

	private static int devices(String user) throws Exception
	{
		return AcsApi.Notification.getDevices(user).size();
	}

	private static Object badge(String user) throws Exception
	{
		return AcsApi.Notification.getBadgeCount(user, "notes", "web").get("badge");
	}

	private static List<Hashtable> list(Hashtable reply)
	{
		return (List<Hashtable>) reply.get("notifications");
	}

	@Test
	void j14_devicesAreRegisteredSharedAndRemoved() throws Exception
	{
		String insid = AcsApi.Notification.getInstallationID();
		IOS phone = phone("1003", insid);
		assertEquals("success", AcsApi.Notification.register("1003:dan", phone));
		Hashtable device = (Hashtable) AcsApi.Notification.getDevices("1003:dan").get(0);
		// The device stores the installation id as AcsSecurityUtil.decrypt of the value
		// getInstallationID returned.
		assertEquals(AcsSecurityUtil.decrypt(insid), device.get("insid"));
		// The auth's service name reaches the device record under _auth as iamservicename.
		assertEquals("notes", ((Hashtable) device.get("_auth")).get("iamservicename"));

		Windows pc = new Windows(auth("1004"));
		pc.setPackageName("notes.win");
		pc.setChannelURI("https://push/1004");
		pc.setChannel("notes");
		pc.setInstallationID(AcsApi.Notification.getInstallationID());
		// Registration also takes a table from user to device, or a raw table with insid and
		// oscode as for fay.
		assertEquals("success", AcsApi.Notification.register(new Hashtable<String, Device>(Map.of("1004:eve", pc))));
		assertEquals("success", AcsApi.Notification.register("1005:fay", new Hashtable(Map.of("insid", "legacy", "oscode", "AND"))));
		assertEquals(1, devices("1004:eve"));
		assertEquals(1, devices("1005:fay"));

		// addAccount puts gus on dan's phone by reusing its insid; removeAccount takes gus off and
		// unregister removes dan, so neither keeps a device.
		assertEquals("success", AcsApi.Notification.addAccount("1003:dan", phone, "1006:gus", phone("1006", insid)));
		assertEquals(1, devices("1006:gus"));
		assertEquals("success", AcsApi.Notification.removeAccount("1006:gus", phone("1006", insid)));
		assertEquals("success", AcsApi.Notification.unregister("1003:dan", phone));
		assertEquals(0, devices("1003:dan") + devices("1006:gus"));

		AcsApi.Notification.register("1003:dan", phone);
		assertEquals("success", AcsApi.Notification.removeDevice("1003:dan", insid));
		// Removing the same insid a second time answers "nodevice" rather than throwing.
		assertEquals("nodevice", AcsApi.Notification.removeDevice("1003:dan", insid));
	}

	@Test
	void j15_notificationListsBadgesAndMarks() throws Exception
	{
		String user = "1007:hal";
		// One single push plus a list of two make three, so the wait is for badge 3; an exception
		// while polling counts as not yet.
		AcsApi.Notification.sendCustomNotification(user, new UnsPush("one"), null, "web");
		AcsApi.Notification.sendCustomNotification(user, new ArrayList<UnsPush>(List.of(new UnsPush("two"), new UnsPush("three"))), null, "web");
		StandIn.eventually(() -> {
			try
			{
				return Integer.valueOf(3).equals(badge(user));
			}
			catch (Exception e)
			{
				return false;
			}
		});
		assertEquals(3, AcsApi.Notification.getCrossProductBadgeCount(user, "web").get("badge"));
		List<Hashtable> all = list(AcsApi.Notification.getList(user, "notes", 10, null, null, false, "web"));
		assertEquals(Set.of("one", "two", "three"), all.stream().map(n -> n.get("msg")).collect(Collectors.toSet()));

		// One map from the first notification's tuuid drives the flag, unflag and read calls that
		// follow.
		Hashtable<String, String> first = new Hashtable<String, String>(Map.of((String) all.get(0).get("tuuid"), "demo_x"));
		AcsApi.Notification.flagNotification(user, "notes", first, "web");
		// Flag and unflag both arrive as nfe.markntfn and differ only by isflag; the read mark
		// carries type READ.
		StandIn.await("nfe.markntfn", e -> "true".equals(e.getData("isflag")));
		assertEquals(1, list(AcsApi.Notification.getFlaggedList(user, "notes", 10, null, null, null, false, false, "web")).size());
		AcsApi.Notification.unflagNotification(user, "notes", first, "web");
		StandIn.await("nfe.markntfn", e -> "false".equals(e.getData("isflag")));
		assertEquals(0, list(AcsApi.Notification.getFlaggedList(user, "notes", 10, null, null, null, false, false, "web")).size());
		AcsApi.Notification.markNotificationAsRead(user, "notes", first, "web");
		StandIn.await("nfe.markntfn", e -> "READ".equals(e.getData("type")));
		// The read mark shows as the text "true" on the first listed notification.
		assertEquals("true", list(AcsApi.Notification.getList(user, "notes", 10, null, null, false, "web")).get(0).get("read"));

		// Reset answers with the new badge 0, and a fresh read agrees.
		assertEquals(0, AcsApi.Notification.resetBadgeCount(user, "notes", "web").get("badge"));
		assertEquals(0, badge(user));

		TaskActivity task = TaskActivity.of("proj15", "t1");
		// An auto-follower given with an UnsNotification puts that message in the user's mentioned
		// list once the activity is published.
		task.setAutoFollowers(user, new UnsNotification("you were named"), new UnsPush("named"));
		AcsApi.Activity.publish(task);
		StandIn.await("mfo.publishactivity", "demo_proj15_t1");
		List<Hashtable> mentioned = list(AcsApi.Notification.getMentionedList(user, "notes", 10, null, null, null, false, false, "web"));
		assertEquals(List.of("you were named"), mentioned.stream().map(n -> n.get("msg")).toList());
	}

	@Test
	void j16_customPushesCarryTheirPartsAndBadges() throws Exception
	{
		String user = "1008:ida";
		UnsPush push = new UnsPush("hello");
		// The inner IOS, Android and Windows classes write into this push, and their fields reach
		// the server under prefixed keys such as IOS.title, AND.addInfo and WIN.toastData.
		push.new IOS().setTitle("Hi");
		// setAdditionalInfo returns 1 here, and its table is sent as the JSON text {"id":"7"}.
		assertEquals(1, push.new Android().setAdditionalInfo(new Hashtable(Map.of("id", "7"))));
		push.new Windows().setToastData("toast");
		Hashtable cns = new Hashtable(Map.of("template", "t1"));
		// A given badge number is sent as text in badge with badgeincr left unset, and the cns
		// table arrives unchanged as cnsConfig.
		AcsApi.Notification.sendCustomNotification(user, 5, push, cns, "web");
		AcsEvent sent = StandIn.await("cns.sendcustomnotification", e -> "5".equals(e.getData("badge")));
		assertNull(sent.getData("badgeincr"));
		assertEquals(cns, sent.getData("cnsConfig"));
		// Pushes travel as a list of tables, the first holding this push's platform parts.
		Hashtable parts = (Hashtable) ((List) sent.getData("unsPushList")).get(0);
		assertEquals("Hi", parts.get("IOS.title"));
		assertEquals("{\"id\":\"7\"}", parts.get("AND.addInfo"));
		assertEquals(List.of("toast"), parts.get("WIN.toastData"));

		AcsApi.Notification.sendCustomNotification(user, 2, new ArrayList<UnsPush>(List.of(push)), null, "web");
		StandIn.await("cns.sendcustomnotification", e -> "2".equals(e.getData("badge")));
		// Reset goes out as the same cns operation with badge "0" and a resettime set.
		AcsApi.Notification.resetCustomNotification(user, null, "web");
		StandIn.await("cns.sendcustomnotification", e -> "0".equals(e.getData("badge")) && e.getData("resettime") != null);
		// sendAVNotification sends under the av. operation instead of cns.
		AcsApi.Notification.sendAVNotification(user, 1, new ArrayList<UnsPush>(List.of(push)), null, "web");
		StandIn.await("av.sendcustomnotification", e -> "1".equals(e.getData("badge")));

		TaskActivity task = TaskActivity.of("proj16", "t1");
		// setNotification attaches both to the activity, and they travel in the publish data as
		// unsNtfn and unsPush.
		task.setNotification(new UnsNotification("new task"), push);
		AcsApi.Activity.publish(task);
		Hashtable data = StandIn.data(StandIn.await("mfo.publishactivity", "demo_proj16_t1"));
		assertEquals("new task", ((Hashtable) data.get("unsNtfn")).get("msg"));
		assertEquals("hello", ((Hashtable) data.get("unsPush")).get("msg"));
	}
}
