package com.jallaren;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Addresses of the app server. The base address is a setting: the system property
 * "cm.server.url", else the preference "server_url"; the start and the tests point it at this
 * machine. Without it every request fails as a network error.
 */
public class ServerConfig {
	public static final String PROPERTY = "cm.server.url";
	public static String memberUrl = getBaseUrl(null) + "/member";
	public static String paymentCenterUrl = getBaseUrl(null) + "/payment";

	public static String getBaseUrl(Context context) {
		String url = System.getProperty(PROPERTY);
		if (TextUtils.isEmpty(url) && context != null) {
			url = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "");
		}
		if (url == null) {
			return "";
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public static String getServerUrl(int id, Context context) {
		String base = getBaseUrl(context);
		return id == 12295 ? base + "/web" : base + "/cmd/" + id;
	}
}
