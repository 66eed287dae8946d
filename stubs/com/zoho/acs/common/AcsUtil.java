package com.zoho.acs.common;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the ACS common library's utilities.
 */
public class AcsUtil
{
	public static String getCSV(List list)
	{
		StringBuilder csv = new StringBuilder();
		for (Object item : list)
		{
			csv.append(csv.length() == 0 ? "" : ",").append(item);
		}
		return csv.toString();
	}

	public static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	public static class Cassandra
	{
		private static final SecureRandom RANDOM = new SecureRandom();
		// 100 ns intervals between 1582-10-15, the start of time-based UUIDs, and 1970-01-01
		private static final long UUID_EPOCH_OFFSET = 0x01B21DD213814000L;

		/**
		 * A version 1 (time-based) UUID: this instant, then a random clock sequence and node.
		 */
		public static String getTimeUUID()
		{
			Instant now = Instant.now();
			long time = now.getEpochSecond() * 10000000L + now.getNano() / 100 + UUID_EPOCH_OFFSET;
			long msb = (time << 32) | (((time >>> 32) & 0xFFFFL) << 16) | 0x1000L | ((time >>> 48) & 0x0FFFL);
			long lsb = (RANDOM.nextLong() & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
			return new UUID(msb, lsb).toString();
		}

		/**
		 * Microseconds since 1970.
		 */
		public static long getTimeStamp()
		{
			Instant now = Instant.now();
			return now.getEpochSecond() * 1000000L + now.getNano() / 1000;
		}
	}
}
