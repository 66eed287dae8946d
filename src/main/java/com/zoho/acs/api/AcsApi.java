package com.zoho.acs.api;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.acs.api.internal.Device;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.AcsSecurityUtil;
import com.zoho.acs.common.AcsUtil;
import com.zoho.acs.common.ProgressiveJSONInputStream;
import com.zoho.acs.common.exception.ACSException;
import com.zoho.pns.api.PnsEventDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * AcsApi provides the acs toolkit APIs
 */
public class AcsApi {
	static {
		// Touch the distribution manager as soon as the class is loaded
		DistributionManager.getClusterVersion();
	}

	public static void initialize() {
		//No Operation -- calling this loads the class and so runs the static block
	}

	/**
	 * This class provides all the static methods related to Activities
	 * <P>
	 * Eg.
	 * <ul>
	 * <li>Publish activity -- @link{publish()}
	 * <li>Share activity -- @link{share()}
	 * <li>Update activity -- @link{update()}
	 * <li>Invoke activity action -- @link{com.zoho.acs.api.AcsApi.Internal#invokeAction()}
	 * <ul/>
	 *
	 */
	public static class Activity {
		/**
		 * Publish activity <br>
		 * This method will dispatch an event to MFO which in turn will handle the activity publishing
		 *
		 * @param activity The object of a subclass of AbstractActivity
		 * @throws ACSException
		 */
		public static void publish(AbstractActivity activity) throws ACSException {
			// The one-argument form always publishes with restoreOnDemand false.
			publish(activity, false);
		}

