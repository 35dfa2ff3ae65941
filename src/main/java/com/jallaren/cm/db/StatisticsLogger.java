package com.jallaren.cm.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Log of user and guard events (event id and its parameters) kept for the statistics upload.
 */
public class StatisticsLogger {
	private static StatisticsLogger sInstance;

	public static synchronized StatisticsLogger getInstance() {
		if (sInstance == null) {
			sInstance = new StatisticsLogger();
		}
		return sInstance;
	}

	public long logEvent(int event, List params) {
		ContentValues cv = new ContentValues();
		cv.put("event", event);
		cv.put("params", params == null ? "" : TextUtils.join(",", params));
		cv.put("date", System.currentTimeMillis());
		return DatabaseHelper.get().getWritableDatabase().insert("events", null, cv);
	}

	public static long log(Context context, int event, Object... params) {
		return getInstance().logEvent(event, Arrays.asList(params));
	}

	public static long logEvent(Context context, int event, Object... params) {
		return log(context, event, params);
	}

	public static long record(Context context, int event, Object... params) {
		return log(context, event, params);
	}
}
