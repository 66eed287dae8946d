/*
 * Exercises the activity and comment calls of AcsApi against the server: each test builds a
 * TaskActivity, calls AcsApi.Activity or AcsApi.Comment, and uses StandIn.await to block until the
 * matching operation shows up among the received events. It then reads the result back through
 * AcsApi.Activity.isExist or AcsApi.Internal.getComments. Keys are compared in text form, where
 * FDK("proj3", "t1") becomes "demo_proj3_t1", the scope and entity ids behind the product prefix.
 * The calls return before the server holds the event, so a test waits for the publish before any
 * call that needs the activity to exist.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.AcsEvent;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ActivityJobsTest extends ServerTest
{
	private static final String USER = "1000:alice";

	/**
	 * Publishes a task and waits for its mfo.publishactivity event, so that later reads, comments
	 * and deletes find the activity held.
	 */
	private static TaskActivity published(String scopeId, String entityId) throws Exception
	{
		TaskActivity task = TaskActivity.of(scopeId, entityId);
		AcsApi.Activity.publish(task);
		StandIn.await("mfo.publishactivity", task.getFDK().toString());
		return task;
	}

	/**
	 * The given field of each comment the server holds for the activity.
	 */
	private static List<Object> comments(TaskActivity task, String field) throws Exception
	{
		// The activity's own fdk text fills three arguments, with "vk" as the view key and a limit
		// of 10; only the "comments" list of the reply is used.
		String fdk = task.getFDK().toString();
		List<Hashtable> comments = (List<Hashtable>) AcsApi.Internal.getComments(fdk, "vk", fdk, fdk, null, 10, "web").get("comments");
		// Keeps the server's order, so callers compare against ordered List.of values.
		return comments.stream().map(c -> c.get(field)).toList();
	}

	@Test
	void j3_publishUpdateUpdateTitleAndShareSendTheActivity() throws Exception
	{
		// The task goes out with title "first" and is then changed to "second" before three more
		// calls, each of which must carry the current title, not the published one.
		TaskActivity task = TaskActivity.of("proj3", "t1");
		task.setTitle("first");
		AcsApi.Activity.publish(task);
		AcsEvent published = StandIn.await("mfo.publishactivity", "demo_proj3_t1");
		// A plain publish sends restoreOND as the text "false", and the event's routing key is the
		// activity's fdk.
		assertEquals("false", published.getHeader("restoreOND"));
		assertEquals("demo_proj3_t1", published.getRKey());
		assertEquals("first", StandIn.data(published).get("title"));

		task.setTitle("second");
		AcsApi.Activity.update(task);
		AcsApi.Activity.updateLATitle(task);
		AcsApi.Activity.share(task);
		// Each operation is awaited by name on the same key, and each event's data must hold the
		// updated title.
		for (String opr : new String[] { "mfo.updateactivity", "mfo.updatelatitle", "mfo.shareactivity" })
		{
			assertEquals("second", StandIn.data(StandIn.await(opr, "demo_proj3_t1")).get("title"));
		}
	}

	@Test
	void j4_isExistTellsHeldActivitiesFromOthers() throws Exception
	{
		TaskActivity task = published("proj4", "t1");
		// isExist answers in a table keyed by fdk text: the published t1 maps to TRUE and t2,
		// never published, to FALSE.
		Hashtable exist = AcsApi.Activity.isExist(task.getFDK(), new FDK("proj4", "t2"));
		assertEquals(Boolean.TRUE, exist.get("demo_proj4_t1"));
		assertEquals(Boolean.FALSE, exist.get("demo_proj4_t2"));
	}

	@Test
	void j5_restoreSendsTheActivityWithItsComments() throws Exception
	{
		TaskActivity task = TaskActivity.of("proj5", "t1");
		// The activity arrives through restore rather than publish, yet must then exist, and its
		// two comments come back in the order given, c1 then c2.
		AcsApi.Activity.restore(new RestorationObject(task, new TextComment(new FDK("proj5", "c1")), new TextComment(new FDK("proj5", "c2"))));
		StandIn.await("mfo.restoreactivity", e -> e.getRKey().equals("demo_proj5_t1"));
		assertEquals(Boolean.TRUE, AcsApi.Activity.isExist(task.getFDK()).get("demo_proj5_t1"));
		assertEquals(List.of("demo_proj5_c1", "demo_proj5_c2"), comments(task, "fdk"));
	}

	@Test
	void j6_followAndUnfollowAnActivity() throws Exception
	{
		TaskActivity task = TaskActivity.of("proj6", "t1");
		// Follow and both unfollow forms are issued before any wait; their events are then told
		// apart by their data.
		AcsApi.Activity.follow(task, "1001:bob");
		AcsApi.Activity.unfollow(task, "1001:bob", true);
		AcsApi.Activity.unfollow(task, new LRK("team1"), new LRK("team2"));
		assertEquals("1001:bob", StandIn.await("lfo.followactivity", "demo_proj6_t1").getData("user"));
		StandIn.await("lfo.unfollowactivity", e -> "1001:bob".equals(e.getData("user")) && "true".equals(e.getData("force")));
		// Unfollowing by LRKs joins the keys with commas, team1 and team2 giving
		// "demo_team1,demo_team2", and marks the event with isSR "true".
		StandIn.await("lfo.unfollowactivity", e -> "demo_team1,demo_team2".equals(e.getData("user")) && "true".equals(e.getData("isSR")));
	}

	@Test
	void j7_pollVotesAndStaticValuesAreCounted() throws Exception
	{
		TaskActivity task = TaskActivity.of("proj7", "t1");
		// addPoll adds a poll that is voted on and addStaticPoll one whose value is set directly;
		// the activity is published before either is used.
		task.addPoll(new Poll("lunch", "pizza", "salad"));
		task.addStaticPoll(new Poll("rating", "stars"));
		AcsApi.Activity.publish(task);
		StandIn.await("mfo.publishactivity", "demo_proj7_t1");
		AcsApi.Activity.castVote(task.getFDK(), "1001:bob", "lunch", "pizza");
		AcsApi.Activity.castVote(task.getFDK(), "1002:carol", "lunch", "pizza");
		AcsApi.Activity.setStaticPollValue(task.getFDK(), "rating", "stars", 42);
		StandIn.await("mfo.setstaticpollvalue", "demo_proj7_t1");
		// Both votes are mfo.voteactivity events, so the wait is on their count of 2, since a
		// single await could match the first vote alone.
		StandIn.eventually(() -> StandIn.server.received().stream().filter(e -> e.getOpr().equals("mfo.voteactivity")).count() == 2);

		Hashtable lunch = AcsApi.Internal.getPollStatus(task.getFDK(), "lunch", USER, "web");
		// Counts are read through Number so any numeric type in the reply compares as a long:
		// pizza got both votes, salad none, and the static option holds the 42 that was set.
		assertEquals(2L, ((Number) lunch.get("pizza")).longValue());
		assertEquals(0L, ((Number) lunch.get("salad")).longValue());
		assertEquals(42L, ((Number) AcsApi.Internal.getPollStatus(task.getFDK(), "rating", USER, "web").get("stars")).longValue());
	}

	@Test
	void j8_deleteOneActivityOrAList() throws Exception
	{
		TaskActivity one = published("proj8", "t1");
		TaskActivity two = published("proj8", "t2");
		TaskActivity three = published("proj8", "t3");
		AcsApi.Activity.delete(one.getFDK(), USER);
		// The list form sends one mfo.deleteactivity with both keys in fdkList, in list order.
		AcsApi.Activity.delete(List.of(two.getFDK(), three.getFDK()), USER);
		StandIn.await("mfo.deleteactivity", e -> List.of("demo_proj8_t2", "demo_proj8_t3").equals(e.getData("fdkList")));
		// Deletion is checked by polling until isExist shows TRUE for none of the three keys; an
		// exception while polling counts as not yet.
		StandIn.eventually(() -> {
			try
			{
				return !AcsApi.Activity.isExist(one.getFDK(), two.getFDK(), three.getFDK()).contains(Boolean.TRUE);
			}
			catch (Exception e)
			{
				return false;
			}
		});
	}

	@Test
	void j13_postUpdateVoteAndDeleteAComment() throws Exception
	{
		TaskActivity task = published("proj13", "t1");
		TextComment comment = new TextComment(new FDK("proj13", "c1"));
		comment.getData().put("contents", "first");
		// The post event is keyed by the activity, demo_proj13_t1, not by the comment.
		AcsApi.Comment.post(task, comment);
		StandIn.await("mfo.postcomment", "demo_proj13_t1");

		comment.getData().put("contents", "edited");
		AcsApi.Comment.update(task, comment);
		// Update carries the comment's key in cfdk; the comment changes in place, so only "edited"
		// is listed afterwards.
		StandIn.await("mfo.updatecomment", e -> "demo_proj13_c1".equals(e.getData("cfdk")));
		assertEquals(List.of("edited"), comments(task, "contents"));

		AcsApi.Comment.castVote(task.getFDK(), comment.getFDK(), "1001:bob", "agree", "yes");
		// A comment vote is keyed by the comment and carries the activity in afdk, the reverse of
		// the post.
		assertEquals("demo_proj13_t1", StandIn.await("mfo.votecomment", "demo_proj13_c1").getData("afdk"));
		AcsApi.Comment.delete(task.getFDK(), comment.getFDK(), USER);
		StandIn.await("mfo.deletecomment", e -> "demo_proj13_c1".equals(e.getData("cfdk")));
		// After the delete the server lists no comments for the task.
		assertEquals(List.of(), comments(task, "fdk"));
	}
}
