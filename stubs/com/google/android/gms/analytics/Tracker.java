// Stand-in for Google Analytics' Tracker: queues each hit on its GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;
	private boolean exceptionReporting;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	/** Turns on exception reporting (the library's obfuscated name). */
	public void c(boolean enable) {
		exceptionReporting = enable;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> copy = new HashMap<String, String>(hit);
		copy.put("&tid", trackingId);
		synchronized (analytics) {
			analytics.pendingHits.add(copy);
		}
	}
}
