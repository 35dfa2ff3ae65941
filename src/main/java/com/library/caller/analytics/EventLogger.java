package com.library.caller.analytics;

import com.library.caller.utils.CallerLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Statistics events of the caller screen (category, action, label), handed to the registered reporters.
 */
public final class EventLogger {
	public interface Reporter {
		void report(String category, String action, String label);
	}

	private static final CopyOnWriteArrayList<Reporter> reporters = new CopyOnWriteArrayList<Reporter>();

	private EventLogger() {
	}

	public static void addReporter(Reporter reporter) {
		reporters.addIfAbsent(reporter);
	}

	public static void logEvent(String category, String action, String label) {
		CallerLogger.info("event: " + category + " | " + action + " | " + label);
		for (Reporter r : reporters) {
			r.report(category, action, label);
		}
	}
}
