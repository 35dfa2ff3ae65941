package com.jallaren;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Helper {
	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
