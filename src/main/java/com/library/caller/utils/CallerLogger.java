package com.library.caller.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Log of the caller library.
 */
public final class CallerLogger {
	private static final String TAG = "Caller";

	private CallerLogger() {
	}

	private static String join(String msg, Object... args) {
		return args == null || args.length == 0 ? msg : msg + " " + Arrays.toString(args);
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String msg, Object... args) {
		Log.i(TAG, join(msg, args));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void logDebug(String msg) {
		debug(msg);
	}

	public static void logDebug(String msg, Object... args) {
		Log.d(TAG, join(msg, args));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logLifecycle(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
