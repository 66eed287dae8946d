/*
 * Checks push and device rules that need no server: trimming a message by its UTF-8 byte count,
 * the 3072 limit on additional info, the fields of a device's info table with its _auth entry, the
 * device pairs that addAccount refuses, and the check on installation ids. The iOS devices are
 * built by NotificationJobsTest.phone.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.AcsSecurityUtil;
import com.zoho.acs.common.exception.ACSException;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of pushes and devices.
 */
class PushRulesTest
{
	/**
	 * Counts UTF-8 bytes; the argument must be a String or the cast throws ClassCastException.
	 */
	private static int bytes(Object text)
	{
		return ((String) text).getBytes(StandardCharsets.UTF_8).length;
	}

	@Test
	void longMessagesAreTrimmedToAbout150Bytes()
	{
		assertEquals("short", new UnsPush("short").getHash().get("msg"));
		String ascii = (String) new UnsPush("a".repeat(200)).getHash().get("msg");
		// 200 ASCII characters are cut to 150 bytes, which is 150 characters here, and "..." is
		// appended, giving 153 characters.
		assertEquals("a".repeat(150) + "...", ascii);
		String accented = (String) new UnsPush("\u00e9".repeat(200)).getHash().get("msg");
		assertTrue(accented.matches("\u00e9+\\.\\.\\."));
		assertTrue(bytes(accented) >= 148 + 3 && bytes(accented) <= 152 + 3, accented);
	}

	@Test
	void additionalInfoIsRefusedPastItsLimit()
	{
		UnsPush push = new UnsPush("info");
		Hashtable small = new Hashtable(Map.of("id", "7"));
		assertEquals(1, push.setAdditionalInfo(small));
		// The result is the room left: 3072 minus the JSON length of the table; {"id":"7"} has 10
		// characters, so 3062.
		assertEquals(3072 - "{\"id\":\"7\"}".length(), push.checkAdditionalInfoSize(small));
		Hashtable big = new Hashtable(Map.of("k", "x".repeat(3100)));
		// {"k":"..."} with 3100 x's is 3108 characters, so the result is 3072 - 3108 = -36, and
		// the push keeps the small table set earlier.
		assertEquals(3072 - (3100 + 8), push.setAdditionalInfo(big));
		assertEquals(small, push.getAdditionalInfo());
		// Passing null returns 0.
		assertEquals(0, push.setAdditionalInfo(null));
		// The IOS part applies the same 3072 limit, and the refused table leaves no "IOS.addInfo"
		// entry in the push's hash.
		assertEquals(3072 - (3100 + 8), push.new IOS().setAdditionalInfo(big));
		assertNull(push.getHash().get("IOS.addInfo"));
	}

	@Test
	void deviceInfoCarriesItsAuthentication() throws Exception
	{
		Hashtable info = NotificationJobsTest.phone("1003", AcsApi.Notification.getInstallationID()).getInfo();
		assertEquals("IOS", info.get("oscode"));
		assertEquals("com.example.notes", info.get("appid"));
		assertEquals("apns-1003", info.get("nfid"));
		assertEquals("sandbox", info.get("apnsmode"));
		assertEquals(Map.of("zuid", "1003", "token", "token-1003", "type", "11", "iamservicename", "notes", "scope", "acs.push"), info.get("_auth"));
	}

	@Test
	void addAccountRefusesMismatchedDevices() throws Exception
	{
		String insid = AcsApi.Notification.getInstallationID();
		IOS phone = NotificationJobsTest.phone("1003", insid);
		Windows pc = new Windows(null);
		pc.setPackageName("com.example.notes");
		pc.setChannelURI("https://push/1003");
		pc.setChannel("notes");
		pc.setInstallationID(insid);
		// Three mismatched pairs: a Windows device, a phone with another installation id, and a
		// phone with the same installation id but a different device id. Each must fail with
		// "Invalid Device Info".
		IOS otherPhone = NotificationJobsTest.phone("1006", AcsApi.Notification.getInstallationID());
		IOS otherDuid = NotificationJobsTest.phone("1006", insid);
		phone.setDeviceID("d1");
		otherDuid.setDeviceID("d2");
		// The array holds Object, so each element is cast back to Device for the call.
		for (Object other : new Object[] { pc, otherPhone, otherDuid })
		{
			assertEquals("Invalid Device Info", assertThrows(ACSException.class,
					() -> AcsApi.Notification.addAccount("1003:dan", phone, "1006:gus", (com.zoho.acs.api.internal.Device) other)).getMessage());
		}
	}

	@Test
	void installationIdMustBeAnEncryptedUuid() throws Exception
	{
		IOS phone = NotificationJobsTest.phone("1003", AcsApi.Notification.getInstallationID());
		// A value that is encrypted but is not a UUID gives "Invalid Key"; a plain unencrypted
		// string is refused as well, with any message.
		assertEquals("Invalid Key", assertThrows(ACSException.class, () -> phone.setInstallationID(AcsSecurityUtil.encrypt("not-a-uuid"))).getMessage());
		assertThrows(ACSException.class, () -> phone.setInstallationID("not encrypted"));
	}
}
