// Stand-in for Google Analytics (com.google.android.gms.analytics): keeps sent hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Logger logger = new Logger();
	final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> dispatchedHits = new ArrayList<Map<String, String>>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public synchronized void dispatchLocalHits() {
		dispatchedHits.addAll(pendingHits);
		pendingHits.clear();
	}

	public static class Logger {
		private int logLevel;

		public void setLogLevel(int level) {
			logLevel = level;
		}
	}
}
