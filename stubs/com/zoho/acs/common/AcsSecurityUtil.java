package com.zoho.acs.common;

import com.zoho.acs.common.exception.ACSException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ACS common library's encryption of view keys and installation ids: AES from
 * the JDK, its key taken from the system property acs.securitykey, written as URL-safe Base64. The
 * same text always encrypts to the same key.
 */
public class AcsSecurityUtil
{
	public static String encrypt(String text) throws ACSException
	{
		try
		{
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(sealed);
		}
		catch (Exception e)
		{
			throw new ACSException("Unable to encrypt : " + e);
		}
	}

	public static String decrypt(String text) throws ACSException
	{
		try
		{
			byte[] sealed = Base64.getUrlDecoder().decode(text);
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(sealed), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new ACSException("Unable to decrypt : " + e);
		}
	}

	private static Cipher cipher(int mode) throws Exception
	{
		byte[] key = MessageDigest.getInstance("SHA-256").digest(System.getProperty("acs.securitykey").getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
		return cipher;
	}
}
