package com.jallaren.cm.utils;

import com.jallaren.cm.util.Logger;

/** Debug log of the later version's screens; goes to the app's log with a tag. */
public final class DebugLog {
	private static final String TAG = "CallGuardDebug";

	private DebugLog() {
	}

	public static void log(String msg) {
		Logger.log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Logger.log(tag == null ? TAG : tag, msg);
	}

	public static void logMessage(String msg) {
		log(msg);
	}
}