		/**
		 * Publish activity<br>
		 * This method will dispatch an event to MFO which in turn will handle the activity publishing
		 *
		 * @param activity The object of a subclass of AbstractActivity
		 * @param restoreOnDemand sent along with the event as the restore-on-demand flag
		 * @throws ACSException
		 */
		public static void publish(AbstractActivity activity, boolean restoreOnDemand) throws ACSException {
			// validate() runs first, so an invalid activity throws ACSException before any event
			// is built or dispatched.
			activity.validate();
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.publishactivity");
			event.putHeader("prd", ConfManager.getPrd());
			// tuuid and clock are generated fresh on every call, so publishing the same activity
			// twice sends different values. evctime is this host's wall-clock time in
			// milliseconds.
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			// restoreOnDemand travels as the string "true" or "false".
			event.putHeader("restoreOND", "" + restoreOnDemand);
			event.putData("data", activity.getData());
			// Routing by the activity FDK keeps publish, update, share, follow and comment events
			// for one activity on the same key.
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Update Activity <br>
		 * This method will dispatch an event to MFO which in turn will handle the activity update
		 *
		 * @param activity The object of a subclass of AbstractActivity
		 * @throws ACSException
		 */
		public static void update(AbstractActivity activity) throws ACSException {
			activity.validate();
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.updateactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			event.putData("data", activity.getData());
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Update LoggerActivity Title <br>
		 * This method will update only the title of the passed LoggerActivity
		 *
		 * @param activity The object of a LoggerActivity
		 * @throws ACSException
		 */
		public static void updateLATitle(AbstractActivity activity) throws ACSException {
			activity.validate();
			AcsEvent event = new AcsEvent();
			// This sends the same full activity data as update(); only the operation name differs.
			event.setOpr("mfo.updatelatitle");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			event.putData("data", activity.getData());
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Share an activity <br>
		 * This method will dispatch an event to MFO which in turn will handle the activity sharing
		 *
		 * @param activity Object of subclass of AbstractActivity
		 * @throws ACSException
		 */
		public static void share(AbstractActivity activity) throws ACSException {
			activity.validate();
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.shareactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			event.putData("data", activity.getData());
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Check whether the given activities exist<br>
		 * The request is routed using the first of the given FDKs.
		 *
		 * @param fdks array of FDKs
		 * @return response hashtable
		 * @throws ACSException
		 */
		public static Hashtable isExist(FDK... fdks) throws ACSException {
			ArrayList<String> fdkList = new ArrayList<String>();
			for (FDK fdk : fdks) {
				fdkList.add(fdk.toString());
			}
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("actfdklist", fdkList);
			// At least one FDK must be passed. The first FDK is the routing key, and get(0) throws
			// IndexOutOfBoundsException on an empty call. Every FDK is sent in the list, but all
			// of them are routed with the first one.
			return (Hashtable) AcsEventDispatcher.doPost(fdkList.get(0), "checkactivity", "actInfo", info);
		}

		/**
		 * This method is used to restore existing user activities.<br>
		 * Each RestorationObject is validated along with its comments and all of them are sent in a single restore event.
		 *
		 * @param rolist list of RestoreObject
		 * @throws ACSException any exceptions.
		 */
		public static void restore(RestorationObject... rolist) throws ACSException {
			ArrayList rlist = new ArrayList();
			String rfdk = null;
			System.out.println("GS --> AcsApi.restore rolist size = " + rolist.length);
			for (RestorationObject ro : rolist) {
				// Each restoration entry gets its own tuuid and clock, generated in argument order
				// before the list is reversed.
				Hashtable ractivity = ro.getData();
				ractivity.put("tuuid", AcsUtil.Cassandra.getTimeUUID());
				ractivity.put("clock", AcsUtil.Cassandra.getTimeStamp());
				AbstractActivity act = (AbstractActivity) ractivity.get("activity");
				act.validate();
				String fdk = act.getFDK().toString();
				// Only the first restoration object's FDK is kept. It routes the whole batch and
				// is the key cleared from the restore map at the end, so every object in one call
				// travels under that one routing key.
				if (rfdk == null) {
					rfdk = fdk;
				}
				// This replaces the AbstractActivity in the map with its data hashtable.
				// validate() and getFDK() must run before this line, because afterwards the
				// "activity" entry is no longer an AbstractActivity and the cast above would fail
				// on a second pass.
				ractivity.put("activity", act.getData());
				System.out.println("GS --> AcsApi.restore ro activity fdk = " + fdk);
				ArrayList<AbstractComment> rcomments = (ArrayList<AbstractComment>) ractivity.get("comments");
				if (rcomments != null && rcomments.size() > 0) {
					System.out.println("GS --> AcsApi.restore rcomments size=" + rcomments.size());
					ArrayList<Hashtable> rclist = new ArrayList<Hashtable>();
					int i = 0;
					for (AbstractComment comment : rcomments) {
						i++;
						// The counter i is 1-based and counts the null entry too, so a null third
						// comment reports [3]. One null comment aborts the whole restore before
						// anything is dispatched.
						if (comment == null) {
							System.out.println("GS --> AcsApi.restore comment is NULL while iterating [" + i + "]");
							throw new ACSException("Restore Activity Comment is null [" + i + "] activity=" + fdk);
						}
						System.out.println("GS --> AcsApi.restore processing comment [" + i + "] = " + comment.getFDK());
						// The comment is checked on its own first and then against its parent
						// activity, in the same order Comment.post uses.
						comment.validate();
						comment.validate(act);
						Hashtable rcomment = new Hashtable();
						rcomment.put("comment", comment.getData());
						rcomment.put("tuuid", AcsUtil.Cassandra.getTimeUUID());
						rcomment.put("clock", AcsUtil.Cassandra.getTimeStamp());
						rclist.add(rcomment);
					}
					// The AbstractComment list is swapped for a list of hashtables. Each one
					// carries the comment data plus its own tuuid and clock, in the same order as
					// the comments were given.
					ractivity.put("comments", rclist);
					System.out.println("GS --> AcsApi.restore total comments processed =" + rclist.size() + " count=" + i);
				} else {
					System.out.println("GS --> AcsApi.restore rcomments empty");
				}
				rlist.add(ractivity);
			}
			// The batch reaches the server in the opposite order from the arguments. rfdk still
			// holds the FDK of the first argument, which after this reverse is the last entry of
			// rlist.
			Collections.reverse(rlist);
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.restoreactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putData("rlist", rlist);
			event.setRKey(rfdk);
			AcsEventDispatcher.dispatch(event);
			// This runs only after dispatch returns. A validation failure above throws first and
			// leaves the restore map entry for rfdk untouched.
			AcsActionManager.removeFromRestoreMap(rfdk);
		}

		/**
		 * To follow the given activity
		 *
		 * @param activity Activity to be followed
		 * @param user     user who follows the activity
		 * @throws ACSException implementation specific exception occur during the process
		 */
		public static void follow(AbstractActivity activity, String user) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.followactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			// Unlike publish, follow runs no validate() and sends no tuuid. The FDK is both the
			// data and the routing key.
			event.putData("fdk", activity.getFDK().toString());
			event.putData("type", activity.getType());
			event.putData("user", user);
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Methods to unfollow the given activity
		 *
		 * @param activity Activity whose FDK has to be unfollowed
		 * @throws ACSException exceptions occur while processing the unfollow operation
		 * @see #unfollow(AbstractActivity, String, boolean)
		 */
		public static void unfollow(AbstractActivity activity, String user) throws ACSException {
			// The two-argument form never forces.
			unfollow(activity, user, false);
		}

		/**
		 * This method unfollow the given activity.
		 *
		 * @param activity Activity whose FDK must be unfollowed
		 * @param user     user who unfollows the activity
		 * @param force    Flag to force unfollow the activity
		 * @throws ACSException implementation specific exception occurs during processing
		 */
		public static void unfollow(AbstractActivity activity, String user, boolean force) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unfollowactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("fdk", activity.getFDK().toString());
			event.putData("type", activity.getType());
			event.putData("user", user);
			// force travels as the string "true" or "false".
			event.putData("force", "" + force);
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Unfollow the activity for the provided list of LRKs
		 *
		 * @param activity Activity to unfollow
		 * @param lrks     service rule list
		 * @throws ACSException exceptions occur while processing the unfollow operation
		 */
		public static void unfollow(AbstractActivity activity, LRK... lrks) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unfollowactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("fdk", activity.getFDK().toString());
			event.putData("type", activity.getType());
			// The LRK list is sent as CSV in the "user" field. isSR is set to "true" only in this
			// overload.
			event.putData("user", AcsUtil.getCSV(Arrays.asList(lrks)));
			event.putData("isSR", "true");
			event.setRKey(activity.getFDK().toString()); //FDK of activity
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Cast vote for an activity action poll
		 *
		 * @param fdk      FDK key of the activity
		 * @param user     user casting the vote on an activity
		 * @param pollName Name of the poll
		 * @param option   name of the option voted for
		 * @throws ACSException
		 */
		public static void castVote(FDK fdk, String user, String pollName, String option) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.voteactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putData("fdk", fdk.toString());
			event.putData("pollname", pollName);
			event.putData("user", user);
			event.putData("option", option);
			// Routed by the activity FDK, like the other activity operations.
			event.setRKey(fdk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Set a static value for an option of an activity action poll
		 *
		 * @param fdk      FDK key of the activity
		 * @param pollName Name of the poll
		 * @param option   name of the option which has to be set to new static value
		 * @param value    value which should be set
		 * @throws ACSException
		 */
		public static void setStaticPollValue(FDK fdk, String pollName, String option, long value) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.setstaticpollvalue");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putData("fdk", fdk.toString());
			event.putData("pollname", pollName);
			event.putData("option", option);
			// The value is sent as its decimal string, so 42 becomes "42".
			event.putData("value", "" + value);
			event.setRKey(fdk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Delete the activity
		 *
		 * @param fdk  FDK key of the activity to be deleted
		 * @param user user who initiated deletion
		 * @throws ACSException
		 */
		public static void delete(FDK fdk, String user) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.deleteactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putData("fdk", fdk.toString());
			event.putData("by", user);
			event.setRKey(fdk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Delete multiple activities (1 to 25 at a time)
		 *
		 * @param fdkList list of fdk
		 * @param user    user who triggered the delete action
		 * @throws ACSException
		 */
		public static void delete(List<FDK> fdkList, String user) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.deleteactivity");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			// The header fields are set before this check, but nothing is dispatched when it
			// fails. Accepted sizes are 1 through 25 inclusive.
			if (fdkList == null || fdkList.size() == 0 || fdkList.size() > 25) {
				throw new ACSException("fdkList cannot be null/empty or size cannot be more than 25");
			}
			List<String> fdks = new ArrayList<String>();
			for (FDK fdk : fdkList) {
				fdks.add(fdk.toString());
			}
			event.putData("fdkList", fdks);
			event.putData("by", user);
			// The whole batch goes out as one event routed by the first FDK in the list.
			event.setRKey(fdkList.get(0).toString());
			AcsEventDispatcher.dispatch(event);
		}
	}

	/**
	 * This class manages adding/removing users to/from service rule lrks
	 * <P>
	 * Eg.
	 * <ul>
	 * <li>Add users to the given service keys -- @link{addUsers()}
	 * <li>Remove users from the given service keys -- @link{removeUser()}
	 * <ul/>
	 */
	public static class ServiceRule {
		/**
		 * Add user access for the given service key
		 *
		 * @param lrk   RBAC Service Key
		 * @param users CSV of Users
		 */
		public static void addUser(LRK lrk, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.addservicerule");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.setRKey(lrk.toString()); //Service Key
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Add users for the given service keys list<br>
		 * At most 50 service keys and 100 users are accepted
		 *
		 * @param lrkList RBAC Service Keys
		 * @param users   CSV of Users
		 * @throws ACSException when the list or the users are empty or too large
		 */
		public static void addUsers(List<LRK> lrkList, String users) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.addservicerule");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			// Accepts 1 through 50 service keys inclusive. removeUser(List, String) allows only
			// 25.
			if (lrkList == null || lrkList.size() == 0 || lrkList.size() > 50) {
				throw new ACSException("LRKs list cannot be null/empty or list size cannot be more than 25");
			}
			// Users are counted by splitting on commas, so "a,b,c" counts as 3. String.split drops
			// trailing empty entries, so "a,b," counts as 2. Up to 100 users are accepted.
			if (users == null || users.equals("") || users.split(",").length > 100) {
				throw new ACSException("users cannot be null/empty or users size cannot be more than 100");
			}
			ArrayList<String> lrks = new ArrayList<String>();
			for (LRK lrk : lrkList) {
				lrks.add(lrk.toString());
			}
			event.putData("fdkList", lrks);
			event.putData("users", users);
			event.setRKey(lrks.get(0)); //one lrk will be picked and this will be used for shard
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Remove user access for the given service key
		 *
		 * @param lrk   RBAC Service Key
		 * @param users CSV of users
		 */
		public static void removeUser(LRK lrk, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.removeservicerule");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Remove user access for the given service keys<br>
		 * At most 25 service keys and 100 users are accepted
		 *
		 * @param lrkList RBAC Service Keys
		 * @param users   CSV of users
		 * @throws ACSException when the list or the users are empty or too large
		 */
		public static void removeUser(List<LRK> lrkList, String users) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.removeservicerule");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			// Accepts 1 through 25 service keys inclusive, half the limit addUsers allows.
			if (lrkList == null || lrkList.size() == 0 || lrkList.size() > 25) {
				throw new ACSException("lrks list cannot be null/empty or list size cannot be more than 25");
			}
			// Users are counted the same way as in addUsers: comma-separated entries, trailing
			// empty ones dropped, at most 100.
			if (users == null || users.equals("") || users.split(",").length > 100) {
				throw new ACSException("users cannot be null/empty or users size cannot be more than 100");
			}
			ArrayList<String> lrks = new ArrayList<String>();
			for (LRK lrk : lrkList) {
				lrks.add(lrk.toString());
			}
			event.putData("fdkList", lrks);
			event.putData("users", users);
			event.setRKey(lrks.get(0)); //one lrk will be picked and this will be used for shard
			AcsEventDispatcher.dispatch(event);
		}
	}

	/**
	 * The Default Service view (DSV) of a service key
	 * <P>
	 * eg. @link{subscribe()} @link{unsubscribe()}
	 */
	public static class DefaultServiceView {
		/**
		 * Add the given list of Users to DefaultServiceView subscribed list
		 *
		 * @param lrk          Service Key
		 * @param users        List of User in CSV to subscribe to DSV
		 * @param viewConfForm ViewConfiguration object
		 */
		public static void subscribe(LRK lrk, String users, ViewConfiguration viewConfForm) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.subserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			// The config is sent as its string form through "" + concatenation, so a null config
			// is sent as "null".
			event.putData("config", "" + viewConfForm.getConfig());
			event.putData("configprops", viewConfForm.getProps());
			event.putData("viewtype", "DSV");
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Remove the unsubscribing list of users from the DefaultServiceView subscribed list
		 *
		 * @param lrk   Service Key
		 * @param users List of users in CSV to unsubscribe from the DSV-serviceKey
		 */
		public static void unsubscribe(LRK lrk, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unsubserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.putData("viewtype", "DSV");
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Build the encrypted DSV view key for the given user and service key
		 *
		 * @param lrk RBAC Service Key
		 * @param user ACS user format (ZUID:user)
		 * @return DSV View Key
		 * @throws ACSException
		 */
		public static String getViewKey(LRK lrk, String user) throws ACSException {
			// Only the text before the first colon goes into the key, so "123:john" and "123:mary"
			// get the same DSV view key. The plaintext is "123$DSV-" followed by the lrk.
			String zuid = user.split(":")[0];
			return AcsSecurityUtil.encrypt(zuid + "$" + "DSV" + "-" + lrk);
		}

		/**
		 * Build the View Id for the DSV View type
		 *
		 * @param lrk service key
		 * @param user ACS user format (ZUID:user)
		 * @return View Id (ViewType-LRK)
		 * @throws ACSException
		 */
		public static String getViewId(LRK lrk, String user) throws ACSException {
			// The id carries no user part, so every user gets the same DSV id for a given lrk.
			String zuid = user.split(":")[0];
			return ("DSV-" + lrk);
		}

		/**
		 * Get the DSV subview key for the specified activity type for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param activityType Activity type
		 * @return Encrypted View Key for the given activity type in this view
		 * @throws ACSException
		 */
		public static String getViewKeyOnActivityType(LRK lrk, String user, String activityType) throws ACSException {
			return getSubviewKey(lrk, user, "TYPE", activityType);
		}

		/**
		 * Get the DSV subview key for the specified config type and value for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param subviewType  ViewConfig type - like TYPE
		 * @param subviewValue ViewConfig value - identifies the subview
		 * @return Encrypted View Key for the given config subview
		 * @throws ACSException
		 */
		public static String getSubviewKey(LRK lrk, String user, String subviewType, String subviewValue) throws ACSException {
			String zuid = user.split(":")[0];
			// For user "123:john", type "TYPE" and value "task", the plaintext is "123$DSV-", then
			// the lrk, then "/TYPE/task".
			return AcsSecurityUtil.encrypt(zuid + "$" + "DSV" + "-" + lrk + "/" + subviewType + "/" + subviewValue);
		}
	}

	/**
	 * The SharedView (SHV) subscribed by service rule lrks
	 * <P>
	 * eg. @link{subscribe()} @link{unsubscribe()}
	 */
	public static class SharedView {
		/**
		 * Subscribe the given Service Rule lrk to the SharedView
		 *
		 * @param serviceRuleLrk RBAC Service Rule Key
		 * @param viewConfForm   ViewConfiguration object
		 */
		public static void subscribe(LRK serviceRuleLrk, ViewConfiguration viewConfForm) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.subserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", serviceRuleLrk.toString());
			event.putData("config", "" + viewConfForm.getConfig());
			event.putData("configprops", viewConfForm.getProps());
			event.putData("viewtype", "SHV");
			event.setRKey(serviceRuleLrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Unsubscribe the servicerule lrk from the SharedView
		 *
		 * @param serviceRuleLrk RBAC Service Rule Key
		 */
		public static void unsubscribe(LRK serviceRuleLrk) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unsubserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", serviceRuleLrk.toString());
			event.putData("viewtype", "SHV");
			event.setRKey(serviceRuleLrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Build the encrypted SHV view key for the given user and service rule key
		 *
		 * @param lrk  RBAC Service Rule Key
		 * @param user ACS user key (ZUID:user)
		 * @return SHV View Key
		 * @throws ACSException
		 */
		public static String getViewKey(LRK lrk, String user) throws ACSException {
			String zuid = user.split(":")[0];
			// Same shape as the DSV key but tagged "SHV": only the zuid before the colon is used,
			// so "123:john" gives "123$SHV-" plus the lrk.
			return AcsSecurityUtil.encrypt(zuid + "$" + "SHV" + "-" + lrk);
		}

		/**
		 * Build the View Id for the SHV View type
		 *
		 * @param lrk service key
		 * @param user ACS user format (ZUID:user)
		 * @return View Id (ViewType-LRK)
		 * @throws ACSException
		 */
		public static String getViewId(LRK lrk, String user) throws ACSException {
			// The id carries no user part, so all users share the SHV id of an lrk.
			String zuid = user.split(":")[0];
			return ("SHV-" + lrk);
		}

		/**
		 * Get the SHV subview key for the specified activity type for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param activityType Activity type
		 * @return Encrypted View Key for the given activity type in this view
		 * @throws ACSException
		 */
		public static String getViewKeyOnActivityType(LRK lrk, String user, String activityType) throws ACSException {
			return getSubviewKey(lrk, user, "TYPE", activityType);
		}

		/**
		 * Get the SHV subview key for the specified config type and value for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param subviewType  ViewConfig type - like TYPE
		 * @param subviewValue ViewConfig value - identifies the subview
		 * @return Encrypted View Key for the given config subview
		 * @throws ACSException
		 */
		public static String getSubviewKey(LRK lrk, String user, String subviewType, String subviewValue) throws ACSException {
			String zuid = user.split(":")[0];
			return AcsSecurityUtil.encrypt(zuid + "$" + "SHV" + "-" + lrk + "/" + subviewType + "/" + subviewValue);
		}
	}

	/**
	 * The CrossProductView (CPV) between the current product and another product
	 * <P>
	 * eg. @link{subscribe()} @link{unsubscribe()}
	 */
	public static class CrossProductView {
		/**
		 * Subscribe the given users to the cross product view of the given product
		 *
		 * @param subscribedByPrd WmsService object of subscribing product
		 * @param users           List of users in CSV format
		 */
		public static void subscribe(WmsService subscribedByPrd, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.subserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("subscribedBy", subscribedByPrd.getPrd());
			event.putData("users", users);
			event.putData("viewtype", "CPV");
			// Routed by the other product's name rather than by a user or an lrk.
			event.setRKey(subscribedByPrd.getPrd());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Unsubscribe the given users from the cross product view of the given product
		 *
		 * @param unSubscribedByPrd WmsService object of unsubscribing product
		 * @param users             List of users in CSV format
		 */
		public static void unsubscribe(WmsService unSubscribedByPrd, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unsubserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("unsubscribedBy", unSubscribedByPrd.getPrd());
			event.putData("users", users);
			event.putData("viewtype", "CPV");
			// Routed by the unsubscribing product's name, mirroring subscribe.
			event.setRKey(unSubscribedByPrd.getPrd());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Build CPV view key for the given subscribing product and user
		 *
		 * @param subscribingPrd subscribing Product's WmsService instance
		 * @param user ACS user format (ZUID:user)
		 * @return CPV View Key
		 * @throws ACSException
		 */
		public static String getViewKeySubscribedBy(WmsService subscribingPrd, String user) throws ACSException {
			String zuid = user.split(":")[0];

			// The current product comes first in the plaintext, followed by the subscribing one.
			// With current product P1 and subscriber P2, the text is "123$CPV-P1_P2".
			// getViewKeySubscribedTo puts them the other way round, so when P2 calls it with P1,
			// it builds this same key for the same user.
			return AcsSecurityUtil.encrypt(zuid + "$" + "CPV" + "-" + ConfManager.getPrd() + "_" + subscribingPrd.getPrd());
		}

		/**
		 * Build CPV view key for the given subscribed-to product and user
		 *
		 * @param subscribedToPrd subscribed to WmsService instance
		 * @param user ACS user format (ZUID:user)
		 * @return CPV View Key
		 * @throws ACSException
		 */
		public static String getViewKeySubscribedTo(WmsService subscribedToPrd, String user) throws ACSException {
			String zuid = user.split(":")[0];

			// The subscribed-to product comes first, which matches the key that product builds
			// with getViewKeySubscribedBy for the same user.
			return AcsSecurityUtil.encrypt(zuid + "$" + "CPV" + "-" + subscribedToPrd.getPrd() + "_" + ConfManager.getPrd());
		}
	}

	/**
	 * The ServiceView (SRV) for the given service rule key
	 * <P>
	 * eg. @link{subscribe()} @link{unsubscribe()} @link{getViewKey()}
	 */
	public static class ServiceView {
		/**
		 * Subscribe the given users to the ServiceView of the given lrk
		 *
		 * @param lrk          Service Key
		 * @param users        List of User in CSV to subscribe to SRV
		 * @param viewConfForm ViewConfiguration object
		 */
		public static void subscribe(LRK lrk, String users, ViewConfiguration viewConfForm) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.subserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.putData("config", "" + viewConfForm.getConfig());
			event.putData("configprops", viewConfForm.getProps());
			event.putData("viewtype", "SRV");
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Unsubscribe the given users from the ServiceView of the given lrk
		 *
		 * @param lrk   Service Key
		 * @param users List of users in CSV to unsubscribe from the SRV-serviceKey
		 */
		public static void unsubscribe(LRK lrk, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unsubserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.putData("viewtype", "SRV");
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Manual Population of ServiceView Data with the given list of activities.
		 *
		 * @param lrk  Service Rule key of the service view
		 * @param user is the ACS user format
		 * @param activityList list of activities (at most 1000 distinct ones) which should be populated with the given service view
		 * @return quantity of activities sent after removing duplicates
		 * @throws ACSException
		 */
		public static int populate(LRK lrk, String user, ArrayList<FDK> activityList) throws ACSException {
			ArrayList<String> actList = new ArrayList<String>();
			// The map is used only as a seen-set. actList keeps the first occurrence of each FDK,
			// in input order.
			HashMap<String, String> h = new HashMap<String, String>(); // To make sure we ignore duplicate keys
			for (FDK fdk : activityList) {
				String fdkString = fdk.toString();
				if (h.get(fdkString) == null) {
					actList.add(fdkString);
					h.put(fdkString, "");
				}
			}
			// Both limits apply after de-duplication. An input of 1200 entries with 900 distinct
			// FDKs passes, and 1001 distinct FDKs throw. An empty input returns 0 without
			// dispatching anything.
			if (actList.size() == 0) {
				return 0;
			} else if (actList.size() > 1000) {
				throw new ACSException("ActivityList maxsize exceeded (1000)");
			}
			AcsEvent event = new AcsEvent();
			event.setOpr("pengine.populatesrv");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("lrk", lrk.toString());
			event.putData("user", user);
			event.putData("actList", actList);
			event.putData("viewtype", "SRV");
			event.setRKey(lrk.toString()); //servicerule
			AcsEventDispatcher.dispatch(event);

			// Returns the distinct count that was actually sent, which can be smaller than
			// activityList.size().
			return actList.size();
		}

		/**
		 * Build the encrypted SRV view key for the given user and service key
		 *
		 * @param lrk  RBAC Service Rule Key
		 * @param user ACS user format (ZUID:user)
		 * @return SRV View Key
		 * @throws ACSException
		 */
		public static String getViewKey(LRK lrk, String user) throws ACSException {
			// The user part after the colon is folded into the plaintext when present. For
			// "123:john" the plaintext is "123$SRV:john-" followed by the lrk. For "123", u[1]
			// throws ArrayIndexOutOfBoundsException and the shorter form "123$SRV-" plus the lrk
			// is used instead.
			String[] u = user.split(":");
			String zuid = u[0];
			try {
				return AcsSecurityUtil.encrypt(zuid + "$" + "SRV" + ":" + u[1] + "-" + lrk);
			} catch (Exception e) {
				return AcsSecurityUtil.encrypt(zuid + "$" + "SRV" + "-" + lrk);
			}
		}

		/**
		 * Build the View Id for the SRV View type
		 *
		 * @param lrk service key
		 * @param user ACS user format (ZUID:user)
		 * @return View Id (ViewType-LRK)
		 * @throws ACSException
		 */
		public static String getViewId(LRK lrk, String user) throws ACSException {
			String[] u = user.split(":");
			// Uses the same fallback as getViewKey: "123:john" gives "SRV:john-" plus the lrk, and
			// "123" gives "SRV-" plus the lrk.
			try {
				return ("SRV:" + u[1] + "-" + lrk);
			} catch (Exception e) {
				return ("SRV-" + lrk);
			}
		}

		/**
		 * Get the SRV subview key for the specified activity type for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param activityType Activity type
		 * @return Encrypted View Key for the given activity type in this view
		 * @throws ACSException
		 */
		public static String getViewKeyOnActivityType(LRK lrk, String user, String activityType) throws ACSException {
			return getSubviewKey(lrk, user, "TYPE", activityType);
		}

		/**
		 * Get the SRV subview key for the specified config type and value for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param subviewType  ViewConfig type - like TYPE
		 * @param subviewValue ViewConfig value - identifies the subview
		 * @return Encrypted View Key for the given config subview
		 * @throws ACSException
		 */
		public static String getSubviewKey(LRK lrk, String user, String subviewType, String subviewValue) throws ACSException {
			String[] u = user.split(":");
			String zuid = u[0];
			// Uses the same user-part fallback as getViewKey, with the subview appended. For
			// "123:john", type "TYPE" and value "task", the plaintext is "123$SRV:john-", then the
			// lrk, then "/TYPE/task".
			try {
				return AcsSecurityUtil.encrypt(zuid + "$" + "SRV" + ":" + u[1] + "-" + lrk + "/" + subviewType + "/" + subviewValue);
			}catch (Exception e) {
				return AcsSecurityUtil.encrypt(zuid + "$" + "SRV" + "-" + lrk + "/" + subviewType + "/" + subviewValue);
			}
		}
	}

	/**
	 * This class provides the APIs to subscribe to ACS custom view (CSV)
	 * <P>
	 * eg. @link{getViewKey()} @link{getSubviewKey()}
	 */
	public static class CustomView {
		/**
		 * Subscribe the given users to the custom view of the given lrk
		 *
		 * @param lrk          Service Key of the custom view
		 * @param users        users csv list
		 * @param viewIds      The view ids of the custom view
		 * @param viewConfForm ViewConfiguration object
		 */
		public static void subscribe(LRK lrk, String users, Hashtable viewIds, ViewConfiguration viewConfForm) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.subserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.putData("config", "" + viewConfForm.getConfig());
			event.putData("configprops", viewConfForm.getProps());
			event.putData("viewids", viewIds);
			event.putData("viewtype", "CSV");
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Stop subscription to the custom view for the given users
		 *
		 * @param lrk   Service Key of the custom view
		 * @param users users csv list
		 */
		public static void unsubscribe(LRK lrk, String users) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unsubserviceview");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("fdk", lrk.toString());
			event.putData("users", users);
			event.putData("viewtype", "CSV");
			event.setRKey(lrk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Generate the encrypted view key for the given custom view and user
		 *
		 * @param lrk  Service Key of the custom view
		 * @param user user key to generate the ViewKey from
		 * @return CSV View Key
		 * @throws ACSException
		 */
		public static String getViewKey(LRK lrk, String user) throws ACSException {
			// Unlike getSubviewKey below, this never includes the user part after the colon.
			String zuid = user.split(":")[0];
			return AcsSecurityUtil.encrypt(zuid + "$" + "CSV" + "-" + lrk);
		}

		/**
		 * Get the CSV subview key for the specified config type and value for the user and given service key.
		 *
		 * @param lrk          Service key
		 * @param user         User in ACS format (ZUID:user)
		 * @param subviewType  ViewConfig type - like TYPE
		 * @param subviewValue ViewConfig value - identifies the subview
		 * @return Encrypted View Key for the given config subview
		 * @throws ACSException
		 */
		public static String getSubviewKey(LRK lrk, String user, String subviewType, String subviewValue) throws ACSException {
			String[] u = user.split(":");
			String zuid = u[0];
			// The user part after the colon is included when present and dropped otherwise, as in
			// ServiceView. The shape therefore differs from CustomView.getViewKey, which always
			// leaves it out.
			try {
				return AcsSecurityUtil.encrypt(zuid + "$" + "CSV" + ":" + u[1] + "-" + lrk + "/" + subviewType + "/" + subviewValue);
			}catch (Exception e) {
				return AcsSecurityUtil.encrypt(zuid + "$" + "CSV" + "-" + lrk + "/" + subviewType + "/" + subviewValue);
			}
		}
	}

	/**
	 * Relationship Management class <br>
	 * Users can follow/unfollow another user and manage additional property filters
	 * <P>
	 * eg. @link{follow()} @link{unfollow()}
	 */
	public static class User {
		/**
		 * Marks the given followers to follow the given user
		 *
		 * @param tbfId  user who should be followed
		 * @param lrk    Service rules (CSV)
		 * @param csvKey followers
		 */
		private static void follow(String tbfId, String lrk, String csvKey) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.followuser");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			// With several LRKs, the whole CSV is both the fdk field and the routing key.
			event.putData("fdk", lrk);
			event.putData("tobefollowed", tbfId);
			event.putData("follower", csvKey);
			event.setRKey(lrk);
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Follow the given user within the given service rule
		 *
		 * @param tbfId    user to be followed
		 * @param tbfSRLrk Service Rule LRK
		 * @param ownerCSV followers
		 */
		public static void follow(String tbfId, LRK tbfSRLrk, String ownerCSV) {
			follow(tbfId, tbfSRLrk.toString(), ownerCSV);
		}

		/**
		 * Follow the given user within the given service rules
		 *
		 * @param tbfId    user to be followed
		 * @param lrkList  Service Rule LRKs
		 * @param ownerCSV followers
		 */
		public static void follow(String tbfId, List<LRK> lrkList, String ownerCSV) {
			follow(tbfId, AcsUtil.getCSV(lrkList), ownerCSV);
		}

		/**
		 * Marks the given unfollowers to unfollow the given user
		 *
		 * @param tbfId  user who should be unfollowed
		 * @param lrk    Service rules (CSV)
		 * @param csvKey unfollowers
		 */
		private static void unfollow(String tbfId, String lrk, String csvKey) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.unfollowuser");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			// As in follow, the CSV of service rules is both the fdk field and the routing key.
			event.putData("fdk", lrk);
			event.putData("tobeunfollowed", tbfId);
			event.putData("unfollower", csvKey);
			event.setRKey(lrk);
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Unfollow the given user within the given service rule
		 *
		 * @param tbfId    user to be unfollowed
		 * @param tbfSRLrk Service Rule LRK
		 * @param csvKey   unfollowers
		 */
		public static void unfollow(String tbfId, LRK tbfSRLrk, String csvKey) {
			unfollow(tbfId, tbfSRLrk.toString(), csvKey);
		}

		/**
		 * Unfollow the given user within the given service rules
		 *
		 * @param tbfId    user to be unfollowed
		 * @param tbfSRLrk Service Rule LRKs
		 * @param csvKey   unfollowers
		 */
		public static void unfollow(String tbfId, List<LRK> tbfSRLrk, String csvKey) {
			unfollow(tbfId, AcsUtil.getCSV(tbfSRLrk), csvKey);
		}

		/**
		 * Adds additional property filters to the user for the given scope lrk
		 *
		 * @param user Agent user
		 * @param scopeId the scope lrk
		 * @param filters property filters user needs to add
		 */
		public static void addAdditionalPropertyFilter(String user, LRK scopeId, PropertyFilter... filters) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.addaptfilter");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("user", user);
			event.putData("scopeIdLRK", scopeId.toString());
			ArrayList aptFilterList = new ArrayList();
			// Each filter is sent in its hash form. Passing no filters sends an empty list.
			for (PropertyFilter filter : filters)
				aptFilterList.add(filter.getHash());
			event.putData("aptFilterList", aptFilterList);
			event.setRKey(scopeId.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Removes additional property filters from the user for the given activity types
		 *
		 * @param user Agent user
		 * @param scopeId the scope lrk
		 * @param actTypeList The activity type list
		 */
		public static void removeAdditionalPropertyFilter(String user, LRK scopeId, String actTypeList) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.removeaptfilter");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("user", user);
			event.putData("scopeIdLRK", scopeId.toString());
			event.putData("actTypeList", actTypeList);
			event.setRKey(scopeId.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Removes all additional property filters from the user for the given scope lrk
		 */
		public static void removeAllAdditionalPropertyFilter(String user, LRK scopeId) {
			AcsEvent event = new AcsEvent();
			event.setOpr("lfo.removeaptfilter");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("prd", ConfManager.getPrd());
			event.putData("user", user);
			event.putData("scopeIdLRK", scopeId.toString());
			// Shares the lfo.removeaptfilter operation with removeAdditionalPropertyFilter, with
			// removeAll "true" sent in place of an actTypeList.
			event.putData("removeAll", "true");
			event.setRKey(scopeId.toString());
			AcsEventDispatcher.dispatch(event);
		}
	}

	/**
	 * This class provides all the static methods related to Comments
	 * <P>
	 * Eg.
	 * <ul>
	 * <li>Post comment -- @link{post()}
	 * <li>Update comment -- @link{update()}
	 * <li>Cast vote on comment action poll -- @link{castVote()}
	 * <ul/>
	 */
	public static class Comment {
		/**
		 * Add/Post comment to the given activity.
		 * <p>
		 * This will be a async call to MFO to post a comment
		 *
		 * @param activity Object of subclass of AbstractActivity [Eg: SimpleActivity]
		 * @param comment Object of subclass of AbstractComment [Eg: SimpleComment]
		 * @throws ACSException
		 */
		public static void post(AbstractActivity activity, AbstractComment comment) throws ACSException {
			// Both checks must pass before the event is built. validate(activity) checks the
			// comment against its parent activity.
			comment.validate();
			comment.validate(activity);
			Hashtable cData = comment.getData();

			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.postcomment");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			event.putData("fdk", activity.getFDK().toString()); // Activity fdk of the activity for which the comment is posted/added
			// The mention flags unsNtfnMention and unsPushMention are copied from the activity
			// data into the comment data only when the activity has auto followers. Without auto
			// followers they are not sent, even when set. cData is the hashtable getData()
			// returned, and the flags are put into that same object.
			if (activity.getAutoFollowers() != null) {
				event.putData("afusers", activity.getAutoFollowers());
				Hashtable aData = activity.getData();
				if (aData.get("unsNtfnMention") != null) {
					cData.put("unsNtfnMention", aData.get("unsNtfnMention"));
				}
				if (aData.get("unsPushMention") != null) {
					cData.put("unsPushMention", aData.get("unsPushMention"));
				}
			}
			if (activity.getAutoFollowersLRK() != null) {
				event.putData("autofollowersSR", activity.getAutoFollowersLRK());
			}
			if (activity.getUnfollowers() != null) {
				event.putData("unfollowers", activity.getUnfollowers());
			}
			event.putData("type", activity.getType());
			event.putData("data", cData);
			event.setRKey(activity.getFDK().toString()); // activity fdk
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Update comment
		 * <p>
		 * This will be a async call to MFO to update the comment
		 *
		 * @param activity Object of subclass of AbstractActivity [eg: SimpleActivity]
		 * @param comment Object of subclass of AbstractComment [updated comment]
		 * @throws ACSException
		 */
		public static void update(AbstractActivity activity, AbstractComment comment) throws ACSException {
			comment.validate();
			comment.validate(activity);
			Hashtable cData = comment.getData();

			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.updatecomment");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("evctime", "" + System.currentTimeMillis());
			event.putData("fdk", activity.getFDK().toString()); // Activity fdk of the activity for which the comment is posted/added
			if (activity.getAutoFollowers() != null) {
				event.putData("afusers", activity.getAutoFollowers());
				Hashtable aData = activity.getData();
				if (aData.get("unsNtfnMention") != null) {
					cData.put("unsNtfnMention", aData.get("unsNtfnMention"));
				}
				if (aData.get("unsPushMention") != null) {
					cData.put("unsPushMention", aData.get("unsPushMention"));
				}
			}
			if (activity.getAutoFollowersLRK() != null) {
				event.putData("autofollowersSR", activity.getAutoFollowersLRK());
			}
			if (activity.getUnfollowers() != null) {
				event.putData("unfollowers", activity.getUnfollowers());
			}
			event.putData("type", activity.getType());
			// Unlike post(), update() carries the comment FDK as cfdk.
			event.putData("cfdk", comment.getFDK().toString());
			event.putData("data", cData);
			event.setRKey(activity.getFDK().toString()); // activity fdk
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Delete the comment from the given activity
		 *
		 * @param activityFDK fdk of an activity
		 * @param cFDK  fdk of the comment
		 * @param user  user triggered deletion
		 * @throws ACSException
		 */
		public static void delete(FDK activityFDK, FDK cFDK, String user) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.deletecomment");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			event.putData("fdk", activityFDK.toString());
			event.putData("cfdk", cFDK.toString());
			event.putData("by", user);
			event.setRKey(activityFDK.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Delete all the given list of comments (1 to 25) from the given activity
		 *
		 * @param fdk fdk of an activity
		 * @param cfdkList list of comment fdks
		 * @param user  user triggered deletion
		 * @throws ACSException
		 */
		public static void delete(FDK fdk, List<FDK> cfdkList, String user) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.deletecomment");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			// Accepts 1 through 25 comment FDKs inclusive, checked before anything is dispatched.
			if (cfdkList == null || cfdkList.size() == 0 || cfdkList.size() > 25) {
				throw new ACSException("fdkList cannot be null/empty or size cannot be more than 25");
			}
			List<String> fdks = new ArrayList<String>();
			for (FDK cfdk : cfdkList) {
				fdks.add(cfdk.toString());
			}
			event.putData("cfdkList", fdks);
			event.putData("fdk", fdk.toString());
			event.putData("by", user);
			// Routed by the activity FDK, not by any of the comment FDKs.
			event.setRKey(fdk.toString());
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Cast vote for a comment's action poll
		 * <p>
		 * This will be a async call to MFO to cast vote for the comment's poll
		 *
		 * @param fdk      fdk key of the commented Activity
		 * @param cfdk     fdk key of the comment
		 * @param user     user casting the vote
		 * @param pollName Name of the poll
		 * @param option   name of the option voted for
		 * @throws ACSException
		 */
		public static void castVote(FDK fdk, FDK cfdk, String user, String pollName, String option) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("mfo.votecomment");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("tuuid", AcsUtil.Cassandra.getTimeUUID());
			// afdk carries the activity FDK and fdk carries the comment FDK. Routing still uses
			// the activity FDK.
			event.putData("afdk", fdk.toString());
			event.putData("fdk", cfdk.toString());
			event.putData("pollname", pollName);
			event.putData("user", user);
			event.putData("option", option);
			event.setRKey(fdk.toString()); // activity fdk
			AcsEventDispatcher.dispatch(event);
		}
	}

	/**
	 * This class provides all the static methods related to Notification
	 * <P>
	 * Eg.
	 * <ul>
	 * <li>Register notification -- @link{register()}
	 * <li>Unregister notification -- @link{unregister()}
	 * <li>Add Account user to the device -- @link{addAccount()}
	 * <li>Remove Account user from the device -- @link{removeAccount()}
	 * <li>Get Notification Data -- @link{getList()}
	 * <li>Get Badge Data -- @link{getBadgeCount()}
	 * <li>Reset Badge Count -- @link{resetBadgeCount()}
	 * <li>Mark notification as read -- @link{markNotificationAsRead()}
	 * <li>Flag/Unflag notification -- @link{flagNotification()}
	 * <ul/>
	 */
	public static class Notification {
		/**
		 * Registers a device for a given user
		 *
		 * @param user       user key
		 * @param deviceInfo device information
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		@Deprecated
		public static String register(String user, Hashtable deviceInfo) throws ACSException, WMSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			Hashtable zuidsHash = new Hashtable();
			// The deprecated form takes the raw device hashtable and always goes through ACS,
			// never PNS.
			zuidsHash.put(zuid, deviceInfo);
			info.put("prd", ConfManager.getPrd());
			info.put("zuidsHash", zuidsHash);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			return (String) AcsEventDispatcher.postRequest(user, "registeruns", "unsInfo", info);
		}

		/**
		 * Registers a device for a given user
		 *
		 * @param user   user key
		 * @param device device information
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String register(String user, Device device) throws ACSException, WMSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			Hashtable zuidsHash = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			// Any failure while reading the device info prints the stack trace and is reported as
			// "Invalid device info".
			try {
				zuidsHash.put(zuid, device.getInfo());
			} catch (Exception e) {
				e.printStackTrace();
				throw new ACSException("Invalid device info");
			}
			info.put("zuidsHash", zuidsHash);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			// ConfManager.isPnsReroute() picks PNS or ACS dispatch on each call. Both paths send
			// the same request.
			if (ConfManager.isPnsReroute()) {
				return (String) PnsEventDispatcher.postRequest(user, "registeruns", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(user, "registeruns", "unsInfo", info);
			}
		}

		/**
		 * Registers devices for the given users
		 *
		 * @param zuidsHash users mapped to their devices
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String register(Hashtable<String, Device> zuidsHash) throws ACSException, WMSException {
			Hashtable info = new Hashtable();
			Hashtable newZuidsHash = new Hashtable();

			// Rejected before anything is sent. An empty map would leave no user to route by.
			if (zuidsHash == null || zuidsHash.isEmpty()) {
				throw new ACSException("Invalid Device info : device info is null/empty");
			}
			info.put("prd", ConfManager.getPrd());
			// user ends up as whichever key the enumeration yields last, and that one user routes
			// the request for every device. Hashtable enumeration order is not insertion order, so
			// the routing user cannot be chosen through the order the caller filled the map.
			String user = null;
			Enumeration en = zuidsHash.keys();
			while (en.hasMoreElements()) {
				user = (String) en.nextElement();
				try {
					// Keys that share a zuid, such as "123:a" and "123:b", collapse into one
					// entry, and the device enumerated later wins. A null Device for a key lands
					// in the catch as "Invalid device info".
					newZuidsHash.put(user.split(":")[0], zuidsHash.get(user).getInfo());
				} catch (Exception e) {
					e.printStackTrace();
					throw new ACSException("Invalid device info");
				}
			}
			info.put("zuidsHash", newZuidsHash);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (ConfManager.isPnsReroute()) {
				// user is non-null here, because the empty map was rejected above.
				return (String) PnsEventDispatcher.postRequest(user, "registeruns", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(user, "registeruns", "unsInfo", info);
			}
		}

		/**
		 * UnRegisters a device for a given user
		 *
		 * @param user       user key
		 * @param deviceInfo device information
		 * @return response from the server
		 * @throws ACSException
		 */
		@Deprecated
		public static String unregister(String user, Hashtable deviceInfo) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			// Unlike register, unregister sends zuid and deviceInfo as flat fields rather than
			// inside a zuidsHash.
			info.put("zuid", zuid);
			info.put("deviceInfo", deviceInfo);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			return (String) AcsEventDispatcher.postRequest(user, "unregisteruns", "unsInfo", info);
		}

		/**
		 * UnRegisters a device for a given user
		 *
		 * @param user       user key
		 * @param deviceInfo device information
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String unregister(String user, Device deviceInfo) throws ACSException, WMSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			try {
				info.put("deviceInfo", deviceInfo.getInfo());
			} catch (Exception e) {
				// Unlike register, the failure here is replaced without printing a stack trace.
				throw new ACSException("Invalid device info");
			}
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (ConfManager.isPnsReroute()) {
				return (String) PnsEventDispatcher.postRequest(user, "unregisteruns", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(user, "unregisteruns", "unsInfo", info);
			}
		}

		/**
		 * Add an user account (newUser) to the existing registered user (oldUser) and device
		 *
		 * @param oldUser       old user key
		 * @param oldDeviceInfo old device information
		 * @param newUser       new user key
		 * @param newDeviceInfo new device information
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String addAccount(String oldUser, Device oldDeviceInfo, String newUser, Device newDeviceInfo) throws ACSException, WMSException {
			String oldZuid = oldUser.split(":")[0];
			String newZuid = newUser.split(":")[0];
			Hashtable info = new Hashtable();
			// getInfo() is called outside the try below, so an exception from it reaches the
			// caller without being replaced.
			Hashtable oldDeviceInfoHash = oldDeviceInfo.getInfo();
			Hashtable newDeviceInfoHash = newDeviceInfo.getInfo();

			// Every exception inside this try, including the mismatch exceptions thrown below,
			// reaches the caller as "Invalid Device Info". A missing oscode, appid or insid on the
			// old device ends there through a NullPointerException.
			try {
				// oscode, appid and insid must be present on the old device and equal on both
				// devices.
				if (!oldDeviceInfoHash.get("oscode").equals(newDeviceInfoHash.get("oscode"))) {
					throw new ACSException("Devices oscode mismatch");
				}
				if (!oldDeviceInfoHash.get("appid").equals(newDeviceInfoHash.get("appid"))) {
					throw new ACSException("Devices appid mismatch");
				}
				if (!oldDeviceInfoHash.get("insid").equals(newDeviceInfoHash.get("insid"))) {
					throw new ACSException("Devices insid mismatch");
				}
				// duid and appGroup are compared only when both devices carry them. A value
				// missing on either side is accepted.
				if (oldDeviceInfoHash.get("duid") != null && newDeviceInfoHash.get("duid") != null && !oldDeviceInfoHash.get("duid").equals(newDeviceInfoHash.get("duid"))) {
					throw new ACSException("Devices duid mismatch");
				}
				if (oldDeviceInfoHash.get("appGroup") != null && newDeviceInfoHash.get("appGroup") != null && !oldDeviceInfoHash.get("appGroup").equals(newDeviceInfoHash.get("appGroup"))) {
					throw new ACSException("Devices appGroup mismatch");
				}
				info.put("prd", ConfManager.getPrd());
				info.put("oldZuid", oldZuid);
				info.put("newZuid", newZuid);
				info.put("oldDeviceInfo", oldDeviceInfoHash);
				info.put("newDeviceInfo", newDeviceInfoHash);
				info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			} catch (Exception e) {
				throw new ACSException("Invalid Device Info");
			}
			if (ConfManager.isPnsReroute()) {
				// Routed by the old user, the account already registered on the device.
				return (String) PnsEventDispatcher.postRequest(oldUser, "addaccount", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(oldUser, "addaccount", "unsInfo", info);
			}
		}

		/**
		 * Remove an user account (user) from the existing registered device (deviceInfo)
		 *
		 * @param user       user key
		 * @param deviceInfo device information
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String removeAccount(String user, Device deviceInfo) throws ACSException, WMSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			Hashtable zuidsHash = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			try {
				// The removal is sent in the same zuidsHash shape that register uses.
				zuidsHash.put(zuid, deviceInfo.getInfo());
			} catch (Exception e) {
				e.printStackTrace();
				throw new ACSException("Invalid device info");
			}
			info.put("zuidsHash", zuidsHash);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (ConfManager.isPnsReroute()) {
				return (String) PnsEventDispatcher.postRequest(user, "removeaccount", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(user, "removeaccount", "unsInfo", info);
			}
		}

		/**
		 * Remove the given user accounts from their registered devices
		 *
		 * @param zuidsHash users mapped to their devices
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String removeAccount(Hashtable<String, Device> zuidsHash) throws ACSException, WMSException {
			Hashtable info = new Hashtable();
			Hashtable newZuidsHash = new Hashtable();
			String user = null;
			// Rejected before anything is sent, for the same routing reason as
			// register(Hashtable).
			if (zuidsHash == null || zuidsHash.isEmpty()) {
				throw new ACSException("Invalid device info : device info is null");
			}
			info.put("prd", ConfManager.getPrd());
			Enumeration en = zuidsHash.keys();
			while (en.hasMoreElements()) {
				user = (String) en.nextElement();
				try {
					// As in register(Hashtable), entries sharing a zuid collapse, and the last
					// enumerated user routes the whole request.
					newZuidsHash.put(user.split(":")[0], zuidsHash.get(user).getInfo());
				} catch (Exception e) {
					e.printStackTrace();
					throw new ACSException("Invalid device info");
				}
			}
			info.put("zuidsHash", newZuidsHash);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (ConfManager.isPnsReroute()) {
				return (String) PnsEventDispatcher.postRequest(user, "removeaccount", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(user, "removeaccount", "unsInfo", info);
			}
		}

		/**
		 * Get all registered devices of given user
		 *
		 * @param user
		 * @return list of devices
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static ArrayList getDevices(String user) throws ACSException, WMSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (ConfManager.isPnsReroute()) {
				return (ArrayList) PnsEventDispatcher.postRequest(user, "getunsdevices", "unsInfo", info);
			} else {
				return (ArrayList) AcsEventDispatcher.postRequest(user, "getunsdevices", "unsInfo", info);
			}
		}

		/**
		 * Remove registered devices of given insid
		 *
		 * @param insid = EncryptedInstallationID of the device which needs to be removed
		 * @return response from the server
		 * @throws ACSException
		 * @throws WMSException
		 */
		public static String removeDevice(String user, String insid) throws ACSException, WMSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			// insid arrives encrypted, in the form getInstallationID hands out, and is decrypted
			// before it is sent.
			info.put("insid", AcsSecurityUtil.decrypt(insid));
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (ConfManager.isPnsReroute()) {
				return (String) PnsEventDispatcher.postRequest(user, "removeunsdevices", "unsInfo", info);
			} else {
				return (String) AcsEventDispatcher.postRequest(user, "removeunsdevices", "unsInfo", info);
			}
		}

		/**
		 * Get the badge count of a user for the given notification channel
		 *
		 * @param user
		 * @return response hashtable
		 * @throws ACSException
		 */
		public static Hashtable getBadgeCount(String user, String nfchannel, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			info.put("nfchannel", nfchannel);
			// "" + accFrom turns a null accFrom into the string "null" instead of leaving the key
			// out. The same holds for every accFrom field in this class.
			info.put("accFrom", "" + accFrom);
			return (Hashtable) AcsEventDispatcher.postRequest(user, "getbadge", "unsInfo", info);
		}

		/**
		 * Gets the cross product notifications badge count of a user
		 *
		 * @param user
		 * @return response hashtable
		 * @throws ACSException
		 */
		public static Hashtable getCrossProductBadgeCount(String user, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			// This is the same getbadge request as getBadgeCount, with the channel fixed to "CPN".
			info.put("nfchannel", "CPN");
			info.put("accFrom", "" + accFrom);
			return (Hashtable) AcsEventDispatcher.postRequest(user, "getbadge", "unsInfo", info);

		}

		/**
		 * Resets the given notification channel's badge count of an user
		 *
		 * @param user
		 * @param nfchannel Notification Channel whose badge count should be reset
		 * @return response hashtable
		 * @throws ACSException
		 */
		public static Hashtable resetBadgeCount(String user, String nfchannel, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			info.put("nfchannel", nfchannel);
			// clock is stored exactly as getTimeStamp() returns it, not turned into a string the
			// way the register methods do.
			info.put("clock", AcsUtil.Cassandra.getTimeStamp());
			info.put("resettime", "" + System.currentTimeMillis());
			info.put("accFrom", "" + accFrom);
			return (Hashtable) AcsEventDispatcher.postRequest(user, "resetbadge", "unsInfo", info);
		}

		/**
		 * Get the list of notifications for the given user
		 *
		 * @param user       User in ACS format
		 * @param nfchannel  Notification channel of the user
		 * @param count      No of notifications count
		 * @param start      optional start of the range
		 * @param end        optional end of the range
		 * @param groupByFdk whether to group notifications by FDK
		 * @return response hashtable
		 * @throws ACSException
		 */
		public static Hashtable getList(String user, String nfchannel, int count, String start, String end, boolean groupByFdk, String accFrom) throws ACSException {
			// Defaults lbrtime to null, which leaves that key out of the request.
			return getList(user, nfchannel, count, start, end, null, groupByFdk, accFrom);
		}

		public static Hashtable getList(String user, String nfchannel, int count, String start, String end, String lbrtime, boolean groupByFdk, String accFrom) throws ACSException {
			// Defaults sublist to false.
			return getList(user, nfchannel, count, start, end, lbrtime, groupByFdk, false, accFrom);
		}

		/**
		 * Get the list of notifications for the given user
		 *
		 * @param user       User in ACS format
		 * @param nfchannel  Notification channel of the user
		 * @param count      No of notifications count
		 * @param start      optional start of the range
		 * @param end        optional end of the range
		 * @param groupByFdk whether to group notifications by FDK
		 * @return response hashtable
		 * @throws ACSException
		 */
		public static Hashtable getList(String user, String nfchannel, int count, String start, String end, String lbrtime, boolean groupByFdk, boolean sublist, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			info.put("nfchannel", nfchannel);
			info.put("count", "" + count);
			if (start != null) {
				info.put("start", start);
			}
			if (end != null) {
				info.put("end", end);
			}
			if (lbrtime != null) {
				info.put("lbrtime", lbrtime);
			}
			info.put("groupByFdk", "" + groupByFdk);
			info.put("sublist", "" + sublist);
			info.put("accFrom", "" + accFrom);
			// isFlaged and isMentioned are both "false" here. getFlaggedList and getMentionedList
			// each set exactly one of them to "true", and all three use the same getntfnlist
			// request.
			info.put("isFlaged", "false");
			info.put("isMentioned", "false");
			return (Hashtable) AcsEventDispatcher.postRequest(user, "getntfnlist", "unsInfo", info);
		}

		public static Hashtable getFlaggedList(String user, String nfchannel, int count, String start, String end, String lbrtime, boolean groupByFdk, boolean sublist, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			info.put("nfchannel", nfchannel);
			info.put("count", "" + count);
			if (start != null) {
				info.put("start", start);
			}
			if (end != null) {
				info.put("end", end);
			}
			if (lbrtime != null) {
				info.put("lbrtime", lbrtime);
			}
			info.put("isFlaged", "true");
			info.put("isMentioned", "false");
			info.put("groupByFdk", "" + groupByFdk);
			info.put("sublist", "" + sublist);
			info.put("accFrom", "" + accFrom);
			return (Hashtable) AcsEventDispatcher.postRequest(user, "getntfnlist", "unsInfo", info);
		}

		public static Hashtable getMentionedList(String user, String nfchannel, int count, String start, String end, String lbrtime, boolean groupByFdk, boolean sublist, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			info.put("nfchannel", nfchannel);
			info.put("count", "" + count);

			if (start != null) {
				info.put("start", start);
			}
			if (end != null) {
				info.put("end", end);
			}
			if (lbrtime != null) {
				info.put("lbrtime", lbrtime);
			}
			info.put("isMentioned", "true");
			info.put("isFlaged", "false");
			info.put("groupByFdk", "" + groupByFdk);
			info.put("sublist", "" + sublist);
			info.put("accFrom", "" + accFrom);
			return (Hashtable) AcsEventDispatcher.postRequest(user, "getntfnlist", "unsInfo", info);
		}

		/**
		 * Marks a group of notifications as read
		 *
		 * @param user
		 * @param nfchannel Notification channel
		 * @param data      notification tuuids mapped to their fdks
		 * @throws ACSException
		 */
		public static void markNotificationAsRead(String user, String nfchannel, Hashtable<String, String> data, String accFrom) throws ACSException {
			ArrayList<Hashtable<String, String>> ntfnList = new ArrayList<Hashtable<String, String>>();
			// Turns the tuuid-to-fdk map into a list of {tuuid, fdk} hashtables, one per key. List
			// order follows Hashtable enumeration, not insertion order.
			Enumeration en = data.keys();
			while (en.hasMoreElements()) {
				String tuuid = (String)en.nextElement();
				Hashtable dataHash = new Hashtable();
				dataHash.put("tuuid", tuuid);
				dataHash.put("fdk", data.get(tuuid));
				ntfnList.add(dataHash);
			}
			markNotificationAsRead(user, nfchannel, ntfnList, accFrom);
		}

		private static void markNotificationAsRead(String user, String nfchannel, List<Hashtable<String, String>> data, String accFrom) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("nfe.markntfn");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("accFrom", "" + accFrom);
			// type "READ" together with isread "true" separates this from flagNotification, which
			// shares the nfe.markntfn operation.
			event.putData("type", "READ");
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("user", user);
			event.putData("data", data);
			event.putData("nfchannel", nfchannel);
			event.putData("isread", "true");
			// Routed by the full user string as given, not by the zuid split that the request
			// methods use.
			event.setRKey(user);
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Flag a group of notifications on the given user stream
		 *
		 * @param user
		 * @param nfchannel Notification channel
		 * @param data      notification tuuids mapped to their fdks
		 * @throws ACSException
		 */
		public static void flagNotification(String user, String nfchannel, Hashtable<String, String> data, String accFrom) throws ACSException {
			List<Hashtable<String, String>> ntfnList = new ArrayList<Hashtable<String, String>>();
			Enumeration en = data.keys();
			while (en.hasMoreElements()) {
				String tuuid = (String)en.nextElement();
				Hashtable dataHash = new Hashtable();
				dataHash.put("tuuid", tuuid);
				dataHash.put("fdk", data.get(tuuid));
				ntfnList.add(dataHash);
			}
			flagNotification(user, nfchannel, ntfnList, true, accFrom);
		}

		/**
		 * UnFlag a group of notifications on the given user stream
		 *
		 * @param user
		 * @param nfchannel Notification channel
		 * @param data      notification tuuids mapped to their fdks
		 * @throws ACSException
		 */
		public static void unflagNotification(String user, String nfchannel, Hashtable<String, String> data, String accFrom) throws ACSException {
			List<Hashtable<String, String>> ntfnList = new ArrayList<Hashtable<String, String>>();
			Enumeration en = data.keys();
			while (en.hasMoreElements()) {
				String tuuid = (String)en.nextElement();
				Hashtable dataHash = new Hashtable();
				dataHash.put("tuuid", tuuid);
				dataHash.put("fdk", data.get(tuuid));
				ntfnList.add(dataHash);
			}
			flagNotification(user, nfchannel, ntfnList, false, accFrom);
		}

		private static void flagNotification(String user, String nfchannel, List<Hashtable<String, String>> data, boolean flag, String accFrom) throws ACSException {
			AcsEvent event = new AcsEvent();
			event.setOpr("nfe.markntfn");
			event.putHeader("prd", ConfManager.getPrd());
			// type "FLAG" with isflag "true" or "false" covers both flagging and unflagging
			// through the one nfe.markntfn operation.
			event.putData("type", "FLAG");
			event.putHeader("accFrom", "" + accFrom);
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putData("user", user);
			event.putData("data", data);
			event.putData("nfchannel", nfchannel);
			event.putData("isflag", "" + flag);
			// Routed by the full user string, the same key markNotificationAsRead uses.
			event.setRKey(user);
			AcsEventDispatcher.dispatch(event);
		}

		/**
		 * Get a new encrypted unique Installation ID; returns an empty string if encryption fails
		 */
		public static String getInstallationID() {
			// Any encryption failure is swallowed here, and the method falls through to return an
			// empty string.
			try {
				return AcsSecurityUtil.encrypt(UUID.randomUUID().toString());
			} catch (Exception e) {

			}
			return "";
		}

		/**
		 * Send a custom notification with a single push
		 *
		 * @param user              User in ACS format
		 * @param unsReservedBadges badge count to send (ignored when negative)
		 * @param unsPush           push to send
		 * @param cnsConfig         CNS configuration for the notification
		 * @throws ACSException
		 */
		public static void sendCustomNotification(String user, int unsReservedBadges, UnsPush unsPush, Hashtable cnsConfig, String accFrom) throws ACSException {
			ArrayList unsPushList = null;
			if (unsPush != null) {
				unsPushList = new ArrayList();
				unsPushList.add(unsPush);
			}
			// The -1 increment leaves badgeincr out, so only the absolute count is sent, and only
			// when unsReservedBadges is zero or more. A null push sends no unsPushList at all.
			sendCustomNotification(user, unsReservedBadges, -1, unsPushList, cnsConfig, false, accFrom);
		}

		/**
		 * Send a custom notification with a list of pushes
		 *
		 * @param user              User in ACS format
		 * @param unsReservedBadges badge count to send (ignored when negative)
		 * @param unsPushList       List of pushes
		 * @param cnsConfig         CNS configuration for the notification
		 * @throws ACSException
		 */
		public static void sendCustomNotification(String user, int unsReservedBadges, ArrayList<UnsPush> unsPushList, Hashtable cnsConfig, String accFrom) throws ACSException {
			sendCustomNotification(user, unsReservedBadges, -1, unsPushList, cnsConfig, false, accFrom);
		}

		/**
		 * Send a custom notification with a single push, incrementing the badge by 1
		 *
		 * @param unsPush   push to send
		 * @param cnsConfig CNS configuration for the notification
		 * @throws ACSException
		 */
		public static void sendCustomNotification(String user, UnsPush unsPush, Hashtable cnsConfig, String accFrom) throws ACSException {
			ArrayList unsPushList = null;
			if (unsPush != null) {
				unsPushList = new ArrayList();
				unsPushList.add(unsPush);
			}
			// -1 leaves out the absolute badge, and the increment of 1 matches the single push.
			sendCustomNotification(user, -1, 1, unsPushList, cnsConfig, false, accFrom);
		}

		/**
		 * Send a custom notification with a list of pushes, incrementing the badge by the list size
		 *
		 * @param unsPushList List of pushes
		 * @param cnsConfig   CNS configuration for the notification
		 * @throws ACSException
		 */
		public static void sendCustomNotification(String user, ArrayList<UnsPush> unsPushList, Hashtable cnsConfig, String accFrom) throws ACSException {
			// The increment equals the list size, so three pushes send badgeincr "3". The list
			// must not be null, because size() is read first. Null entries still count toward the
			// increment even though they are dropped before sending.
			sendCustomNotification(user, -1, unsPushList.size(), unsPushList, cnsConfig, false, accFrom);
		}

		/**
		 * Resets the custom notification badge of the user
		 *
		 * @param cnsConfig CNS configuration for the notification
		 * @throws ACSException
		 */
		public static void resetCustomNotification(String user, Hashtable cnsConfig, String accFrom) throws ACSException {
			// Resets by sending badge "0" with no increment and no pushes. reset=true also adds
			// resettime.
			sendCustomNotification(user, 0, -1, null, cnsConfig, true, accFrom);
		}

		/**
		 * Dispatches the custom notification event, through PNS when rerouting is enabled
		 *
		 * @param user                  User in ACS format
		 * @param unsReservedBadges     badge count to send (ignored when negative)
		 * @param unsReservedBadgesIncr badge increment to send (ignored when negative)
		 * @param reset                 whether this is a badge reset
		 * @throws ACSException
		 */
		private static void sendCustomNotification(String user, int unsReservedBadges, int unsReservedBadgesIncr, ArrayList<UnsPush> unsPushList, Hashtable cnsConfig, boolean reset, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			AcsEvent event = new AcsEvent();
			event.setOpr("cns.sendcustomnotification");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("noAck", "true");
			event.putData("zuid", zuid);
			// Negative values mean "not given", so -1 from the overloads keeps the key out, while
			// 0 is sent as "0".
			if (unsReservedBadges >= 0) {
				event.putData("badge", "" + unsReservedBadges);
			}
			if (unsReservedBadgesIncr >= 0) {
				event.putData("badgeincr", "" + unsReservedBadgesIncr);
			}
			event.putData("accFrom", "" + accFrom);
			if (unsPushList != null) {
				ArrayList uplHash = new ArrayList();
				for (UnsPush unsPush : unsPushList) {
					// Null pushes are skipped, so the sent list can be shorter than unsPushList.
					if (unsPush != null) {
						uplHash.add(unsPush.getHash());
					}
				}
				event.putData("unsPushList", uplHash);
			}
			if (cnsConfig != null) {
				event.putData("cnsConfig", cnsConfig);
			}
			if (reset) {
				event.putData("resettime", "" + System.currentTimeMillis());
			}
			event.setRKey(zuid);
			// With PNS rerouting, the AcsEvent is wrapped into a WmsEvent and handed to
			// PnsEventDispatcher instead.
			if (ConfManager.isPnsReroute()) {
				WmsEvent newEvent = new WmsEvent(event.wrap());
				PnsEventDispatcher.dispatch(newEvent);
			} else {
				AcsEventDispatcher.dispatch(event);
			}
		}

		/**
		 * Sends an AV notification through PNS
		 *
		 * @param user       User in ACS format
		 * @param badgeCount badge count to send (ignored when negative)
		 * @throws ACSException
		 */
		public static void sendAVNotification(String user, int badgeCount, ArrayList<UnsPush> unsPushList, Hashtable cnsConfig, String accFrom) throws ACSException {
			String zuid = user.split(":")[0];
			AcsEvent event = new AcsEvent();
			event.setOpr("av.sendcustomnotification");
			event.putHeader("prd", ConfManager.getPrd());
			event.putHeader("clock", AcsUtil.Cassandra.getTimeStamp());
			event.putHeader("noAck", "true");
			event.putData("zuid", zuid);
			// A negative badgeCount leaves the badge key out. Unlike the custom notification, no
			// increment is ever sent.
			if (badgeCount >= 0) {
				event.putData("badge", "" + badgeCount);
			}
			event.putData("accFrom", "" + accFrom);
			if (unsPushList != null) {
				ArrayList uplHash = new ArrayList();
				for (UnsPush unsPush : unsPushList) {
					if (unsPush != null) {
						uplHash.add(unsPush.getHash());
					}
				}
				event.putData("unsPushList", uplHash);
			}
			if (cnsConfig != null) {
				event.putData("cnsConfig", cnsConfig);
			}
			event.setRKey(zuid);
			// This always goes through PNS, whatever ConfManager.isPnsReroute() returns, unlike
			// sendCustomNotification.
			WmsEvent newEvent = new WmsEvent(event.wrap());
			PnsEventDispatcher.dispatch(newEvent);
		}
	}

	/**
	 * Get JS script resource of the given locale
	 *
	 * @return AcsResource = resourceObject
	 */
	public static String getJSResource(Locale locale) {
		// Delegates with a null rebrand.
		return getJSResource(locale, null);
	}

	/**
	 * Get JS script resource of the given locale
	 *
	 * @return AcsResource = resourceObject
	 */
	public static String getJSResource(Locale locale, String rebrand) {
		// The bundle output is inlined as a JavaScript value inside a script tag, so whatever
		// getJsResource returns goes into the page unchanged.
		return "<script>var AcsResource={}; AcsResource.resourceobject=" + AcsResourceBundle.getJsResource(locale, rebrand) + ";</script>";
	}


	/**
	 * This class provides some of the internal functionalities of ACS
	 * <P>
	 * Eg.
	 * <ul>
	 * <li>View Timeline of activities for given viewkey and time -- @link{timeline()}
	 * <li>View information about the activity -- @link{getActivity()}
	 * <li>Load comments information about the activity -- @link{getComments()}
	 * <li>Invoke activity action -- @link{invokeAction()}
	 * <ul/>
	 *
	 */
	public static class Internal {
		public static Hashtable getView(String rkey, String viewKey, int count, String accFrom) throws ACSException {
			return (Hashtable) getView(rkey, viewKey, count, null, null, false, false,accFrom);
		}

		public static ProgressiveJSONInputStream getViewStream(String rkey, String viewKey, int count,String accFrom) throws ACSException {
			return (ProgressiveJSONInputStream) getView(rkey, viewKey, count, null, null, false, true, accFrom);
		}

		public static Hashtable getMore(String rkey, String viewKey, String moreKey, int count, String accFrom) throws ACSException {
			return (Hashtable) getView(rkey, viewKey, count, moreKey, null, false, false, accFrom);
		}

		public static ProgressiveJSONInputStream getMoreStream(String rkey, String viewKey, String moreKey, int count,String accFrom) throws ACSException {
			return (ProgressiveJSONInputStream) getView(rkey, viewKey, count, moreKey, null, false, true, accFrom);
		}

		public static Hashtable autoCorrect(String rkey, String viewKey, String seqKey, int count,String accFrom) throws ACSException {
			return (Hashtable) getView(rkey, viewKey, count, null, seqKey, true, false, accFrom);
		}

		public static ProgressiveJSONInputStream autoCorrectStream(String rkey, String viewKey, String seqKey, int count,String accFrom) throws ACSException {
			return (ProgressiveJSONInputStream) getView(rkey, viewKey, count, null, seqKey, true, true,accFrom);
		}

		public static Hashtable timeline(String rkey, String viewKey, String start, String end, int count, String accFrom) throws ACSException {
			return (Hashtable) getView(rkey, viewKey, count, end, start, false, false,accFrom);
		}

		/**
		 * All the public view methods funnel into this one. The start slot carries moreKey for
		 * getMore, and the end slot carries seqKey for autoCorrect. progressive selects
		 * doProgressive, which returns a stream, over doPost, which returns a Hashtable. Each
		 * caller's cast must match the flag it passes.
		 */
		private static Object getView(String rkey, String viewKey, int count, String start, String end, boolean ac, boolean progressive, String accFrom) throws ACSException {
			// An empty viewKey is rejected before any request is built.
			if (AcsUtil.isEmpty(viewKey)) {
				throw new ACSException("View Key empty");
			}
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("viewKey", viewKey);
			info.put("count", "" + count);
			info.put("clock", "" + AcsUtil.Cassandra.getTimeStamp());
			if (start != null) {
				info.put("start", start);
			}
			if (end != null) {
				info.put("end", end);
			}
			info.put("autoCorrect", "" + ac);
			info.put("accFrom",""+accFrom);
			System.out.println("GS --> getView " + info);
			if (progressive) {
				info.put("progressive", "true");
				return AcsEventDispatcher.doProgressive(rkey, "view", "viewInfo", info);
			} else {
				return AcsEventDispatcher.doPost(rkey, "view", "viewInfo", info);
			}
		}

		/**
		 * Fetch the comments for the given {@code fdk} activity and stack key {@code skey}
		 *
		 * @param rkey - routing key of the request
		 * @param viewKey - The view key from which activity has been pulled
		 * @param skey - Stack key for which comment details needs to be fetched
		 * @param start - optional position to continue from
		 * @param count - No of comments need to be returned
		 * @return Hashtable containing comments information
		 * @throws ACSException
		 */
		public static Hashtable getComments(String rkey, String viewKey, String skey, String fdk, String start, int count, String accFrom) throws ACSException {
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("viewKey", viewKey);
			info.put("count", "" + count);
			info.put("fdk", fdk);
			info.put("skey", skey);
			if (start != null) {
				info.put("start", start);
			}
			info.put("accFrom", "" + accFrom);
			// Unlike getView, there is no empty check on viewKey here.
			return (Hashtable) AcsEventDispatcher.doPost(rkey, "comments", "commentInfo", info);
		}

		public static Hashtable getActivity(String fdk, String accFrom) throws ACSException {
			return getActivity(fdk, null, accFrom);
		}

		/**
		 * Get the activity info for given fdk key
		 *
		 * @param fdk fdk of the activity
		 * @param user user accessing the activity
		 * @return activity info
		 * @throws ACSException implementation.specific exceptions
		 */
		public static Hashtable getActivity(String fdk, String user, String accFrom) throws ACSException {
			return getActivity(fdk, user, null, accFrom);
		}

		/**
		 * Get the activity info for given fdk key
		 *
		 * @param fdk - fdk of the activity
		 * @param user - user accessing the activity
		 * @param viewKey - encrypted view key, sent decrypted when given
		 * @return activity info
		 * @throws ACSException implementation.specific exceptions
		 */
		public static Hashtable getActivity(String fdk, String user, String viewKey, String accFrom) throws ACSException {
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("fdk", fdk);
			// The view key is accepted encrypted and sent decrypted. A null viewKey or user leaves
			// that field out.
			if (viewKey != null) {
				info.put("viewKey", AcsSecurityUtil.decrypt(viewKey));
			}
			if (user != null) {
				info.put("accessByZuid", user);
			}
			info.put("accFrom", "" + accFrom);
			// Routed by the activity fdk itself.
			return (Hashtable) AcsEventDispatcher.postRequest(fdk, "getactivity", "actInfo", info);
		}

		/**
		 * Get the poll status for the given activity and poll
		 *
		 * @param fdk  fdk of the activity
		 * @param pollName Name of the poll
		 * @param user User in ACS format
		 * @return poll status Hashtable for the given fdk & its pollname
		 * @throws ACSException
		 */
		public static Hashtable getPollStatus(FDK fdk, String pollName, String user, String accFrom) throws ACSException {
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("fdk", fdk.toString());
			info.put("pollName", pollName);
			info.put("user", user);
			info.put("accFrom", "" + accFrom);
			// Routed by the activity fdk, like getActivity.
			return (Hashtable) AcsEventDispatcher.postRequest(fdk.toString(), "getpollstatus", "pollInfo", info);
		}

		/**
		 * Invoke the given activity action with the given fdk and its related values
		 *
		 * @param activityType Type of the activity
		 * @param fdk          Fdk of the activity whose action has to be performed on
		 * @param by           The user requesting the action
		 * @param action       Name of the action
		 * @param data         action data
		 * @param filesList    Uploaded files list
		 * @return Depends on the behaviour of the activity action
		 * @throws ACSException            Implementation specific errors
		 * @throws ACSActivityException
		 */
		public static Object invokeAction(String activityType, String fdk, String by, String action, Hashtable data, ArrayList<UploadedFileItem> filesList, String accFrom) throws ACSException, ACSActivityException {
			return AcsActionManager.invoke(activityType, fdk, by, action, data, filesList, accFrom);
		}

		public static String localize(I18NString istr) {
			// If the English bundle lookup fails in any way, the stack trace is printed and the
			// raw string from istr is returned instead.
			try {
				return AcsResourceBundle.getDefaultEN().getRealValue(istr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return istr.getString();
		}
	}
}
