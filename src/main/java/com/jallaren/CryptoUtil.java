package com.jallaren;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts the codes the web pages are opened with; the server holds the same key. */
public class CryptoUtil {
	private static final byte[] KEY = "cm-web-code-key!".getBytes(StandardCharsets.US_ASCII);

	public static byte[] encrypt(byte[] data) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(encrypt(data));
	}
}
