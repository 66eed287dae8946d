/*
 * The activity type the tests register as "task". of() builds a task for a scope and entity, with
 * the owner 1000:alice and service-rule propagation. handleAction turns its inputs into one string
 * or throws on the action "fail". handleRestore restores the activity carried in the failed event
 * and adds the FDK to RESTORED, so tests can wait for it.
 */
package com.zoho.acs.api;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.acs.common.FailedEvent;
import com.zoho.acs.common.exception.ACSException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The tests' activity, listed in the tests' settings (src/test/conf) as type "task".
 */
public class TaskActivity extends AbstractActivity
{
	/**
	 * Static and shared by all tests; it holds the FDK string of each restore that has finished.
	 */
	static final BlockingQueue<String> RESTORED = new LinkedBlockingQueue<String>();

	public TaskActivity()
	{
	}

	public TaskActivity(FDK fdk)
	{
		super(fdk, "task");
	}

	static TaskActivity of(String scopeId, String entityId) throws ACSException
	{
		TaskActivity task = new TaskActivity(new FDK(scopeId, entityId));
		task.setActionOwner("1000:alice");
		task.propagateByServiceRule();
		return task;
	}

	public Object handleAction(String by, String action, Hashtable data, ArrayList<UploadedFileItem> filesList, String accFrom)
			throws ACSException, ACSActivityException
	{
		if (action.equals("fail"))
		{
			throw new ACSActivityException("cannot " + action);
		}
		// With by "1001:bob", action "close", FDK demo_proj18_t1 and note "done", this gives
		// "1001:bob close task demo_proj18_t1 done"; data must be non-null.
		return by + " " + action + " " + getType() + " " + getFDK() + " " + data.get("note");
	}

	/**
	 * Gives the server the activity it asked for.
	 */
	public void handleRestore(FDK fdk, FailedEvent fe) throws ACSException
	{
		// The restore finishes before the FDK is queued, so a test that takes the FDK from
		// RESTORED knows the restore call has already returned.
		AcsApi.Activity.restore(new RestorationObject((AbstractActivity) fe.getData("activity")));
		RESTORED.add(fdk.toString());
	}
}
