package com.zoho.acs.api.adb;

import com.zoho.acs.common.AcsEvent;

import java.io.Serializable;

/**
 * A stored event waiting for its reply, with its status and creation time.
 */
public class AcsEventRecord implements Serializable
{
	private AcsEvent event;
	private String status;
	private long creationTime;

	public void setEvent(AcsEvent event)
	{
		this.event = event;
	}

	public AcsEvent getEvent()
	{
		return event;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}
}
