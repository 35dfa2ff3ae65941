// Stand-in for Google Analytics' Tracker: queues each hit on its GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;
	private boolean exceptionReporting;
	private String screenName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}

	/** Sets the screen name sent with each later hit (parameter &cd). */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> copy = new HashMap<String, String>(hit);
		if (screenName != null) {
			copy.put("&cd", screenName);
		}
		copy.put("&tid", trackingId);
		synchronized (analytics) {
			analytics.pendingHits.add(copy);
		}
	}
}
