package com.zoho.acs.api;

import com.zoho.acs.common.AcsEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the events waiting for their reply, by reqid. Its daemon thread looks every
 * ConfManager.getEventTimeOutInterval() ms and hands each event that has waited over
 * ConfManager.getEventTimeOut() ms to AcsEventDispatcher.retry.
 */
public class AcsEventTimeOutListener extends Thread
{
	public static final AcsEventTimeOutListener TRACKER = new AcsEventTimeOutListener();

	private ConcurrentHashMap<String, Long> waiting = new ConcurrentHashMap<String, Long>();

	private AcsEventTimeOutListener()
	{
		super("AcsEventTimeOutListener");
		setDaemon(true);
		start();
	}

	/**
	 * Starts, or starts again, the wait on the event's reqid.
	 */
	public void touch(AcsEvent evt)
	{
		waiting.put(evt.getHeader("reqid"), System.currentTimeMillis());
	}

	public void remove(String reqid)
	{
		waiting.remove(reqid);
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(ConfManager.getEventTimeOutInterval());
				long now = System.currentTimeMillis();
				for (Map.Entry<String, Long> entry : waiting.entrySet())
				{
					// The wait ends here; retry starts a new one when it sends the event again.
					if (now - entry.getValue() > ConfManager.getEventTimeOut() && waiting.remove(entry.getKey(), entry.getValue()))
					{
						AcsEventDispatcher.retry(entry.getKey());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
