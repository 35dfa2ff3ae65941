// Stand-in for Google Analytics' tracker under its obfuscated name: a(screen) sets the screen, a(hit) sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class k {
	private final Tracker tracker;
	private String screenName;

	public k(Tracker tracker) {
		this.tracker = tracker;
	}

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map<String, String> hit) {
		Map<String, String> copy = new HashMap<String, String>(hit);
		if (screenName != null) {
			copy.put("&cd", screenName);
		}
		tracker.send(copy);
	}
}
