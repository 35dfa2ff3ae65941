package com.jallaren;

/** Encodes a password for the account requests, the same way as the other account screens. */
public class PasswordEncoder {
	public static String encode(String password) {
		return Base64Helper.encode(password);
	}
}
