package com.ixtetec.common.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the MD5 of the seed text.
 */
public class CharacterAESCrypt {

	private static byte[] crypt(int mode, String seed, byte[] data) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(String seed, byte[] data) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, seed, data);
	}

	public static byte[] decrypt(String seed, byte[] data) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, seed, data);
	}
}
