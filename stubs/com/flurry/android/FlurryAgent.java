// Stand-in for the Flurry analytics agent (com.flurry.android): keeps sessions and logged events in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static final List<String> events = new ArrayList<String>();
	public static final List<Map<String, String>> parameters = new ArrayList<Map<String, String>>();
	private static int sessions;
	private static boolean https;
	private static boolean logEnabled;

	public static void setUseHttps(boolean useHttps) {
		https = useHttps;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) {
			sessions--;
		}
	}

	public static synchronized void logEvent(String eventId, Map<String, String> values) {
		events.add(eventId);
		parameters.add(values == null ? new HashMap<String, String>() : new HashMap<String, String>(values));
	}
}
