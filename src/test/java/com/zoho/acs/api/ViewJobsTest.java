package com.zoho.acs.api;

import com.adventnet.wms.common.WmsService;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.AcsSecurityUtil;
import com.zoho.acs.common.ProgressiveJSONInputStream;
import com.zoho.acs.common.exception.ACSException;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViewJobsTest extends ServerTest
{
	/**
	 * The user in zuid:name form; some ids below use only the name after the colon.
	 */
	private static final String BOB = "1001:bob";

	private static TaskActivity publishedOn(LRK lrk, String entityId, long time) throws Exception
	{
		TaskActivity task = TaskActivity.of(lrk.getScopeId(), entityId);
		task.setLRK(lrk);
		task.setTime(time);
		AcsApi.Activity.publish(task);
		// Waiting here keeps the view reads that follow from running before the server has the
		// activity.
		StandIn.await("mfo.publishactivity", task.getFDK().toString());
		return task;
	}

	private static List<Object> viewFdks(LRK lrk, String viewKey) throws Exception
	{
		// Reads at most 10 activities from the "web" source.
		return fdksOf(AcsApi.Internal.getView(lrk.toString(), viewKey, 10, "web"));
	}

	private static List<Object> fdksOf(Hashtable view)
	{
		return ((List<Hashtable>) view.get("activities")).stream().map(a -> a.get("fdk")).toList();
	}

	@Test
	void j9_serviceRuleUsersAreAddedAndRemoved() throws Exception
	{
		// The events are checked after all four calls, in any order, because await scans
		// everything received so far.
		AcsApi.ServiceRule.addUser(new LRK("team9"), BOB);
		AcsApi.ServiceRule.addUsers(List.of(new LRK("team9a"), new LRK("team9b")), "1001:bob,1002:carol");
		AcsApi.ServiceRule.removeUser(new LRK("team9"), BOB);
		AcsApi.ServiceRule.removeUser(List.of(new LRK("team9a")), "1002:carol");
		assertEquals(BOB, StandIn.await("lfo.addservicerule", "demo_team9").getData("users"));
		// An add for several LRKs carries them in fdkList and takes the first as its RKey; an add
		// for one LRK is found by its fdk instead.
		AcsEvent added = StandIn.await("lfo.addservicerule", e -> e.getData("fdkList") != null);
		assertEquals(List.of("demo_team9a", "demo_team9b"), added.getData("fdkList"));
		assertEquals("demo_team9a", added.getRKey());
		StandIn.await("lfo.removeservicerule", "demo_team9");
		StandIn.await("lfo.removeservicerule", e -> List.of("demo_team9a").equals(e.getData("fdkList")));
	}

	@Test
	void j10_viewsAreSubscribedUnsubscribedAndPopulated() throws Exception
	{
		LRK lrk = new LRK("team10");
		// The number given here is sent as the config value "3".
		ViewConfiguration conf = new ViewConfiguration(3);
		ViewFilter byType = new ViewFilter();
		byType.matchActivityType("task");
		conf.addSubview("TYPE", byType);
		ViewFilter custom = new ViewFilter("all");
		// Custom filter properties are sent with an "ap_" prefix, so prio becomes ap_prio under
		// csvfilter.filter.
		custom.matchAdditionalProperty("prio", "high");
		conf.setCustomViewFilter(custom);

		AcsApi.DefaultServiceView.subscribe(lrk, BOB, conf);
		AcsApi.SharedView.subscribe(lrk, conf);
		AcsApi.ServiceView.subscribe(lrk, BOB, conf);
		AcsApi.CustomView.subscribe(lrk, BOB, new Hashtable(java.util.Map.of("v1", "inbox")), conf);
		AcsApi.CrossProductView.subscribe(new WmsService("crm"), BOB);
		// Each of the four view types subscribed with this configuration must carry the same
		// config and filters.
		for (String type : new String[] { "DSV", "SHV", "SRV", "CSV" })
		{
			AcsEvent sub = StandIn.await("lfo.subserviceview", e -> type.equals(e.getData("viewtype")));
			Hashtable props = (Hashtable) sub.getData("configprops");
			assertEquals("3", sub.getData("config"));
			assertEquals("task", ((Hashtable) ((Hashtable) props.get("sbvfilter")).get("TYPE")).get("type"));
			assertEquals("high", ((Hashtable) ((Hashtable) props.get("csvfilter")).get("filter")).get("ap_prio"));
		}
		// The cross-product view sends the service name as subscribedBy.
		assertEquals("crm", StandIn.await("lfo.subserviceview", e -> "CPV".equals(e.getData("viewtype"))).getData("subscribedBy"));

		AcsApi.DefaultServiceView.unsubscribe(lrk, BOB);
		AcsApi.SharedView.unsubscribe(lrk);
		AcsApi.ServiceView.unsubscribe(lrk, BOB);
		AcsApi.CustomView.unsubscribe(lrk, BOB);
		AcsApi.CrossProductView.unsubscribe(new WmsService("crm"), BOB);
		for (String type : new String[] { "DSV", "SHV", "SRV", "CSV", "CPV" })
		{
			StandIn.await("lfo.unsubserviceview", e -> type.equals(e.getData("viewtype")));
		}

		FDK a = new FDK("team10", "a");
		// The repeated FDK a is dropped: populate returns 2 and actList keeps the distinct FDKs in
		// first-seen order.
		assertEquals(2, AcsApi.ServiceView.populate(lrk, BOB, new ArrayList<FDK>(List.of(a, new FDK("team10", "b"), a))));
		assertEquals(List.of("demo_team10_a", "demo_team10_b"), StandIn.await("pengine.populatesrv", e -> true).getData("actList"));
	}

	@Test
	void j11_viewKeysNameTheirViewAndIdsTheirType() throws Exception
	{
		LRK lrk = new LRK("team11");
		TaskActivity task = publishedOn(lrk, "t1", 1000);
		List<Object> held = List.of(task.getFDK().toString());
		// Every kind of view key for team11 reads back the one published task; a view key for
		// another LRK reads back nothing.
		assertEquals(held, viewFdks(lrk, AcsApi.DefaultServiceView.getViewKey(lrk, BOB)));
		assertEquals(held, viewFdks(lrk, AcsApi.SharedView.getViewKey(lrk, BOB)));
		assertEquals(held, viewFdks(lrk, AcsApi.ServiceView.getViewKey(lrk, BOB)));
		assertEquals(held, viewFdks(lrk, AcsApi.CustomView.getViewKey(lrk, BOB)));
		assertEquals(held, viewFdks(lrk, AcsApi.ServiceView.getViewKeyOnActivityType(lrk, BOB, "task")));
		assertEquals(List.of(), viewFdks(lrk, AcsApi.DefaultServiceView.getViewKey(new LRK("team11x"), BOB)));

		// For DSV and SHV the TYPE subview key equals the activity-type key; for CSV the plain
		// view key differs from the subview key.
		assertEquals(AcsApi.DefaultServiceView.getSubviewKey(lrk, BOB, "TYPE", "task"), AcsApi.DefaultServiceView.getViewKeyOnActivityType(lrk, BOB, "task"));
		assertEquals(AcsApi.SharedView.getSubviewKey(lrk, BOB, "TYPE", "task"), AcsApi.SharedView.getViewKeyOnActivityType(lrk, BOB, "task"));
		assertNotEquals(AcsApi.CustomView.getViewKey(lrk, BOB), AcsApi.CustomView.getSubviewKey(lrk, BOB, "TYPE", "task"));
		assertEquals("DSV-demo_team11", AcsApi.DefaultServiceView.getViewId(lrk, BOB));
		assertEquals("SHV-demo_team11", AcsApi.SharedView.getViewId(lrk, BOB));
		// A user given as "1001:bob" puts ":bob" after the view type; a bare "1001" adds nothing
		// there.
		assertEquals("SRV:bob-demo_team11", AcsApi.ServiceView.getViewId(lrk, BOB));
		assertEquals("SRV-demo_team11", AcsApi.ServiceView.getViewId(lrk, "1001"));

		WmsService crm = new WmsService("crm");
		// Decrypted, the CPV keys read zuid$CPV- followed by demo_crm for subscribedBy and
		// crm_demo for subscribedTo.
		assertEquals("1001$CPV-demo_crm", AcsSecurityUtil.decrypt(AcsApi.CrossProductView.getViewKeySubscribedBy(crm, BOB)));
		assertEquals("1001$CPV-crm_demo", AcsSecurityUtil.decrypt(AcsApi.CrossProductView.getViewKeySubscribedTo(crm, BOB)));
	}

	@Test
	void j12_usersFollowUsersAndSetPropertyFilters() throws Exception
	{
		LRK lrk = new LRK("team12");
		AcsApi.User.follow("1002:carol", lrk, BOB);
		AcsApi.User.follow("1002:carol", List.of(new LRK("team12a"), new LRK("team12b")), BOB);
		AcsApi.User.unfollow("1002:carol", lrk, BOB);
		PropertyFilter filter = new PropertyFilter("task");
		filter.matchAdditionalProperty("prio", "high");
		AcsApi.User.addAdditionalPropertyFilter(BOB, lrk, filter);
		AcsApi.User.removeAdditionalPropertyFilter(BOB, lrk, "task");
		AcsApi.User.removeAllAdditionalPropertyFilter(BOB, lrk);

		assertEquals(BOB, StandIn.await("lfo.followuser", "demo_team12").getData("follower"));
		// A follow for a list of LRKs is found by its comma-joined keys
		// "demo_team12a,demo_team12b".
		assertEquals("1002:carol", StandIn.await("lfo.followuser", "demo_team12a,demo_team12b").getData("tobefollowed"));
		assertEquals(BOB, StandIn.await("lfo.unfollowuser", "demo_team12").getData("unfollower"));
		// The first entry of aptFilterList holds the type and the prefixed property ap_prio.
		Hashtable sent = (Hashtable) ((List) StandIn.await("lfo.addaptfilter", e -> true).getData("aptFilterList")).get(0);
		assertEquals("task", sent.get("type"));
		assertEquals("high", sent.get("ap_prio"));
		// Removing by type sends actTypeList "task"; removing all sends removeAll "true".
		StandIn.await("lfo.removeaptfilter", e -> "task".equals(e.getData("actTypeList")));
		StandIn.await("lfo.removeaptfilter", e -> "true".equals(e.getData("removeAll")));
	}

	@Test
	void j17_viewsPagesTimelinesCommentsAndStreamsAreReadBack() throws Exception
	{
		LRK lrk = new LRK("team17");
		List<String> fdks = new ArrayList<String>();
		// Inserting at the front keeps the list newest first: times 1000 to 4000 give [t4, t3, t2,
		// t1].
		for (int i = 1; i <= 4; i++)
		{
			fdks.add(0, publishedOn(lrk, "t" + i, i * 1000).getFDK().toString());
		}
		String rkey = lrk.toString();
		String viewKey = AcsApi.DefaultServiceView.getViewKey(lrk, BOB);

		// A page of 2 gives t4 and t3 plus a "more" token; getMore with that token gives t2 and t1
		// and no further token.
		Hashtable first = AcsApi.Internal.getView(rkey, viewKey, 2, "web");
		assertEquals(fdks.subList(0, 2), fdksOf(first));
		Hashtable next = AcsApi.Internal.getMore(rkey, viewKey, (String) first.get("more"), 2, "web");
		assertEquals(fdks.subList(2, 4), fdksOf(next));
		assertEquals(null, next.get("more"));
		// Between 1000 and 4000 only t3 and t2 are returned, so both bounds are left out.
		assertEquals(fdks.subList(1, 3), fdksOf(AcsApi.Internal.timeline(rkey, viewKey, "1000", "4000", 10, "web")));
		// From 1000, autoCorrect returns t4, t3 and t2, the three activities newer than that time.
		assertEquals(fdks.subList(0, 3), fdksOf(AcsApi.Internal.autoCorrect(rkey, viewKey, "1000", 10, "web")));
		// The stream from 3000 yields two lines, and the second one holds t1, the oldest task.
		try (ProgressiveJSONInputStream stream = AcsApi.Internal.getMoreStream(rkey, viewKey, "3000", 10, "web"))
		{
			List<String> lines = new BufferedReader(new InputStreamReader(stream)).lines().toList();
			assertEquals(2, lines.size());
			assertTrue(lines.get(1).contains(fdks.get(3)));
		}

		// Built with the same FDK as the published t4, so the comments attach to that activity.
		TaskActivity task = TaskActivity.of(lrk.getScopeId(), "t4");
		for (String id : List.of("c1", "c2", "c3"))
		{
			TextComment comment = new TextComment(new FDK(lrk.getScopeId(), id));
			AcsApi.Comment.post(task, comment);
			String cfdk = comment.getFDK().toString();
			// The comment's fdk sits inside the event's "data" table, so it is read through
			// StandIn.data.
			StandIn.await("mfo.postcomment", e -> cfdk.equals(StandIn.data(e).get("fdk")));
		}
		// Asking for comments after demo_team17_c1 returns c2 and c3 in the order they were
		// posted.
		Hashtable after = AcsApi.Internal.getComments(fdks.get(0), viewKey, fdks.get(0), fdks.get(0), "demo_team17_c1", 10, "web");
		assertEquals(List.of("demo_team17_c2", "demo_team17_c3"), ((List<Hashtable>) after.get("comments")).stream().map(c -> c.get("fdk")).toList());

		assertEquals("task", AcsApi.Internal.getActivity(fdks.get(3), "web").get("type"));
		// An empty view key is refused with "View Key empty".
		assertEquals("View Key empty", assertThrows(ACSException.class, () -> AcsApi.Internal.getView(rkey, "", 10, "web")).getMessage());
	}
}
