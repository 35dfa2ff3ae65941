/*
 * Holds shared timing constants in milliseconds, string keys, and a table that maps the MD5 hash
 * of a product string to a numeric code. Lookups hash the caller's string with getProductHash,
 * then query PRODUCTS, which the static block fills once when the class loads.
 */
package com.ixtetec.kr.common;

import android.text.TextUtils;

import com.ixtetec.kr.util.SignatureUtils;

import java.util.HashMap;
import java.util.Map;

public class KrConstant {

	/**
	 * 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which is still below the int limit of about 2.147
	 * billion.
	 */
	public static final int UPGRADE_CHECK_INTERVAL = 10 * 24 * 60 * 60 * 1000; // 10
																				// 天

	public static final int RETRY_INTERVAL = 3 * 60 * 60 * 1000; // 3小时，
	public static final int RETRY_INTERVAL_AUTHENTICATION = 30 * 60 * 1000; // 30分钟

	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
	 */
	public static final int ALIVEUSER_EXPIRED_INTERVAL = 3 * 24 * 60 * 60
			* 1000; // 3天

	public static final int MESSAGE_EXPIRED_INTERVAL = 3 * 24 * 60 * 60 * 1000; // 3天

	/**
	 * 5 * 60 * 1000 = 300,000 ms.
	 */
	public static final int KR_EVENT_UPLOAD_INTERVAL = 5 * 60 * 1000;

	public static final String XML_CONTENT = "xml_content";
	public static final String COMMAND = "command";
	public static final String UPLOAD_SESSIONS = "upload_sessions";

	/**
	 * Keys must match exactly the string that SignatureUtils.md5 returns. The map is public and
	 * mutable.
	 */
	public static final Map<String, Integer> PRODUCTS = new HashMap<String, Integer>();

	/**
	 * Null or empty input gives "", which is not a key, so both lookups below miss.
	 */
	private static String getProductHash(String value) {
		if (TextUtils.isEmpty(value))
			return "";
		return SignatureUtils.md5(value.getBytes());
	}

	/**
	 * Unboxes to -1 when the hash is absent, including for null or empty input.
	 */
	public static Integer getXpProductCode(String value) {
		Integer code = PRODUCTS.get(getProductHash(value));
		return code == null ? -1 : code;
	}

	public static boolean containsXpProduct(String value) {
		return PRODUCTS.containsKey(getProductHash(value));
	}

	static {
		// Twelve fixed entries, mapping hashes to codes 1 through 12.
		PRODUCTS.put("1C51FB7CAF5C08CF53C5899E18B59CEB", 1);
		PRODUCTS.put("1B1D16BB2326A81ED8FC81C651CBCAD5", 2);
		PRODUCTS.put("A79D6B876904B5AB9A612F00D51E2B56", 3);
		PRODUCTS.put("40E384184507037C551BFF660FDC556D", 4);
		PRODUCTS.put("E34191754439A18E9CCCB91E5866AC25", 5);
		PRODUCTS.put("7F6C54EF9C1FA09C0EA6E43BED0B3AC4", 6);
		PRODUCTS.put("D567216D821E97FDCB9E5A9B58D95856", 7);
		PRODUCTS.put("F8C99090E7201EA81B87888C2E931137", 8);
		PRODUCTS.put("04818861CB234741D5ECA54785B87C46", 9);
		PRODUCTS.put("188B2A3E5B3CBB15FB9521AEACFBD620", 10);
		PRODUCTS.put("A4C7EBE4060325DDE5FFFAF598129F96", 11);
		PRODUCTS.put("34087BB370E34BD5E6D0D2DD5E1FBB7A", 12);
	}
}
