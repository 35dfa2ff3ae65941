package com.jallaren;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Lower-case hex MD5 of a text. */
public class Md5Helper {
	private final String text;

	public Md5Helper(String text) {
		this.text = text == null ? "" : text;
	}

	public String digest() {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String hash() {
		return digest();
	}
}
