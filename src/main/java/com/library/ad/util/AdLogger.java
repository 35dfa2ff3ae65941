package com.library.ad.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Log of the ad library; also posts work to the UI thread.
 */
public final class AdLogger {
	private static final String TAG = "AdLibrary";
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private AdLogger() {
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logWithTag(String tag, String msg) {
		log(tag, msg);
	}

	public static void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}
}
