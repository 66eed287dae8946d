package com.zoho.acs.api;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The tests' callback class, named by callback.impl in the tests' settings (src/test/conf).
 */
public class RecordingCallback implements AcsCallbackInterface
{
	static final BlockingQueue<String> NO_DEVICE = new LinkedBlockingQueue<String>();

	public void handleNoDevice(String user)
	{
		NO_DEVICE.add(user);
	}
}
