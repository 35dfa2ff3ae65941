package com.ixtetec.kr.util;

import java.security.MessageDigest;

public class SignatureUtils {

	/**
	 * @return the MD5 of data as 32 uppercase hex digits, or "" when it cannot be computed
	 */
	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
