// Stand-in for Google Analytics' event builder under its obfuscated name: a(category), b(action), c(label), a(value), a() builds.
package com.google.android.gms.analytics;

import java.util.Map;

public class f {
	private final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

	public f a(String category) {
		builder.setCategory(category);
		return this;
	}

	public f b(String action) {
		builder.setAction(action);
		return this;
	}

	public f c(String label) {
		builder.setLabel(label);
		return this;
	}

	public f a(long value) {
		builder.setValue(value);
		return this;
	}

	public Map<String, String> a() {
		return builder.build();
	}
}
