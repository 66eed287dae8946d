package acsexample;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.acs.api.AbstractActivity;
import com.zoho.acs.api.AcsApi;
import com.zoho.acs.api.AcsCallbackInterface;
import com.zoho.acs.api.FDK;
import com.zoho.acs.api.IAMClientOAuth;
import com.zoho.acs.api.IOS;
import com.zoho.acs.api.LRK;
import com.zoho.acs.api.TextComment;
import com.zoho.acs.api.UnsPush;
import com.zoho.acs.common.FailedEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uses the library as a product's server would, against the running stand-in server: publishes a
 * note with a comment, reads the note's view back, registers an iOS device and sends it a push,
 * then sends a push to a user with no device, which the server reports to the callback.
 */
public class Example
{
	/**
	 * The product's own activity, listed in conf/acsactivity.properties as type "note".
	 */
	public static class NoteActivity extends AbstractActivity
	{
		public NoteActivity()
		{
		}

		public NoteActivity(FDK fdk)
		{
			super(fdk, "note");
		}

		public Object handleAction(String by, String action, Hashtable data, ArrayList<UploadedFileItem> filesList, String accFrom)
		{
			return by + " did " + action + " on " + getData().get("fdk");
		}

		public void handleRestore(FDK fdk, FailedEvent fe)
		{
			System.out.println("restore asked for " + fdk);
		}
	}

	/**
	 * The product's own callback, named by callback.impl in conf/acsapi.properties.
	 */
	public static class NoDeviceCallback implements AcsCallbackInterface
	{
		static final CountDownLatch CALLED = new CountDownLatch(1);

		public void handleNoDevice(String user)
		{
			System.out.println("callback: no device for user " + user);
			CALLED.countDown();
		}
	}

	public static void main(String[] args) throws Exception
	{
		AcsApi.initialize();
		String user = "1000:alice";
		LRK board = new LRK("board7");

		NoteActivity note = new NoteActivity(new FDK("board7", "note" + System.currentTimeMillis()));
		note.setTitle("Release plan");
		note.setContent("Ship on Friday");
		note.setActionOwner(user);
		note.setOwner(user);
		note.setLRK(board);
		note.propagateByServiceRule();
		AcsApi.Activity.publish(note);
		System.out.println("published " + note.getFDK());

		TextComment comment = new TextComment(new FDK("board7", "comment" + System.currentTimeMillis()));
		comment.getData().put("contents", "Looks good");
		AcsApi.Comment.post(note, comment);
		System.out.println("commented " + comment.getFDK());

		// events are sent in the background: read the view until the note is in it
		String viewKey = AcsApi.DefaultServiceView.getViewKey(board, user);
		System.out.println("view key " + viewKey);
		List activities = new ArrayList();
		for (int i = 0; i < 40 && !activities.toString().contains(note.getFDK().toString()); i++)
		{
			Thread.sleep(100);
			activities = (List) AcsApi.Internal.getView(board.toString(), viewKey, 10, "web").get("activities");
		}
		System.out.println("view holds " + activities);
		System.out.println("comments " + AcsApi.Internal.getComments(note.getFDK().toString(), viewKey, note.getFDK().toString(), note.getFDK().toString(), null, 10, "web"));

		IAMClientOAuth auth = new IAMClientOAuth("1000", "oauth-token");
		auth.setServiceName("notes");
		auth.setScope("acs.push");
		IOS phone = new IOS(auth);
		phone.setBundleIdentifier("com.example.notes");
		phone.setDeviceToken("apns-token-1");
		phone.setAPNSMode("sandbox");
		phone.setChannel("notes");
		phone.setInstallationID(AcsApi.Notification.getInstallationID());
		System.out.println("register " + AcsApi.Notification.register(user, phone));
		System.out.println("devices " + AcsApi.Notification.getDevices(user));

		Hashtable before = AcsApi.Notification.getBadgeCount(user, "notes", "web");
		AcsApi.Notification.sendCustomNotification(user, new UnsPush("Your plan got a comment"), null, "web");
		Hashtable badge = before;
		for (int i = 0; i < 40 && badge.equals(before); i++)
		{
			Thread.sleep(100);
			badge = AcsApi.Notification.getBadgeCount(user, "notes", "web");
		}
		System.out.println("badge " + badge);

		AcsApi.Notification.sendCustomNotification("1001:bob", new UnsPush("You were mentioned"), null, "web");
		NoDeviceCallback.CALLED.await(10, TimeUnit.SECONDS);
		System.exit(0);
	}
}
