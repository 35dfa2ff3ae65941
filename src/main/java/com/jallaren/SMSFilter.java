/*
 * Exposes one shared lock object and a native method taking two byte arrays.
 */
package com.jallaren;

public class SMSFilter {
	public static final Object lock = new Object();
	public static native int updateFromFile(byte[] xmlArrayPath, byte[] key);
}
