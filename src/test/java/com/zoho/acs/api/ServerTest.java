package com.zoho.acs.api;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * A test class run against the stand-in server, started for the class.
 */
abstract class ServerTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		StandIn.start();
	}

	@AfterAll
	static void stopServer()
	{
		StandIn.server.stop();
	}
}
