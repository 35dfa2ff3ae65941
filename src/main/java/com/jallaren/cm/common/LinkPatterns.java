package com.jallaren.cm.common;

import java.util.regex.Pattern;

/** Patterns of the links NQLineClickable opens: phone numbers and web addresses. */
public class LinkPatterns {
	public static final Pattern phonePattern = android.util.Patterns.PHONE;
	public static final Pattern urlPattern = android.util.Patterns.WEB_URL;
}
