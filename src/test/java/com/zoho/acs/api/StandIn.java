package com.zoho.acs.api;

import com.zoho.acs.common.AcsEvent;
import standin.AcsStandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The stand-in server of a test class, and waits on what it receives.
 */
final class StandIn
{
	static AcsStandInServer server;
	private static Path conf;
	private static String original;

	static void start() throws Exception
	{
		server = AcsStandInServer.start();
	}

	/**
	 * The first event of the opr that passes the check, waiting up to 10 s for it.
	 */
	static AcsEvent await(AcsStandInServer on, String opr, Predicate<AcsEvent> check) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			for (AcsEvent event : on.received())
			{
				if (opr.equals(event.getOpr()) && check.test(event))
				{
					return event;
				}
			}
			Thread.sleep(50);
		}
		return fail("the server received no " + opr + " that passes");
	}

	static AcsEvent await(String opr, Predicate<AcsEvent> check) throws InterruptedException
	{
		return await(server, opr, check);
	}

	static AcsEvent await(String opr, String fdk) throws InterruptedException
	{
		return await(opr, e -> fdk.equals(e.getData("fdk")) || e.getData("data") instanceof Hashtable && fdk.equals(data(e).get("fdk")));
	}

	static long count(String reqid)
	{
		return server.received().stream().filter(e -> reqid.equals(e.getHeader("reqid"))).count();
	}

	static void eventually(BooleanSupplier check) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; !check.getAsBoolean(); Thread.sleep(50))
		{
			if (System.currentTimeMillis() > end)
			{
				fail("still not so after 10 s");
			}
		}
	}

	/**
	 * Waits long enough for an unanswered event to be sent again.
	 */
	static void pastTimeout() throws InterruptedException
	{
		Thread.sleep(ConfManager.getEventTimeOut() + 3L * ConfManager.getEventTimeOutInterval());
	}

	static Hashtable data(AcsEvent event)
	{
		return (Hashtable) event.getData("data");
	}

	static void setConf(String key, String value) throws Exception
	{
		setConf("acsapi.properties", key, value);
	}

	/**
	 * Sets one line of a settings file in the tests' conf/ (null drops it) and reads the settings again.
	 */
	static void setConf(String file, String key, String value) throws Exception
	{
		conf = Path.of(ConfManager.getServerHome(), "conf", file);
		original = Files.readString(conf);
		String changed = original.replaceAll("(?m)^" + key + "=.*$\\n?", "") + (value == null ? "" : key + "=" + value + "\n");
		Files.writeString(conf, changed);
		ConfManager.initialize();
	}

	static void restoreConf() throws Exception
	{
		Files.writeString(conf, original);
		ConfManager.initialize();
	}
}
